/*
 * Makes a drink configured by a list of effect suppliers and a cleansing flag. Drinking lasts 32
 * ticks. On completion the server first removes every harmful active effect if the drink cleanses,
 * then adds each supplied effect, and the stack becomes a TONKRUG. A drink that only grants
 * SCHLEIERBLICK is refused when FyrMod.brauchtSchleiersud reports false, leaving the stack as it
 * is. The tooltip is built from the same suppliers once and then reused.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Trank mit einer Liste von Effekten, wahlweise reinigend (entfernt dann
 * zuerst alle schädlichen Effekte). Nach dem Trinken bleibt ein Tonkrug.
 */
public class TrankItem extends Item {

    private final boolean reinigend;
    /**
     * Each supplier is called anew for every drink and tooltip build, so each use gets its own
     * effect instance, added in list order.
     */
    private final List<Supplier<MobEffectInstance>> effekte;

    public TrankItem(Properties properties, boolean reinigend, List<Supplier<MobEffectInstance>> effekte) {
        super(properties);
        this.reinigend = reinigend;
        this.effekte = effekte;
    }

    /** Zwischengespeicherte Tooltip-Zeilen, beim ersten Anzeigen gebaut. */
    private List<Component> hinweis;

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> zeilen, TooltipFlag flag) {
        // The lines are built on the first hover and kept for this item instance; reinigend and
        // effekte are final, so the cached text matches them.
        if (hinweis == null) {
            java.util.ArrayList<Component> gebaut = new java.util.ArrayList<>();
            if (reinigend) {
                gebaut.add(Component.translatable("fyr.trank.reinigt").withStyle(ChatFormatting.GRAY));
            }
            for (Supplier<MobEffectInstance> effekt : effekte) {
                MobEffectInstance e = effekt.get();
                // Shows each effect's name and its duration at 20 ticks per second, e.g. 600 ticks
                // appear as thirty seconds.
                gebaut.add(Component.translatable(e.getDescriptionId())
                        .append(" (").append(MobEffectUtil.formatDuration(e, 1.0F, 20.0F)).append(")")
                        .withStyle(ChatFormatting.GRAY));
            }
            // The cached list is an unmodifiable copy, so adding it to the tooltip can't alter it.
            hinweis = java.util.List.copyOf(gebaut);
        }
        zeilen.addAll(hinweis);
    }

    /**
     * Ob der Trank nur Schleierblick gibt; diesen braucht nur, wer noch nicht
     * sieht.
     */
    private boolean nurSchleierblick() {
        // Only a non-cleansing drink whose single effect is SCHLEIERBLICK qualifies; value()
        // compares the underlying effect objects, not the holders.
        return !this.reinigend && this.effekte.size() == 1
                && this.effekte.get(0).get().getEffect().value() == FyrMod.SCHLEIERBLICK.value();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts drinking at once; the effects come only in finishUsingItem after 32 ticks.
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
        // Both conditions must hold to refuse; a drink with any other effect, or a cleansing one,
        // is always drunk.
        if (!FyrMod.brauchtSchleiersud(entity) && nurSchleierblick()) {
            // sieht ohnehin schon — der Trank bleibt unberührt
            if (!level.isClientSide && entity instanceof Player spieler) {
                spieler.displayClientMessage(Component.translatable("fyr.sud.sieht_schon"), true);
            }
            return stack;
        }
        if (!level.isClientSide) {
            if (this.reinigend) {
                // The loop runs over a copy because removeEffect changes the active-effect
                // collection while the loop is running.
                for (MobEffectInstance aktiv : new java.util.ArrayList<>(entity.getActiveEffects())) {
                    if (aktiv.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                        entity.removeEffect(aktiv.getEffect());
                    }
                }
            }
            // Effects are added after the cleanse, so harmful effects in this drink's own list
            // stay on the drinker.
            for (Supplier<MobEffectInstance> effekt : this.effekte) {
                entity.addEffect(effekt.get());
            }
        }
        // Players with infinite materials keep the drink; everyone else has the whole hand stack
        // replaced by one clay jug.
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            return stack;
        }
        return new ItemStack(FyrMod.TONKRUG.get());
    }
}
