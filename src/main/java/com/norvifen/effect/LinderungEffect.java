/*
 * Slow healing effect: every 100 ticks the carrier regains one health point, whatever the
 * amplifier.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** Langsame Regeneration: 1 HP alle 5 Sekunden. */
public class LinderungEffect extends MobEffect {
    public LinderungEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x92A87A);
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // The amplifier is ignored, so higher levels heal no faster.
        wesen.heal(1.0f);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int stufe) {
        // At 20 ticks per second, 100 ticks is one heal every 5 seconds.
        return dauer % 100 == 0;
    }
}
