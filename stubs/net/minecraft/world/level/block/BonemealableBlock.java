// Plain stand-in for Minecraft's BonemealableBlock, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface BonemealableBlock {
    boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state);

    /** Whether this use of bone meal grows the block; most always do. */
    default boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state);
}
