// Plain stand-in for Minecraft's StructurePiece, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected BoundingBox boundingBox;

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
