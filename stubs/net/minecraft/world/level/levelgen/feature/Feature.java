// Plain stand-in for Minecraft's Feature, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    public boolean place(FeaturePlaceContext<FC> context) {
        return false;
    }
}
