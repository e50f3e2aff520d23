// Plain stand-in for Minecraft's StructureTemplateManager, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.empty();
    }

    public Stream<ResourceLocation> listTemplates() {
        return Stream.empty();
    }
}
