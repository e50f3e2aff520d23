/*
 * Implements a salve that the player holds to apply for 32 ticks with the brushing animation. When
 * the use finishes, the server first removes every effect listed by FyrMod.salbenEffekte and
 * FyrMod.vanillaSalbenEffekte, then adds this salve's own effects. Each application adds one point
 * of damage. On the use that reaches max damage, an empty bowl replaces the stack. Players with
 * infinite materials never wear it down. The tooltip lists each effect with its duration and is
 * built once per item instance.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Kräutersalbe: Beim Auftragen werden zuerst alle anderen Salbeneffekte entfernt, dann wirken die
 * eigenen. Jede Anwendung kostet Haltbarkeit; ist die Salbe aufgebraucht, bleibt eine Schüssel.
 */
public class SalbeItem extends Item {

    /** Anwendungen je Salbe. */
    public static final int ANWENDUNGEN = 2;

    /** Farben je Salbenart. */
    public static final java.util.Map<String, Integer> FARBEN = java.util.Map.of(
            "fyr:wundsalbe", 0x92A87A, "fyr:wandersalbe", 0xC6B05C, "fyr:eisenhautsalbe", 0x7A849E,
            "fyr:brandsalbe", 0x5E9E96, "fyr:totensalbe", 0x807A68, "fyr:spinnensalbe", 0x967AA8);

    /**
     * get() is called on every application and when the tooltip is first built.
     */
    private final List<Supplier<MobEffectInstance>> effekte;
    /**
     * Built lazily by the first tooltip request and then shared by every stack of this item.
     */
    private List<Component> hinweis;

    public SalbeItem(Properties props, List<Supplier<MobEffectInstance>> effekte) {
        super(props);
        this.effekte = effekte;
    }

    /** Keine Haltbarkeitsleiste anzeigen. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is hidden even though damage counts the applications.
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        // This starts the hold at once; finishUsingItem runs only after the full use duration.
        return ItemUtils.startUsingInstantly(level, spieler, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity nutzer) {
        // 32 ticks are 1.6 seconds at 20 ticks per second.
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    /** Listet die Effekte mit ihrer Dauer auf. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> zeilen,
                                TooltipFlag flag) {
        if (hinweis == null) {
            var gebaut = new ArrayList<Component>();
            for (Supplier<MobEffectInstance> effekt : effekte) {
                MobEffectInstance e = effekt.get();
                // Durations are formatted with a multiplier of 1.0 at 20 ticks per second.
                gebaut.add(Component.translatable(e.getDescriptionId()).append(" (")
                        .append(MobEffectUtil.formatDuration(e, 1.0f, 20.0f)).append(")")
                        .withStyle(ChatFormatting.GRAY));
            }
            hinweis = List.copyOf(gebaut);
        }
        zeilen.addAll(hinweis);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity nutzer) {
        if (!level.isClientSide) {
            // Removal before adding means switching salves leaves only the new salve's effects,
            // never a mix.
            FyrMod.salbenEffekte().forEach(nutzer::removeEffect); // alte Salbeneffekte entfernen
            FyrMod.vanillaSalbenEffekte().forEach(nutzer::removeEffect);
            for (Supplier<MobEffectInstance> effekt : effekte) {
                nutzer.addEffect(effekt.get());
            }
        }
        level.playSound(null, nutzer.getX(), nutzer.getY(), nutzer.getZ(),
                SoundEvents.MUD_PLACE, SoundSource.PLAYERS, 0.8f, 1.3f);
        // The stack comes back undamaged, so the salve never runs out.
        if (nutzer instanceof Player p && p.hasInfiniteMaterials()) return stack;
        int schaden = stack.getDamageValue() + 1;
        // Example with max damage 2: the first use moves damage from 0 to 1, and the second
        // reaches 2 and returns the bowl.
        if (schaden >= stack.getMaxDamage()) return new ItemStack(Items.BOWL);
        stack.setDamageValue(schaden);
        return stack;
    }
}
