// Plain stand-in for Minecraft's PackSource, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource DEFAULT = () -> false;
    PackSource BUILT_IN = () -> true;
    PackSource FEATURE = () -> false;
    PackSource WORLD = () -> true;
    PackSource SERVER = () -> true;

    boolean shouldAddAutomatically();
}
