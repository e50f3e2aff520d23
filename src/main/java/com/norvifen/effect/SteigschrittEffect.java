/*
 * Defines a beneficial mob effect that sets only its category and particle colour and adds no tick
 * behaviour of its own.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SteigschrittEffect extends MobEffect {
    public SteigschrittEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC9B458);
    }
}
