// Plain stand-in for Minecraft's RecipeHolder, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
