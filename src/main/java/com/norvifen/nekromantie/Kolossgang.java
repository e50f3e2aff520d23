package com.norvifen.nekromantie;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/// Gang und Schlag des Knochenkolosses.
///
/// Das Gangtempo der Animation folgt der tatsächlichen Bewegung, bezogen auf
/// 3,5 Blöcke Modellhöhe; der Schlag trifft verzögert zur Schlagmitte.
public final class Kolossgang {

    /// Geschwindigkeit in Blöcken je Sekunde, bei der die Gehanimation im Normaltempo läuft.
    public static final double SCHRITT_TEMPO = 0.69;
    /// Die Höhe, für die die Zahl oben gilt.
    public static final float MODELL_HOEHE = 3.5f;

    private Kolossgang() {}

    /// Animationstempo aus der waagrechten Geschwindigkeit des Wesens, skaliert
    /// mit seiner Hitbox-Höhe. Fast stehend: Normaltempo.
    public static double gangTempo(Entity wesen) {
        // Distance moved since the last tick, times 20 ticks per second.
        double tempo = Math.hypot(wesen.getX() - wesen.xo, wesen.getZ() - wesen.zo) * 20.0; // Blöcke je Sekunde
        // Below 0.3 blocks per second the walk plays at normal speed.
        if (tempo < 0.3) return 1.0;

        // The reference speed scales with hitbox height. At 3.5 it is 0.69, so moving 2.76 blocks
        // per second gives a tempo of 4.0. The result is held between 0.5 and 8.
        double gebaut = SCHRITT_TEMPO * wesen.getBbHeight() / MODELL_HOEHE;
        return Math.max(0.5, Math.min(8.0, tempo / gebaut));
    }

    // ── Der Schlag ────────────────────────────────────────────────
    //
    // Ausholen startet die Animation; der Treffer sitzt nach TRIFFT_NACH Ticks,
    // nur wenn das Ziel dann noch lebt und im Nahbereich steht.

    public static final String SCHLAGREGLER = "schlag";
    public static final String SCHLAG = "schlag";
    private static final RawAnimation SCHLAG_ANIMATION =
        RawAnimation.begin().thenPlay("animation.skeleton_colossus.attack");
    /// Abspieltempo des Schlagreglers.
    public static final double SCHLAG_TEMPO = 1.9;
    /// Ticks vom Ausholen bis zum Treffer.
    public static final int TRIFFT_NACH = 8;
    public static final String BLOCK = "block";
    private static final RawAnimation BLOCK_ANIMATION =
        RawAnimation.begin().thenPlay("animation.skeleton_colossus.guard");

    /// Der Regler für die ausgelösten Schlag- und Block-Züge, mit festem Tempo.
    public static <T extends software.bernie.geckolib.animatable.GeoEntity> AnimationController<T>
        schlagregler(T wesen) {
        // The state handler always stops, so this controller shows only triggered animations,
        // played at 1.9 times speed.
        return new AnimationController<>(wesen, SCHLAGREGLER, 2,
            zustand -> PlayState.STOP)
            .triggerableAnim(SCHLAG, SCHLAG_ANIMATION)
            .triggerableAnim(BLOCK, BLOCK_ANIMATION)
            .setAnimationSpeed(SCHLAG_TEMPO);
    }

    /// Der Schlagtakt eines Kolosses: zu Beginn des Zugs merken, den Treffer in der Mitte setzen.
    public static final class Schlag {
        private final String regler;
        private final String animation;
        private final int verzug;

        private int bis;
        private Entity ziel;

        public Schlag() { this(SCHLAGREGLER, SCHLAG, TRIFFT_NACH); }

        public Schlag(String regler, String animation, int verzug) {
            this.regler = regler;
            this.animation = animation;
            this.verzug = verzug;
        }

        /// Holt an diesem Ziel aus. Liefert false, solange noch ein Schlag läuft.
        public boolean holeAus(Mob wer, Entity ziel) {
            // While a strike is pending, new swings are refused and the first target is kept.
            if (bis > 0) return false;

            if (wer instanceof software.bernie.geckolib.animatable.GeoEntity geo) {
                // A mob that is not a GeoEntity still gets the delayed hit, just without
                // animation.
                geo.triggerAnim(regler, animation);
            }
            bis = verzug;
            this.ziel = ziel;
            return true;
        }

        /// Setzt den Treffer zur Schlagmitte — nur, wenn das Ziel noch lebt und
        /// noch in Nahkampfreichweite ist.
        public void tick(Mob wer, java.util.function.Predicate<Entity> trifft) {
            // bis drops once per call. The hit falls on the call that brings it to 0, which is the
            // eighth call for TRIFFT_NACH 8.
            if (bis <= 0 || --bis > 0) return;

            Entity z = ziel;
            // The target is cleared first so the finished strike keeps no reference to it.
            ziel = null;
            // Life and reach are checked at hit time, not at the swing. A miss is simply dropped.
            if (z instanceof net.minecraft.world.entity.LivingEntity lebend
                && lebend.isAlive() && wer.isWithinMeleeAttackRange(lebend)) {
                trifft.test(z);
            }
        }
    }
}
