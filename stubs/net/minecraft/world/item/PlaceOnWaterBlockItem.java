// Plain stand-in for Minecraft's PlaceOnWaterBlockItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
