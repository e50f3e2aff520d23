// Plain stand-in for Minecraft's FlatLayerInfo, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

public class FlatLayerInfo {
    public FlatLayerInfo(int height, Block block) {
    }
}
