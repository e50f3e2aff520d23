// Plain stand-in for Minecraft's BlockGetter, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    default BlockEntity getBlockEntity(BlockPos pos) {
        // Abstract in Minecraft; this default finds no block entity anywhere.
        return null;
    }

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null && be.getType() == type) {
            @SuppressWarnings("unchecked")
            T t = (T) be;
            return Optional.of(t);
        }
        return Optional.empty();
    }

    default BlockState getBlockState(BlockPos pos) {
        // Abstract in Minecraft; by default every position reads as air.
        return Blocks.AIR.defaultBlockState();
    }

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }
}
