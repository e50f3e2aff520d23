// Plain stand-in for Minecraft's LootContext, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;

public class LootContext {
    private final HolderGetter.Provider resolver;
    private final ResourceLocation queriedLootTableId;

    public LootContext(HolderGetter.Provider resolver, ResourceLocation queriedLootTableId) {
        this.resolver = resolver;
        this.queriedLootTableId = queriedLootTableId;
    }

    public HolderGetter.Provider getResolver() {
        return resolver;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
