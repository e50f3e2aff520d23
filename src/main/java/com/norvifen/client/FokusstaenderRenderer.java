/*
 * Draws the item held by a focus-stand block entity above the block, bobbing on a sine wave and
 * turning about the vertical axis. When the stand reports gebunden(), the item rides higher, bobs
 * wider and is lit at least at block light 10.
 */
package com.norvifen.client;

import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Zeichnet die Gabe auf dem Fokusständer: wiegend und drehend, gebunden höher und heller. **/
public class FokusstaenderRenderer implements BlockEntityRenderer<FokusstaenderBlockEntity> {

    @Override
    public void render(FokusstaenderBlockEntity staender, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack gabe = staender.gabe();
        // Nothing is drawn for an empty stack, nor while the stand's schwebt() is true.
        if (gabe.isEmpty() || staender.schwebt()) return;
        boolean gebunden = staender.gebunden();
        // The amplitude is 0.045 when bound and 0.02 otherwise, so at a sine of 1 a bound item
        // sits at 0.92 + 0.1 + 0.045 = 1.065 blocks.
        float wiegen = Mth.sin(staender.wiege(partialTick)) * (gebunden ? 0.045F : 0.02F);
        float hoehe = 0.92F + (gebunden ? 0.1F : 0.0F) + wiegen;
        float drehung = staender.drehung(partialTick);

        poseStack.pushPose();
        // Translating before rotating makes the item spin about the block's centre rather than its
        // corner.
        poseStack.translate(0.5, hoehe, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(drehung));
        poseStack.scale(0.65F, 0.65F, 0.65F);
        int licht = packedLight;
        if (gebunden) {
            // Only block light is raised, and only up to 10: a packed block light of 3 becomes 10,
            // 14 stays 14, and sky light is kept.
            licht = LightTexture.pack(Math.max(LightTexture.block(packedLight), 10),
                    LightTexture.sky(packedLight));
        }
        Minecraft.getInstance().getItemRenderer().renderStatic(gabe, ItemDisplayContext.GROUND, licht,
                OverlayTexture.NO_OVERLAY, poseStack, bufferSource, staender.getLevel(), 0);
        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        // The stand's item is drawn only within 32 blocks.
        return 32;
    }
}
