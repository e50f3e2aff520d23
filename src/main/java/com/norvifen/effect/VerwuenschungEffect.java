package com.norvifen.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Gemeinsame Basis der Flüche: schädlich und durch keine Heilmittel
 * wie Milch aufhebbar.
 */
public abstract class VerwuenschungEffect extends MobEffect {
    /**
     * Subclasses choose only the colour; the category is always HARMFUL.
     */
    protected VerwuenschungEffect(int farbe) {
        super(MobEffectCategory.HARMFUL, farbe);
    }

    /**
     * An empty set means that no cure removes any subclass, milk included.
     */
    @Override
    public void fillEffectCures(Set<EffectCure> cures,
        MobEffectInstance effectInstance) {
        // Bewusst leer: keine Heilmittel.
    }
}
