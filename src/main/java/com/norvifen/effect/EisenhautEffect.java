/*
 * Defines a beneficial mob effect that sets only its category and particle colour and adds no tick
 * behaviour of its own.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EisenhautEffect extends MobEffect {
    public EisenhautEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7A849E);
    }
}
