package com.norvifen.post;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Eine Poststation besteht aus einem Briefkasten, wahlweise mit einem
 * Eulenständer direkt darauf und einem Brieftisch in der Nähe.
 */
public final class Poststation {

    /** Wie weit der Tisch waagrecht vom Kasten entfernt stehen darf. */
    public static final int TISCHWEITE = 2;

    private Poststation() {}

    @Nullable
    public static BriefkastenBlockEntity kastenBei(Level level, BlockPos pos) {
        // Accepts either the box itself or a stand whose box is directly below it.
        if (level.getBlockEntity(pos) instanceof BriefkastenBlockEntity be) return be;
        // Vom Ständer aus zählt der Kasten darunter.
        BlockState hier = level.getBlockState(pos);
        if (hier.is(FyrMod.EULENSTAENDER.get())
                && level.getBlockEntity(pos.below()) instanceof BriefkastenBlockEntity unten) {
            return unten;
        }
        return null;
    }

    /**
     * Was von einer Poststation steht. Fehlt der Kasten, gibt es keine Station;
     * fehlen Ständer oder Tisch, ist die Station unvollständig.
     */
    @Nullable
    public static Befund lies(Level level, BlockPos kasten) {
        // Without a box there is no station. A stand counts only directly above the box.
        if (!level.getBlockState(kasten).is(FyrMod.BRIEFKASTEN.get())) return null;
        BlockPos oben = kasten.above();
        BlockPos staender = level.getBlockState(oben).is(FyrMod.EULENSTAENDER.get()) ? oben : null;
        return new Befund(kasten, staender, sucheTisch(level, kasten));
    }

    /** Welche Teile einer Station gefunden wurden. */
    public record Befund(BlockPos kasten, @Nullable BlockPos staender, @Nullable BlockPos tisch) {
        /**
         * A stand is enough to send; the table is needed only for a complete station.
         */
        public boolean sendet() { return staender != null; }
        public boolean vollstaendig() { return staender != null && tisch != null; }
        /**
         * Ranges from 1 (box only) to 3.
         */
        public int teile() { return 1 + (staender != null ? 1 : 0) + (tisch != null ? 1 : 0); }
    }

    @Nullable
    private static BlockPos sucheTisch(Level level, BlockPos kasten) {
        BlockPos best = null;
        double naechster = Double.MAX_VALUE;
        // Searches a 5 by 5 area at the box's level and one below, 50 positions. The nearest table
        // by squared distance wins; on a tie the first one found is kept.
        for (BlockPos p : BlockPos.betweenClosed(kasten.offset(-TISCHWEITE, -1, -TISCHWEITE),
                kasten.offset(TISCHWEITE, 0, TISCHWEITE))) {
            if (!level.getBlockState(p).is(FyrMod.BRIEFTISCH.get())) continue;
            double d = p.distSqr(kasten);
            if (d < naechster) {
                naechster = d;
                // betweenClosed hands out one reused mutable position, so the hit must be copied.
                best = p.immutable();
            }
        }
        return best;
    }
}
