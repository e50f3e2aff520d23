// Plain stand-in for Minecraft's IoSupplier, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
