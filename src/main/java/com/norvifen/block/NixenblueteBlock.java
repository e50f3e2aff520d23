/*
 * Defines a plant block that grows on water sources by supplying the hooks of its parent growth
 * class: the AGE_2 age property with maximum 2, a placement rule, a flat outline and the seed
 * item. When ripe, reifeDrops yields one or two flowers plus the tuber.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Nixenblüte wächst auf Wasserquellen in zwei Altern aus der Nixenknolle.
 * Reif gibt sie 1–2 Blüten und die Knolle zurück.
 */
public class NixenblueteBlock extends WachsendeSchleierpflanzeBlock {
    /**
     * Codec built from the properties constructor, so the block can be recreated from its
     * Properties alone.
     */
    public static final MapCodec<NixenblueteBlock> CODEC =
            simpleCodec(NixenblueteBlock::new);

    public NixenblueteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        return BlockStateProperties.AGE_2;
    }

    @Override
    protected int maxAlter() {
        return 2;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // nur auf einer Wasserquelle
        FluidState fluid = level.getFluidState(pos);
        // Checks the fluid at the given position, not the block, so any block reporting a water
        // source fluid passes, including waterlogged ones; flowing water fails because isSource is
        // false.
        return fluid.getType() == Fluids.WATER && fluid.isSource();
    }

    @Override
    protected VoxelShape tarnUmriss() {
        // Box coordinates are in sixteenths of a block: 14 by 14 across and 1.5 high, i.e. under a
        // tenth of a block tall.
        return Block.box(1, 0, 1, 15, 1.5, 15);
    }

    @Override
    protected Item samen() {
        return FyrMod.NIXENKNOLLE.get();
    }

    @Override
    protected void reifeDrops(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Rain is tested one block above the plant; without rain the count stays 1, with rain the
        // 0.5 roll makes it 2 half the time.
        int blueten = 1;
        // bei Regen mit halber Chance eine Blüte mehr
        if (level.isRainingAt(pos.above()) && level.random.nextFloat() < 0.5F)
            blueten++;
        wirf(level, pos, new ItemStack(FyrMod.NIXENBLUETE_ITEM.get(), blueten));
        // die Knolle kommt zurück und kann wieder eingesetzt werden
        wirf(level, pos, new ItemStack(FyrMod.NIXENKNOLLE.get()));
    }
}
