// Plain stand-in for Minecraft's RandomState, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
