/*
 * Sends the server-side particles and sounds for the rituals, and returns how many particles the
 * server reports as sent. Small building blocks (ring, spirale, saeule, boden, puls, herzschlag)
 * each draw one shape around a centre block. The public per-ritual methods combine them. Methods
 * taking tick and dauer are meant to be called once per tick. They use phase to choose stages by
 * fraction of progress and `tick % k` to space out effects, so the rhythms assume consecutive tick
 * values. The finishing methods are single bursts. Shared state is limited to static final colours
 * and dust options. Geistart selects colour, particle types and sounds through farbe, element and
 * funke.
 */
package com.norvifen.ritual;

import com.norvifen.geist.Geistart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Die Inszenierung der Rituale.
 *
 * <p>Partikel und Klänge der einzelnen Rituale, serverseitig gesendet. Die
 * Methoden geben die Zahl der gesendeten Teilchen zurück.
 *
 * <h2>Der Tod</h2>
 * Die dunkleren Wege bekommen dunklere Kulissen.
 */
public final class Inszenierung {

    /**
     * Only static methods exist, so the private constructor prevents instances.
     */
    private Inszenierung() {
    }

    // -----------------------------------------------------------------------
    // Bausteine
    // -----------------------------------------------------------------------

    /** Fortschritt 0…1, über die Dauer des Rituals gezählt. */
    static float phase(int tick, int dauer) {
        // Dividing by at least 1 keeps a zero or negative dauer from dividing by zero, and min
        // caps overruns at 1. For example, tick 30 of dauer 120 gives 0.25, and tick 150 gives 1.
        // A negative tick is not clamped and yields a negative value.
        return Math.min(1f, (float) tick / Math.max(1, dauer));
    }

    /** Ein kreisender Atemzug aus Teilchen um die Mitte. */
    static int ring(ServerLevel level, BlockPos mitte, double radius,
                    double hoehe, int tick, double tempo, int punkte,
                    net.minecraft.core.particles.ParticleOptions art) {
        // With punkte 0 the loop is skipped and 0 is returned.
        int n = 0;
        for (int i = 0; i < punkte; i++) {
            // The i term spaces the points evenly around the circle; punkte 3 gives 0, 2.09 and
            // 4.19 rad. The tick*tempo term turns the whole ring from tick to tick, and a negative
            // tempo turns it the other way.
            double w = tick * tempo + i * (Math.PI * 2 / punkte);
            // The +0.5 centres the ring on the block. Each point sends one particle with a tiny
            // jitter and no speed.
            n += level.sendParticles(art,
                    mitte.getX() + 0.5 + Math.cos(w) * radius,
                    mitte.getY() + hoehe,
                    mitte.getZ() + 0.5 + Math.sin(w) * radius,
                    1, 0.03, 0.03, 0.03, 0.0);
        }
        return n;
    }

    /** Eine Spirale, die von außen nach innen zieht (die Seele sammelt sich). */
    static int spirale(ServerLevel level, BlockPos mitte, double radius,
                       float t, int tick, double hoehe0, double hoehe1,
                       net.minecraft.core.particles.ParticleOptions art) {
        // The angle advances 0.35 rad per tick, so each call places a single particle further
        // along the curve. The radius shrinks linearly from radius+0.3 at t=0 to 0.3 at t=1 and
        // never reaches zero; radius 3 at t=0.5 gives 1.8. The height moves linearly from hoehe0
        // to hoehe1.
        double w = tick * 0.35;
        double r = radius * (1f - t) + 0.3;
        return level.sendParticles(art,
                mitte.getX() + 0.5 + Math.cos(w) * r,
                mitte.getY() + hoehe0 + (hoehe1 - hoehe0) * t,
                mitte.getZ() + 0.5 + Math.sin(w) * r,
                1, 0.05, 0.05, 0.05, 0.01);
    }

    /** Eine Säule nach oben — die Seele steigt. */
    static int saeule(ServerLevel level, BlockPos mitte, double hoehe,
                      int je, net.minecraft.core.particles.ParticleOptions art,
                      double streu) {
        int n = 0;
        // Emitters stand every 0.6 blocks starting at 0.4, below hoehe. Hoehe 2.5 gives emitters
        // at 0.4, 1.0, 1.6 and 2.2, while hoehe 0.4 or less gives none. Each emitter sends je
        // particles.
        for (double h = 0.4; h < hoehe; h += 0.6) {
            n += level.sendParticles(art,
                    mitte.getX() + 0.5, mitte.getY() + h,
                    mitte.getZ() + 0.5, je, 0.15, 0.1, 0.15, streu);
        }
        return n;
    }

    /** Ein flüchtiger Schauer aus Bruchstücken der Unterlage. */
    static int boden(ServerLevel level, BlockPos mitte, double radius, int zahl) {
        int n = 0;
        for (int i = 0; i < zahl; i++) {
            // Angle and distance are drawn uniformly, so hits cluster near the centre. Several
            // draws may land on the same block.
            double w = level.random.nextDouble() * Math.PI * 2;
            double r = level.random.nextDouble() * radius;
            // The offset is rounded to whole blocks and moved one block down to sample the ground
            // under the centre. The particles appear just above that block (+1.05).
            BlockPos p = mitte.offset((int) Math.round(Math.cos(w) * r), -1,
                    (int) Math.round(Math.sin(w) * r));
            // Air has no surface to break, so those draws send nothing. This can make the result
            // smaller than zahl*3.
            if (!level.getBlockState(p).isAir()) {
                n += level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                level.getBlockState(p)),
                        p.getX() + 0.5, p.getY() + 1.05, p.getZ() + 0.5,
                        3, 0.25, 0.05, 0.25, 0.04);
            }
        }
        return n;
    }

    /** Eine Druckwelle: ein Ring, der nach außen läuft. */
    static int puls(ServerLevel level, BlockPos mitte, double radius,
                    double hoehe, net.minecraft.core.particles.ParticleOptions art) {
        // The point count scales with the radius: radius 3 gives 42 points, and a radius below
        // 1/14 gives none.
        int punkte = (int) (radius * 14);
        int n = 0;
        for (int i = 0; i < punkte; i++) {
            double w = i * (Math.PI * 2 / punkte);
            // Because the count is 0, Minecraft treats the three offsets as the particle's motion,
            // scaled by the speed 1.0. Each particle therefore starts on a 0.4-block circle and
            // flies outward at radius*0.09, so wider pulses travel further.
            n += level.sendParticles(art,
                    mitte.getX() + 0.5 + Math.cos(w) * 0.4,
                    mitte.getY() + hoehe,
                    mitte.getZ() + 0.5 + Math.sin(w) * 0.4,
                    0, Math.cos(w) * radius * 0.09, 0.02,
                    Math.sin(w) * radius * 0.09, 1.0);
        }
        return n;
    }

    /** Der Herzschlag des Steins. */
    static void herzschlag(ServerLevel level, BlockPos mitte, int tick,
                           int dauer, net.minecraft.sounds.SoundEvent klang,
                           float staerke, float tiefe) {
        // The interval shrinks from 40 ticks at the start to 10 at the end. For example, phase 0.5
        // gives 40-15=25. Because the interval changes, beats are uneven, and tick 0 always
        // sounds.
        int takt = 40 - (int) (30 * phase(tick, dauer)); // wird drängender
        if (tick % Math.max(8, takt) == 0) {
            // A null player sends the sound to every nearby player.
            level.playSound(null, mitte, klang, SoundSource.BLOCKS, staerke, tiefe);
        }
    }

    // -----------------------------------------------------------------------
    // Der Opfertod — kein Gaffen, ein Zeichen
    // -----------------------------------------------------------------------

    private static final DustParticleOptions BLUTSTAUB =
            new DustParticleOptions(new org.joml.Vector3f(0.55f, 0.08f, 0.08f), 0.9f);

    /**
     * Das Blut fließt zum Stein: es tropft vom Opfer, und über den Boden
     * zieht ein Faden bis zur Mitte, bis der Stein es annimmt
     * (siehe blutErreicht).
     */
    public static int blutFliesst(ServerLevel level, BlockPos mitte, Vec3 wer,
                                  int tick, int dauer, int radius) {
        int n = 0;
        // The cut sound plays only for tick values up to 1, at the opening of the flow.
        if (tick <= 1) {
            level.playSound(null, mitte,
                    net.minecraft.sounds.SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                    SoundSource.PLAYERS, 0.9f, 0.6f);
        }
        // der Schnitt: Blutstaub tropft nach unten
        for (int i = 0; i < 2; i++) {
            // With count 0 the offsets act as motion, so each drop falls at 0.12 per tick. Drops
            // start 1.0 to 1.3 above the victim's feet and within 0.2 horizontally.
            n += level.sendParticles(BLUTSTAUB,
                    wer.x + (level.random.nextDouble() - 0.5) * 0.4,
                    wer.y + 1.0 + level.random.nextDouble() * 0.3,
                    wer.z + (level.random.nextDouble() - 0.5) * 0.4,
                    0, 0, -0.12, 0, 1.0);
        }
        // die Fährte über den Boden, Strich für Strich
        double mx = mitte.getX() + 0.5, mz = mitte.getZ() + 0.5;
        for (int k = 0; k < 3; k++) {
            // Three markers sit 7 ticks apart on a 20-tick cycle and slide from the victim (s=0)
            // towards the centre (s=0.95). At tick 10 they sit at s=0.5, 0.85 and 0.2. The height
            // arcs with sin(sπ) and peaks 0.15 above the ground at the midpoint.
            double s = (double) ((tick + k * 7) % 20) / 20.0;
            n += level.sendParticles(BLUTSTAUB,
                    wer.x + (mx - wer.x) * s,
                    mitte.getY() + 0.1 + Math.sin(s * Math.PI) * 0.15,
                    wer.z + (mz - wer.z) * s,
                    1, 0.02, 0, 0.02, 0.0);
        }
        herzschlag(level, mitte, tick, dauer,
                net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT, 0.7f, 0.75f);
        // This block fires on every call with tick at or past dauer. How often the finale repeats
        // depends on how long the caller keeps calling.
        if (tick >= dauer) {
            // der Stein nimmt es an: schwerer Tropfen, dumpfes Echo
            n += puls(level, mitte, radius + 1, 0.15, BLUTSTAUB);
            level.playSound(null, mitte,
                    net.minecraft.sounds.SoundEvents.SCULK_CATALYST_BLOOM,
                    SoundSource.BLOCKS, 1.0f, 0.6f);
        }
        return n;
    }

    /** Das Blut hat das Zeichen erreicht: ein Mal, ein gedämpfter Tropfen. */
    public static int blutErreicht(ServerLevel level, BlockPos zeichen,
                                   int folge) {
        // A single burst of six dust particles sits on the mark.
        int n = level.sendParticles(BLUTSTAUB,
                zeichen.getX() + 0.5, zeichen.getY() + 0.15,
                zeichen.getZ() + 0.5, 6, 0.25, 0.05, 0.25, 0.02);
        // The drip sound only sounds when folge is divisible by 3, which keeps a run of arrivals
        // from stacking sounds.
        if (folge % 3 == 0) {
            level.playSound(null, zeichen,
                    net.minecraft.sounds.SoundEvents.POINTED_DRIPSTONE_DRIP_WATER,
                    SoundSource.BLOCKS, 0.7f, 0.55f);
        }
        return n;
    }

    // -----------------------------------------------------------------------
    // Totenerweckung — Scherben, die sich erheben
    // -----------------------------------------------------------------------

    private static final org.joml.Vector3f ASCHE =
            new org.joml.Vector3f(0.55f, 0.55f, 0.6f);

    /**
     * Was im Boden liegt, regt sich: Staub rieselt auf, Seelen zeichnen
     * Spiralen, zuletzt steigt eine Säule aus Seelenfeuer mit Asche darüber.
     */
    public static int totenSteigen(ServerLevel level, BlockPos mitte,
                                   int tick, int dauer, int radius) {
        float t = phase(tick, dauer);
        // The spread is 60% of radius but at least 1.5. Radius 5 gives 3.0, and radius 2 gives
        // 1.5.
        double weite = Math.max(1.5, radius * 0.6);
        int n = 0;

        herzschlag(level, mitte, tick, dauer,
                net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT, 0.7f, 0.5f);

        // Bruchstücke des Bodens springen auf
        if (tick % 4 == 0) {
            // Every fourth tick scatters debris: one attempt in the first third and two
            // afterwards.
            n += boden(level, mitte, weite, t < 0.33 ? 1 : 2);
        }

        // The rite passes through three stages by progress: a ground shimmer below 0.33, spirals
        // below 0.66, then fire.
        if (t < 0.33) {
            // langsamer Schauer am Grund
            if (tick % 3 == 0) {
                n += ring(level, mitte, weite, 0.15, tick, 0.04, 3,
                        ParticleTypes.SOUL);
            }
        } else if (t < 0.66) {
            // Die Seelen zeichnen ihre Spiralen
            if (tick % 2 == 0) {
                // (t-0.33)*3 remaps this stage to roughly 0 to 1, so the spirals contract fully
                // within it; t=0.5 gives 0.51. The second spiral runs 9 ticks ahead, 3.15 rad,
                // which places it about opposite the first.
                n += spirale(level, mitte, weite, (t - 0.33f) * 3, tick, 0.2, 2.0,
                        ParticleTypes.SOUL);
                n += spirale(level, mitte, weite, (t - 0.33f) * 3, tick + 9, 0.2,
                        2.0, ParticleTypes.SOUL);
            }
            if (tick % 25 == 0) {
                level.playSound(null, mitte,
                        net.minecraft.sounds.SoundEvents.SKELETON_AMBIENT,
                        SoundSource.BLOCKS, 0.35f, 0.6f);
            }
        } else {
            // Seelenfeuer steigt, Asche hängt in der Luft
            if (tick % 2 == 0) {
                // The column grows from 2.2 blocks at t=0.66 to about 3.56 at t=1.
                n += saeule(level, mitte, 2.2 + (t - 0.66) * 4.0, 1,
                        ParticleTypes.SOUL_FIRE_FLAME, 0.01);
                n += level.sendParticles(new DustParticleOptions(ASCHE, 1.2f),
                        mitte.getX() + 0.5, mitte.getY() + 2.5, mitte.getZ() + 0.5,
                        2, 0.6, 0.4, 0.6, 0.02);
            }
            if (tick % 3 == 0) {
                n += ring(level, mitte, weite * 0.6, 0.3, tick, 0.12, 4,
                        ParticleTypes.SOUL_FIRE_FLAME);
            }
        }
        return n;
    }

    /** Ein einziger, gut hörbarer Aufschlag: die Toten stehen. */
    public static int totenErheben(ServerLevel level, BlockPos mitte, int radius) {
        // The same spread formula as totenSteigen keeps the burst on the footprint of the
        // build-up.
        double weite = Math.max(1.5, radius * 0.6);
        // This burst sends fourteen debris attempts, the soul fire pulse, a smaller soul pulse
        // higher up and a dense column, all in one call.
        int n = boden(level, mitte, weite, 14);
        n += puls(level, mitte, weite, 0.3, ParticleTypes.SOUL_FIRE_FLAME);
        n += puls(level, mitte, weite * 0.7, 0.9, ParticleTypes.SOUL);
        n += saeule(level, mitte, 4.0, 4, ParticleTypes.SOUL, 0.08);
        // These two sound constants are holders, so value() unwraps the SoundEvent.
        level.playSound(null, mitte,
                SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.BLOCKS, 1.0f, 0.45f);
        level.playSound(null, mitte,
                SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.BLOCKS, 1.2f, 0.5f);
        return n;
    }

    // -----------------------------------------------------------------------
    // Der Fluch — das dunkelste Ritual bekommt die dunkelste Kulisse
    // -----------------------------------------------------------------------

    private static final org.joml.Vector3f BLUT =
            new org.joml.Vector3f(0.55f, 0.06f, 0.08f);

    /** Höhe der Runen über der Mitte. */
    private static final double RUNE = 1.25;

    /**
     * Die Verfluchung webt sich: dunkle Ringe ziehen sich zusammen, ein
     * leiser Faden Blutstaub sinkt — und gegen Ende glühen die Runen.
     */
    public static int fluchWebt(ServerLevel level, BlockPos mitte,
                                int tick, int dauer) {
        float t = phase(tick, dauer);
        int n = 0;
        herzschlag(level, mitte, tick, dauer,
                net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT, 0.6f, 0.35f);

        // schwere, träge Ringe aus Rauch
        if (tick % 2 == 0) {
            // The smoke ring tightens from radius 1.8 to 0.6. Its height bobs 0.95±0.25 with a
            // period of about 63 ticks.
            double r = 1.8 - t * 1.2;
            n += ring(level, mitte, r, 0.95 + Math.sin(tick * 0.1) * 0.25,
                    tick, 0.09, 3, ParticleTypes.SMOKE);
        }
        // Blutstaub sickert unter den Runen hinab
        if (tick % 7 == 0) {
            // One drop every seven ticks appears just below the rune height, at 1.05 above the
            // centre, and is stretched vertically by the 0.3 spread.
            n += level.sendParticles(new DustParticleOptions(BLUT, 0.9f),
                    mitte.getX() + 0.5, mitte.getY() + RUNE - 0.2,
                    mitte.getZ() + 0.5, 1, 0.08, 0.3, 0.08, 0.0);
        }
        // die Runen erwachen erst gegen Ende
        if (t > 0.75) {
            // In the last quarter, glowing rune dust and a smoke column appear every second tick.
            if (tick % 2 == 0) {
                n += level.sendParticles(new DustParticleOptions(BLUT, 1.4f),
                        mitte.getX() + 0.5, mitte.getY() + RUNE,
                        mitte.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.01);
                n += saeule(level, mitte, 2.5, 1,
                        net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, 0.01);
            }
            // A wither murmur plays every 20 ticks, only in the last quarter.
            if (tick % 20 == 0) {
                level.playSound(null, mitte,
                        net.minecraft.sounds.SoundEvents.WITHER_AMBIENT,
                        net.minecraft.sounds.SoundSource.BLOCKS, 0.4f, 0.5f);
            }
        }
        return n;
    }

    /** Der Fluch sitzt: ein dunkler Schlag. */
    public static int fluchSchlaegt(ServerLevel level, BlockPos mitte) {
        // A one-shot pulse of radius 3 sends 42 dust points at rune height, followed by 40 large
        // smoke particles.
        int n = puls(level, mitte, 3.0, RUNE, new DustParticleOptions(BLUT, 1.6f));
        n += level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                mitte.getX() + 0.5, mitte.getY() + RUNE, mitte.getZ() + 0.5,
                40, 0.3, 0.5, 0.3, 0.06);
        level.playSound(null, mitte,
                net.minecraft.sounds.SoundEvents.WITHER_SHOOT,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 0.6f);
        level.playSound(null, mitte,
                net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 0.3f);
        return n;
    }

    // -----------------------------------------------------------------------
    // Einzelne Rituale
    // -----------------------------------------------------------------------

    /** Zeitsäule: eine wachsende Säule, gegen Ende ein Glockenton. */
    public static int zeitsaeule(ServerLevel level, BlockPos mitte,
                                 int tick, int dauer, org.joml.Vector3f farbe) {
        float t = phase(tick, dauer);
        DustParticleOptions staub = new DustParticleOptions(farbe, 1.6f);
        int n = 0;
        if (tick % 2 == 0) {
            // The column grows from 1 to 8 blocks. The end-rod ring narrows from radius 2.0 to 0.8
            // while its height swings 1.2±0.6.
            n += saeule(level, mitte, 1.0 + t * 7.0, 1, staub, 0.02);
            n += ring(level, mitte, 2.0 - t * 1.2, 1.2 + Math.sin(tick * 0.08) * 0.6,
                    tick, 0.1, 3, ParticleTypes.END_ROD);
        }
        // In the last quarter, every ten ticks a chime plays with a rising pitch plus a pulse. The
        // pitch climbs from 0.6 to 1.35; t=0.9 gives 1.05.
        if (t > 0.75 && tick % 10 == 0) {
            level.playSound(null, mitte,
                    net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.8f, 0.6f + (t - 0.75f) * 3f);
            n += puls(level, mitte, 2.5, 0.2, staub);
        }
        return n;
    }

    /** Wasserlied: Tropfen spiralen nach oben. */
    public static int sammleWasser(ServerLevel level, BlockPos mitte,
                                   int tick, int dauer, int radius) {
        float t = phase(tick, dauer);
        int n = 0;
        for (int i = 0; i < 3; i++) {
            // Three spirals offset by 7 ticks, 2.45 rad apart, contract from the ritual radius
            // while rising from 0.6 to 3.5.
            n += spirale(level, mitte, radius, t, tick + i * 7, 0.6, 3.5,
                    ParticleTypes.FALLING_WATER);
        }
        if (tick % 3 == 0) {
            // The cloud rises with progress, from 0.8 to 2.8 blocks.
            n += level.sendParticles(ParticleTypes.CLOUD,
                    mitte.getX() + 0.5, mitte.getY() + 0.8 + t * 2f,
                    mitte.getZ() + 0.5, 1, 0.6, 0.2, 0.6, 0.005);
        }
        // Rain falls from 3.5 blocks once progress passes 60%.
        if (t > 0.6 && tick % 2 == 0) {
            // Regen unter der Wolke
            n += level.sendParticles(ParticleTypes.RAIN,
                    mitte.getX() + 0.5, mitte.getY() + 3.5, mitte.getZ() + 0.5,
                    2, 1.0, 0.2, 1.0, 0.0);
        }
        if (tick % 30 == 0) {
            // The rain sound repeats every 30 ticks, and its volume grows from 0.25 to 0.75.
            level.playSound(null, mitte, SoundEvents.WEATHER_RAIN,
                    SoundSource.WEATHER, 0.25f + t * 0.5f, 1.0f);
        }
        return n;
    }

    private static final org.joml.Vector3f SCHLEIERGRAU =
            new org.joml.Vector3f(0.72f, 0.74f, 0.8f);

    /**
     * Der Schleier reißt: ein Zwielicht-Sturm rotiert nach innen, die
     * Seelen fahren hindurch, und zum Schluss steigt Rauch auf.
     */
    public static int schleierReisst(ServerLevel level, BlockPos mitte,
                                     int tick, int dauer) {
        float t = phase(tick, dauer);
        int n = 0;
        DustParticleOptions asche = new DustParticleOptions(SCHLEIERGRAU, 1.1f);

        // Der Sturm: zwei versetzte Spiralen, von außen nach innen
        if (tick % 2 == 0) {
            // Two spirals 11 ticks apart, 3.85 rad, wind from radius 3.3 down to 0.3 while rising
            // to 2.6.
            n += spirale(level, mitte, 3.0, t, tick, 0.3, 2.6, asche);
            n += spirale(level, mitte, 3.0, t, tick + 11, 0.3, 2.6,
                    ParticleTypes.WHITE_ASH);
        }
        // Seelen fahren durch den Riss
        if (tick % 3 == 0) {
            // The negative tempo turns the soul ring against the spirals. Its radius tightens from
            // 2.2 to 1.4.
            n += ring(level, mitte, 2.2 - t * 0.8, 0.2, tick, -0.06, 3,
                    ParticleTypes.SOUL);
        }
        // In the last quarter, smoke rises and the escape sound's pitch climbs from 0.4 to 0.8.
        // The vex sound below belongs to the else branch and so only plays before that quarter.
        if (t > 0.75) {
            if (tick % 2 == 0) {
                n += saeule(level, mitte, 2.8, 1,
                        net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, 0.01);
            }
            if (tick % 15 == 0) {
                level.playSound(null, mitte,
                        net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                        net.minecraft.sounds.SoundSource.BLOCKS,
                        0.7f, 0.4f + (t - 0.75f) * 1.6f);
            }
        } else if (tick % 40 == 0) {
            level.playSound(null, mitte,
                    net.minecraft.sounds.SoundEvents.VEX_AMBIENT,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.25f, 0.5f);
        }
        return n;
    }

    // -----------------------------------------------------------------------
    // Geisterbeschwörung
    // -----------------------------------------------------------------------

    private static org.joml.Vector3f farbe(Geistart art) {
        // Unpacks a 0xRRGGBB integer into 0 to 1 channels; 0x33CC66 gives 0.2, 0.8, 0.4. Bits
        // above the low 24 are ignored.
        int f = art.farbe();
        return new org.joml.Vector3f(((f >> 16) & 0xFF) / 255f,
                ((f >> 8) & 0xFF) / 255f, (f & 0xFF) / 255f);
    }

    private static net.minecraft.core.particles.ParticleOptions element(Geistart art) {
        // Windling, Nixe and Glutling get their own element particle, and every other Geistart
        // falls to the default.
        return switch (art) {
            case WINDLING -> ParticleTypes.CLOUD;
            case NIXE -> ParticleTypes.FALLING_WATER;
            case GLUTLING -> ParticleTypes.SMALL_FLAME;
            default -> ParticleTypes.GLOW;
        };
    }

    private static net.minecraft.core.particles.ParticleOptions funke(Geistart art) {
        return switch (art) {
            case WINDLING -> ParticleTypes.END_ROD;
            case NIXE -> ParticleTypes.BUBBLE_POP;
            case GLUTLING -> ParticleTypes.LAVA;
            default -> ParticleTypes.HAPPY_VILLAGER;
        };
    }

    /** Der Geist nähert sich: Ringe, die kleiner werden, Elementarstürme. */
    public static int geistNaht(ServerLevel level, BlockPos mitte, int tick,
                                int dauer, Geistart art) {
        float t = phase(tick, dauer);
        int n = 0;
        // The dust colour comes from the spirit's own colour via farbe.
        DustParticleOptions staub = new DustParticleOptions(farbe(art), 1.2f);

        if (tick % 2 == 0) {
            // The coloured ring shrinks from radius 2.4 to 1.0 while rising from 0.15 to 0.55.
            n += ring(level, mitte, 2.4 - t * 1.4, 0.15 + t * 0.4, tick, 0.12, 4, staub);
        }
        if (t > 0.33 && tick % 2 == 0) {
            // These spirals use the overall t, not a remapped one. At t=0.33 they therefore begin
            // mid-contraction, at radius 2.6*0.67+0.3 ≈ 2.04.
            n += spirale(level, mitte, 2.6, t, tick, 0.3, 2.4, element(art));
            n += spirale(level, mitte, 2.6, t, tick + 9, 0.3, 2.4, staub);
        }
        if (t > 0.66) {
            if (tick % 2 == 0) {
                // The element column grows from 1.0 at t=0.66 to about 3.04 at t=1.
                n += saeule(level, mitte, 1.0 + (t - 0.66) * 6, 1, element(art), 0.02);
            }
            if (tick % 6 == 0) {
                n += level.sendParticles(funke(art), mitte.getX() + 0.5,
                        mitte.getY() + 1.2, mitte.getZ() + 0.5, 2, 0.4, 0.5, 0.4, 0.02);
            }
        }

        // Sound is decided on every call, and all timing gates sit inside klangDesGeists.
        klangDesGeists(level, mitte, tick, t, art);
        return n;
    }

    private static void klangDesGeists(ServerLevel level, BlockPos mitte,
                                       int tick, float t, Geistart art) {
        // Ein fernes Echo der Klänge des Geists, das sich verdichtet, je
        // näher der Geist kommt.
        boolean nah = t > 0.66f;
        switch (art) {
            case WINDLING:
                // The rarer base sound's pitch rises with t, here from 0.8 to 1.2.
                if (tick % 50 == 0) {
                    level.playSound(null, mitte, SoundEvents.BREEZE_IDLE_AIR,
                            SoundSource.BLOCKS, 0.5f, 0.8f + t * 0.4f);
                }
                if (nah && tick % 20 == 0) {
                    level.playSound(null, mitte, SoundEvents.BREEZE_WHIRL,
                            SoundSource.BLOCKS, 0.6f, 0.9f);
                }
                break;
            case NIXE:
                // The drip's pitch climbs from 0.9 to 1.6 as the spirit nears.
                if (tick % 25 == 0) {
                    level.playSound(null, mitte,
                            SoundEvents.POINTED_DRIPSTONE_DRIP_WATER,
                            SoundSource.BLOCKS, 0.7f, 0.9f + t * 0.7f);
                }
                if (nah && tick % 30 == 0) {
                    level.playSound(null, mitte,
                            SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT,
                            SoundSource.BLOCKS, 0.6f, 1.0f);
                }
                break;
            case GLUTLING:
                // For the ember spirit, the volume rises with t rather than the pitch.
                if (tick % 30 == 0) {
                    level.playSound(null, mitte, SoundEvents.FIRE_AMBIENT,
                            SoundSource.BLOCKS, 0.5f + t * 0.4f, 0.9f);
                }
                if (nah && tick % 40 == 0) {
                    level.playSound(null, mitte, SoundEvents.BLAZE_AMBIENT,
                            SoundSource.BLOCKS, 0.4f, 0.8f);
                    level.playSound(null, mitte, SoundEvents.LAVA_POP,
                            SoundSource.BLOCKS, 0.6f, 1.0f);
                }
                break;
            default:
                // Spirits outside the three named kinds resonate every 40 ticks and chime every 20
                // when near.
                if (tick % 40 == 0) {
                    level.playSound(null, mitte,
                            SoundEvents.AMETHYST_BLOCK_RESONATE,
                            SoundSource.BLOCKS, 0.6f, 0.7f + t * 0.6f);
                }
                if (nah && tick % 20 == 0) {
                    level.playSound(null, mitte,
                            SoundEvents.AMETHYST_BLOCK_CHIME,
                            SoundSource.BLOCKS, 0.7f, 1.0f + t * 0.5f);
                }
                break;
        }
    }

    /** Der Geist erscheint: eine Druckwelle, die aus der Mitte tritt, dann Funken. */
    public static int geistErscheint(ServerLevel level, BlockPos mitte,
                                     Vec3 wo, Geistart art) {
        DustParticleOptions staub = new DustParticleOptions(farbe(art), 1.3f);
        // The pulse starts at the stone, while the element and spark bursts appear at wo, the
        // spirit's position, which need not be the centre.
        int n = puls(level, mitte, 3.0, 0.2, staub);
        n += level.sendParticles(element(art), wo.x, wo.y, wo.z,
                40, 0.5, 0.6, 0.5, 0.05);
        n += level.sendParticles(funke(art), wo.x, wo.y, wo.z,
                12, 0.4, 0.4, 0.4, 0.08);
        // Eine Säule aus dem Element über dem Stein
        n += saeule(level, mitte, 3.0, 2, element(art), 0.03);

        // Each spirit gets its own arrival sound, with a beacon tone for all other kinds.
        net.minecraft.sounds.SoundEvent klang = switch (art) {
            case GLUTLING -> SoundEvents.BLAZE_SHOOT;
            case WINDLING -> SoundEvents.BREEZE_JUMP;
            case NIXE -> SoundEvents.GENERIC_SPLASH;
            default -> SoundEvents.BEACON_POWER_SELECT;
        };
        level.playSound(null, mitte, klang, SoundSource.BLOCKS, 0.9f, 1.0f);
        return n;
    }

    /** Der Boden wird geläutert: lebendes Grün, das aus der Erde sprießt. */
    public static int bodenGelaeutert(ServerLevel level, BlockPos mitte, int radius) {
        // Radius is an int here, so the green pulse has radius*14 points and radius 0 sends none.
        int n = puls(level, mitte, radius, 0.2, ParticleTypes.HAPPY_VILLAGER);
        n += puls(level, mitte, radius * 0.6, 0.5,
                new DustParticleOptions(new org.joml.Vector3f(0.6f, 0.85f, 0.45f), 1.3f));
        // The debris radius is capped at 6 and gets ten attempts, so large purifications do not
        // scatter debris too thinly.
        n += boden(level, mitte, Math.min(radius, 6), 10);
        level.playSound(null, mitte, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0f, 0.8f);
        return n;
    }
}
