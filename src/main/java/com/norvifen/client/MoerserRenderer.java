package com.norvifen.client;

import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.item.SalbeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Zeichnet den Inhalt des Mörsers: die Zutaten flach in der Schale, die nach
 * dem Reiben zittern und beim Mahlen kreisen; eine fertige Salbe liegt als
 * Fläche in ihrer eigenen Farbe (siehe {@link SalbeItem#FARBEN}) darin.
 */
public class MoerserRenderer implements BlockEntityRenderer<MoerserBlockEntity> {

    /** Grundtextur der Salbe, mit der Salbenfarbe eingefärbt. */
    private static final ResourceLocation SALBE =
            ResourceLocation.withDefaultNamespace("block/white_concrete_powder");
    /** Beige für eine Salbe ohne eigene Farbe. */
    private static final int BEIGE = 0xD8C8A0;

    /** Plätze der bis zu vier Zutaten in der Schale, als Anteile einer Blockseite. */
    private static final float[][] PLAETZE = {{0.42f, 0.42f}, {0.58f, 0.44f}, {0.44f, 0.58f}, {0.58f, 0.58f}};
    /** Höhe der Zutaten und der Salbe über dem Blockboden; der Mörser ist 7 Pixel hoch. */
    private static final float BODEN = 0.28f;
    /** Ränder der Salbenfläche, innerhalb der Wand (3 bis 13 Pixel). */
    private static final float VON = 0.25f;
    private static final float BIS = 0.75f;

    @Override
    public void render(MoerserBlockEntity moerser, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (moerser.hatFertigeSalbe()) {
            zeichneSalbe(moerser, poseStack, bufferSource, packedLight);
            return;
        }
        List<ItemStack> inhalt = moerser.getInhalt();
        if (inhalt.isEmpty()) return;

        long jetzt = moerser.getLevel() == null ? 0L : moerser.getLevel().getGameTime();
        float zeit = (jetzt % 1_000_000L) + partialTick;
        // Right after a rub the contents shake, fading out over REIBDAUER ticks.
        float seit = jetzt - moerser.getLetzteReibung() + partialTick;
        float zittern = seit >= 0 && seit < MoerserBlockEntity.REIBDAUER
                ? (1f - seit / MoerserBlockEntity.REIBDAUER) * Mth.sin(zeit * 1.7f) * 12f : 0f;
        // While grinding, everything turns round the bowl's centre.
        float kreisen = moerser.mahlt() ? zeit * 9f : 0f;

        poseStack.pushPose();
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(kreisen + zittern));
        for (int i = 0; i < Math.min(inhalt.size(), PLAETZE.length); i++) {
            poseStack.pushPose();
            // Each item sits a little higher than the one before, so they do not flicker.
            poseStack.translate(PLAETZE[i][0] - 0.5, BODEN + i * 0.01, PLAETZE[i][1] - 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 67f));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.scale(0.25F, 0.25F, 0.25F);
            Minecraft.getInstance().getItemRenderer().renderStatic(inhalt.get(i), ItemDisplayContext.FIXED,
                    packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, moerser.getLevel(), i);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private void zeichneSalbe(MoerserBlockEntity moerser, PoseStack poseStack, MultiBufferSource bufferSource,
                              int licht) {
        int farbe = SalbeItem.FARBEN.getOrDefault(moerser.getFertigeSalbe(), BEIGE);
        int r = (farbe >> 16) & 0xFF, g = (farbe >> 8) & 0xFF, b = farbe & 0xFF;
        TextureAtlasSprite bild = SpriteVorrat.hole(SALBE);
        VertexConsumer bau = bufferSource.getBuffer(RenderType.cutout());
        PoseStack.Pose pose = poseStack.last();
        float u0 = bild.getU0(), u1 = bild.getU1(), v0 = bild.getV0(), v1 = bild.getV1();
        ecke(bau, pose, VON, BODEN, VON, u0, v0, r, g, b, licht);
        ecke(bau, pose, VON, BODEN, BIS, u0, v1, r, g, b, licht);
        ecke(bau, pose, BIS, BODEN, BIS, u1, v1, r, g, b, licht);
        ecke(bau, pose, BIS, BODEN, VON, u1, v0, r, g, b, licht);
    }

    private void ecke(VertexConsumer bau, PoseStack.Pose pose, float x, float y, float z,
                      float u, float v, int r, int g, int b, int licht) {
        bau.addVertex(pose, x, y, z)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(licht)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public int getViewDistance() {
        return 24;
    }
}
