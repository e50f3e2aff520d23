/*
 * A block that keeps a fill level from 0 to VOLL in its block state and turns player health into
 * that level. Using it while sneaking with an empty main hand runs stich on the server, which
 * takes STICH health and raises the level by one; any other use only shows the current level. When
 * the level reaches VOLL, antworte either empties it and drops a blood bottle, if
 * FyrMod.hatErreicht is false for "ritualmagie", or puts out fires nearby and hands over to
 * AbbildEntity.steige.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Der Blutaltar: mit Schleichen und leerer Hand sticht man sich daran und füllt ihn mit
 * eigenem Blut. Beim dritten Stich antwortet er.
 */
public class BlutaltarBlock extends Block {
    public static final MapCodec<BlutaltarBlock> CODEC = simpleCodec(BlutaltarBlock::new);
    /**
     * The range 0 to 3 must agree with VOLL, since stich writes VOLL into this property and
     * setValue rejects values outside the range.
     */
    public static final IntegerProperty FUELLUNG = IntegerProperty.create("fuellung", 0, 3);
    public static final int VOLL = 3;
    /** Vier Lebenspunkte — der Tribut eines Stichs. */
    public static final float STICH = 4.0f;

    /**
     * A base slab, a narrower middle column and a full-width top slab; getShape returns this one
     * shape for every fill level.
     */
    private static final VoxelShape FORM = Shapes.or(
        Block.box(1, 0, 1, 15, 4, 15),
        Block.box(4, 4, 4, 12, 10, 12),
        Block.box(0, 10, 0, 16, 16, 16));

    private static final DustParticleOptions BLUT = new DustParticleOptions(
        new Vector3f(0.5f, 0.06f, 0.06f), 1.0f);

    public BlutaltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed altar starts empty.
        registerDefaultState(stateDefinition.any().setValue(FUELLUNG, 0));
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FUELLUNG);
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return FORM;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        if (!spieler.isShiftKeyDown() || !spieler.getMainHandItem().isEmpty()) {
            // Ohne Schleichen oder mit etwas in der Hand: nur den Füllstand anzeigen.
            if (!level.isClientSide) {
                spieler.displayClientMessage(Component.translatable(
                    "fyr.blutaltar.stand", state.getValue(FUELLUNG), VOLL), true);
            }
            // Both sides report success, so the hand swings even though only the server shows the
            // message.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The client does nothing further; all health and state changes happen only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel welt) || !(spieler instanceof ServerPlayer wer)) {
            return InteractionResult.PASS;
        }
        stich(welt, pos, state, wer);
        return InteractionResult.CONSUME;
    }

    /** Ein Stich. Die Antwort kommt beim dritten. */
    public static void stich(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer wer) {
        // Health must stay above STICH + 1 = 5 before a stab: at 5.0 it is refused, at 5.5 it is
        // allowed and leaves 1.5.
        if (wer.getHealth() <= STICH + 1) {
            wer.displayClientMessage(Component.translatable("fyr.blut.zu_wenig"), true);
            return;
        }
        // Health is set directly rather than dealt as damage, so the hurt animation packet below
        // supplies the visible hit.
        wer.setHealth(wer.getHealth() - STICH);
        level.getChunkSource().broadcastAndSend(wer, new ClientboundHurtAnimationPacket(wer));
        level.playSound(null, pos, SoundEvents.THORNS_HIT, SoundSource.BLOCKS, 0.8f, 0.8f);
        level.sendParticles(BLUT, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
            12, 0.2, 0.05, 0.2, 0.01);

        // Example: a stored level of 2 becomes 3, which is not below VOLL, so the altar answers
        // instead of only storing the level.
        int fuellung = state.getValue(FUELLUNG) + 1;
        if (fuellung < VOLL) {
            level.setBlock(pos, state.setValue(FUELLUNG, fuellung), Block.UPDATE_ALL);
            return;
        }

        // The full state is written before antworte, which reads the block state again and so sees
        // VOLL.
        level.setBlock(pos, state.setValue(FUELLUNG, VOLL), Block.UPDATE_ALL);
        antworte(level, pos, wer);
    }

    private static void antworte(ServerLevel level, BlockPos pos, ServerPlayer wer) {
        // Ohne Ritualmagie wird der Altar geleert und das Blut kommt als Flasche zurück.
        if (!FyrMod.hatErreicht(wer, "ritualmagie")) {
            // Reads the state afresh because stich has just written to this position.
            level.setBlock(pos, level.getBlockState(pos).setValue(FUELLUNG, 0), Block.UPDATE_ALL);
            FyrMod.fluestere(wer, Component.translatable("fyr.blutaltar.nicht_bereit"));
            ItemEntity flasche = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                new ItemStack(FyrMod.BLUTFLASCHE.get()));
            flasche.setDeltaMovement(0, 0.05, 0);
            // The bottle cannot be picked up straight away, so it is visible as it rises.
            flasche.setDefaultPickUpDelay();
            level.addFreshEntity(flasche);
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0f, 0.6f);
            return;
        }

        loescheFeuer(level, pos);
        AbbildEntity.steige(level, pos, wer);
    }

    /** Löscht Feuer und entzündete Blöcke rund um den Altar. */
    private static void loescheFeuer(ServerLevel level, BlockPos altar) {
        // The inclusive box spans 13 by 6 by 13 blocks around the altar, 1014 positions in all.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-6, -2, -6), altar.offset(6, 3, 6))) {
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.FIRE) || s.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
            } else if (s.hasProperty(BlockStateProperties.LIT) && s.getValue(BlockStateProperties.LIT)) {
                // Kerzen, Lagerfeuer und Ähnliches ausmachen:
                level.setBlock(p, s.setValue(BlockStateProperties.LIT, false), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Sets the altar back to 0 from outside; the block check avoids calling setValue on a state
     * that lacks FUELLUNG.
     */
    public static void leere(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        if (s.getBlock() instanceof BlutaltarBlock) {
            level.setBlock(pos, s.setValue(FUELLUNG, 0), Block.UPDATE_ALL);
        }
    }
}
