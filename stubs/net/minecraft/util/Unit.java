// Plain stand-in for Minecraft's Unit, which can't be had here: only what Fyr uses.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
