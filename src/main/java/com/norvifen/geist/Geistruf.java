package com.norvifen.geist;

import com.norvifen.FyrMod;
import com.norvifen.entity.GeistEntity;
import com.norvifen.ritual.Inszenierung;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Der Geistruf: Klang zu Beginn, Inszenierung während des Laufs und am Ende
 * das Erscheinen des Geistes.
 */
public final class Geistruf {

    /** Wie hoch über dem Block der Geist erscheint. */
    private static final double HOEHE = 1.2D;

    private Geistruf() {}

    /** Spielt den Klang des beginnenden Rufs. */
    public static void beginne(ServerLevel level, BlockPos mitte) {
        level.playSound(null, mitte, FyrMod.RUF_LAEUFT.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
    }

    /**
     * Ein Tick des Rufs: die Inszenierung läuft weiter, und alle 60 Ticks
     * erklingt der Ruf erneut, damit ein langer Ruf hörbar bleibt.
     */
    public static void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, Geistart art) {
        Inszenierung.geistNaht(level, mitte, tick, dauer, art);
        if (tick > 60 && tick % 60 == 0) {
            level.playSound(null, mitte, FyrMod.RUF_LAEUFT.get(), SoundSource.BLOCKS,
                    0.5F, 0.95F + tick % 200 * 0.0005F);
        }
    }

    /**
     * Lässt den Geist erscheinen — steht die Mitte in einer Flüssigkeit, bis
     * zu sechs Blöcke weiter oben.
     */
    public static void vollende(ServerLevel level, BlockPos mitte, Geistart art) {
        BlockPos kopf = mitte;
        for (int hoch = 0; hoch < 6 && !level.getFluidState(kopf).isEmpty(); hoch++) {
            kopf = kopf.above();
        }
        Vec3 wo = new Vec3(kopf.getX() + 0.5D, kopf.getY() + HOEHE, kopf.getZ() + 0.5D);
        GeistEntity geist = new GeistEntity(level, art, wo.subtract(0D, HOEHE, 0D));
        level.addFreshEntity(geist);

        level.sendParticles(staub(art), wo.x, wo.y, wo.z,
                30, 0.35D, 0.35D, 0.35D, 0.02D);
        Inszenierung.geistErscheint(level, mitte, wo, art);
        level.playSound(null, mitte, FyrMod.GEIST_ERSCHEINT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Der Staub in der Farbe der Art. */
    private static ParticleOptions staub(Geistart art) {
        int f = art.farbe();
        return new DustParticleOptions(
                new Vector3f((f >> 16 & 0xFF) / 255F, (f >> 8 & 0xFF) / 255F, (f & 0xFF) / 255F), 1.0F);
    }
}
