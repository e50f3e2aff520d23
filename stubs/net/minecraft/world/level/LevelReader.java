// Plain stand-in for Minecraft's LevelReader, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default int getHeight(Heightmap.Types type, int x, int z) {
        return getMinBuildHeight();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean canSeeSky(BlockPos pos) {
        // Always false by default; Minecraft compares sky light at the position with the full
        // level.
        return false;
    }

    default boolean isClientSide() {
        return false;
    }

    default boolean isLoaded(BlockPos pos) {
        return true;
    }

    default RegistryAccess registryAccess() {
        return null;
    }
}
