/*
 * Effect that lets the carrier climb walls. On every tick in which horizontal movement is blocked
 * outside water, vertical speed is set to a fixed climb rate, or to zero while sneaking, and fall
 * distance is reset.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Spinnengriff: Klettern an senkrechten Wänden (wie an Leitern).
 * Schleichen hält die Höhe.
 */
public class SpinnengriffEffect extends MobEffect {
    /**
     * This is the upward speed in blocks per tick applied while pressing against a wall.
     */
    private static final double STEIGEN = 0.2;

    public SpinnengriffEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x74608C);
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // The horizontal collision flag is set when movement runs into a wall. Water is excluded
        // so that swimming keeps its normal movement.
        if (wesen.horizontalCollision && !wesen.isInWater()) {
            Vec3 bewegung = wesen.getDeltaMovement();
            // Sneaking sets vertical speed to zero, which holds the carrier's height. Horizontal
            // speed is kept either way.
            double y = wesen.isShiftKeyDown() ? 0.0 : STEIGEN;
            wesen.setDeltaMovement(bewegung.x, y, bewegung.z);
            wesen.fallDistance = 0.0f; // Wand hochlaufen ist kein gefährlicher Fall
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int stufe) {
        // The climb is checked on every tick, so the upward speed never lapses between ticks.
        return true;
    }
}
