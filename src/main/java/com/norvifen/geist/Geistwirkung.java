/*
 * Applies a spirit's effect to living entities and shows its particles and sound, either at a
 * landing point or on a single hit entity. zerbrich reaches every entity in a box around the
 * point, except those carrying the ERDUNG effect, and plays the display once; treffe acts on one
 * entity and plays the display only on some ticks. Both pass through wirke for the effect and
 * schau for the display, and each of those switches over the four Geistart values. No state is
 * kept beyond the constants.
 */
package com.norvifen.geist;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Was ein Geist bei Wurf oder Treffer bewirkt:
 * <ul>
 *     <li><b>Windling</b> — schleudert Wesen, die am Boden stehen, nach oben.</li>
 *     <li><b>Nixe</b> — hüllt Wesen in eine Wasserblase.</li>
 *     <li><b>Glutling</b> — setzt Wesen in Brand.</li>
 *     <li><b>Animageist</b> — wirkt auf niemanden, zeigt nur Partikel.</li>
 * </ul>
 */
public final class Geistwirkung {

    /** Wie weit ein gefallener Geist noch reicht. */
    public static final double WURFWEITE = 3.5D;

    /**
     * Upward velocity added in one push, in blocks per tick.
     */
    private static final double SCHUB = 1.4D;
    /**
     * Seconds of burning, passed to igniteForSeconds.
     */
    private static final int BRENNT = 5;

    private Geistwirkung() {}

    /** Wirkt auf alle nicht geerdeten Wesen im Umkreis und zeigt den Einschlag. */
    public static void zerbrich(Geistart art, Level level, Vec3 wo) {
        // Only the server applies effects and sends particles, so on the client this does nothing.
        if (!(level instanceof ServerLevel welt)) return;
        // The box reaches WURFWEITE along each axis, giving a cube 7 blocks wide; any entity whose
        // box intersects it counts, so the reach at the corners goes beyond 3.5.
        AABB umkreis = new AABB(wo, wo).inflate(WURFWEITE);
        for (LivingEntity wesen : welt.getEntitiesOfClass(LivingEntity.class, umkreis)) {
            if (wesen.hasEffect(FyrMod.ERDUNG)) continue;
            wirke(art, wesen, wo);
        }
        schau(art, welt, wo);
    }

    /** Wirkt auf ein getroffenes Wesen; Partikel und Klang nur alle fünf Ticks. */
    public static void treffe(Geistart art, LivingEntity opfer, Entity geist) {
        wirke(art, opfer, geist.position());
        // wirke has already run on either side; only the display is limited, to ticks where the
        // victim's tickCount is 0, 5, 10 and so on.
        if (!(opfer.level() instanceof ServerLevel welt) || opfer.tickCount % 5 != 0) return;
        schau(art, welt, opfer.position());
    }

    private static void wirke(Geistart art, LivingEntity wesen, Vec3 von) {
        switch (art) {
            case WINDLING -> {
                // Only grounded entities are launched, so repeated hits in mid-air do not stack
                // the push.
                if (!wesen.onGround()) return;
                wesen.setDeltaMovement(wesen.getDeltaMovement().add(0D, SCHUB, 0D));
                // Marks the entity so the server sends the new velocity to its client.
                wesen.hurtMarked = true;
            }
            case NIXE -> {
                // An active bubble is not refreshed, so its 60 ticks count from the first hit and
                // are not extended by later ones.
                if (!wesen.hasEffect(FyrMod.WASSERBLASE)) {
                    wesen.addEffect(new MobEffectInstance(FyrMod.WASSERBLASE, 60, 0, false, true, true));
                }
            }
            case GLUTLING -> wesen.igniteForSeconds(BRENNT);
            case ANIMAGEIST -> { /* keine Wirkung */ }
        }
    }

    private static void schau(Geistart art, ServerLevel welt, Vec3 wo) {
        switch (art) {
            case WINDLING -> {
                welt.sendParticles(ParticleTypes.CLOUD, wo.x, wo.y + 0.4D, wo.z, 18, 0.8D, 0.2D, 0.8D, 0.12D);
                welt.playSound(null, BlockPos.containing(wo),
                        SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.NEUTRAL, 0.9F, 1.0F);
            }
            case NIXE -> {
                welt.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, wo.x, wo.y + 0.6D, wo.z,
                        26, 0.7D, 0.6D, 0.7D, 0.04D);
                welt.playSound(null, BlockPos.containing(wo),
                        SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.NEUTRAL, 0.9F, 0.8F);
            }
            case GLUTLING -> {
                welt.sendParticles(ParticleTypes.FLAME, wo.x, wo.y + 0.4D, wo.z, 20, 0.7D, 0.3D, 0.7D, 0.03D);
                welt.playSound(null, BlockPos.containing(wo),
                        SoundEvents.FIRE_AMBIENT, SoundSource.NEUTRAL, 1.0F, 0.7F);
            }
            // The Animageist shows only particles and plays no sound.
            case ANIMAGEIST -> welt.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    wo.x, wo.y + 0.5D, wo.z, 8, 0.4D, 0.4D, 0.4D, 0.0D);
        }
    }
}
