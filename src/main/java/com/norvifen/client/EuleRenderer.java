/*
 * Renders the owl as a MobRenderer through EuleModel, picks the texture from the sleep and blink
 * state, and then draws any carried item small, ground-style, turned with the body.
 */
package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.EuleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Rendert die Eule mit Wach- oder Schlaf-Textur und dazu die
 * Fracht, die sie gerade trägt.
 */
public class EuleRenderer extends MobRenderer<EuleEntity, EuleModel> {

    private static final ResourceLocation WACH =
        ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/eule.png");
    private static final ResourceLocation SCHLAEFT =
        ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/eule_schlaeft.png");

    public EuleRenderer(EntityRendererProvider.Context context) {
        // 0.3 is the shadow radius passed to MobRenderer.
        super(context, new EuleModel(context.bakeLayer(FyrClient.EULE_LAYER)), 0.3f);
    }

    /**
     * A blink reuses the sleep texture, so it shows the same closed eyes as sleep.
     */
    @Override
    public ResourceLocation getTextureLocation(EuleEntity eule) {
        // Schlafend oder blinzelnd: die Schlaf-Textur.
        return (eule.schlaeft() || eule.blinzelt()) ? SCHLAEFT : WACH;
    }

    @Override
    public void render(EuleEntity eule, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(eule, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        ItemStack fracht = eule.fracht();
        // Empty cargo returns before pushPose, which keeps push and pop paired.
        if (fracht.isEmpty()) return;
        // Die Fracht, verkleinert und mit dem Körper mitgedreht.
        poseStack.pushPose();
        // Body yaw is interpolated between the previous and current tick so the item turns
        // smoothly; 180 minus yaw matches the body rotation the base renderer applies.
        float drehung = Mth.rotLerp(partialTick, eule.yBodyRotO, eule.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - drehung));
        // After the rotation the item is lifted 0.12 blocks, nudged along the turned z axis and
        // shrunk to 30%.
        poseStack.translate(0.0, 0.12, -0.05);
        poseStack.scale(0.3f, 0.3f, 0.3f);
        // The entity id is passed as the seed for the item render.
        Minecraft.getInstance().getItemRenderer().renderStatic(
            fracht, ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY,
            poseStack, bufferSource, eule.level(), eule.getId());
        poseStack.popPose();
    }
}
