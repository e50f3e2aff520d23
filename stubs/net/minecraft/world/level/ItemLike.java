// Plain stand-in for Minecraft's ItemLike, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
