// Plain stand-in for Minecraft's FlatLevelGeneratorSettings, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final List<Holder<PlacedFeature>> lakes;

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome,
                                      List<Holder<PlacedFeature>> lakes) {
        this.lakes = lakes;
    }

    /**
     * The layers are dropped, and the constructor also drops the overrides and biome; Minecraft's
     * copy keeps all three.
     */
    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers,
                                                         Optional<HolderSet<StructureSet>> structureOverrides,
                                                         Holder<Biome> biome) {
        return new FlatLevelGeneratorSettings(structureOverrides, biome, lakes);
    }
}
