/*
 * Makes a drinkable brew. use only starts the drinking; after getUseDuration's 32 ticks
 * finishUsingItem decides the outcome. If FyrMod.brauchtSchleiersud reports false, the stack stays
 * as it is and a message is shown. Otherwise the server adds poison, nausea and blindness for the
 * configured suffering time, plus SCHLEIERBLICK for its own configured time. The held stack is
 * then replaced by a TONKRUG unless the player has infinite materials. Both durations are read
 * from Config on every drink, so config changes apply at once.
 */
package com.norvifen.item;

import com.norvifen.Config;
import com.norvifen.FyrMod;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Schleiersud: das Trinken bringt Gift, Übelkeit und Blindheit für die
 * eingestellte Leidensdauer und dazu den Effekt Schleierblick. Wer ihn nicht
 * braucht, trinkt ohne Wirkung.
 */
public class SchleiersudItem extends Item {

    public SchleiersudItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts the use timer at once; no effect happens here, only once the 32 ticks run out.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!FyrMod.brauchtSchleiersud(entity)) {
            // sieht ohnehin schon — der Trank bleibt unberührt
            if (!level.isClientSide && entity instanceof Player spieler) {
                spieler.displayClientMessage(Component.translatable("fyr.sud.sieht_schon"), true);
            }
            // Returning the same stack consumes nothing, so the brew can be drunk again later.
            return stack;
        }
        if (!level.isClientSide) {
            // Each config value is multiplied by 20 ticks per second, e.g. a setting of 15 gives
            // 300 ticks.
            int leiden = Config.LEIDEN_DAUER.get() * 20;
            int schleier = Config.SCHLEIER_DAUER.get() * 20;
            entity.addEffect(new MobEffectInstance(MobEffects.POISON, leiden));
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, leiden));
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, leiden));
            entity.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, schleier));
        }
        // The returned stack replaces the hand contents, so players with infinite materials keep
        // the brew and everyone else gets one clay jug in its place.
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            return stack;
        }
        return new ItemStack(FyrMod.TONKRUG.get());
    }
}
