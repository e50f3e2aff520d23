/*
 * Neutral effect that shrinks the carrier through a SCALE attribute modifier with the id
 * fyr:schwund, which is added while the effect is active.
 */
package com.norvifen.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Klein gehext: Skala ×0.7. Neutrale Wirkung. */
public class SchwundEffect extends MobEffect {
    public SchwundEffect() {
        super(MobEffectCategory.NEUTRAL, 0x9A8FB8);
        // ADD_MULTIPLIED_TOTAL multiplies the final scale by 1 plus the amount. At amplifier 0 the
        // factor is 1 − 0.3 = 0.7. Vanilla multiplies the amount by amplifier + 1, so amplifier 1
        // gives −0.6, which is ×0.4.
        this.addAttributeModifier(Attributes.SCALE,
            ResourceLocation.fromNamespaceAndPath("fyr", "schwund"),
            -0.3, AttributeModifier
                .Operation.ADD_MULTIPLIED_TOTAL);
    }
}
