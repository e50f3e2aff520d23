// Plain stand-in for Minecraft's Difficulty, which can't be had here: only what Fyr uses.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public int getId() {
        return ordinal();
    }
}
