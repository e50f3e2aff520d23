// Plain stand-in for Minecraft's Biome, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.biome;

public class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }
}
