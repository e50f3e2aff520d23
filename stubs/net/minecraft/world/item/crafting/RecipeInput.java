// Plain stand-in for Minecraft's RecipeInput, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
