package com.norvifen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flammenmoos – eine {@link VergessenePflanzeBlock vergessene Pflanze}, die
 * glimmt und anzündet, was in sie hineingerät. Es wächst auch auf Sand.
 */
public class FlammenmoosBlock extends VergessenePflanzeBlock {

    public static final MapCodec<FlammenmoosBlock> CODEC = simpleCodec(FlammenmoosBlock::new);

    /** So lange brennt, wer hineingeht. */
    private static final float BRENNT_SEKUNDEN = 3.0F;

    public FlammenmoosBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /** Wie jeder Strauch auf Erde und Ackerboden, dazu auf Sand. */
    @Override
    protected boolean mayPlaceOn(BlockState unten, BlockGetter level, BlockPos pos) {
        return super.mayPlaceOn(unten, level, pos) || unten.is(BlockTags.SAND);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity wesen) {
        // Only the server sets fire. Fire-immune creatures ignore it on their own.
        if (level.isClientSide) return;
        wesen.igniteForSeconds(BRENNT_SEKUNDEN);
    }
}
