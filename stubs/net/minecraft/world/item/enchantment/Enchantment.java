// Plain stand-in for Minecraft's Enchantment, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

/** Enchantments are data in the game; the server stand-in holds the vanilla ones Fyr names as plain entries, and they know no primary items. */
public class Enchantment {
    public boolean isPrimaryItem(ItemStack stack) {
        return false;
    }
}
