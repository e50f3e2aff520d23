package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.nekromantie.KryptaWacht;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Der Herzstein im Zentrum einer Schale aus Kristallblöcken.
 *
 * <p>Umgibt ihn eine vollständige 3x3x3-Schale aus
 * {@link com.norvifen.FyrMod#KRISTALLBLOCK Kristallblöcken}, erwacht er: Schale und
 * Herz lösen sich auf, und an ihrer Stelle entsteht ein {@link HerzsteinEntity}.
 */
public class KristallherzBlock extends Block {

    public static final MapCodec<KristallherzBlock> CODEC = simpleCodec(KristallherzBlock::new);

    /**
     * Used by pruefe to notice when the shell state differs from the stored flag.
     */
    public static final BooleanProperty ERWACHT = BooleanProperty.create("erwacht");

    public KristallherzBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(ERWACHT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ERWACHT);
    }

    /** Abstand der Schale zum Zentrum (1 = 3x3x3). */
    public static final int REICHWEITE = 1;

    /**
     * Ist die 3x3x3-Schale aus Kristallblöcken um {@code mitte} intakt?
     * Nur das Zentrum selbst darf ein anderer Block sein – alle 26 Schalen-
     * plätze müssen Kristallblock sein.
     */
    public static boolean schaleSteht(Level level, BlockPos mitte) {
        // With REICHWEITE 1 this visits 3*3*3 - 1 = 26 cells. It returns false at the first one
        // that is not a crystal block.
        for (int x = -REICHWEITE; x <= REICHWEITE; x++) {
            for (int y = -REICHWEITE; y <= REICHWEITE; y++) {
                for (int z = -REICHWEITE; z <= REICHWEITE; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    BlockPos p = mitte.offset(x, y, z);
                    if (!level.getBlockState(p).is(FyrMod.KRISTALLBLOCK.get())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Solange ein Zerfall läuft, wird nicht geprüft. */
    private static boolean zerfaelltGerade = false;

    /** Führt {@code arbeit} aus, ohne dass dabei Herzsteine geprüft werden. */
    public static void beimZerfall(Runnable arbeit) {
        // The flag is static, so it pauses checks in every level at once until arbeit ends.
        zerfaelltGerade = true;
        try {
            arbeit.run();
        } finally {
            // Reset in finally so an exception in arbeit cannot leave checks switched off.
            zerfaelltGerade = false;
        }
    }

    /**
     * Prüft, ob der Block {@code mitte} das Zentrum einer vollständigen Schale
     * ist. Fällt die Schale weg, wird {@link #ERWACHT} zurückgesetzt; steht sie,
     * erwacht der Herzstein.
     */
    public static void pruefe(Level level, BlockPos mitte) {
        // Returns without checking while beimZerfall runs.
        if (zerfaelltGerade) return;
        BlockState state = level.getBlockState(mitte);
        // Neighbours report any heart position they see. The block may have changed since then.
        if (!state.is(FyrMod.KRISTALLHERZ.get())) return;
        boolean steht = schaleSteht(level, mitte);
        boolean erwacht = state.getValue(ERWACHT);
        // Nothing to do while the stored flag matches the shell.
        if (erwacht == steht) return;
        if (!steht) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(mitte, state.setValue(ERWACHT, false), 3);
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.BLOCKS, 0.8f, 0.5f);
            return;
        }
        // Only reached with the shell intact and ERWACHT false.
        erwache(level, mitte);
    }

    /**
     * Der Herzstein erwacht: Schale und Herz werden entfernt, ein
     * {@link HerzsteinEntity} entsteht und wird der {@link KryptaWacht} gemeldet.
     */
    private static void erwache(Level level, BlockPos mitte) {
        // Removing blocks and spawning the entity happen only on the server.
        if (level.isClientSide) return;
        // Schale und Herz lösen sich auf.
        for (int x = -REICHWEITE; x <= REICHWEITE; x++) {
            for (int y = -REICHWEITE; y <= REICHWEITE; y++) {
                for (int z = -REICHWEITE; z <= REICHWEITE; z++) {
                    // Clears all 27 cells, the heart included. Each removed shell block calls
                    // pruefe on this heart again. ERWACHT is still false and the shell is now
                    // broken, so that call returns without action.
                    level.removeBlock(mitte.offset(x, y, z), false);
                }
            }
        }
        // The entity is created at the former heart position.
        HerzsteinEntity hort = new HerzsteinEntity(level, mitte);
        level.addFreshEntity(hort);
        if (level instanceof ServerLevel welt) {
            KryptaWacht.hortErwacht(welt, hort);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState altState, boolean moved) {
        super.onPlace(state, level, pos, altState, moved);
        // Placing a heart into an already finished shell wakes it at once.
        pruefe(level, pos);
    }

    /** Zeigt dem Spieler, ob der Herzstein wach ist. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // The client only reports success. The server sends the status text to the action bar.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        spieler.displayClientMessage(Component.translatable(
                state.getValue(ERWACHT) ? "fyr.herzstein.wach" : "fyr.herzstein.unfertig"), true);
        return InteractionResult.CONSUME;
    }

    // Ein wacher Herzstein sprüht ab und zu einen Funken.
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource zufall) {
        if (!state.getValue(ERWACHT)) return;
        // About a 6% chance per animation tick.
        if (zufall.nextFloat() > 0.06f) return;
        // The spark drifts slowly, with each velocity component between -0.01 and 0.01.
        level.addParticle(ParticleTypes.END_ROD,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                (zufall.nextDouble() - 0.5) * 0.02,
                (zufall.nextDouble() - 0.5) * 0.02,
                (zufall.nextDouble() - 0.5) * 0.02);
    }
}
