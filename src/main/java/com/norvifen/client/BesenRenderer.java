/*
 * Draws the broom entity as its carried item stack, using the item renderer from the provider
 * context in the fixed display context. Render builds one pose from a bob offset, interpolated yaw
 * and pitch, a fixed tilt and a scale, draws the item, restores the pose and then calls the base
 * render.
 */
package com.norvifen.client;

import com.norvifen.entity.BesenEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Zeichnet den Besen als sein Item-Modell ({@link ItemDisplayContext#FIXED}),
 * leicht schwebend und schräg gelegt.
 */
public class BesenRenderer extends EntityRenderer<BesenEntity> {

    private final ItemRenderer items;

    public BesenRenderer(EntityRendererProvider.Context kontext) {
        super(kontext);
        this.items = kontext.getItemRenderer();
        this.shadowRadius = 0.4f;
    }

    @Override
    public ResourceLocation getTextureLocation(BesenEntity besen) {
        // Der Besen trägt keine eigene Haut; gezeichnet wird das Item-Modell.
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }

    @Override
    public void render(BesenEntity besen, float gier, float teilTick, PoseStack haltung, MultiBufferSource puffer, int licht) {
        ItemStack stack = besen.besen();
        // An empty stack returns before the base render too, so nothing at all is drawn for it.
        if (stack.isEmpty()) {
            return; // ohne Besen nichts zu sehen.
        }
        haltung.pushPose();
        // Sanftes Wippen auf der Stelle.
        float wippen = Mth.sin((besen.tickCount + teilTick) * 0.15f) * 0.03f;
        // The bob is 0.03 blocks around a height of 0.3; at 0.15 radians per tick one cycle takes
        // about 42 ticks.
        haltung.translate(0.0, 0.3 + wippen, 0.0);
        // rotLerp wraps the angle, so a turn from 350 to 10 degrees passes through 0 rather than
        // sweeping back.
        float yRot = Mth.rotLerp(teilTick, besen.yRotO, besen.getYRot());
        float xRot = Mth.lerp(teilTick, besen.xRotO, besen.getXRot());
        haltung.mulPose(Axis.YP.rotationDegrees(-yRot));
        // Half the pitch is added to 90 degrees; a pitch of 20 gives 100.
        haltung.mulPose(Axis.XP.rotationDegrees(90.0f + xRot * 0.5f));
        // Schräg gelegt und vergrößert.
        haltung.mulPose(Axis.ZP.rotationDegrees(-45.0f));
        haltung.scale(1.8f, 1.8f, 1.8f);
        items.renderStatic(stack, ItemDisplayContext.FIXED, licht,
                OverlayTexture.NO_OVERLAY, haltung, puffer, besen.level(), besen.getId());
        // The pose is popped before the base render, so these transforms do not reach it.
        haltung.popPose();
        super.render(besen, gier, teilTick, haltung, puffer, licht);
    }
}
