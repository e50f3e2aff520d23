/*
 * Supplies the hooks of WachsendeSchleierpflanzeBlock for a three-stage plant: an age property
 * from 0 to 2, a maximum age of 2, the seed item, and a drop of one blossom plus one seed when
 * ripe.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Der Eisenhut waechst in drei Stufen; reif wirft er eine Bluete und einen
 * Samen ab.
 */
public class EisenhutBlock extends WachsendeSchleierpflanzeBlock {

    public static final MapCodec<EisenhutBlock> CODEC = simpleCodec(EisenhutBlock::new);

    public EisenhutBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        // AGE_2 covers ages 0 to 2, which must match the 2 returned by maxAlter.
        return BlockStateProperties.AGE_2;
    }

    @Override
    protected int maxAlter() {
        return 2;
    }

    @Override
    protected Item samen() {
        return FyrMod.EISENHUTSAMEN.get();
    }

    @Override
    protected void reifeDrops(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Each ripe harvest throws exactly one blossom and one seed through wirf; the player
        // argument is not used.
        wirf(level, pos, new ItemStack(FyrMod.EISENHUTBLUETE.get()));
        wirf(level, pos, new ItemStack(FyrMod.EISENHUTSAMEN.get()));
    }
}
