/*
 * Declares glowing clover as a VergessenePflanzeBlock subtype whose only addition is its own
 * codec, which rebuilds it from block Properties.
 */
package com.norvifen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BushBlock;

/**
 * Leuchtklee – eine {@link VergessenePflanzeBlock vergessene Pflanze}.
 */
public class LeuchtkleeBlock extends VergessenePflanzeBlock {

    public static final MapCodec<LeuchtkleeBlock> CODEC = simpleCodec(LeuchtkleeBlock::new);

    public LeuchtkleeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }
}
