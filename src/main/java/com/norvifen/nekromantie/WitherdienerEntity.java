package com.norvifen.nekromantie;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Ein erhobener Witherskelett-Diener. Seine Treffer verdorren das Ziel, er ist
 * feuerfest und gegen Verdorrung immun, und er zaehlt als zwei Diener.
 */
public class WitherdienerEntity extends SkelettdienerEntity {

    /** Dauer der Verdorrung, die ein Treffer verursacht, in Ticks. */
    public static final int WITHER_TICKS = 160;

    public WitherdienerEntity(EntityType<? extends WitherdienerEntity> typ, Level welt) {
        super(typ, welt);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // These four values replace the plain skeleton's values for the same attributes.
        return SkelettdienerEntity.eigenschaften()
                .add(Attributes.MAX_HEALTH, 28.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26);
    }

    @Override
    public void grundausstattung() {
    }

    // Jeder erfolgreiche Treffer verdorrt ein lebendes Ziel.
    @Override
    public boolean doHurtTarget(Entity ziel) {
        // The wither effect is not applied when the hit itself failed.
        if (!super.doHurtTarget(ziel)) return false;
        if (ziel instanceof LivingEntity lebendig) {
            // 160 ticks is 8 seconds at 20 ticks per second, and amplifier 0 is level I. The
            // servant is recorded as the effect's source.
            lebendig.addEffect(new MobEffectInstance(MobEffects.WITHER, WITHER_TICKS, 0), this);
        }
        return true;
    }

    // Feuer kann ihm nichts anhaben.
    @Override
    public boolean fireImmune() {
        return true;
    }

    // Gegen Verdorrung immun.
    @Override
    public boolean canBeAffected(MobEffectInstance wirkung) {
        // Every other effect is left to the normal rules.
        return wirkung.getEffect() != MobEffects.WITHER && super.canBeAffected(wirkung);
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        return super.hurt(quelle, staerke);
    }

    @Override
    public int zaehltAls() {
        return 2; // zaehlt doppelt
    }
}
