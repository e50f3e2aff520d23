/*
 * Fills in the overrides of WachsendeSchleierpflanzeBlock for a three-stage sage plant. The age
 * runs 0 to 2 on the vanilla AGE_2 property. It can be placed on dirt-tagged blocks, farmland and
 * sand, and it does not need the Schleierblick. When ripe it drops leaves and a seed through the
 * inherited wirf helper. Only the item choices and counts are decided here.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Der Salbei: wächst in drei Stufen, auch ohne Schleierblick, und wirft reif Blätter und Samen ab.
 */
public class SalbeiBlock extends WachsendeSchleierpflanzeBlock {

    /**
     * Built from the one-argument constructor, so the codec carries only the block properties and
     * no extra fields; codec() returns this instance.
     */
    public static final MapCodec<SalbeiBlock> CODEC = simpleCodec(SalbeiBlock::new);

    public SalbeiBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        // AGE_2 only allows values 0, 1 and 2, which is why maxAlter below returns 2.
        return BlockStateProperties.AGE_2;
    }

    @Override
    protected int maxAlter() {
        // Must stay equal to the top value of the property returned by alterEigenschaft, or the
        // ripe stage could never be reached or would be out of range.
        return 2;
    }

    /**
     * Wächst auf Erde, Ackerboden und Sand.
     */
    @Override
    protected boolean mayPlaceOn(BlockState unten, BlockGetter welt, BlockPos pos) {
        // Three separate checks, so a block qualifies if it matches any one of them.
        return unten.is(BlockTags.DIRT) || unten.is(Blocks.FARMLAND) || unten.is(BlockTags.SAND);
    }

    /**
     * Der Salbei braucht keinen Schleierblick.
     */
    @Override
    protected boolean brauchtSchleierblick() {
        return false;
    }

    @Override
    protected Item samen() {
        return FyrMod.SALBEISAMEN.get();
    }

    @Override
    protected void reifeDrops(ServerLevel welt, BlockPos pos, BlockState zustand, Player spieler) {
        // nextInt(2) yields 0 or 1, so each harvest throws one or two leaves, for example 1 + 1 =
        // 2.
        wirf(welt, pos, new ItemStack(FyrMod.SALBEIBLAETTER.get(), 1 + welt.random.nextInt(2)));
        // Exactly one seed is added on every ripe harvest, on top of the leaves.
        wirf(welt, pos, new ItemStack(FyrMod.SALBEISAMEN.get()));
    }
}
