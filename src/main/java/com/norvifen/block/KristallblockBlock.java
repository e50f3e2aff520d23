/*
 * Defines the crystal block used to build the shell around a crystal heart. Its only behaviour is
 * to notify nearby hearts when it appears or goes away. Both onPlace and onRemove scan the 26
 * surrounding positions and call KristallherzBlock.pruefe for each heart found, so that heart
 * re-checks its shell.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ein Kristallblock, aus dem die Schale um einen Herzstein gesetzt wird.
 *
 * <p>Wird der Block gesetzt oder entfernt, meldet er das jedem
 * {@link KristallherzBlock} in seiner Nachbarschaft, damit dieser prüft,
 * ob seine Schale steht.
 */
public class KristallblockBlock extends Block {

    public static final MapCodec<KristallblockBlock> CODEC = simpleCodec(KristallblockBlock::new);

    public KristallblockBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    private static void meldeHerzen(Level level, BlockPos pos) {
        // One step in every axis is enough, because the shell has a radius of one and every shell
        // block touches its heart within this cube.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    BlockPos p = pos.offset(x, y, z);
                    if (level.getBlockState(p).is(FyrMod.KRISTALLHERZ.get())) {
                        KristallherzBlock.pruefe(level, p);
                    }
                }
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState altState, boolean moved) {
        super.onPlace(state, level, pos, altState, moved);
        meldeHerzen(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState neuState, boolean moved) {
        super.onRemove(state, level, pos, neuState, moved);
        // This is skipped when only the state of this same block changes, so hearts are notified
        // only when the crystal block really disappears.
        if (!state.is(neuState.getBlock())) {
            meldeHerzen(level, pos);
        }
    }
}
