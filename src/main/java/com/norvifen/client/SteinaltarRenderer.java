package com.norvifen.client;

import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet, was über dem Steinaltar schwebt: ein Buch, eine Träne mit
 * kreisenden Scherben oder die geopferte Gabe.
 *
 * Der Versunkenheits-Grad (siehe SteinaltarBlockEntity) senkt die Gabe in den
 * Stein hinab, verkleinert sie und dunkelt sie ab.
 */
public class SteinaltarRenderer implements BlockEntityRenderer<SteinaltarBlockEntity> {

    /** Sichtweite in Blöcken. */
    @Override
    public int getViewDistance() {
        // The altar contents are drawn only up to 32 blocks away.
        return 32;
    }

    @Override
    public void render(SteinaltarBlockEntity altar, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Liegt ein Buch auf dem Altar, wird nur dieses gezeigt.
        if (!altar.buch().isEmpty()) {
            zeichneBuch(altar, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        // Sonst eine Träne mitsamt ihren kreisenden Scherben.
        if (!altar.traene().isEmpty()) {
            zeichneHeimholung(altar, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        // Only reached when there is neither a book nor a tear.
        ItemStack gabe = altar.gabe();
        if (gabe.isEmpty()) return;

        float tief = altar.versunken(partialTick);
        float alter = altar.alter(partialTick);
        // Das Wiegen läuft aus, je tiefer die Gabe in den Stein sinkt.
        float wiegen = (float) Math.sin(alter * 0.08f) * 0.05f * (1f - tief);
        // Base height 1.32 above the block origin. At tief = 1 the sway is gone and the gift sits
        // 0.55 lower, at 0.77.
        float hoehe = 1.32f + wiegen - tief * 0.55f;

        float drehung = altar.drehung(partialTick);
        // Mit der Versenkung wird sie kleiner — als löse sie sich im Stein auf.
        float groesse = 0.55f * (1f - tief * 0.45f);

        poseStack.pushPose();
        poseStack.translate(0.5, hoehe, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(drehung));
        poseStack.scale(groesse, groesse, groesse);
        // Mit der Versenkung dunkler
        int licht = packedLight;
        if (tief > 0f) {
            // Both light channels are scaled by 1 − 0.8·tief and kept at least 1. With block light
            // 15 this gives (int)(15·0.6) = 9 at tief 0.5 and 3 at tief 1.
            int block = LightTexture.block(packedLight);
            int himmel = LightTexture.sky(packedLight);
            licht = LightTexture.pack(
                Math.max(1, (int) (block * (1f - tief * 0.8f))),
                Math.max(1, (int) (himmel * (1f - tief * 0.8f)))
            );
        }
        Minecraft.getInstance().getItemRenderer().renderStatic(
            gabe, ItemDisplayContext.FIXED, licht, OverlayTexture.NO_OVERLAY,
            poseStack, bufferSource, altar.getLevel(), 0
        );
        poseStack.popPose();
    }

    /**
     * Das Buch über dem Altar: es fliegt im Bogen von seinem Ausgangspunkt
     * herbei, schwebt dann über dem Altar, dreht sich und pulsiert mild.
     */
    private void zeichneBuch(SteinaltarBlockEntity altar, float partialTick, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight) {
        float t = altar.buchflug(partialTick);
        // Keeping the tick count below 1,000,000 keeps the float precise enough for partialTick;
        // at 10⁶ a float step is already 0.0625. Without a level the time counts from 0.
        long tick = altar.getLevel() == null ? 0L : altar.getLevel().getGameTime() % 1_000_000L;
        float zeit = tick + partialTick;

        double x = 0.5, y = 1.25, z = 0.5;
        Vec3 von = altar.buchVon();
        // Without a start point the book hovers in place even while t < 1.
        if (t < 1f && von != null) {
            // Im Flug: vom Ausgangspunkt bis dicht über den Altar, als Bogen.
            BlockPos pos = altar.getBlockPos();
            // The start point is made relative to the block origin, where the pose of this
            // renderer begins.
            Vec3 rel = von.subtract(pos.getX(), pos.getY(), pos.getZ());
            x = rel.x + (0.5 - rel.x) * t;
            // A straight line plus a sine bump. The bump is 0 at both ends and 1.6 blocks high at
            // t = 0.5.
            y = rel.y + (1.25 - rel.y) * t + Math.sin(t * Math.PI) * 1.6;
            z = rel.z + (0.5 - rel.z) * t;
        } else {
            y += Math.sin(zeit * 0.05f) * 0.04f;
        }

        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(altar.buchDrehung(partialTick)));
        // Zusätzliches Kippen um die X-Achse, falls die Block-Entität eines vorgibt.
        float kippen = altar.buchKippen(partialTick);
        if (kippen != 0f) poseStack.mulPose(Axis.XP.rotationDegrees(kippen));
        float gross = 0.7f;
        if (t >= 1f) {
            gross += Mth.sin(zeit * 0.05f) * 0.02f;   // ein kaum merkliches Atmen
        } else {
            // Scale goes from 0.385 (0.7·0.55) at t = 0 to 0.7 at t = 1 and then turns into the
            // 0.7 ± 0.02 breathing.
            gross *= 0.55f + t * 0.45f;               // wächst während des Fluges
        }
        poseStack.scale(gross, gross, gross);
        // Block light is forced to full, so the book glows whatever its surroundings; sky light is
        // kept.
        int licht = LightTexture.pack(15, LightTexture.sky(packedLight));
        Minecraft.getInstance().getItemRenderer().renderStatic(
            altar.buch(), ItemDisplayContext.FIXED, licht, OverlayTexture.NO_OVERLAY,
            poseStack, bufferSource, altar.getLevel(), 0);
        poseStack.popPose();
    }

    /**
     * Die Träne über dem Altar mit ihren kreisenden Scherben. Läuft die
     * Heimholung (lauf ≥ 0), steigt und wächst die Träne, und die Scherben
     * ziehen enger und schneller um sie.
     */
    private void zeichneHeimholung(SteinaltarBlockEntity altar, float partialTick, PoseStack poseStack,
                                   MultiBufferSource bufferSource, int packedLight) {
        float lauf = altar.heimholung(partialTick);
        float alter = altar.traeneAlter(partialTick);
        float wiegen = (float) Math.sin(alter * 0.06f) * 0.04f;
        // A negative lauf means no homecoming is running; the tear then neither rises nor grows.
        float steigen = lauf < 0 ? 0f : lauf * 0.12f;

        poseStack.pushPose();
        poseStack.translate(0.5, 1.30 + wiegen + steigen, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(altar.drehung(partialTick)));
        // Wächst mit dem Fortschritt der Heimholung.
        float gross = 0.5f + (lauf < 0 ? 0f : lauf * 0.18f);
        poseStack.scale(gross, gross, gross);
        Minecraft.getInstance().getItemRenderer().renderStatic(
            altar.traene(), ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
            poseStack, bufferSource, altar.getLevel(), 0);
        poseStack.popPose();

        // Die Scherben kreisen um die Träne.
        int wieviele = altar.scherbenzahl();
        if (wieviele <= 0) return;
        ItemStack scherbe = new ItemStack(Items.AMETHYST_SHARD);
        // Mit fortschreitender Heimholung wird die Bahn enger und schneller.
        float weite = lauf < 0 ? 0.52f : 0.52f * (1f - lauf * 0.82f);
        // Angle in degrees: 1.4 per age unit at rest, up to 17.4 at lauf = 1.
        float bahn = alter * (lauf < 0 ? 1.4f : 1.4f + lauf * 16f);
        float schweb = lauf < 0 ? 0f : lauf * 0.12f;
        for (int i = 0; i < wieviele; i++) {
            // Shards are 90° apart, so four fill the orbit evenly. Shard i + 4 shares the angle of
            // shard i and differs only in its bobbing.
            double w = Math.toRadians(bahn + i * 90.0);
            poseStack.pushPose();
            poseStack.translate(0.5 + Math.cos(w) * weite,
                1.28 + schweb + Math.sin(alter * 0.05f + i * 1.6f) * 0.06f, 0.5 + Math.sin(w) * weite);
            // Turns the shard to lie along its orbit.
            poseStack.mulPose(Axis.YP.rotationDegrees(-(float) Math.toDegrees(w) + 90f));
            poseStack.mulPose(Axis.XP.rotationDegrees(bahn * 1.5f + i * 40f));
            float sgross = 0.42f + (lauf < 0 ? 0f : lauf * 0.10f);
            poseStack.scale(sgross, sgross, sgross);
            Minecraft.getInstance().getItemRenderer().renderStatic(
                scherbe, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, bufferSource, altar.getLevel(), 0);
            poseStack.popPose();
        }
    }
}
