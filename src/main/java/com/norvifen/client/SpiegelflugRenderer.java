/*
 * Draws the flying mirror entity as the two-block mirror model that tilts out of its wall, drifts
 * to a hover point and returns, fading the inhabited mirror in over the plain one. render turns
 * the display tick plus partial tick into a smoothstepped travel factor and an opacity, builds the
 * pose from them, and hands each block half to zeichne, which emits that block state's baked
 * quads.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Rendert den Spiegelflug als Abbild des Spiegels: es löst sich aus der Wand,
 * richtet sich auf, schwebt zum Schwebepunkt und kehrt am Ende zurück. Über dem
 * blanken Spiegel wird dabei der bewohnte Spiegel langsam eingeblendet.
 */
public class SpiegelflugRenderer extends EntityRenderer<SpiegelflugEntity> {
    private final BlockRenderDispatcher bloecke;

    public SpiegelflugRenderer(EntityRendererProvider.Context kontext) {
        super(kontext);
        this.bloecke = kontext.getBlockRenderDispatcher();
    }

    @Override
    public ResourceLocation getTextureLocation(SpiegelflugEntity flug) {
        // Block atlas, since all drawn geometry comes from block models whose UVs point into it.
        return TextureAtlas.LOCATION_BLOCKS;
    }

    /** Sichtbarkeit nach dem ganzen Weg von der Entität bis über den Schwebepunkt bemessen. */
    @Override
    public boolean shouldRender(SpiegelflugEntity flug, Frustum frustum, double x, double y, double z) {
        // Spans from the entity to two blocks above the hover point, grown by 3 on every side, so
        // the tilted two-block model stays inside anywhere on its path.
        Vec3 ueber = flug.schwebepunkt();
        return frustum.isVisible(new AABB(flug.getX(), flug.getY(), flug.getZ(),
            ueber.x, ueber.y + 2.0, ueber.z).inflate(3.0));
    }

    /** Weiche Kurve: langsam Anlauf, steil, langsam Ausklang. */
    private static float weich(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smoothstep with zero slope at both ends: weich(0.25) = 0.0625 * 2.5 = 0.15625,
        // weich(0.5) = 0.5.
        return t * t * (3f - 2f * t);
    }

    @Override
    public void render(SpiegelflugEntity flug, float gier, float teilTick, PoseStack pose, MultiBufferSource puffer, int licht) {
        float t = flug.anzeigeTick() + teilTick;
        float auf = weich(t / SpiegelflugEntity.AUFSTIEG);
        // Before the descent the argument is negative, so ab is 0 and lage follows auf; halfway
        // through AUFSTIEG lage = 0.5 and kipp = 45°. After STROM, ab climbs to 1 and brings lage
        // back to 0.
        float ab = weich((t - SpiegelflugEntity.AUFSTIEG - SpiegelflugEntity.STROM) / SpiegelflugEntity.ABSTIEG);
        float lage = auf - ab;                                  // 0 = haftet in der Wand, 1 = in der Luft
        float kipp = 90f * lage;                                // liegt erst flach, richtet sich auf, kippt zurück
        // Ramps from 0 to 1 during STROM and stays at 1 through the descent because of the clamp.
        float deckung = Mth.clamp((t - SpiegelflugEntity.AUFSTIEG) / SpiegelflugEntity.STROM, 0f, 1f);

        Direction blick = flug.blick();
        // Weg von der Position der Entität (0) zum Schwebepunkt (1)
        Vec3 ziel = flug.schwebepunkt().subtract(flug.position());
        pose.pushPose();
        // Covers the fraction lage of the way to the hover point; the extra 1.0 puts the pivot at
        // the seam between the two halves.
        pose.translate(ziel.x * lage, ziel.y * lage + 1.0, ziel.z * lage);

        // Kippachse: waagerecht und quer zur Blickrichtung
        Direction achse = blick.getCounterClockWise();
        pose.mulPose(Axis.of(new Vector3f(achse.getStepX(), 0f, achse.getStepZ())).rotationDegrees(kipp));
        // After the tilt, shifts the model so its point (0.5, 1, 0.5) sits on the pivot, so it
        // turns about the middle of its full height.
        pose.translate(-0.5, -1.0, -0.5);

        // Das Abbild zeigt blankes Glas; der bewohnte Spiegel wird nach und nach darüber eingeblendet.
        BlockState blankUnten = FyrMod.SPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.FACING, blick);
        BlockState blankOben = blankUnten.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER);
        BlockState bewohntUnten = FyrMod.DAEMONENSPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.FACING, blick);
        BlockState bewohntOben = bewohntUnten.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER);

        VertexConsumer fest = puffer.getBuffer(Sheets.cutoutBlockSheet());
        zeichne(pose, fest, blankUnten, licht, 1f);
        pose.translate(0f, 1f, 0f);
        zeichne(pose, fest, blankOben, licht, 1f);
        // Back to the lower-half origin, otherwise the overlay would be drawn one block too high.
        pose.translate(0f, -1f, 0f);

        if (deckung > 0.01f) {
            // Halbtransparent über dem blanken Spiegel
            VertexConsumer durch = puffer.getBuffer(Sheets.translucentCullBlockSheet());
            zeichne(pose, durch, bewohntUnten, licht, deckung);
            pose.translate(0f, 1f, 0f);
            zeichne(pose, durch, bewohntOben, licht, deckung);
        }
        pose.popPose();
        super.render(flug, gier, teilTick, pose, puffer, licht);
    }

    /**
     * Emits every quad of the state's model with white tint, the given light and deckung as alpha:
     * first the quads of each of the six faces, then the unculled ones (side null).
     */
    private void zeichne(PoseStack pose, VertexConsumer bau, BlockState zustand, int licht, float deckung) {
        BakedModel modell = bloecke.getBlockModel(zustand);
        RandomSource zufall = RandomSource.create(42L);
        for (Direction seite : Direction.values()) {
            // Reseeding with the same value before every query keeps any randomly picked model
            // variant identical across faces and frames.
            zufall.setSeed(42L);
            for (BakedQuad quad : modell.getQuads(zustand, seite, zufall)) {
                bau.putBulkData(pose.last(), quad, 1f, 1f, 1f, deckung, licht, OverlayTexture.NO_OVERLAY);
            }
        }
        zufall.setSeed(42L);
        for (BakedQuad quad : modell.getQuads(zustand, null, zufall)) {
            bau.putBulkData(pose.last(), quad, 1f, 1f, 1f, deckung, licht, OverlayTexture.NO_OVERLAY);
        }
    }
}
