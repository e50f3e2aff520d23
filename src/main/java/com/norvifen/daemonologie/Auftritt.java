package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Der gemeinsame Auftritt beschworener Wesen: DAUER Ticks lang, bis zum RISS unsichtbar und
 * festgehalten, umkreist von Staub, Flammen und Lauten; beim Riss zerspringt die Erscheinung
 * und das Wesen ist da.
 */
public final class Auftritt {
    /**
     * Utility holder with static members only; never instantiated.
     */
    private Auftritt() {}

    /**
     * The countdown runs DAUER ticks, and the creature appears at RISS. Several divisors below are
     * hard-coded from these values: 65 = RISS − 25, 15 = RISS − 75, 30 = DAUER − RISS, 70 = RISS −
     * 20. They must be updated together.
     */
    public static final int DAUER = 120;
    public static final int RISS = 90;
    public static final int WEG_DAUER = 60;

    /**
     * Dust colours as RGB components in the range 0 to 1.
     */
    public static final Vector3f VHAROK = new Vector3f(0.85f, 0.22f, 0.1f);
    public static final Vector3f VELISRA = new Vector3f(0.55f, 0.15f, 0.7f);
    public static final Vector3f MORVATH = new Vector3f(0.35f, 0.65f, 0.25f);
    public static final Vector3f WANDERER = new Vector3f(0.95f, 0.82f, 0.45f);
    public static final Vector3f GLUTMAUL = new Vector3f(0.95f, 0.45f, 0.08f);

    /**
     * Ein Tick des Auftritts an einem Ort. t läuft von 1 bis DAUER; bei RISS zerspringt die
     * Erscheinung in einem Lichtblitz.
     */
    public static void tick(ServerLevel level, Vec3 wo, int t, Vector3f farbe, RandomSource zufall) {
        double mx = wo.x, my = wo.y, mz = wo.z;
        BlockPos ort = BlockPos.containing(wo);

        // Laute zum Beginn:
        if (t == 1) {
            level.playSound(null, ort, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 0.3f);
            level.playSound(null, ort, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.8f, 0.5f);
        }

        // Zwei gegenläufige Arme aus je drei Lichtern kreisen vom Rand nach innen und steigen dabei:
        if (t < RISS) {
            // eng rises from 1/90 towards 1. The radius shrinks from about 5.84 to about 0.46; at
            // t = 45, eng = 0.5 and weite = 3.15.
            double eng = (double) t / RISS;
            double weite = 5.5 * (1 - eng) + 0.4;
            for (int arm = 0; arm < 2; arm++) {
                int richtung = arm == 0 ? 1 : -1;
                for (int i = 0; i < 3; i++) {
                    // Arms turn 0.16 rad per tick in opposite directions and start half a turn
                    // apart. The three lights on each arm are 120° apart.
                    double winkel = richtung * (t * 0.16) + arm * Math.PI + (i * Math.PI * 2 / 3);
                    // (i + arm) % 2 alternates the lights between 0.4 and 1.0 of the full rise
                    // eng·2.4.
                    double hoehe = eng * 2.4 * (0.4 + 0.6 * ((i + arm) % 2));
                    level.sendParticles(new DustParticleOptions(farbe, 1.2f + (float) eng * 0.9f),
                        mx + Math.cos(winkel) * weite, my + 0.1 + hoehe, mz + Math.sin(winkel) * weite,
                        1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }

        // Das Feuer unter dem Wesen wächst.
        if (t >= 25 && t < RISS && t % 3 == 0) {
            // The first burst is at t = 27, with eng ≈ 0.03 and 1 flame. At t = 87, eng ≈ 0.95 and
            // 1 + 3 = 4 flames.
            double eng = (t - 25) / 65.0;
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, mx, my + 0.15, mz,
                1 + (int) (eng * 4), 0.4 + eng * 0.3, 0.05, 0.4 + eng * 0.3, 0.01);
        }

        // Einzelne Laute während des Auftritts:
        if (t == 25) level.playSound(null, ort, SoundEvents.FIRE_AMBIENT, SoundSource.HOSTILE, 1.2f, 0.4f);
        if (t == 55) {
            level.playSound(null, ort, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.9f, 0.35f);
            level.playSound(null, ort, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.7f, 0.6f);
        }

        // Kurz vor dem Riss (t 75–90) zieht sich der Staub eng um die Mitte zusammen:
        if (t >= 75 && t < RISS) {
            // Radius 2.0 at t = 75, down to about 0.13 at t = 89.
            double rest = (RISS - t) / 15.0; // 1 → 0: es zieht sich zusammen
            for (int i = 0; i < 6; i++) {
                double winkel = zufall.nextDouble() * Math.PI * 2;
                double weite = rest * 2.0;
                level.sendParticles(new DustParticleOptions(farbe, 1.8f),
                    mx + Math.cos(winkel) * weite, my + 0.3 + zufall.nextDouble() * 1.6,
                    mz + Math.sin(winkel) * weite, 1, 0, 0, 0, 0.0);
            }
        }

        // RISS: Lichtblitz, nach außen geschleuderter Staub und Rauch.
        if (t == RISS) {
            level.playSound(null, ort, SoundEvents.WITHER_BREAK_BLOCK, SoundSource.HOSTILE, 1.3f, 0.5f);
            level.playSound(null, ort, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.2f, 0.4f);
            level.sendParticles(ParticleTypes.FLASH, mx, my + 1.2, mz, 2, 0, 0, 0, 0.0);
            for (int i = 0; i < 40; i++) {
                double winkel = zufall.nextDouble() * Math.PI * 2;
                double schwung = 0.35 + zufall.nextDouble() * 0.45;
                // With count 0, the offsets act as the direction of one particle, scaled by speed
                // 1.0. The dust therefore flies outward at 0.35 to 0.8.
                level.sendParticles(new DustParticleOptions(farbe, 2.2f), mx,
                    my + 0.9 + zufall.nextDouble() * 0.8, mz, 0,
                    Math.cos(winkel) * schwung, 0.02, Math.sin(winkel) * schwung, 1.0);
            }
            level.sendParticles(ParticleTypes.LARGE_SMOKE, mx, my + 0.6, mz, 30, 0.6, 0.5, 0.6, 0.06);
        }

        // Nach dem Riss glimmt noch Seelenfeuer nach, immer schwächer:
        if (t > RISS && t % 2 == 0) {
            // At t = 92, 1 + (int)(28/30·3) = 3 flames. At t = 120 only 1 flame remains.
            double rest = (DAUER - t) / 30.0;
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, mx, my + 0.4, mz,
                1 + (int) (rest * 3), 0.5, 0.4, 0.5, 0.02);
        }
    }

    /**
     * Partikel um einen Ritualkreis, jeden dritten Tick.
     */
    public static void amKreis(ServerLevel level, BlockPos mitte, int tick, int radius, Vector3f farbe) {
        // Runs only on every third tick; the arms turn 0.13 rad per tick.
        if (tick % 3 != 0) return;

        // Zwei gegenläufige Staubpunkte auf dem Kreis:
        double weite = radius * 0.75;
        for (int arm = 0; arm < 2; arm++) {
            double winkel = (arm == 0 ? 1 : -1) * (tick * 0.13) + arm * Math.PI;
            level.sendParticles(new DustParticleOptions(farbe, 1.3f),
                mitte.getX() + 0.5 + Math.cos(winkel) * weite, mitte.getY() + 0.4,
                mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.05, 0.15, 0.05, 0.01);
        }

        // Alle zwölf Ticks Seelenfeuer in der Mitte:
        if (tick % 12 == 0) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                mitte.getX() + 0.5, mitte.getY() + 0.3, mitte.getZ() + 0.5, 2, 0.3, 0.1, 0.3, 0.01);
        }
    }

    // ── Gemeinsames Wachsen und Still-Stehen ──

    /**
     * Zählt den Auftritt eines Wesens herunter: bis zum Riss unsichtbar, ohne KI und ohne
     * waagrechte Bewegung.
     *
     * [ret] ist die Restzeit in Ticks; bei 0 ist der Auftritt vorüber und die Logik frei.
     */
    public static int laufe(LivingEntity wesen, int uhr, Vector3f farbe) {
        return laufe(wesen, uhr, farbe, null, null);
    }

    /**
     * Wie oben; beim Riss wird dem Spieler zusätzlich der übersetzte Text zugeflüstert.
     */
    public static int laufe(LivingEntity wesen, int uhr, Vector3f farbe, @Nullable ServerPlayer wem,
                            @Nullable String was) {
        // A clock at 0 or below is returned unchanged, and the client side is left alone. Callers
        // should start uhr at DAUER: the first call then gives t = 1, and the call that returns 0
        // gives t = DAUER.
        if (uhr <= 0 || wesen.level().isClientSide) return uhr;
        uhr--;
        int t = DAUER - uhr;

        // Beim Riss flüstert es dem Spieler zu.
        if (t == RISS && wem != null && was != null) {
            FyrMod.fluestere(wem, Component.translatable(was));
        }

        if (wesen.level() instanceof ServerLevel welt) {
            tick(welt, wesen.position(), t, farbe, wesen.getRandom());
        }

        // Bis zum Riss unsichtbar und festgehalten:
        boolean nochNicht = t < RISS;
        // Set on every call. From RISS onward this makes the creature visible and turns AI back
        // on, until the clock reaches 0.
        wesen.setInvisible(nochNicht);
        if (wesen instanceof Mob mob) mob.setNoAi(nochNicht);
        // Only horizontal motion is cleared, so the creature still falls.
        if (nochNicht) wesen.setDeltaMovement(0, wesen.getDeltaMovement().y, 0);
        return uhr;
    }

    /**
     * Der Auftritt des Kriegers: nimmt dieselbe Zeitkurve, dazu drei Stampfer, die den Boden
     * beben lassen, und Hitze, die ringsum aus der Erde aufsteigt. Beim Riss eine Druckwelle:
     * wer zu nah steht, wird fortgeschleudert.
     */
    public static int laufeKrieger(LivingEntity wesen, int uhr) {
        return laufeKrieger(wesen, uhr, null, null);
    }

    public static int laufeKrieger(LivingEntity wesen, int uhr, @Nullable ServerPlayer wem,
                                   @Nullable String was) {
        // Same guard as laufe. It is repeated so the clock is not read on the client.
        if (uhr <= 0 || wesen.level().isClientSide) return uhr;
        int vorher = uhr;
        uhr = laufe(wesen, uhr, VHAROK, wem, was);
        // Extras run only on the server and only when laufe actually advanced the clock.
        if (!(wesen.level() instanceof ServerLevel welt) || vorher == uhr) return uhr;

        int t = DAUER - uhr;
        double mx = wesen.getX(), my = wesen.getY(), mz = wesen.getZ();

        // Drei Stampfer mit einem Staubring:
        if (t == 30 || t == 55 || t == 78) {
            // The third stomp sounds a little higher.
            float hoehe = t == 78 ? 0.55f : 0.4f;
            welt.playSound(null, BlockPos.containing(mx, my, mz),
                SoundEvents.WITHER_BREAK_BLOCK, SoundSource.HOSTILE, 1.4f, hoehe);
            welt.playSound(null, BlockPos.containing(mx, my, mz),
                SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.8f, 0.4f);
            welt.sendParticles(ParticleTypes.EXPLOSION, mx, my + 1.0, mz, 1, 0, 0, 0, 0.0);
            for (int i = 0; i < 26; i++) {
                // 26 evenly spaced points on a 1.2-block ring, each thrown outward at 0.6 (count 0
                // means directed velocity).
                double w = i * (Math.PI * 2 / 26);
                welt.sendParticles(new DustParticleOptions(VHAROK, 2.4f),
                    mx + Math.cos(w) * 1.2, my + 0.2, mz + Math.sin(w) * 1.2,
                    0, Math.cos(w) * 0.6, 0.05, Math.sin(w) * 0.6, 1.0);
            }
        }

        // Ringsum Lava und Rauch; der Ring wird bis zum Riss weiter:
        if (t > 20 && t < RISS && t % 6 == 0) {
            // The ring grows from 0 at t = 20 to 4.5 at RISS. The first burst is at t = 24, at
            // about 0.26.
            double weite = (t - 20) / 70.0 * 4.5;
            for (int i = 0; i < 3; i++) {
                double w = wesen.getRandom().nextDouble() * Math.PI * 2;
                welt.sendParticles(ParticleTypes.LAVA, mx + Math.cos(w) * weite, my + 0.1, mz + Math.sin(w) * weite,
                    1, 0.1, 0.0, 0.1, 0.0);
                welt.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, mx + Math.cos(w) * weite, my + 0.1, mz + Math.sin(w) * weite,
                    1, 0.1, 0.0, 0.1, 0.005);
            }
        }

        // RISS: Druckwelle! Wer zu nah steht, fliegt davon.
        if (t == RISS) {
            welt.playSound(null, BlockPos.containing(mx, my, mz),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.6f, 0.3f);
            welt.playSound(null, BlockPos.containing(mx, my, mz),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2f, 0.5f);
            welt.sendParticles(ParticleTypes.EXPLOSION_EMITTER, mx, my + 1.0, mz, 1, 0, 0, 0, 0.0);
            // The area is a box reaching 5 blocks past the creature's own box, not a sphere. The
            // creature itself and dead entities are skipped.
            for (LivingEntity wer : welt.getEntitiesOfClass(LivingEntity.class,
                    wesen.getBoundingBox().inflate(5.0),
                    w -> w != wesen && w.isAlive())) {
                double dx = wer.getX() - mx, dz = wer.getZ() - mz;
                // The floor of 0.4 keeps the division defined when an entity stands at the centre;
                // a push of 0 results there. Closer than 0.4, the push is proportionally weaker
                // than 1.1.
                double laenge = Math.max(0.4, Math.sqrt(dx * dx + dz * dz));
                wer.push(dx / laenge * 1.1, 0.45, dz / laenge * 1.1);
                // Marks the velocity to be sent to clients; otherwise pushed players would not
                // move.
                wer.hurtMarked = true;
            }
            welt.sendParticles(ParticleTypes.FLAME, mx, my + 0.2, mz, 60, 1.2, 0.2, 1.2, 0.08);
        }
        return uhr;
    }

    /**
     * Die Zeitkurve ohne Partikel und Laute: bis zum Riss unsichtbar, ohne KI und ohne
     * waagrechte Bewegung.
     */
    public static int halteStill(LivingEntity wesen, int uhr) {
        // Same clock and freeze as laufe, but without effects and without the whisper.
        if (uhr <= 0 || wesen.level().isClientSide) return uhr;
        uhr--;
        boolean nochNicht = (DAUER - uhr) < RISS;
        wesen.setInvisible(nochNicht);
        if (wesen instanceof Mob mob) mob.setNoAi(nochNicht);
        if (nochNicht) wesen.setDeltaMovement(0, wesen.getDeltaMovement().y, 0);
        return uhr;
    }

    /**
     * Der Auftritt des Wanderers: ein goldener Staubwirbel zieht sich über WEG_DAUER Ticks zu
     * ihm zusammen; bis dahin ist er unsichtbar und ohne KI.
     */
    public static int wandere(LivingEntity wesen, int uhr) {
        if (uhr <= 0 || wesen.level().isClientSide) return uhr;
        uhr--;
        // t runs from 1 to WEG_DAUER.
        int t = WEG_DAUER - uhr;

        if (wesen.level() instanceof ServerLevel welt) {
            // weg falls from 1 to 0, so the radius shrinks from 7.4 to 0.4 and the dust grows from
            // size 1.0 to 2.2.
            double weg = 1 - t / (double) WEG_DAUER;
            for (int i = 0; i < 2; i++) {
                double winkel = t * 0.16 + i * Math.PI;
                double weite = weg * 7.0 + 0.4;
                welt.sendParticles(new DustParticleOptions(WANDERER, 1.0f + (1.0f - (float) weg) * 1.2f),
                    wesen.getX() + Math.cos(winkel) * weite, wesen.getY() + 1.1,
                    wesen.getZ() + Math.sin(winkel) * weite, 1, 0.03, 0.03, 0.03, 0.0);
            }
            // Ein heller werdendes Klingen alle zwölf Ticks:
            if (t % 12 == 0) {
                welt.playSound(null, wesen.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL,
                    0.35f, 1.1f + t * 0.006f);
            }
            if (t == WEG_DAUER) {
                welt.sendParticles(ParticleTypes.END_ROD, wesen.getX(), wesen.getY() + 1.0, wesen.getZ(),
                    25, 0.4, 0.6, 0.4, 0.02);
                welt.playSound(null, wesen.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL,
                    0.9f, 1.4f);
            }
        }

        // Unlike laufe, horizontal motion is not cleared here.
        boolean nochNicht = t < WEG_DAUER;
        wesen.setInvisible(nochNicht);
        if (wesen instanceof Mob mob) mob.setNoAi(nochNicht);
        return uhr;
    }

    /** Macht ein Wesen unsichtbar und schaltet seine KI ab. */
    public static void verstecke(LivingEntity wesen) {
        wesen.setInvisible(true);
        if (wesen instanceof Mob mob) mob.setNoAi(true);
    }
}
