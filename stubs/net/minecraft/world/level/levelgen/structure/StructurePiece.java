// Plain stand-in for Minecraft's StructurePiece, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure;

/** A piece of a structure start: the box it fills. */
public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
