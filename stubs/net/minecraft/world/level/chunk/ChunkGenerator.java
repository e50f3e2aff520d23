// Plain stand-in for Minecraft's ChunkGenerator, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator() {
        this(new BiomeSource());
    }

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** The nearest of the level's structure starts of these structures within the radius (in chunks): its box's middle. */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                       BlockPos pos, int radius, boolean skipKnown) {
        Pair<BlockPos, Holder<Structure>> nearest = null;
        for (Holder<Structure> structure : structures) {
            for (StructureStart start : level.structureManager().getStarts(structure.value())) {
                BoundingBox box = start.getBoundingBox();
                BlockPos at = new BlockPos((box.minX() + box.maxX()) / 2, box.minY(), (box.minZ() + box.maxZ()) / 2);
                // skipKnown is never read here, whereas Minecraft's search honours it.
                if (Math.abs(at.getX() - pos.getX()) > radius * 16 || Math.abs(at.getZ() - pos.getZ()) > radius * 16) continue;
                if (nearest == null || at.distSqr(pos) < nearest.getFirst().distSqr(pos)) nearest = Pair.of(at, structure);
            }
        }
        return nearest;
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        // Always the minimum build height here, whereas Minecraft's generator works the height out
        // from the terrain at x, z.
        return height.getMinBuildHeight();
    }
}
