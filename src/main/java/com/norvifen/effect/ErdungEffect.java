/*
 * Defines a beneficial mob effect that sets only its category and particle colour and adds no tick
 * behaviour of its own.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ErdungEffect extends MobEffect {
    public ErdungEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7A5C3A);
    }
}
