/*
 * A stone altar block whose model stands on a 14×14 plate 11 pixels high. It keeps no state of its
 * own: each position gets a SteinaltarBlockEntity from newBlockEntity, which is ticked through the
 * lambda returned by getTicker. With an item in hand, useItemOn tries three steps in order and
 * stops at the first that succeeds: taking a lying book, placing a tear, laying the item on. With
 * an empty hand, only the book can be taken. The altar is changed on the server side only.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Steinaltar.
 *
 * Der Block selbst ist nur Gehäuse; Buch, Träne und aufgelegte Gegenstände
 * verwaltet die zugehörige {@link SteinaltarBlockEntity}.
 *
 * Der Altar hat kein eigenes Menü: Rechtsklicks wirken direkt auf die
 * Block-Entität.
 */
public class SteinaltarBlock extends Block implements EntityBlock {

    /**
     * The codec rebuilds the block from its Properties alone, matching the single-argument
     * constructor.
     */
    public static final MapCodec<SteinaltarBlock> CODEC = simpleCodec(SteinaltarBlock::new);

    /* Standplatte, 11 Pixel hoch. */
    private static final VoxelShape FORM = Block.box(1, 0, 1, 15, 11, 15);

    public SteinaltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteinaltarBlockEntity(pos, state);
    }

    /** Tick nur für die Block-Entität des Steinaltars. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other block entity type gets no ticker, so the cast in the lambda below only ever
        // meets a SteinaltarBlockEntity.
        if (type != FyrMod.STEINALTAR_BE.get()) return null;
        return (lvl, pos, st, be) -> SteinaltarBlockEntity.tick(lvl, pos, (SteinaltarBlockEntity) be);
    }

    /**
     * Rechtsklick mit einem Gegenstand. Die Reihenfolge entscheidet den Zweck:
     *
     * <ol>
     *   <li>Liegt ein Buch auf dem Altar, nimmt der Spieler es.</li>
     *   <li>Sonst wird versucht, eine Träne abzulegen.</li>
     *   <li>Sonst wird der Gegenstand aufgelegt.</li>
     * </ol>
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player spieler, InteractionHand hand,
                                              BlockHitResult treffer) {
        // With no altar entity at this position, the click falls through to useWithoutItem, which
        // also passes in that case.
        if (!(level.getBlockEntity(pos) instanceof SteinaltarBlockEntity altar)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success so the hand swings; every change to the altar happens in
        // the server branches below.
        if (level.isClientSide) {
            return ItemInteractionResult.sidedSuccess(true);
        }
        // A lying book takes priority over everything else: the held item is ignored and the
        // player receives the book.
        if (!altar.buch().isEmpty()) {
            altar.nimmBuch(spieler);
            return ItemInteractionResult.SUCCESS;
        }
        // legeTraene and legeAuf each report whether they used the click; a false result moves on
        // to the next step.
        if (altar.legeTraene(stack, spieler)) {
            return ItemInteractionResult.SUCCESS;
        }
        if (altar.legeAuf(stack, spieler)) {
            return ItemInteractionResult.SUCCESS;
        }
        // Reached only on the server when no book lies here and nothing was placed, so the default
        // path into useWithoutItem passes as well.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Mit leerer Hand lässt sich nur ein aufliegendes Buch nehmen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player spieler, BlockHitResult treffer) {
        if (!(level.getBlockEntity(pos) instanceof SteinaltarBlockEntity altar)) return InteractionResult.PASS;
        // An altar without a book passes, leaving the empty-hand click to other handling.
        if (altar.buch().isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) altar.nimmBuch(spieler);
        // Both sides report success so the swing matches, while only the server branch above hands
        // the book over.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
