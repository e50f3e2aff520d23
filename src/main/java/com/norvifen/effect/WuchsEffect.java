/*
 * Beneficial effect that enlarges the carrier through a SCALE attribute modifier with the id
 * fyr:wuchs and shows happy villager particles.
 */
package com.norvifen.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Vergrößert den Träger: Skala ×1.5. */
public class WuchsEffect extends MobEffect {
    public WuchsEffect() {
        // The third argument replaces the default effect particles with the given particle type.
        super(MobEffectCategory.BENEFICIAL, 0x8FA05A, ParticleTypes.HAPPY_VILLAGER);
        // ADD_MULTIPLIED_TOTAL with +0.5 multiplies the final scale by 1.5 at amplifier 0. At
        // amplifier 1 the amount doubles to 1.0, which gives ×2.
        this.addAttributeModifier(Attributes.SCALE,
            ResourceLocation.fromNamespaceAndPath("fyr", "wuchs"),
            0.5, AttributeModifier
                .Operation.ADD_MULTIPLIED_TOTAL);
    }
}
