// Plain stand-in for Minecraft's StructureSet, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSet.StructureSelectionEntry> structures, StructurePlacement placement) {
    public record StructureSelectionEntry(net.minecraft.core.Holder<Structure> structure, int weight) {
    }
}
