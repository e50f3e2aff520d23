// Part of the plain stand-in for Minecraft's resource packs: finds data/ and assets/ files on the classpath.
package net.minecraft.server.packs;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathPackResources {
    private ClasspathPackResources() {
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClasspathPackResources.class.getClassLoader();
    }

    /** The file root/namespace/path, if it is on the classpath. */
    public static Optional<URL> find(String root, ResourceLocation id) {
        return Optional.ofNullable(loader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath()));
    }

    /** Every file root/namespace/folder/... on the classpath, by namespace:folder/..., first found wins. */
    public static Map<ResourceLocation, URL> list(String root, String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, URL> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    listDirectory(Paths.get(url.toURI()), folder, filter, found);
                } else if ("jar".equals(url.getProtocol())) {
                    listJar(((JarURLConnection) url.openConnection()).getJarFileURL(), root, folder, filter, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void listDirectory(Path rootDir, String folder, Predicate<ResourceLocation> filter,
                                      Map<ResourceLocation, URL> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(rootDir)) {
            for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                String namespace = nsDir.getFileName().toString();
                Path base = nsDir.resolve(folder);
                if (!Files.isDirectory(base) || !ResourceLocation.isValidNamespace(namespace)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                        String path = nsDir.relativize(file).toString().replace('\\', '/');
                        if (!ResourceLocation.isValidPath(path)) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
                        if (filter.test(id)) found.putIfAbsent(id, file.toUri().toURL());
                    }
                }
            }
        }
    }

    private static void listJar(URL jarUrl, String root, String folder, Predicate<ResourceLocation> filter,
                                Map<ResourceLocation, URL> found) throws IOException {
        try (JarFile jar = new JarFile(Paths.get(jarUrl.toURI()).toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(root + "/")) continue;
                String rest = name.substring(root.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0) continue;
                String namespace = rest.substring(0, slash);
                String path = rest.substring(slash + 1);
                if (!path.startsWith(folder + "/") || !ResourceLocation.isValidNamespace(namespace)
                        || !ResourceLocation.isValidPath(path)) continue;
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
                if (filter.test(id)) found.putIfAbsent(id, new URL("jar:" + jarUrl + "!/" + name));
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
