/*
 * Renders a GeistEntity by reusing the "kern" cube part baked from HerzsteinRenderer's model layer
 * and its texture. The cube is drawn at twice model size with a pulsing scale, a steady spin and a
 * rocking tilt, tinted by the colour of the entity's art() and partly transparent.
 */
package com.norvifen.client;

import com.norvifen.entity.GeistEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/** Zeichnet den Geist als pulsierenden Kernwürfel des Herzsteins in der Farbe seiner Art. **/
public class GeistRenderer extends EntityRenderer<GeistEntity> {
    private static final float GROESSE = 2.0F;
    private final ModelPart wuerfel;

    public GeistRenderer(EntityRendererProvider.Context kontext) {
        super(kontext);
        // The layer must contain a child named "kern", or getChild throws while the renderer is
        // built.
        wuerfel = kontext.bakeLayer(HerzsteinRenderer.LAYER).getChild("kern");
    }

    @Override
    public ResourceLocation getTextureLocation(GeistEntity geist) {
        return HerzsteinRenderer.KERN_TEXTUR;
    }

    @Override
    public void render(GeistEntity geist, float gierWinkel, float teilTick, PoseStack haltung,
                       MultiBufferSource puffer, int licht) {
        int f = geist.art().farbe();
        // Ticks plus the partial tick keep every motion smooth between game ticks.
        float zeit = geist.tickCount + teilTick;
        // Scale pulses between 0.92 and 1.08, about every 52 ticks; with GROESSE 2 the cube spans
        // 1.84 to 2.16 times model size.
        float takt = 1.0F + Mth.sin(zeit * 0.12F) * 0.08F;
        haltung.pushPose();
        haltung.translate(0.0, 0.25, 0.0);
        // At 1.5 degrees per tick, one full turn takes 240 ticks.
        haltung.mulPose(Axis.YP.rotationDegrees(zeit * 1.5F));
        // The cube is flipped 180 degrees and rocks up to 12 degrees either way.
        haltung.mulPose(Axis.XP.rotationDegrees(180.0F + Mth.sin(zeit * 0.04F) * 12.0F));
        haltung.scale(GROESSE * takt, GROESSE * takt, GROESSE * takt);
        VertexConsumer bauer = puffer.getBuffer(RenderType.entityTranslucent(HerzsteinRenderer.KERN_TEXTUR));
        // 0xF000F0 is full block and sky light, so the cube ignores its surroundings. Alpha 178 of
        // 255 (about 70%) needs the translucent render type, and RGB is unpacked from f as
        // 0xRRGGBB.
        wuerfel.render(haltung, bauer, 0xF000F0, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.color(178, (f >> 16) & 0xFF, (f >> 8) & 0xFF, f & 0xFF));
        haltung.popPose();
        // The base renderer is called after popPose, so it works in the untransformed pose.
        super.render(geist, gierWinkel, teilTick, haltung, puffer, licht);
    }
}
