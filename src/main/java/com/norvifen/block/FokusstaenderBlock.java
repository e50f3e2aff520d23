/*
 * Provides a small stand whose contents live in a FokusstaenderBlockEntity and which survives only
 * on a sturdy top face below it; otherwise it turns to air. Both kinds of click are handled only
 * on the server and go to greifeZu: with the held stack, or with ItemStack.EMPTY for an empty
 * hand. When the block is replaced by another block, schuetteAus spills the contents first, and
 * the block entity's static tick runs on both sides.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Fokusständer: kleiner Ständer mit Block-Entity, der einen Gegenstand
 * aufnimmt und nur auf fester Unterlage steht.
 */
public class FokusstaenderBlock extends Block implements EntityBlock {
    public static final MapCodec<FokusstaenderBlock> CODEC = simpleCodec(FokusstaenderBlock::new);

    /**
     * Three stacked boxes: a base from y 0 to 3, a thin post from y 3 to 11, and a plate from y 11
     * to 13.
     */
    private static final VoxelShape FORM = Shapes.or(
            Block.box(4, 0, 4, 12, 3, 12),
            Block.box(6, 3, 6, 10, 11, 10),
            Block.box(4, 11, 4, 12, 13, 12));

    public FokusstaenderBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return FORM;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        // Unlike the owl perch, no block is accepted here without a sturdy top face.
        return level.getBlockState(unten).isFaceSturdy(level, unten, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // A change below that leaves no sturdy support turns the stand into air right away.
        if (richtung == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FokusstaenderBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult treffer) {
        if (level.isClientSide) {
            // The client reports success without touching the block entity; the outcome is decided
            // on the server.
            return ItemInteractionResult.sidedSuccess(true);
        }
        if (!(level.getBlockEntity(pos) instanceof FokusstaenderBlockEntity staender)) {
            // Without the expected block entity, the vanilla empty-hand path is tried.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        staender.greifeZu(spieler, stack);
        // SUCCESS is returned whatever greifeZu did with the stack.
        return ItemInteractionResult.SUCCESS;
    }

    /** Mit leerer Hand: Zugriff auf den Ständer mit leerem Stack. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        if (level.isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }
        if (level.getBlockEntity(pos) instanceof FokusstaenderBlockEntity staender) {
            // The empty stack lets greifeZu handle the empty-hand case through the same method as
            // item clicks; without a block entity, the click still reports SUCCESS.
            staender.greifeZu(spieler, ItemStack.EMPTY);
        }
        return InteractionResult.SUCCESS;
    }

    /** Wird der Ständer entfernt, schüttet er seinen Inhalt aus. */
    @Override
    protected void onRemove(BlockState alt, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // Replacement by a state of the same block keeps the contents.
        if (!alt.is(neu.getBlock())
                && level.getBlockEntity(pos) instanceof FokusstaenderBlockEntity staender) {
            staender.schuetteAus(level, pos);
        }
        // super runs last, because it discards the block entity that schuetteAus needs.
        super.onRemove(alt, level, pos, neu, bewegt);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> typ) {
        // Other block entity types get no ticker, which also keeps the cast in the lambda valid.
        if (typ != FyrMod.FOKUSSTAENDER_BE.get()) {
            return null;
        }
        return (lvl, pos, st, be) -> FokusstaenderBlockEntity.tick(lvl, pos, (FokusstaenderBlockEntity) be);
    }
}
