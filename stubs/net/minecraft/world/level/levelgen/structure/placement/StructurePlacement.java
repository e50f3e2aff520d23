// Plain stand-in for Minecraft's StructurePlacement, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
    protected final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() {
        return salt;
    }
}
