package com.norvifen.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mondbrot: sättigt einen Balken mehr als Brot (Nährwert an der Registrierung).
 * Wer es in einer Vollmondnacht isst, sieht danach eine Weile im Dunkeln.
 */
public class MondbrotItem extends Item {

    /** 1200 ticks are 60 seconds. */
    private static final int MONDSICHT = 1200;

    public MondbrotItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity esser) {
        // Moon phase 0 is the full moon; it only counts while it is night.
        if (!level.isClientSide && level.isNight() && level.getMoonPhase() == 0) {
            esser.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, MONDSICHT));
        }
        // The food component does the eating itself.
        return super.finishUsingItem(stack, level, esser);
    }
}
