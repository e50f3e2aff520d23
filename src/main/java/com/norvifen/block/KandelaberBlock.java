package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Kandelaber: ein dreiarmiger Kerzenleuchter, der immer brennt. Auf
 * einen Ritualstein gesetzt verlängert er als Aufsatz die Abgabe des Altars.
 */
public class KandelaberBlock extends Block {

    // Fuß, Schaft und die drei Kerzen
    private static final VoxelShape FORM = Block.box(2, 0, 2, 14, 15, 14);

    public KandelaberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }
}
