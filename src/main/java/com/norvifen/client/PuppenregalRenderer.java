/*
 * Draws each non-empty doll stack held by the shelf block entity as a shrunken item standing on
 * the shelf, one per slot and each with its own yaw. The renderer only reads the block entity's
 * list.
 */
package com.norvifen.client;

import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/// Die Puppen, verkleinert auf dem Regal.
public class PuppenregalRenderer implements BlockEntityRenderer<PuppenregalBlockEntity> {

    /// Die drei Plätze auf dem Regal, als Anteile einer Blockseite.
    private static final float[] X = {0.25f, 0.5f, 0.75f};

    @Override
    public void render(PuppenregalBlockEntity regal, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        NonNullList<ItemStack> puppen = regal.puppen();
        // The slot index i picks both the horizontal position X[i] and the yaw, so the list order
        // decides where each doll stands.
        for (int i = 0; i < puppen.size(); i++) {
            ItemStack puppe = puppen.get(i);
            if (puppe.isEmpty()) continue;

            // Push and pop keep one doll's translate, turn and scale from carrying over to the
            // next doll.
            poseStack.pushPose();
            poseStack.translate(X[i], 0.32, 0.5);
            // jede Puppe ein wenig anders gedreht
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 14 - 14f));
            poseStack.scale(0.42f, 0.42f, 0.42f);
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    puppe, net.minecraft.world.item.ItemDisplayContext.FIXED,
                    packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource,
                    regal.getLevel(), i);
            poseStack.popPose();
        }
    }

    @Override
    public int getViewDistance() {
        return 24;
    }
}
