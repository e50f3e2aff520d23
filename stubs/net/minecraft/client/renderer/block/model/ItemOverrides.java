// Plain stand-in for Minecraft's ItemOverrides, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
