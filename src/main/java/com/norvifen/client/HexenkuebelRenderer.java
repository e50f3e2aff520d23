package com.norvifen.client;

import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendert das Wasser im Hexenkübel: eine teiltransparente Fläche in der Farbe
 * des Suds, die beim Brauen leicht wogt. Ohne Wasser wird nichts gezeichnet.
 */
public class HexenkuebelRenderer implements BlockEntityRenderer<HexenkuebelBlockEntity> {

    /** Die Standbildtextur des Vanilla-Wassers. */
    private static final ResourceLocation WASSER =
            ResourceLocation.withDefaultNamespace("block/water_still");

    /** Oberflächenhöhe, knapp unter dem Rand des Kübels (9 Pixel). */
    private static final float HOEHE = 0.5f;
    /** Ränder der Wasserfläche, innerhalb der Kübelwand (4 bis 12 Pixel). */
    private static final float VON = 0.25f;
    private static final float BIS = 0.75f;

    @Override
    public void render(HexenkuebelBlockEntity kuebel, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!kuebel.hatWasser()) return;

        float zeit = (kuebel.getLevel() == null ? 0L : kuebel.getLevel().getGameTime() % 1_000_000L)
                + partialTick;
        // Only a brewing pot moves; water and finished brew lie still.
        float unruhe = kuebel.getStatus() == HexenkuebelBlockEntity.Status.BRAUT ? 0.006f : 0f;
        float y = HOEHE + Mth.sin(zeit * 0.16f) * unruhe;

        int farbe = kuebel.getFarbe();
        int r = (farbe >> 16) & 0xFF, g = (farbe >> 8) & 0xFF, b = farbe & 0xFF;

        TextureAtlasSprite bild = SpriteVorrat.hole(WASSER);
        VertexConsumer bau = bufferSource.getBuffer(RenderType.translucent());
        PoseStack.Pose pose = poseStack.last();
        float u0 = bild.getU0(), u1 = bild.getU1(), v0 = bild.getV0(), v1 = bild.getV1();
        // Same corner order as the Faekessel surface, facing up.
        ecke(bau, pose, VON, y, VON, u0, v0, r, g, b, packedLight);
        ecke(bau, pose, VON, y, BIS, u0, v1, r, g, b, packedLight);
        ecke(bau, pose, BIS, y, BIS, u1, v1, r, g, b, packedLight);
        ecke(bau, pose, BIS, y, VON, u1, v0, r, g, b, packedLight);
    }

    private void ecke(VertexConsumer bau, PoseStack.Pose pose, float x, float y, float z,
                      float u, float v, int r, int g, int b, int licht) {
        bau.addVertex(pose, x, y, z)
                .setColor(r, g, b, 200)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(licht)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
