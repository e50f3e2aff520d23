// Plain stand-in for Minecraft's ItemTransforms, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
