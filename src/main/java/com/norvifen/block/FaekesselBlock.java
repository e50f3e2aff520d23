/*
 * Provides a hollow kettle whose contents live in a FaekesselBlockEntity; the block itself only
 * forwards events to it. On the server, item entities reported inside the block go to wirfHinein,
 * and item clicks go to greifeZu with the held stack. When the block is replaced by another block,
 * schuetteAus spills the contents before the block entity is discarded. The static tick method
 * runs through the ticker on every side, because getTicker does not check for the client.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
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
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Fäkessel: ein Kessel mit Block-Entity, der hineingeworfene Items
 * aufnimmt und beim Entfernen seinen Inhalt ausschüttet.
 */
public class FaekesselBlock extends Block implements EntityBlock {

    public static final MapCodec<FaekesselBlock> CODEC = simpleCodec(FaekesselBlock::new);

    /** Außenquader minus Innennische. */
    private static final VoxelShape FORM = Shapes.join(
            Block.box(1, 0, 1, 15, 14, 15),
            Block.box(2, 5, 2, 14, 14, 14),
            BooleanOp.ONLY_FIRST);

    public FaekesselBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Outer box x/z 1 to 15, height 14, minus the inner box x/z 2 to 14 from y 5: the walls
        // are one sixteenth thick and the floor sits at y 5, leaving an open basin.
        return FORM;
    }

    /** Zum Anklicken gilt der volle Quader bis zur Randhöhe, ohne Innennische. */
    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // A new box is built on each call. It is wider than the outline (0 to 16 instead of 1 to
        // 15) and solid up to the rim, so aiming into the basin still hits the kettle.
        return Block.box(0, 0, 0, 16, 14, 16);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FaekesselBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is handed out only for the kettle's own block entity type; the cast in the
        // lambda relies on this check.
        if (type != FyrMod.FAEKESSEL_BE.get()) {
            return null;
        }
        return (l, pos, st, be) -> FaekesselBlockEntity.tick(l, pos, (FaekesselBlockEntity) be);
    }

    /** Hineinfallende Items nimmt der Kessel auf. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Item pickup is done only on the server.
        if (level.isClientSide) {
            return;
        }
        if (entity instanceof ItemEntity itemEntity
                && level.getBlockEntity(pos) instanceof FaekesselBlockEntity kessel) {
            kessel.wirfHinein(itemEntity);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult treffer) {
        // Without the expected block entity, the vanilla empty-hand interaction is tried instead.
        if (!(level.getBlockEntity(pos) instanceof FaekesselBlockEntity kessel)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            kessel.greifeZu(spieler, stack);
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Wird der Kessel entfernt, schüttet er seinen Inhalt aus. */
    @Override
    protected void onRemove(BlockState alt, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // Keeping the same block, for example through a state change, does not spill anything.
        if (!alt.is(neu.getBlock()) && level.getBlockEntity(pos) instanceof FaekesselBlockEntity kessel) {
            kessel.schuetteAus(level, pos);
        }
        // The contents are spilled before super runs, because the vanilla removal discards the
        // block entity that holds them.
        super.onRemove(alt, level, pos, neu, bewegt);
    }
}
