package com.norvifen.client;

import com.norvifen.daemonologie.DornmaulEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DornmaulRenderer extends GeoEntityRenderer<DornmaulEntity> {

    public DornmaulRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<DornmaulEntity>(
                ResourceLocation.fromNamespaceAndPath("fyr", "dornmaul")));
        this.shadowRadius = 0.5f;
    }

    @Override
    public void renderRecursively(PoseStack stack, DornmaulEntity wesen, GeoBone knochen, RenderType typ,
            MultiBufferSource puffer, VertexConsumer bau, boolean erneut,
            float teilTick, int licht, int overlay, int farbe) {
        // Steht das Wesen oben, bleibt der Wurzelknochen im Ursprung.
        if (wesen.stehtOben() && "root".equals(knochen.getName())) {
            // Runs after the animation was applied this frame, so it overrides the root position
            // the animation set. If no bone named root exists, nothing changes.
            knochen.setPosX(0f);
            knochen.setPosY(0f);
            knochen.setPosZ(0f);
        }
        super.renderRecursively(stack, wesen, knochen, typ, puffer, bau, erneut, teilTick, licht, overlay, farbe);
    }
}
