// Plain stand-in for Minecraft's BiomeColors, which can't be had here: only what Fyr uses. There are no biome colours here.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class BiomeColors {

    public static int getAverageGrassColor(BlockGetter level, BlockPos pos) {
        return 0;
    }
}
