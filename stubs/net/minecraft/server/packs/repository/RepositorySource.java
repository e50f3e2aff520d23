// Plain stand-in for Minecraft's RepositorySource, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
