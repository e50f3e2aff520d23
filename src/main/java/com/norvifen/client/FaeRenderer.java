package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.FaeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendert den Faen. Während des Auftritts wächst er nicht einfach aus dem Nichts, sondern
 * streckt sich mit kurzem Überschwingen auf seine volle Größe.
 */
public class FaeRenderer extends MobRenderer<FaeEntity, FaeModell> {

    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/fae.png");

    public FaeRenderer(EntityRendererProvider.Context context) {
        super(context, new FaeModell(context.bakeLayer(FyrClient.FAE_LAYER)), 0.35f);
    }

    @Override
    public void render(FaeEntity fae, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Before the entrance starts nothing is drawn. At 0 the height scale would be 0 anyway.
        if (fae.auftrittFortschritt() <= 0f) return;
        super.render(fae, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Skaliert den Faen während des Auftritts von flach und schmal auf volle Größe. */
    @Override
    protected void scale(FaeEntity fae, PoseStack poseStack, float partialTick) {
        float auftritt = fae.auftrittFortschritt();
        // From 1 on the fae is drawn at full size with no extra scaling.
        if (auftritt >= 1f) return;
        // Weicher Anstieg, in der Höhe mit kurzem Überschwingen.
        float ease = auftritt * auftritt * (3f - 2f * auftritt);
        // At 0.5 the height is 0.5 × 1.12 = 0.56. At 0.9 it is about 0.972 × 1.037 ≈ 1.008, just
        // over full height before it settles at 1.
        float huepf = 1f + (float) Math.sin(auftritt * Math.PI) * 0.12f;
        // The width grows from 0.7 to 1, so it never collapses to 0.
        poseStack.scale(0.7f + 0.3f * ease, ease * huepf, 0.7f + 0.3f * ease);
    }

    @Override
    public ResourceLocation getTextureLocation(FaeEntity fae) {
        return TEXTUR;
    }
}
