package com.norvifen.client;

import com.norvifen.daemonologie.DornmaulEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DornmaulRenderer extends GeoEntityRenderer<DornmaulEntity> {

    public DornmaulRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<DornmaulEntity>(
                ResourceLocation.fromNamespaceAndPath("fyr", "dornmaul")));
        this.shadowRadius = 0.5f;
    }

    @Override
    public void preRender(PoseStack stack, DornmaulEntity wesen, BakedGeoModel modell,
            MultiBufferSource puffer, VertexConsumer bau, boolean wiederverwendet,
            float teilTick, int licht, int overlay, int farbe) {
        super.preRender(stack, wesen, modell, puffer, bau, wiederverwendet, teilTick, licht, overlay, farbe);
        // Steht das Wesen oben, bleibt der Wurzelknochen im Ursprung.
        if (wesen.stehtOben()) {
            // Runs after super.preRender, so it overrides the root position the animation set this
            // frame. If no bone named root exists, nothing changes.
            modell.getBone("root").ifPresent(root -> {
                root.setPosX(0f);
                root.setPosY(0f);
                root.setPosZ(0f);
            });
        }
    }
}
