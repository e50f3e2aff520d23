/*
 * Harmful effect that, on the server during the day, sometimes burns a carrier standing in bright
 * open sky. The burning chance is checked on every tick. A carrier with no helmet is set on fire.
 * A damageable helmet takes the wear instead and is removed when it breaks. The two static helpers
 * can also be called from elsewhere.
 */
package com.norvifen.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Flammt im Sonnenlicht: zwingt zu Schatten oder Helm. */
public class SonnenscheuEffect extends MobEffect {
    /**
     * This is how many seconds of fire a carrier without a helmet receives on each burn.
     */
    public static final float BRENNT_SEKUNDEN = 8.0f;

    public SonnenscheuEffect() {
        super(MobEffectCategory.HARMFUL, 0xC96A2B);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int restdauer, int stufe) {
        return true; // applyEffectTick entscheidet selbst, ob es jetzt brennt
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // Client copies and dead entities skip the effect, so fire and helmet wear are applied
        // once and only to living carriers.
        if (wesen.level().isClientSide || !wesen.isAlive()) return true;
        if (!brenntJetzt(wesen)) return true;
        ItemStack helm = wesen.getItemBySlot(EquipmentSlot.HEAD);
        if (helm.isEmpty()) {
            // The fire is reapplied on each successful burn tick, so the duration is refreshed
            // rather than stacked.
            wesen.igniteForSeconds(BRENNT_SEKUNDEN);
        } else if (helm.isDamageableItem()) {
            // nextInt(2) adds 0 or 1 wear per burn, so on average the helmet takes half a point
            // each time.
            helm.setDamageValue(helm.getDamageValue() + wesen.getRandom().nextInt(2));
            // Once the wear reaches the maximum, the break effects run and then the head slot is
            // cleared.
            if (helm.getDamageValue() >= helm.getMaxDamage()) {
                wesen.onEquippedItemBroken(helm.getItem(), EquipmentSlot.HEAD);
                wesen.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            }
        }
        return true;
    }

    /** Tag, offener Himmel; brennt zufällig, umso eher, je heller es ist. */
    public static boolean brenntJetzt(LivingEntity wesen) {
        // Night and the client never burn.
        if (!wesen.level().isDay() || wesen.level().isClientSide) return false;
        if (!stehtImLicht(wesen)) return false;
        // A random value in [0, 30) is compared with (light − 0.4) × 2. At light 1.0 this gives
        // 1.2 / 30, about 4% per tick. At light 0.6 it gives 0.4 / 30, about 1.3%.
        return wesen.getRandom().nextFloat() * 30.0f
            < (wesen.getLightLevelDependentMagicValue() - 0.4f) * 2.0f;
    }

    public static boolean stehtImLicht(LivingEntity wesen) {
        // A light value of 0.5 or lower counts as shade.
        float licht = wesen.getLightLevelDependentMagicValue();
        if (licht <= 0.5f) return false;
        // Being in water, rain, a bubble column or powder snow shields the carrier from the sun.
        if (wesen.isInWaterRainOrBubble() || wesen.isInPowderSnow || wesen.wasInPowderSnow) {
            return false;
        }
        // The sky check uses the block at eye height, so a roof just above the head blocks the sun
        // even when the feet are in the open.
        BlockPos augen = BlockPos.containing(
            wesen.getX(), wesen.getEyeY(), wesen.getZ());
        return wesen.level().canSeeSky(augen);
    }
}
