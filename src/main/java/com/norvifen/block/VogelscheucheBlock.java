package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Vogelscheuche: wo sie steht, pflücken wilde Raben keine Saat, und ein
 * Strohgolem erntet in ihrem Umkreis.
 */
public class VogelscheucheBlock extends Block {

    // Umriss des Pfahls
    private static final VoxelShape FORM = Block.box(4, 0, 4, 12, 16, 12);

    public VogelscheucheBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }
}
