package com.norvifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Beneficial effect with no tick logic of its own; FyrMod cancels fire damage (but not lava) while
 * it lasts. Only the category and colour are set here.
 */
public class BrandschutzEffect extends MobEffect {
    public BrandschutzEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x5E9E96);
    }
}
