// Plain stand-in for Minecraft's BiomeSource, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
