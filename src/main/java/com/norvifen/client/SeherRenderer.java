/*
 * Draws SeherEntity with the villager model baked from the villager layer, a fixed texture, a 0.5
 * shadow radius, and a scale taken from the entity's age.
 */
package com.norvifen.client;

import com.norvifen.entity.SeherEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Zeichnet den Seher mit dem Dorfbewohnermodell und eigener Textur. */
public class SeherRenderer extends MobRenderer<SeherEntity, VillagerModel<SeherEntity>> {

    /**
     * The same texture is used for every Seher, whatever its state.
     */
    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/seher.png");

    public SeherRenderer(EntityRendererProvider.Context context) {
        // The model reuses the villager geometry layer, so any texture must fit its UV layout.
        super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(SeherEntity seher) {
        return TEXTUR;
    }

    @Override
    protected void scale(SeherEntity seher, PoseStack stapel, float teilTick) {
        // An age scale of 0.5 gives 0.46875 on each axis.
        float skala = 0.9375F * seher.getAgeScale();
        stapel.scale(skala, skala, skala);
    }
}
