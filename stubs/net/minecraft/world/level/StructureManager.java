// Plain stand-in for Minecraft's StructureManager, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structure starts of a level, as world generation sets them (the stand-in runs none: they are set on it). */
public class StructureManager {
    private final LevelAccessor level;
    private final Map<Structure, List<StructureStart>> starts = new LinkedHashMap<>();

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.computeIfAbsent(structure, s -> new ArrayList<>()).add(start);
    }

    public List<StructureStart> getStarts(Structure structure) {
        return starts.getOrDefault(structure, List.of());
    }

    /** The start of this structure whose box holds the position. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts.getOrDefault(structure, List.of())) {
            if (start.isValid() && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** The start of this structure one of whose pieces' boxes holds the position. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts.getOrDefault(structure, List.of())) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
