/*
 * Holds a sealed necromancy book in its block state and hands it out when a player uses the block.
 * Using it with or without an item goes through the same path on the server: a sealed book goes to
 * the player, the state switches from carrying to decaying, and the block entity at that position
 * starts its decay countdown. The block entity ticks through the ticker supplied here and does the
 * timed decay and particle work itself.
 */
package com.norvifen.nekromantie;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Phylakterium: ein Sockel, der ein versiegeltes Buch der Nekromantie
 * trägt. Wer es an sich nimmt, lässt den Sockel zerfallen.
 */
public class PhylakteriumBlock extends Block implements EntityBlock {

    /** Das Buch liegt noch im Sockel. */
    public static final BooleanProperty TRAEGT = BooleanProperty.create("traegt");

    /** Sechzehntel-Fassung: niedriger Sockel, zierlicher Aufsatz. */
    private static final VoxelShape UMRISS = Shapes.or(
            Block.box(0, 0, 0, 16, 4, 16),
            Block.box(1, 4, 1, 15, 16, 15));

    /** Der Sockel zerfällt, nachdem das Buch genommen wurde. */
    public static final BooleanProperty ZERFAELLT = BooleanProperty.create("zerfaellt");

    public PhylakteriumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Block states made without a placement context start with the book and not decaying. Only
        // hand placement clears the book.
        registerDefaultState(stateDefinition.any()
                .setValue(TRAEGT, true).setValue(ZERFAELLT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here. Otherwise the setValue calls in the constructor
        // and in nimm would fail on a property the state lacks.
        builder.add(TRAEGT, ZERFAELLT);
    }

    /** Von Hand gesetzt trägt der Sockel kein Buch. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The decay flag stays false from the default, so a hand-placed socket has no book and
        // nimm passes on it.
        return defaultBlockState().setValue(TRAEGT, false);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One outline for every state: a base slab four sixteenths high, plus a column inset by
        // one sixteenth on each side that reaches the top.
        return UMRISS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhylakteriumBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> typ) {
        // Returning null for any other entity type means no ticking. The lambda carries no side
        // check, so tick runs on client and server alike and splits the work there.
        if (typ != FyrMod.PHYLAKTERIUM_BE.get()) {
            return null;
        }
        return (welt, pos, zustand, be) -> {
            if (be instanceof PhylakteriumBlockEntity p) {
                p.tick();
            }
        };
    }

    /** Das Buch in die Hand nehmen und den Sockel zerfallen lassen. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player spieler, InteractionHand hand,
                                              BlockHitResult treffer) {
        // The held item is ignored, so this gives the same outcome as an empty hand.
        return nimm(state, level, pos, spieler);
    }

    /** Mit leerer Hand dieselbe Geste. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        ItemInteractionResult r = nimm(state, level, pos, spieler);
        // Only SUCCESS counts as handled. The pass-on result for an empty or decaying socket
        // becomes PASS.
        return r == ItemInteractionResult.SUCCESS ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Buch aus dem Sockel nehmen: es wird versiegelt übergeben, der Sockel beginnt zu zerfallen. */
    private ItemInteractionResult nimm(BlockState state, Level level, BlockPos pos,
                                       Player spieler) {
        // A decaying socket refuses too, so repeated clicks during the countdown cannot yield a
        // second book.
        if (!state.getValue(TRAEGT) || state.getValue(ZERFAELLT)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server hands out the book. The client still reaches the SUCCESS return, so it
        // answers with the same result and gives nothing.
        if (level instanceof ServerLevel welt && spieler instanceof ServerPlayer wer) {
            ItemStack buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
            com.norvifen.nekromantie.Siegel.versiegle(buch);
            // When add cannot fit the book, the stack is dropped at the player instead.
            if (!wer.getInventory().add(buch)) {
                wer.drop(buch, false);
            }
            // Flag 3 updates neighbours and sends the new state to clients. The entity is fetched
            // afterwards.
            welt.setBlock(pos, state.setValue(TRAEGT, false).setValue(ZERFAELLT, true), 3);
            if (welt.getBlockEntity(pos) instanceof PhylakteriumBlockEntity p) {
                p.beginneZerfall();
            }
            FyrMod.fluestere(wer, Component.translatable("fyr.phylakterium.genommen"));
            welt.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.BLOCKS, 1.2F, 0.5F);
            // Forty soul particles rise from the block centre, 1.1 above its base.
            welt.sendParticles(ParticleTypes.SOUL,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    40, 0.3, 0.4, 0.3, 0.02);
        }
        return ItemInteractionResult.SUCCESS;
    }
}
