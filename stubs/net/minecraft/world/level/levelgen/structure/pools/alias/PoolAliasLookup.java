// Plain stand-in for Minecraft's PoolAliasLookup, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public interface PoolAliasLookup {
    ResourceKey<StructureTemplatePool> lookup(ResourceKey<StructureTemplatePool> key);

    static PoolAliasLookup create(List<PoolAliasBinding> aliases, BlockPos pos, long seed) {
        return key -> key;
    }
}
