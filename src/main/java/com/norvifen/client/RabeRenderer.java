/*
 * Renders raven entities with a RabeModel baked from FyrClient.RABE_LAYER and a 0.25 shadow
 * radius. The beak layer draws on top, and each raven gets one of two textures according to
 * istWeiss.
 */
package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.RabeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RabeRenderer extends MobRenderer<RabeEntity, RabeModel> {

    /**
     * Both textures are public so RabeSchulterLayer can choose between the same two from a
     * shoulder tag.
     */
    public static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/rabe.png");
    public static final ResourceLocation TEXTUR_WEISS =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/rabe_weiss.png");

    public RabeRenderer(EntityRendererProvider.Context context) {
        super(context, new RabeModel(context.bakeLayer(FyrClient.RABE_LAYER)), 0.25f);
        addLayer(new RabeSchnabelLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(RabeEntity rabe) {
        return rabe.istWeiss() ? TEXTUR_WEISS : TEXTUR;
    }
}
