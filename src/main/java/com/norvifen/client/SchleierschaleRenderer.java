package com.norvifen.client;

import com.norvifen.block.entity.SchleierschaleBlockEntity;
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

/**
 * Lässt den Inhalt der Schale mit dem Fortschritt aufsteigen, sich drehen
 * und taumeln; gegen Ende wird er kleiner und kommt zur Ruhe.
 */
public class SchleierschaleRenderer implements BlockEntityRenderer<SchleierschaleBlockEntity> {

    /** Ab diesem Fortschritt schrumpft der Gegenstand und hört auf zu taumeln. */
    private static final float SCHLUSS = 0.86F;

    @Override
    public void render(SchleierschaleBlockEntity schale, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack inhalt = schale.inhalt();
        // An empty bowl draws nothing.
        if (inhalt.isEmpty()) {
            return;
        }
        // The formulas below expect t from 0 to 1.
        float t = schale.fortschritt(partialTick);
        float zeit = (schale.getLevel() == null ? 0L : schale.getLevel().getGameTime() % 1000000L)
                + partialTick;

        // Hebung mit sanftem Ein- und Auslauf, dazu ein leichtes Wiegen.
        float steigen = t * t * (3.0F - 2.0F * t); // sanft am Ende
        float wiegen = Mth.sin(zeit * 0.07F) * 0.018F;
        // Height goes from 0.87 at t = 0 to 1.09 at t = 1. The sway of ±0.018 is halved by the
        // end.
        float hoehe = 0.25F + (0.62F + steigen * 0.22F + wiegen * (1.0F - t * 0.5F));
        float drehung = schale.drehung(partialTick);

        // Das Taumeln wächst mit dem Fortschritt
        float taumelX = Mth.sin(zeit * 0.13F) * 9.0F * t;
        float taumelZ = Mth.cos(zeit * 0.17F) * 7.0F * t;

        // Schrumpft erst gegen das Ende.
        float schluss = t <= SCHLUSS ? 0.0F : (t - SCHLUSS) / (1.0F - SCHLUSS);
        float groesse = 0.65F * (1.0F - schluss * 0.4F);
        if (schluss > 0.0F) {
            taumelX *= 1.0F - schluss;
            taumelZ *= 1.0F - schluss;
        }

        poseStack.pushPose();
        poseStack.translate(0.5, hoehe, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(drehung));
        poseStack.mulPose(Axis.XP.rotationDegrees(taumelX));
        poseStack.mulPose(Axis.ZP.rotationDegrees(taumelZ));
        poseStack.scale(groesse, groesse, groesse);

        // Mit dem Fortschritt leuchtet der Inhalt von innen heller.
        int licht = packedLight;
        // Block light is raised to at least steigen * 12 + schluss * 3, capped at 15, and sky
        // light is kept. At t = 0.5 that is 6; at t = 1 it is 15.
        if (t > 0.0F)
        {
            int block = java.lang.Math.max(LightTexture.block(packedLight),
                    (int) (steigen * 12.0F + schluss * 3.0F));
            licht = LightTexture.pack(
                    java.lang.Math.min(15, block),
                    LightTexture.sky(packedLight));
        }
        Minecraft.getInstance().getItemRenderer().renderStatic(inhalt, ItemDisplayContext.GROUND,
                licht, OverlayTexture.NO_OVERLAY, poseStack, bufferSource,
                schale.getLevel(), 0);

        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        // Drawn from up to 32 blocks away.
        return 32;
    }
}
