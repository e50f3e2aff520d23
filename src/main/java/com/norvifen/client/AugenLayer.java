package com.norvifen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Malt Spielern, die {@linkplain Koboldaugen#traegt Koboldaugen tragen},
 * leuchtende Augen auf das Gesicht — nur wenn sie nicht unsichtbar sind
 * und {@link TarnStatus#schleierAktiv} gesetzt ist.
 */
public class AugenLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/koboldaugen.png");

    public AugenLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> eltern) {
        super(eltern);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer spieler, float gangPos, float gangTempo, float partialTick, float alter, float kopfGier, float kopfNeigung) {
        // Invisible players get no eyes, even while the veil is active.
        if (spieler.isInvisible() || !Koboldaugen.traegt(spieler.getUUID())) {
            return; // unsichtbar oder ohne Koboldaugen — keine Augen.
        }
        // This is one client-wide flag; while it is off, no player's eyes are drawn.
        if (!TarnStatus.schleierAktiv) {
            return; // ohne Schleier bleiben die Augen verborgen.
        }
        // The eyes render type draws at full brightness, so the eyes glow regardless of light.
        getParentModel().renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.eyes(TEXTUR)), packedLight, OverlayTexture.NO_OVERLAY);
    }
}
