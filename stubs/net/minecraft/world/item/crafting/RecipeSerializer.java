// Plain stand-in for Minecraft's RecipeSerializer, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

/** A registry entry: the recipe manager builds the recipes of a SimpleCraftingRecipeSerializer's type by its factory. */
public interface RecipeSerializer<T extends Recipe<?>> {
}
