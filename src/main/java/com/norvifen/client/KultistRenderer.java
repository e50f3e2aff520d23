/*
 * Renders the Kultist with the vanilla villager model and layer but its own texture, shrunk a
 * little. MobRenderer calls scale() on the pose before the model is drawn.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.KultistEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Der Kultist als verkleinerter Dorfbewohner mit eigener Textur. */
public class KultistRenderer extends MobRenderer<KultistEntity, VillagerModel<KultistEntity>> {

    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kultist.png");

    public KultistRenderer(EntityRendererProvider.Context context) {
        super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(KultistEntity kultist) {
        return TEXTUR;
    }

    @Override
    protected void scale(KultistEntity kultist, PoseStack stapel, float teilTick) {
        // feste Verkleinerung mal Altersskalierung
        float f = 0.9375f * kultist.getAgeScale();
        stapel.scale(f, f, f);
    }
}
