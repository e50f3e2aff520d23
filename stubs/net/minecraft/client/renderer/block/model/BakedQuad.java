// Plain stand-in for Minecraft's BakedQuad, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
