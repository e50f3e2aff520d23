package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Was das Wasser mit Zeichen tut: Hilfen für Blöcke, die von
 * Flüssigkeit weggespült werden.
 */
public final class Verwischen {

    private Verwischen() {}

    /**
     * Wird die Stelle {@code abHier} gespült? Ja, wenn dort Flüssigkeit steht
     * oder – außer die Richtung ist {@code zumGrund} – im Nachbarn in
     * {@code richtung}.
     *
     * @param richtung  die Richtung des geprüften Nachbarn.
     * @param zumGrund  die Richtung, in der ein Nachbar nicht zählt.
     */
    public static boolean spuelt(LevelAccessor welt, BlockPos abHier, Direction richtung, Direction zumGrund) {
        // Fluid at the position itself always counts, whatever the direction.
        if (!welt.getFluidState(abHier).isEmpty()) return true;
        // A neighbour in the ground direction is ignored. With the default DOWN, water below does
        // not wash a block away.
        if (richtung == zumGrund) return false;
        // Only the single neighbour in richtung is looked at, not all six sides.
        return !welt.getFluidState(abHier.relative(richtung)).isEmpty();
    }

    /** Grundform mit dem Grund nach unten. */
    public static boolean spuelt(LevelAccessor welt, BlockPos abHier, Direction richtung) {
        return spuelt(welt, abHier, richtung, Direction.DOWN);
    }

    /** Spielt den Ton des Auflösens. */
    public static void loeseAuf(LevelAccessor welt, BlockPos amOrt) {
        // A null player makes the sound reach every nearby player. It plays at half volume with
        // raised pitch.
        welt.playSound(null, amOrt, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.5f, 1.5f);
    }

    /** Grundform mit dem Grund nach unten. */
    public static BlockState vergeht(BlockState zustand, LevelAccessor welt,
                                     BlockPos amOrt, Direction blick) {
        return vergeht(zustand, welt, amOrt, blick, Direction.DOWN);
    }

    /**
     * Bleibt der Block bestehen oder wird er zu Luft?
     *
     * @return {@code null}, wenn der Block stehen kann und nicht gespült wird,
     *         sonst Luft.
     */
    public static BlockState vergeht(BlockState zustand, LevelAccessor welt,
                                     BlockPos amOrt, Direction blick, Direction zumGrund) {
        // null means "keep the current state", so callers must treat it as no change. The block
        // turns to air if it cannot stand or if it is washed.
        if (zustand.canSurvive(welt, amOrt)
                && !spuelt(welt, amOrt, blick, zumGrund)) return null;
        return Blocks.AIR.defaultBlockState();
    }
}
