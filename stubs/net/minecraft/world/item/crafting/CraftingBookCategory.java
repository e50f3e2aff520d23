// Plain stand-in for Minecraft's CraftingBookCategory, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
