// Plain stand-in for Minecraft's LootContext, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** A roll's lookups, the table asked for, its parameters (if any) and its random source (the level's). */
public class LootContext {
    private final HolderGetter.Provider resolver;
    private final ResourceLocation queriedLootTableId;
    @Nullable
    private final LootParams params;
    private final RandomSource random;

    public LootContext(HolderGetter.Provider resolver, ResourceLocation queriedLootTableId) {
        this(resolver, queriedLootTableId, null);
    }

    public LootContext(HolderGetter.Provider resolver, ResourceLocation queriedLootTableId, @Nullable LootParams params) {
        this.resolver = resolver;
        this.queriedLootTableId = queriedLootTableId;
        this.params = params;
        this.random = params != null ? params.getLevel().getRandom() : RandomSource.create();
    }

    public HolderGetter.Provider getResolver() {
        return resolver;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    @Nullable
    public LootParams getParams() {
        return params;
    }

    public RandomSource getRandom() {
        return random;
    }
}
