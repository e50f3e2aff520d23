// Plain stand-in for Minecraft's Enchantment, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

/** Enchantments are data in the game; the stand-in loads none, and knows no primary items. */
public class Enchantment {
    public boolean isPrimaryItem(ItemStack stack) {
        return false;
    }
}
