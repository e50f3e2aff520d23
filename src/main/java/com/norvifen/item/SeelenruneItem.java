package com.norvifen.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Seelenrune: trägt wie die Spurnadel die Bindung an ein Wesen; die Daten
 * werden über {@link SpurnadelItem} gelesen. Nutzung über {@link #seele(ItemStack)}.
 */
public class SeelenruneItem extends Item {

    public SeelenruneItem(Properties properties) {
        super(properties);
    }

    /** Die UUID des an die Rune gebundenen Teilnehmers, {@code null} bei ungebundener Rune. */
    @Nullable
    public static UUID seele(ItemStack stack) {
        // The rune stores its data under the same keys as the Spurnadel, so uebertrageSpur can
        // move a binding between the two items.
        return SpurnadelItem.spur(stack);
    }

    /** Ob die Rune an einen Teilnehmer gebunden ist. */
    public static boolean gebunden(ItemStack stack) {
        return SpurnadelItem.gebunden(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> zeilen, TooltipFlag flag) {
        String name = SpurnadelItem.spurName(stack);
        // An unbound rune has an empty name and gets no tooltip line. So does a rune bound under
        // an empty name.
        if (!name.isEmpty()) {
            zeilen.add(Component.translatable("fyr.seelenrune.traegt", name)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows only on a bound rune.
        return gebunden(stack);
    }
}
