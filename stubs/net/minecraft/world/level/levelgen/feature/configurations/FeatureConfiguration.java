// Plain stand-in for Minecraft's FeatureConfiguration, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
