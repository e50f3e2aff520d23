/*
 * Defines a neutral mob effect that sets only its category and particle colour and adds no tick
 * behaviour of its own.
 */
package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TotengeruchEffect extends MobEffect {
    public TotengeruchEffect() {
        super(MobEffectCategory.NEUTRAL, 0x6B705C);
    }
}
