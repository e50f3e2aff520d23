/*
 * Draws the floating light of a Koboldzeichen block entity whose ART is LICHT, as two
 * camera-facing quads. render() works out the time-based bob, drift and pulse, each phase-shifted
 * by a value taken from the block position so that neighbouring lights do not move in step.
 * viereck() sends the four corners of one quad through punkt(). Any other state draws nothing.
 */
package com.norvifen.client;

import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.zeichen.Zeichenart;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Das Irrlicht des Licht-Zeichens: ein zur Kamera gedrehter,
 *  voll leuchtender Lichtfleck, der ueber dem Block schwebt und
 *  sanft wandert und pulsiert. */
public class IrrlichtRenderer implements BlockEntityRenderer<KoboldzeichenBlockEntity> {

    /**
     * The render type binds the block atlas, so this sprite has to sit in that atlas for the UVs
     * from SpriteVorrat.hole to match.
     */
    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "block/irrlicht");
    private static final float GROESSE = 0.16f;
    private static final float HOEHE = 0.75f;

    @Override
    public void render(KoboldzeichenBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The hasProperty check comes first because getValue throws when the state lacks ART.
        if (!be.getBlockState().hasProperty(KoboldzeichenBlock.ART)
                || be.getBlockState().getValue(KoboldzeichenBlock.ART) != Zeichenart.LICHT) {
            return;
        }
        // Without a level the time starts at 0; the modulo keeps the value small, so the added
        // partialTick keeps its precision in a float.
        float zeit = (be.getLevel() == null ? 0L : be.getLevel().getGameTime() % 100000L) + partialTick;
        // The low 8 bits of the position hash times 0.37 give a phase between 0 and about 94.
        float eigen = (be.getBlockPos().hashCode() & 0xFF) * 0.37f;
        // Amplitudes: ±0.07 vertical bob, ±0.09 drift in x and z, and ±12% in size.
        float schweben = Mth.sin(zeit * 0.045f + eigen) * 0.07f;
        float wanderX = Mth.sin(zeit * 0.021f + eigen) * 0.09f;
        float wanderZ = Mth.cos(zeit * 0.027f + eigen * 1.3f) * 0.09f;
        float atem = 1f + Mth.sin(zeit * 0.11f + eigen) * 0.12f;

        poseStack.pushPose();
        // Centred over the block (0.5 in x and z) and 0.75 above its base, plus the offsets.
        poseStack.translate(0.5 + wanderX, HOEHE + schweben, 0.5 + wanderZ);
        // der Kamera zugewandt, aus welcher Richtung man auch blickt
        Quaternionf blick = Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation();
        // Turning the pose by the camera orientation lays the XY plane of the quads across the
        // line of sight.
        poseStack.mulPose(blick);

        // h is a half-width, since the corners run from -h to h; at atem 1 the outer quad is 0.32
        // blocks wide and the inner one 0.55 times that.
        float h = GROESSE * atem;
        TextureAtlasSprite sp = SpriteVorrat.hole(TEXTUR);
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(
                InventoryMenu.BLOCK_ATLAS));
        Matrix4f pose = poseStack.last().pose();
        // The packed full-bright value, so the light looks the same whatever the light at the
        // block.
        int licht = 0xF000F0;
        // aussen gross, weiss und halbdurchsichtig; innen kleiner, warm und deckend
        viereck(buffer, pose, sp, h, 255, 255, 255, 190, licht);
        // The inner quad is drawn after the outer one and at the same depth.
        viereck(buffer, pose, sp, h * 0.55f, 255, 255, 235, 255, licht);
        poseStack.popPose();
    }

    private static void viereck(VertexConsumer buffer, Matrix4f pose, TextureAtlasSprite sp,
                                float h, int r, int g, int b, int a, int licht) {
        float u0 = sp.getU0();
        float u1 = sp.getU1();
        float v0 = sp.getV0();
        float v1 = sp.getV1();
        // Corners go bottom-left, bottom-right, top-right, top-left; v1 at the bottom keeps the
        // sprite upright.
        punkt(buffer, pose, -h, -h, u0, v1, r, g, b, a, licht);
        punkt(buffer, pose, h, -h, u1, v1, r, g, b, a, licht);
        punkt(buffer, pose, h, h, u1, v0, r, g, b, a, licht);
        punkt(buffer, pose, -h, h, u0, v0, r, g, b, a, licht);
    }

    private static void punkt(VertexConsumer buffer, Matrix4f pose, float x, float y, float u, float v,
                              int r, int g, int b, int a, int licht) {
        // Every vertex gets the same upward normal, whatever way the quad faces.
        buffer.addVertex(pose, x, y, 0f).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(licht)
                .setNormal(0f, 1f, 0f);
    }

    /** Sichtweite in Bloecken. */
    @Override
    public int getViewDistance() {
        // Beyond this distance in blocks the light is not drawn.
        return 48;
    }
}
