// Plain stand-in for Minecraft's EnchantmentHelper, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.enchantment;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    /** Enchanted books keep them as stored enchantments, everything else as enchantments. */
    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                enchantments);
    }

    /** The stand-in has no enchanting table rolls: the stack comes back as it was. */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registryAccess,
                                        Optional<? extends HolderSet<Enchantment>> possibleEnchantments) {
        return stack;
    }
}
