// Plain stand-in for Minecraft's PlacedFeature, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
