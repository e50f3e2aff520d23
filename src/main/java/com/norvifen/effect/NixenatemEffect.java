package com.norvifen.effect;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** Unter Wasser volle Luft; an Land schwindet die Luft. */
public class NixenatemEffect extends MobEffect {
    public NixenatemEffect() {
        super(MobEffectCategory.NEUTRAL, 0x4E8B84);
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        if (wesen.isEyeInFluid(FluidTags.WATER)) {
            wesen.setAirSupply(wesen.getMaxAirSupply());
        } else {
            // Luft sinkt je Tick; bei leerer Luft ein Ertrinken-Treffer.
            int luft = wesen.getAirSupply();
            // The base tick has already added 4 air below the maximum; take that back first.
            if (luft < wesen.getMaxAirSupply()) {
                luft -= 4;
            }
            luft -= 5;
            // Air drops by 5 each tick. From a full 300 the first hit comes after 64 ticks, then
            // every 4 ticks from 0.
            if (luft <= -20) {
                luft = 0;
                wesen.hurt(wesen.damageSources().drown(), 2.0f);
            }
            wesen.setAirSupply(luft);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int stufe) {
        // This must run every tick, or the rate at which air is lost changes.
        return true;
    }
}
