package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful effect with no tick logic of its own; only the category and colour are set here.
 */
public class FesselEffect extends MobEffect {
    public FesselEffect() {
        super(MobEffectCategory.HARMFUL, 0x5B4A32);
    }
}
