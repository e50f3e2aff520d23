// Plain stand-in for Minecraft's ItemSupplier, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
