// Plain stand-in for Minecraft's ItemBlockRenderTypes, which can't be had here: only what Fyr uses. Nothing is drawn, so the layer is not kept.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {

    public static void setRenderLayer(Block block, RenderType renderType) {
    }
}
