/*
 * Instant effect that deals magic damage on the server, but only to entities whose type is in the
 * FyrMod.UNHEILIG tag. Every other entity is left untouched, even though the effect is marked
 * beneficial.
 */
package com.norvifen.effect;

import com.norvifen.FyrMod;

import net.minecraft.world.effect.InstantenousMobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** Fügt Unheiligen sofort Magieschaden zu. */
public class HeiligesWasserEffect extends InstantenousMobEffect {
    // Schaden je Stufe.
    public static final float SCHADEN = 6.0f;

    public HeiligesWasserEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD8DCE4);
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // The client skips the effect so damage is applied once. Entities outside the tag take no
        // damage.
        if (!wesen.level().isClientSide && wesen.getType().is(FyrMod.UNHEILIG)) {
            // Damage grows linearly with the amplifier. Amplifier 0 deals 6, and amplifier 2 deals
            // 18.
            wesen.hurt(wesen.damageSources().magic(), SCHADEN * (stufe + 1));
        }
        return true;
    }
}
