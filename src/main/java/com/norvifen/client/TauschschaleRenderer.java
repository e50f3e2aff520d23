/*
 * Draws the one stack held by the exchange bowl's block entity each frame, lying flat and shrunk
 * in the bowl's hollow. An empty bowl draws nothing.
 */
package com.norvifen.client;

import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Zeichnet, was in der Tauschschale liegt: flach in ihrer Mulde. */
public class TauschschaleRenderer implements BlockEntityRenderer<TauschschaleBlockEntity> {

    @Override
    public void render(TauschschaleBlockEntity schale, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack inhalt = schale.inhalt();
        // An empty stack returns before any pose is pushed, so the pose stack stays balanced.
        if (inhalt.isEmpty()) return;

        poseStack.pushPose();
        // Laid flat by turning it 90 degrees about X, a little above the bowl's floor.
        poseStack.translate(0.5, 0.14, 0.5);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        // The scale comes after the move and the turn, so the item shrinks to 0.4 of its
        // fixed-frame size about the bowl's centre and not about the block corner.
        poseStack.scale(0.4F, 0.4F, 0.4F);
        Minecraft.getInstance().getItemRenderer().renderStatic(inhalt, ItemDisplayContext.FIXED,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, schale.getLevel(), 0);
        // Pops the pose pushed above, so later renderers get the pose stack back unchanged.
        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        return 24;
    }
}
