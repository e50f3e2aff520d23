// Plain stand-in for Minecraft's BoundingBox, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
