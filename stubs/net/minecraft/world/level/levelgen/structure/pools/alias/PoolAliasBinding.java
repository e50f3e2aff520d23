// Plain stand-in for Minecraft's PoolAliasBinding, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.pools.alias;

public interface PoolAliasBinding {
}
