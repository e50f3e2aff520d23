// Plain stand-in for Minecraft's RecipeSerializer, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

/** The stand-in reads no recipe files: a serializer is a registry entry and nothing more. */
public interface RecipeSerializer<T extends Recipe<?>> {
}
