package com.norvifen.ritual;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Der Ritualkreis: achteckige Ringe aus Kreiszeichen um den Mal-Block, dazu die Fokusständer
 * innerhalb des äußersten geschlossenen Rings.
 */
public final class Ritualkreis {
    private Ritualkreis() {}

    /** Die möglichen Ringradien, von innen nach außen. */
    public static final int[] RADIEN = {3, 5, 7};
    /** Anzahl der Richtungen um die Mitte. */
    private static final int RICHTUNGEN = 16;
    /** Suchradius um einen Punkt, in dem ein Kreiszeichen als nahe gilt. */
    private static final double UMKREIS = 1.5;
    /** Höhe des Zeichenrings über dem Mal-Boden — ±1. */
    private static final int HOEHE = 1;

    /** Der Befund: äußerster geschlossener Radius + welche Ringe geschlossen sind + wo Ständer stehen. */
    public record Befund(int radius, List<Integer> ringe, List<BlockPos> staender) {}

    /** Liest den Kreis um einen Mal-Block aus; null, wenn kein Ring geschlossen ist. */
    @Nullable
    public static Befund lies(Level level, BlockPos mal) {
        // RADIEN is checked in ascending order, so the last entry in ringe is the largest closed
        // ring. An inner ring may be open while an outer one is closed, and ringe then holds only
        // the closed ones.
        List<Integer> ringe = new ArrayList<>();
        for (int radius : RADIEN) {
            if (ringGeschlossen(level, mal, radius)) ringe.add(radius);
        }
        if (ringe.isEmpty()) return null;
        // The stand search uses this outermost closed radius. For example, closed rings [3, 7]
        // give radius 7.
        int aeusserster = ringe.get(ringe.size() - 1);
        return new Befund(aeusserster, List.copyOf(ringe), sucheStaender(level, mal, aeusserster));
    }

    /**
     * Die Rasterform EINES Rings relativ zur Mitte: ein Achteck — vier gerade Seiten quer zu
     * den Himmelsrichtungen, vier kurze Diagonalen dazwischen. Alle Felder liegen in Höhe 0.
     */
    public static List<BlockPos> schablone(int radius) {
        // 0.414 approximates tan 22.5°, so each straight side spans 2·halb+1 fields. Radius 3
        // gives halb 1, radius 5 gives 2, radius 7 gives 3.
        int halb = Math.round(radius * 0.414f);
        // This is a set because the last diagonal step lands on (radius, −halb), the end of a
        // straight side. Duplicates collapse here. Radius 3 gives 12 side fields plus 4 diagonal
        // fields, 16 in all.
        Set<Long> achteck = new HashSet<>();
        for (int i = -halb; i <= halb; i++) {          // gerade Seiten
            achteck.add(BlockPos.asLong(i, 0, -radius));
            achteck.add(BlockPos.asLong(i, 0, radius));
            achteck.add(BlockPos.asLong(-radius, 0, i));
            achteck.add(BlockPos.asLong(radius, 0, i));
        }
        for (int i = 1; i <= radius - halb; i++) {     // kurze Diagonalen
            achteck.add(BlockPos.asLong(halb + i, 0, -radius + i));
            achteck.add(BlockPos.asLong(-halb - i, 0, -radius + i));
            achteck.add(BlockPos.asLong(halb + i, 0, radius - i));
            achteck.add(BlockPos.asLong(-halb - i, 0, radius - i));
        }
        // Scanning the square by dx, then dz, fixes the field order independent of the HashSet's
        // iteration order.
        List<BlockPos> felder = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                if (achteck.contains(BlockPos.asLong(dx, 0, dz)))
                    felder.add(new BlockPos(dx, 0, dz));
        return felder;
    }

    /** Ein Ring gilt als geschlossen, wenn jedes Feld seiner Schablone ein Kreiszeichen trägt. */
    private static boolean ringGeschlossen(Level level, BlockPos mal, int radius) {
        return fehlendeFelder(level, mal, radius).isEmpty();
    }

    /** Die Felder eines Rings, an denen weder in gleicher Höhe noch ±1 ein Kreiszeichen liegt. */
    public static List<BlockPos> fehlendeFelder(Level level, BlockPos mal, int radius) {
        List<BlockPos> fehlt = new ArrayList<>();
        for (BlockPos feld : schablone(radius)) {
            // Only x and z come from the template. The height is always the Mal block's own.
            BlockPos ort = mal.offset(feld.getX(), 0, feld.getZ());
            boolean da = false;
            // Stops at the first of the three heights that holds a sign. A field counts as missing
            // only if none of the three does.
            for (int dy = -1; dy <= 1 && !da; dy++)
                da = istKreiszeichen(level, ort.above(dy));
            if (!da) fehlt.add(ort.immutable());
        }
        return fehlt;
    }

    /** Höhe des Zeichenrings über dem Mal-Boden. */
    public static int hoehe() { return HOEHE; }

    /** Liegt in der Nähe eines (x,z) in Zeichenhöhe ein Kreiszeichen? */
    private static boolean zeichenNahe(Level level, BlockPos mal, double dx, double dz) {
        int weite = (int) Math.ceil(UMKREIS);
        int mx = (int) Math.round(dx), mz = (int) Math.round(dz);
        for (int ax = -weite; ax <= weite; ax++)
            for (int az = -weite; az <= weite; az++) {
                if (Math.hypot(mx + ax - dx, mz + az - dz) > UMKREIS) continue;
                for (int dy = -1; dy <= 1; dy++)
                    if (istKreiszeichen(level, mal.offset(mx + ax, dy, mz + az))) return true;
            }
        return false;
    }

    private static boolean istKreiszeichen(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(FyrMod.RITUALZEICHEN.get());
    }

    /**
     * Sucht die Ständer innerhalb des Kreises und sortiert sie nach ihrem Winkel um die Mitte.
     */
    private static List<BlockPos> sucheStaender(Level level, BlockPos mal, int radius) {
        List<BlockPos> gefunden = new ArrayList<>();
        // betweenClosed reuses one mutable position, hence immutable() before storing. The box is
        // the full square of side 2·radius+1, from one below to two above the Mal block. Stands on
        // the square's corners outside the octagon are therefore found too.
        for (BlockPos p : BlockPos.betweenClosed(
                mal.offset(-radius, -1, -radius),
                mal.offset(radius, HOEHE + 1, radius))) {
            if (!level.getBlockState(p).is(FyrMod.FOKUSSTAENDER.get())) continue;
            gefunden.add(p.immutable());
        }
        // The sort is by ascending atan2(dz, dx). It starts just past west and runs through north
        // (−z), east and south, with due west (+π) last. Stands at equal angles keep their scan
        // order, since List.sort is stable.
        gefunden.sort(Comparator.comparingDouble(
                pos -> Math.atan2(pos.getZ() - mal.getZ(), pos.getX() - mal.getX())));
        return gefunden;
    }
}
