package com.norvifen.effect;

import com.norvifen.FyrMod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Eine Wasserblase hebt den Träger an, erst schnell, dann langsam,
 * und fügt ihm zweimal Ertrinkungsschaden zu.
 */
public class WasserblaseEffect extends MobEffect {
    /** Ganze Dauer in Ticks (3 s). */
    public static final int DAUER = 60;
    /**
     * These values assume the effect is applied with exactly DAUER ticks. The hits fall at rest 40
     * and rest 15.
     */
    private static final int ERSTER_TREFFER = DAUER - 20;   // erster Atemzug
    private static final int ZWEITER_TREFFER = DAUER - 45;  // zweiter Atemzug
    /**
     * This is compared with the age, not the remaining time: the lift is 0.30 for the first 10
     * ticks, then 0.08.
     */
    private static final int HEBT = DAUER - 50;             // ab jetzt langsames Tragen

    public WasserblaseEffect() {
        super(MobEffectCategory.HARMFUL, 0x3F6F8A);
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // Restdauer 60 → 0.
        MobEffectInstance blase = wesen.getEffect(FyrMod.WASSERBLASE);
        // Without an instance, rest is 0 and the age is 60, so the slow lift applies.
        int rest = blase == null ? 0 : blase.getDuration();
        int alter = DAUER - rest;

        double auftrieb = alter < HEBT ? 0.30 : 0.08;
        // Horizontal motion is zeroed every tick, so the wearer cannot steer.
        wesen.setDeltaMovement(0.0, auftrieb, 0.0);
        wesen.fallDistance = 0.0f; // in der Blase kein Fallschaden

        if (!(wesen.level() instanceof ServerLevel server)) return true;
        wesen.hurtMarked = true; // Bewegung an den Client senden

        // Zweimal Ertrinkungsschaden während der Blase.
        if (rest == ERSTER_TREFFER || rest == ZWEITER_TREFFER) {
            wesen.setAirSupply(0);
            wesen.hurt(wesen.damageSources().drown(), 2.0f);
        }
        // Bubbles appear every other tick, 4 at a time, at mid-height.
        if (rest % 2 == 0) {
            server.sendParticles(ParticleTypes.BUBBLE,
                wesen.getX(), wesen.getY() + wesen.getBbHeight() / 2.0f, wesen.getZ(),
                4, 0.35, 0.5, 0.35, 0.0);
        }
        // A pop burst is shown on the last tick, when rest is 1.
        if (rest == 1) {
            server.sendParticles(ParticleTypes.BUBBLE_POP,
                wesen.getX(), wesen.getEyeY(), wesen.getZ(), 16, 0.4, 0.5, 0.4, 0.05);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int stufe) {
        // This must run every tick, or the lift and the exact hit ticks would be skipped.
        return true;
    }
}
