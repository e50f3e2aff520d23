/*
 * Draws the item a raven carries, attached to the head part so it follows the head yaw, pitch,
 * tilt and height set by setupAnim in the same frame.
 */
package com.norvifen.client;

import com.norvifen.entity.RabeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/// Zeichnet die Beute, die der Rabe im Schnabel trägt.
public class RabeSchnabelLayer extends RenderLayer<RabeEntity, RabeModel> {

    private static final float GROESSE = 0.5f;

    public RabeSchnabelLayer(RenderLayerParent<RabeEntity, RabeModel> eltern) {
        super(eltern);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       RabeEntity rabe, float gangPos, float gangTempo, float partialTick,
                       float alter, float kopfGier, float kopfNeigung) {
        ItemStack beute = rabe.beute();
        // The early return comes before pushPose, so nothing is pushed when the raven carries
        // nothing.
        if (beute.isEmpty()) return;

        poseStack.pushPose();
        // Applies the head part's pivot and rotation, so the offsets below are measured in head
        // space.
        getParentModel().kopf().translateAndRotate(poseStack);
        // vor den Schnabel, flach gekippt
        poseStack.translate(0, -0.03125f, -0.3125f);
        // The 90 degree turn about x lays the item flat in front of the beak.
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(GROESSE, GROESSE, GROESSE);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                beute, net.minecraft.world.item.ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource,
                rabe.level(), rabe.getId());
        poseStack.popPose();
    }
}
