// Plain stand-in for Minecraft's Feature, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Optional;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    public boolean place(FeaturePlaceContext<FC> context) {
        return false;
    }

    /** This feature with the config that a data file's "config" decodes to through the feature's codec. */
    public Optional<ConfiguredFeature<FC, Feature<FC>>> configured(JsonElement config) {
        return configuredCodec.parse(JsonOps.INSTANCE, config).result().map(c -> new ConfiguredFeature<>(this, c));
    }
}
