// Plain stand-in for Minecraft's ItemInHandRenderer, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
