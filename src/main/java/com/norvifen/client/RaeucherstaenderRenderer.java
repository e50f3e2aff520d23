/*
 * Draws what sits on the Räucherständer block entity. If hatAsche is true, only the cached ash
 * item is drawn, lying flat, and nothing else. Otherwise, if there is a bundle, its model is
 * shrunk, lowered and darkened according to the burn progress that fortschritt derives from the
 * game time. Once that progress is above zero, the shorter model replaces the full one and a fully
 * lit glow model is drawn over it with the same pose.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Zeichnet das Räucherbündel am Ständer, das beim Abbrennen schrumpft und
 *  dunkler wird, oder die Asche, sobald es abgebrannt ist. */
public class RaeucherstaenderRenderer implements BlockEntityRenderer<RaeucherstaenderBlockEntity> {

    /** Zwischengespeicherter Asche-Stack für die Darstellung. */
    private ItemStack asche = ItemStack.EMPTY;
    /**
     * BUENDEL is drawn only while progress is 0; BUENDEL_KURZ replaces it while glowing, and
     * BUENDEL_GLUT is layered on top.
     */
    private static final ModelResourceLocation BUENDEL =
            ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("fyr", "block/buendel"));
    private static final ModelResourceLocation BUENDEL_KURZ =
            ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("fyr", "block/buendel_kurz"));
    private static final ModelResourceLocation BUENDEL_GLUT =
            ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("fyr", "block/buendel_glut"));

    @Override
    public void render(RaeucherstaenderBlockEntity buendel, float teil,
                       PoseStack pose, MultiBufferSource puffer, int hell, int nacht) {
        // Abgebrannt: die Asche liegt flach auf dem Ständer.
        if (buendel.hatAsche()) {
            // The ash stack is created on first use and reused in later frames instead of being
            // built every frame.
            if (asche.isEmpty()) {
                asche = new ItemStack(FyrMod.ASCHE.get());
            }
            pose.pushPose();
            // This moves to the block centre at height 0.64, turns the item 90° about X so it lies
            // flat, then scales it to 30%.
            pose.translate(0.5, 0.64, 0.5);
            pose.mulPose(Axis.XP.rotationDegrees(90.0F)); // flach hinlegen
            pose.scale(0.30F, 0.30F, 0.30F);
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    asche, ItemDisplayContext.FIXED,
                    hell, OverlayTexture.NO_OVERLAY,
                    pose, puffer, buendel.getLevel(), 0);
            pose.popPose();
            return;
        }
        if (!buendel.hatBuendel()) {
            return;
        }
        // Das Bündel schrumpft mit dem Abbrand; glimmt es, kommt das
        // Glut-Modell voll beleuchtet dazu.
        float brand = buendel.getLevel() != null ? buendel.fortschritt(buendel.getLevel().getGameTime()) : 0f;
        // Without a level, brand stays 0 and the plain bundle is drawn. Any positive progress
        // counts as glowing.
        boolean glimmt = brand > 0f;
        // von 0.62 auf etwa 0.40 Kantenlänge
        float groesse = 0.62F * (1F - 0.35F * brand);
        Minecraft mc = Minecraft.getInstance();
        ModelBlockRenderer malen = mc.getBlockRenderer().getModelRenderer();
        VertexConsumer vc = puffer.getBuffer(RenderType.cutout());

        pose.pushPose();
        // The bundle sinks by up to 0.03 as it burns (0.655 at brand 0, 0.625 at brand 1).
        pose.translate(0.5, 0.655 - 0.03 * brand, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(40.0F)); // schräg, wie ein Bund
        pose.scale(groesse, groesse, groesse);
        // This runs after the scale, so it shifts by half a scaled block, which centres the
        // model's 0..1 space on the pivot. Moving it before the scale would push the bundle
        // off-centre.
        pose.translate(-0.5, 0.0, -0.5);
        // The factor multiplies the red, green and blue of the model: 1 leaves it unchanged, and
        // 0.65 at brand 1 darkens it.
        float dunkel = 1F - 0.35F * brand; // das Bündel dunkelt beim Abbrennen nach
        malen.renderModel(pose.last(), vc, null,
                mc.getModelManager().getModel(glimmt ? BUENDEL_KURZ : BUENDEL),
                dunkel, dunkel, dunkel, hell, OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY,
                RenderType.cutout());
        // 15728880 is the packed maximum of block and sky light, so the glow stays bright
        // regardless of the light around it.
        if (glimmt) {
            // Glut voll beleuchtet
            malen.renderModel(pose.last(), vc, null, mc.getModelManager().getModel(BUENDEL_GLUT),
                    1f, 1f, 1f, 15728880,
                    OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY,
                    RenderType.cutout());
        }
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // The renderer is still drawn up to 24 blocks away.
        return 24;
    }
}
