package com.norvifen.block;

import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.norvifen.item.PuppeItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Puppenregal: trägt bis zu drei Puppen, die von dort aus weiter über
 * ihre Träger wachen.
 *
 * <ul>
 *   <li>eine Puppe in der Hand: auflegen,</li>
 *   <li>leere Hand: die zuletzt aufgelegte Puppe herunternehmen.</li>
 * </ul>
 */
public class PuppenregalBlock extends Block implements EntityBlock {

    // Umriss des Bretts, auf dem die Puppen sitzen
    private static final VoxelShape FORM = Block.box(0, 0, 3, 16, 5, 13);

    public PuppenregalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PuppenregalBlockEntity(pos, state);
    }

    @Nullable
    private static PuppenregalBlockEntity regal(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof PuppenregalBlockEntity be ? be : null;
    }

    /** Eine Puppe auflegen. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        PuppenregalBlockEntity be = regal(level, pos);
        // Only dolls go on the shelf; anything else falls through to the empty-hand path.
        if (be == null || !(stack.getItem() instanceof PuppeItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // legeAuf takes the doll out of the held stack itself.
        if (!level.isClientSide) be.legeAuf(stack, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Die letzte Puppe herunternehmen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        PuppenregalBlockEntity be = regal(level, pos);
        if (be == null) return InteractionResult.PASS;
        if (!level.isClientSide) be.nimmHerunter(player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Abgebaut: die Puppen fallen herunter. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            PuppenregalBlockEntity be = regal(level, pos);
            if (be != null) be.ausschuetten(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
