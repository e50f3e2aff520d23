// Plain stand-in for Minecraft's PoiRecord, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public record PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
    public BlockPos getPos() {
        return pos;
    }
}
