// Plain stand-in for Minecraft's RenderShape, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
