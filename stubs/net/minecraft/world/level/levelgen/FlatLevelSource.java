// Plain stand-in for Minecraft's FlatLevelSource, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
    }
}
