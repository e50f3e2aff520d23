// Plain stand-in for Minecraft's ItemTags, which can't be had here: only what Fyr uses.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> ARROWS = create("arrows");
    public static final TagKey<Item> COPPER_ORES = create("copper_ores");
    public static final TagKey<Item> GOLD_ORES = create("gold_ores");
    public static final TagKey<Item> IRON_ORES = create("iron_ores");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
