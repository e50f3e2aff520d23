// Plain stand-in for Minecraft's DimensionPadding, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.pools;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
