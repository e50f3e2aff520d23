/*
 * Adds a gray italic tooltip line whenever Werk.beseelt reports the stack as animated; otherwise
 * the tooltip gets no extra line.
 */
package com.norvifen.item;

import com.norvifen.geist.Werk;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Ein Golemkern. Ist er beseelt, zeigt der Tooltip das an.
 */
public class GolemkernItem extends Item {

    public GolemkernItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext kontext,
                                List<Component> zeilen, TooltipFlag flagge) {
        if (Werk.beseelt(stack)) {
            zeilen.add(Component.translatable("fyr.golemkern.belebt")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
