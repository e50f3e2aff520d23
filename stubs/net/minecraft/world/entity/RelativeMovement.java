// Plain stand-in for Minecraft's RelativeMovement, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
