// Plain stand-in for Minecraft's Rarity, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
