/*
 * Beneficial effect whose cure set stays empty, so NeoForge's cure handling never removes it.
 */
package com.norvifen.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

public class SchleierblickEffect extends MobEffect {
    public SchleierblickEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8E6FD0);
    }

    // Keine Heilmittel: Milch hebt den Effekt nicht auf.
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }
}
