// Plain stand-in for Minecraft's Clearable, which can't be had here: only what Fyr uses.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
