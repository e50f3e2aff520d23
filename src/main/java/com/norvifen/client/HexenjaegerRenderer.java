/*
 * Renders the Hexenjaeger with a HexenjaegerModel baked from FyrClient.HEXENJAEGER_LAYER, a shadow
 * radius of 0.5 and one fixed texture for every entity.
 */
package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.HexenjaegerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class HexenjaegerRenderer extends HumanoidMobRenderer<HexenjaegerEntity, HexenjaegerModel> {

    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/hexenjaeger.png");

    public HexenjaegerRenderer(EntityRendererProvider.Context context) {
        // The layer has to be the one registered with HexenjaegerModel.erzeuge(), because the
        // model looks for the extra parts the lines there add.
        super(context, new HexenjaegerModel(context.bakeLayer(FyrClient.HEXENJAEGER_LAYER)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(HexenjaegerEntity jaeger) {
        return TEXTUR;
    }
}
