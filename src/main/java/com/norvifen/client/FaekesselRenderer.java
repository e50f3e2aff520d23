/*
 * Draws the water surface in the cauldron as one flat, upward-facing quad that uses the vanilla
 * still-water sprite. The height follows fuellstand() between a low and a full level and bobs
 * slightly over time, more strongly when heated and as garzeit rises. The tint comes from farbe(),
 * and the block light is raised when durchgezogen() holds. Without water, render returns before
 * drawing anything.
 */
package com.norvifen.client;

import com.norvifen.block.entity.FaekesselBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendert die Wasseroberfläche im Kessel: eine teiltransparente, eingefärbte Fläche, deren Höhe
 * dem Füllstand folgt und die im beheizten Kessel stärker wogt. Ohne Wasser wird nichts
 * gezeichnet.
 */
public class FaekesselRenderer implements BlockEntityRenderer<FaekesselBlockEntity> {

    /** Die Standbildtextur des Vanilla-Wassers. */
    private static final ResourceLocation WASSER =
            ResourceLocation.withDefaultNamespace("block/water_still");

    /** Oberflächenhöhe bei vollem Kessel. */
    private static final float VOLL = 0.725f;
    /** Oberflächenhöhe bei niedrigstem Füllstand. */
    private static final float NIEDRIG = 0.45f;
    /** Ränder der Wasserfläche, leicht innerhalb der Kesselwand. */
    private static final float VON = 0.128125f;
    /**
     * VON + BIS = 1, so the quad is centred in the block and spans 0.74375 on each side.
     */
    private static final float BIS = 0.871875f;

    @Override
    public void render(FaekesselBlockEntity kessel, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Nothing is drawn without water; fill level, colour and light are not read in that case.
        if (!kessel.wasser()) return;

        // Game time is reduced modulo 1,000,000 before the float conversion, which keeps the value
        // small enough that adding partialTick still has an effect. Without a level, time is just
        // partialTick.
        float zeit = (kessel.getLevel() == null ? 0L : kessel.getLevel().getGameTime() % 1_000_000L)
                + partialTick;
        float garzeit = kessel.garzeit();
        // Beheizt wogt die Oberfläche stärker, mit der Garzeit zunehmend.
        float unruhe = kessel.beheizt() ? 0.004f + garzeit * 0.014f : 0.001f;
        // Maps fuellstand 0 to 0.45 and 1 to 0.725; 0.5 gives 0.5875.
        float stand = Mth.lerp(kessel.fuellstand(), NIEDRIG, VOLL);
        float y = stand + Mth.sin(zeit * 0.16f) * unruhe;

        int farbe = kessel.farbe();
        // Only the RGB bytes of farbe are used; alpha is fixed at 200 in ecke.
        int r = (farbe >> 16) & 0xFF, g = (farbe >> 8) & 0xFF, b = farbe & 0xFF;
        // Durchgezogen leuchtet die Oberfläche mit mindestens Blocklicht 10.
        int licht = kessel.durchgezogen()
                ? LightTexture.pack(Math.max(LightTexture.block(packedLight), 10),
                                    LightTexture.sky(packedLight))
                : packedLight;

        TextureAtlasSprite bild = SpriteVorrat.hole(WASSER);
        VertexConsumer bau = bufferSource.getBuffer(RenderType.translucent());
        PoseStack.Pose pose = poseStack.last();
        // The four corners run around the square in one turn and map the whole sprite onto it
        // once.
        float u0 = bild.getU0(), u1 = bild.getU1(), v0 = bild.getV0(), v1 = bild.getV1();
        ecke(bau, pose, VON, y, VON, u0, v0, r, g, b, licht);
        ecke(bau, pose, VON, y, BIS, u0, v1, r, g, b, licht);
        ecke(bau, pose, BIS, y, BIS, u1, v1, r, g, b, licht);
        ecke(bau, pose, BIS, y, VON, u1, v0, r, g, b, licht);
    }

    /**
     * Writes one vertex with alpha 200 of 255, no overlay, and an upward normal that matches the
     * flat surface.
     */
    private void ecke(VertexConsumer bau, PoseStack.Pose pose, float x, float y, float z,
                      float u, float v, int r, int g, int b, int licht) {
        bau.addVertex(pose, x, y, z)
                .setColor(r, g, b, 200)                 // teiltransparent
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(licht)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public int getViewDistance() {
        // The surface is not drawn beyond 32 blocks.
        return 32;
    }
}
