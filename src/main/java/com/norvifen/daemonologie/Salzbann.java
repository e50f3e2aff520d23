/*
 * Scans a box around a position, WEITE blocks out horizontally and two up and down, for salt-line
 * blocks and returns the position of the nearest one, or null if none lies in range.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Sucht nach Salzlinien in der Nähe einer Position.
 */
public final class Salzbann {

    public static final int WEITE = 10;

    private Salzbann() {
    }

    /** Die nächste Salzlinie im Umkreis — oder {@code null}. */
    @Nullable
    public static BlockPos naechstesSalz(Level level, BlockPos start) {
        BlockPos nah = null;
        double kurz = Double.MAX_VALUE;
        for (BlockPos ort : BlockPos.betweenClosed(
                start.offset(-WEITE, -2, -WEITE), start.offset(WEITE, 2, WEITE))) {
            if (!level.getBlockState(ort).is(FyrMod.SALZLINIE.get())) continue;
            double d = ort.distSqr(start);
            // The strict comparison keeps the first hit in iteration order when two lines lie at
            // the same distance.
            if (d < kurz) {
                kurz = d;
                // betweenClosed hands out one reused mutable position, so it must be frozen before
                // it is kept past this loop step.
                nah = ort.immutable();
            }
        }
        return nah;
    }
}
