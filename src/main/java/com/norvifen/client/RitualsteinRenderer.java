/*
 * Draws the altar's floating orbs and the items laid on it, but only for the block state whose
 * MITTE property is true. render reads the orb count and then always draws the placed items, with
 * the orbs added only when the count is above zero. Up to JE_RING orbs circle on a lower ring, and
 * any beyond that circle on a higher, tighter ring that runs the other way because time is
 * negated. Every orb shares one lazily baked model part from HerzsteinRenderer's layer and is
 * tinted with FaeEntity.SCHLEIER. Its alpha depends on the shared TarnStatus.schleierAktiv flag.
 */
package com.norvifen.client;

import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.entity.FaeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Lässt die Sphären über dem Ritualstein kreisen – eine Schar unten, eine
 * zweite etwas höher auf engerer Bahn, und beide laufen im Gegenlauf.
 * Es sind die Orbs des Kerns, nun an den Altar gebunden.
 */
public class RitualsteinRenderer implements BlockEntityRenderer<RitualsteinBlockEntity> {

    /**
     * Height of the orb rings' centre above the block origin, applied after x and z are centred at
     * 0.5.
     */
    private static final float HOEHE = 1.25F;
    /**
     * Radius of the lower ring; the upper ring uses 0.7 times this, so 0.385.
     */
    private static final float BAHN = 0.55F;
    /**
     * Base orb scale; the pulse in orb multiplies it by 0.7 to 1.0, giving 0.35 to 0.5.
     */
    private static final float GROESSE = 0.5F;
    /** Höchstens so viele Orbs unten, darüber wächst eine zweite Schar. */
    private static final int JE_RING = 10;

    /**
     * Stays null until the first orb is drawn, then is baked once and reused by this renderer
     * instance.
     */
    private ModelPart wuerfel;

    @Override
    public void render(RitualsteinBlockEntity altar, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Block states without MITTE set draw nothing at all, not even placed items.
        if (!altar.getBlockState().getValue(RitualsteinBlock.MITTE)) {
            return;
        }
        int orbs = altar.orbs();
        // A zero or negative count skips the orb setup and draws only the placed items.
        if (orbs <= 0) {
            // Ohne Orbs nur die aufgelegten Gegenstände
            zeichneAufsaetze(altar, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        // Alpha 0.60 becomes 153 and 0.22 becomes 56 when multiplied by 255 in orb.
        boolean klar = TarnStatus.schleierAktiv;
        // Ohne aktiven Schleier bleibt der Altar sichtbar, nur dünner.
        float deckung = klar ? 0.60F : 0.22F;
        // The modulo keeps the float small enough to hold fractions. The partial tick smooths
        // motion between ticks. Without a level, time is 0 and every orb sits at its starting
        // angle.
        float zeit = (altar.getLevel() == null ? 0L : altar.getLevel().getGameTime() % 1000000L)
                + partialTick;

        zeichneAufsaetze(altar, partialTick, poseStack, bufferSource, packedLight);

        // Paired with popPose below so the ring-centre translation does not leak to other
        // renderers.
        poseStack.pushPose();
        poseStack.translate(0.5, HOEHE, 0.5);
        // All orbs of both rings go into this one translucent buffer with the shared core texture.
        VertexConsumer bau = bufferSource.getBuffer(RenderType.entityTranslucent(HerzsteinRenderer.KERN_TEXTUR));
        // With 14 orbs, 10 go below and 4 above; with 7 orbs, all 7 go below and the upper loop
        // runs zero times.
        int unten = Math.min(JE_RING, orbs);
        int oben = orbs - unten;
        for (int i = 0; i < unten; i++) {
            zeichneOrb(poseStack, bau, i, unten, zeit, 0.00F, BAHN, deckung);
        }
        for (int i = 0; i < oben; i++) {
            // Negated time reverses the direction. The ring sits 0.30 higher with radius 0.385,
            // and its orbs are spaced by the upper count alone.
            zeichneOrb(poseStack, bau, i, oben, -zeit, 0.30F, BAHN * 0.7F, deckung);
        }
        poseStack.popPose();
    }

    /** Die aufgelegten Gegenstände liegen über den Nachbarsteinen,
        jeder in eigener, fester Drehung. */
    private void zeichneAufsaetze(RitualsteinBlockEntity altar, float partialTick, PoseStack poseStack,
                                  MultiBufferSource bufferSource, int packedLight) {
        List<ItemStack> liegend = altar.aufsaetze();
        // Returns before reading time or neighbour stones when nothing is placed.
        if (liegend.isEmpty()) {
            return;
        }
        float zeit = (altar.getLevel() == null ? 0L : altar.getLevel().getGameTime() % 1000000L)
                + partialTick;
        List<BlockPos> steine = altar.nachbarSteine();
        for (int i = 0; i < liegend.size(); i++) {
            ItemStack stack = liegend.get(i);
            poseStack.pushPose();
            if (steine.isEmpty()) {
                // Ohne Nachbarsteine in einer Reihe über dem Altar
                poseStack.translate(0.5 + (i - liegend.size() / 2.0) * 0.30,
                        0.875, 0.20);
            } else {
                // Items cycle over the stones; 5 items on 2 stones land on stones 0, 1, 0, 1, 0.
                BlockPos stein = steine.get(i % steine.size());
                // Kleiner, fester Versatz aus dem Index, damit sich
                // Gegenstände auf demselben Stein nicht decken
                double vx = (i * 53 % 7 - 3) * 0.04;
                // The offsets range from -0.12 to 0.12. For i = 1 they are 0.04 and 0; for i = 2
                // they are -0.08 and 0.12.
                double vz = (i * 31 % 7 - 3) * 0.04;
                // Stone X and Z are added as they stand to the renderer's block-relative pose, and
                // the height is fixed at 0.875.
                poseStack.translate(stein.getX() + 0.5 + vx, 0.875,
                        stein.getZ() + 0.5 + vz);
            }
            // Jeder Gegenstand bekommt eine eigene, feste Drehung
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 49.0F + 17.0F));
            if (stack.getItem() instanceof BlockItem blockItem) {
                float mass = 0.62F;
                poseStack.scale(mass, mass, mass);
                // Shifts by half a block in the scaled space so the block model, which spans 0 to
                // 1, is centred on the resting point.
                poseStack.translate(-0.5, 0.0, -0.5);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                        blockItem.getBlock().defaultBlockState(), poseStack,
                        bufferSource, packedLight, OverlayTexture.NO_OVERLAY);
            } else {
                poseStack.translate(0.0, 0.065, 0.0);
                // Lays flat items down by turning them 90 degrees about X after lifting them
                // slightly.
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                poseStack.scale(0.42F, 0.42F, 0.42F);
                Minecraft.getInstance().getItemRenderer().renderStatic(stack,
                        ItemDisplayContext.FIXED, packedLight,
                        OverlayTexture.NO_OVERLAY, poseStack, bufferSource,
                        altar.getLevel(), 0);
            }
            // One pop per push inside the loop, so each item starts from the same base transform.
            poseStack.popPose();
        }
    }

    /** Zeichnet eine Fläche (mit Licht-Basisfarbe). */
    private static void flaeche(PoseStack.Pose pose, VertexConsumer bau, int licht, int farbe, float hell,
                                float u0, float v0, float u1, float v1,
                                float x1, float y1, float z1, float x2, float y2, float z2,
                                float x3, float y3, float z3, float x4, float y4, float z4,
                                float nx, float ny, float nz) {
        // Each colour channel is scaled by hell while alpha stays 255; for example, 0x808080 with
        // hell 0.5 gives 64 per channel.
        int r = (int) (((farbe >> 16) & 0xff) * hell);
        int g = (int) (((farbe >> 8) & 0xff) * hell);
        int b = (int) ((farbe & 0xff) * hell);
        // Corners map to UVs in the order (u0,v1), (u1,v1), (u1,v0), (u0,v0), so the four
        // positions must be given in matching order.
        bau.addVertex(pose, x1, y1, z1).setColor(r, g, b, 255).setUv(u0, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht).setNormal(pose, nx, ny, nz);
        bau.addVertex(pose, x2, y2, z2).setColor(r, g, b, 255).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht).setNormal(pose, nx, ny, nz);
        bau.addVertex(pose, x3, y3, z3).setColor(r, g, b, 255).setUv(u1, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht).setNormal(pose, nx, ny, nz);
        bau.addVertex(pose, x4, y4, z4).setColor(r, g, b, 255).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht).setNormal(pose, nx, ny, nz);
    }

    private void zeichneOrb(PoseStack poseStack, VertexConsumer bau, int i, int von, float zeit,
                            float hoehe, float bahn, float deckung) {
        // Turns 0.018 radians per tick, about 349 ticks per revolution, plus an even share of a
        // full turn per index. Math.max guards a zero count; with von = 4, orb 1 starts a quarter
        // turn ahead.
        float winkel = zeit * 0.018F + (i / (float) Math.max(1, von)) * (float) Math.PI * 2.0F;
        // Bobs by ±0.06, with a per-index phase so the orbs do not rise in step.
        float y = hoehe + Mth.sin(zeit * 0.05F + i * 1.7F) * 0.06F;
        // Math.abs keeps the spin and pulse running forward on the upper ring, whose time is
        // negative.
        orb(poseStack, bau, Mth.cos(winkel) * bahn, y, Mth.sin(winkel) * bahn, deckung,
                Math.abs(zeit) * 0.09F + i * 1.3F);
    }

    /** Ein Orbwürfel an fester Stelle, eigene Drehung, eigener Atmentakt. */
    private void orb(PoseStack poseStack, VertexConsumer bau, float x, float y, float z,
                     float deckung, float takt) {
        if (wuerfel == null) {
            wuerfel = Minecraft.getInstance().getEntityModels()
                    .bakeLayer(HerzsteinRenderer.LAYER).getChild("kern");
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(takt * 20.0F));
        // Flips the cube upside down, with a tilt that swings by ±15 degrees.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F + Mth.sin(takt * 0.5F) * 15.0F));
        // The pulse factor runs from 0.7 to 1.0 as sin(takt) moves from -1 to 1.
        float h = GROESSE * (0.85F + Mth.sin(takt) * 0.15F);
        poseStack.scale(h, h, h);
        // SCHLEIER components are multiplied by 255 and truncated into colour bytes.
        int r = (int) (FaeEntity.SCHLEIER.x() * 255);
        int g = (int) (FaeEntity.SCHLEIER.y() * 255);
        int b = (int) (FaeEntity.SCHLEIER.z() * 255);
        wuerfel.render(poseStack, bau, 0xF000F0, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.color((int) (deckung * 255), r, g, b));
        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        // Keeps the orbs drawn up to 48 blocks away.
        return 48;
    }
}
