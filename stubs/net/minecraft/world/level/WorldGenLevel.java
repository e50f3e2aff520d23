// Plain stand-in for Minecraft's WorldGenLevel, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    default long getSeed() {
        return 0L;
    }
}
