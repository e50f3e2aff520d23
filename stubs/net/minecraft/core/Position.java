// Plain stand-in for Minecraft's Position, which can't be had here: only what Fyr uses.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
