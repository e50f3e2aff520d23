// Plain stand-in for Minecraft's Stats, which can't be had here: only what Fyr uses.
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>(BuiltInRegistries.ITEM);

    private Stats() {
    }
}
