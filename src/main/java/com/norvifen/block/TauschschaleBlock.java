/*
 * Holds one fruit per bowl and lets an empty hand take out whatever lies in it. A click with an
 * item goes to useItemOn first. When it passes, the game falls back to useWithoutItem, so a
 * non-fruit or a click on an occupied bowl ends up on the taking path. The contents live only in
 * TauschschaleBlockEntity: they are read through inhalt() and changed through lege and nimm. On
 * the server, the ticker hands each tick to serverTick. When the block becomes a different block,
 * onRemove drops the contents at the position.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.TauschschaleBlockEntity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Tauschschale nimmt eine Frucht als Gabe; zur nächsten Mitternacht
 * liegt dafür ein Geschenk darin. Mit leerer Hand nimmt man, was darin liegt.
 */
public class TauschschaleBlock extends Block implements EntityBlock {

    /** Was als Frucht gilt. */
    private static final Set<Item> FRUECHTE = Set.of(
            Items.APPLE, Items.MELON_SLICE, Items.SWEET_BERRIES, Items.GLOW_BERRIES);

    // Umriss der flachen Holzschale
    private static final VoxelShape FORM = Block.box(3, 0, 3, 13, 4, 13);

    public TauschschaleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Block.box works in sixteenths of a block, so every state gets a centred bowl 10 by 10 pixels
     * wide and 4 pixels high.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    /**
     * Each placed bowl gets its own block entity, which holds that bowl's contents.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TauschschaleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Only the server exchanges; the client sees the gift through sync.
        if (level.isClientSide || type != FyrMod.TAUSCHSCHALE_BE.get()) return null;
        // Both casts hold because this lambda is only returned on a non-client level for the
        // bowl's own block-entity type.
        return (lvl, pos, st, be) -> ((TauschschaleBlockEntity) be).serverTick((ServerLevel) lvl, pos);
    }

    /**
     * Returns null when there is no block entity at pos or it is of another type; every caller
     * treats null as nothing to do.
     */
    @Nullable
    private static TauschschaleBlockEntity schale(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof TauschschaleBlockEntity be ? be : null;
    }

    /** Eine Frucht in die leere Schale legen. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The check runs on both sides so client and server pick the same path.
        TauschschaleBlockEntity be = schale(level, pos);
        // Anything but a fruit, or a bowl that already holds something, goes the empty-hand way.
        if (be == null || !FRUECHTE.contains(stack.getItem()) || !be.inhalt().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // One fruit goes in; the held stack keeps the rest.
            be.lege(stack.copyWithCount(1));
            // Players with infinite materials, such as creative players, keep their fruit.
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.5F, 1.4F);
        }
        // sidedSuccess yields SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Nehmen, was in der Schale liegt. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        TauschschaleBlockEntity be = schale(level, pos);
        // An empty bowl returns PASS, so the click is not claimed.
        if (be == null || be.inhalt().isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The stack that nimm returns is handed to FyrMod.gib for this player.
            FyrMod.gib(player, be.nimm());
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Abgebaut: was darin liegt, fällt heraus. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // state.is(newState.getBlock()) is true when only properties change; then the bowl stays
        // and keeps its contents, and only a real removal on the server drops anything.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            TauschschaleBlockEntity be = schale(level, pos);
            if (be != null && !be.inhalt().isEmpty()) popResource(serverLevel, pos, be.nimm());
        }
        // super runs last, so the block entity can still be read above before it is removed.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
