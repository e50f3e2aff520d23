// Part of the plain stand-in for Minecraft's resource loading: a ResourceManager over data/ or assets/ on the classpath.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.ClasspathPackResources;
import net.minecraft.server.packs.PackType;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class ClasspathResourceManager implements ResourceManager {
    private final PackType type;

    public ClasspathResourceManager(PackType type) {
        this.type = type;
    }

    private static Resource resource(URL url) {
        // Every resource names its pack "classpath", where Minecraft's gives the id of the pack
        // the file came from.
        return new Resource("classpath", url::openStream);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        return ClasspathPackResources.find(type.getDirectory(), id).map(ClasspathResourceManager::resource);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
        ClasspathPackResources.list(type.getDirectory(), folder, filter).forEach((id, url) -> result.put(id, resource(url)));
        return result;
    }
}
