/*
 * Gives the bowl its shape and leaves all handling of the piece to its block entity. On the client
 * a click counts as handled at once. On the server both click paths call greifeZu: useItemOn
 * passes the held stack, and useWithoutItem passes an empty one. A ticker is handed out on both
 * sides for the bowl's entity type. When the bowl is replaced by another block, schuetteAus
 * empties it.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.SchleierschaleBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Schleierschale, in der ein Stück mit der Ladung eines nahen Altars
 * infundiert wird. Ein Klick legt ein Stück aus der Hand hinein oder nimmt
 * das liegende heraus.
 */
public class SchleierschaleBlock extends Block implements EntityBlock {

    // Fuß und Schale
    private static final VoxelShape FORM = Shapes.or(
            Block.box(4, 0, 4, 12, 8, 12),
            Block.box(2, 8, 2, 14, 12, 14));

    public SchleierschaleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SchleierschaleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Both sides tick: the server infuses, the client turns the piece and mirrors progress.
        if (type != FyrMod.SCHLEIERSCHALE_BE.get()) return null;
        // The cast needs no check, because the type test above lets only the bowl's own entity
        // type get this ticker.
        return (lvl, pos, st, be) -> SchleierschaleBlockEntity.tick(lvl, pos, (SchleierschaleBlockEntity) be);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The client claims the click without touching the entity; only the server's greifeZu
        // changes what lies in the bowl.
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);
        if (!(level.getBlockEntity(pos) instanceof SchleierschaleBlockEntity schale)) {
            // With no bowl entity here, the click falls through to useWithoutItem, which finds
            // none either and just returns SUCCESS.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // greifeZu gets whatever is held. SUCCESS is returned whatever greifeZu does, so the
        // empty-hand path never runs after it on the server.
        schale.greifeZu(player, stack);
        return ItemInteractionResult.SUCCESS;
    }

    /** Mit leerer Hand: das liegende Stück herausnehmen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.sidedSuccess(true);
        if (level.getBlockEntity(pos) instanceof SchleierschaleBlockEntity schale) {
            // ItemStack.EMPTY stands for the empty hand, so taking out goes through the same
            // greifeZu call as laying in.
            schale.greifeZu(player, ItemStack.EMPTY);
        }
        return InteractionResult.SUCCESS;
    }

    /** Abgebaut: das Stück fällt heraus, die bezahlte Ladung geht an den Altar zurück. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // Before super, which removes the block entity.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof SchleierschaleBlockEntity schale) {
            // Skipped when only the state of this same block changes, so the piece stays in the
            // bowl unless the bowl itself is replaced.
            schale.schuetteAus(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
