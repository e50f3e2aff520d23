/*
 * Draws ravens on a player's shoulders from the shoulder-entity tags the player holds, using its
 * own RabeModel instance. For each shoulder, zeichne checks the tag with RabeEntity.istRabe, moves
 * to that side and picks the texture from the tag's Weiss flag. It then hands off to
 * renderAufSchulter, which poses and draws the model. The raven's head takes the player's head yaw
 * and pitch.
 */
package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.RabeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/// Zeichnet Raben, die auf den Schultern des Spielers sitzen.
public class RabeSchulterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private final RabeModel modell;

    public RabeSchulterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> eltern,
                             EntityModelSet modelle) {
        super(eltern);
        // This layer bakes its own model instance, so the poses renderAufSchulter writes stay
        // apart from the ones setupAnim writes in RabeRenderer's model.
        modell = new RabeModel(modelle.bakeLayer(FyrClient.RABE_LAYER));
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer spieler, float gangPos, float gangTempo,
                       float partialTick, float alter, float kopfGier, float kopfNeigung) {
        // The left shoulder is drawn first, then the right; each call is independent and returns
        // early when its tag is not a raven.
        zeichne(poseStack, bufferSource, packedLight, spieler, spieler.getShoulderEntityLeft(),
                true, kopfGier, kopfNeigung, alter);
        zeichne(poseStack, bufferSource, packedLight, spieler, spieler.getShoulderEntityRight(),
                false, kopfGier, kopfNeigung, alter);
    }

    private void zeichne(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                         AbstractClientPlayer spieler, net.minecraft.nbt.CompoundTag tag,
                         boolean links, float kopfGier, float kopfNeigung, float alter) {
        if (!RabeEntity.istRabe(tag)) return;

        poseStack.pushPose();
        // über der linken bzw. rechten Schulter, beim Schleichen tiefer
        poseStack.translate(links ? 0.4f : -0.4f,
                spieler.isCrouching() ? -1.3f : -1.5f, 0);
        // CompoundTag.getBoolean returns false for a missing key, so a tag without Weiss gets the
        // normal texture.
        ResourceLocation textur = tag.getBoolean("Weiss") ? RabeRenderer.TEXTUR_WEISS : RabeRenderer.TEXTUR;
        VertexConsumer buffer = bufferSource.getBuffer(modell.renderType(textur));
        modell.renderAufSchulter(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY,
                kopfGier, kopfNeigung, alter);
        poseStack.popPose();
    }
}
