/*
 * Renders the Kobold as itself or, for every viewer except its chosen one, as a black cat.
 * render() swaps the inherited model field before handing over to MobRenderer, and
 * getTextureLocation applies the same getarnt() test, so model and texture always match. Both
 * extra layers, glowing eyes and the held item, check the current parent model and do nothing
 * while the cat is shown. The kobold and cat models are both baked once in the constructor.
 */
package com.norvifen.client;

import com.norvifen.FyrClient;
import com.norvifen.entity.KoboldEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renderer fuer den Kobold: leuchtende Augen und der Gegenstand
 *  in der rechten Hand. Hat der Kobold einen Erwaehlten, sehen alle
 *  anderen ihn als schwarze Katze. */
public class KoboldRenderer extends MobRenderer<KoboldEntity, EntityModel<KoboldEntity>> {

    /**
     * Picked by variante() modulo the array length.
     */
    private static final ResourceLocation[] KOBOLD_TEXTUREN = {
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kobold_0.png"),
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kobold_1.png"),
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kobold_2.png"),
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kobold_3.png")
    };

    /** Die Tarnung: eine schwarze Katze, zu sehen fuer alle
     *  ausser dem Erwaehlten. */
    private static final ResourceLocation KATZEN_TEXTUR =
            ResourceLocation.withDefaultNamespace("textures/entity/cat/all_black.png");

    /**
     * Field initialisers run after super(...) returns, so this keeps the KoboldModel passed there,
     * and render() can put it back after showing the cat.
     */
    private final KoboldModel koboldModell = (KoboldModel) model;
    private final OcelotModel<KoboldEntity> katzenModell;

    public KoboldRenderer(EntityRendererProvider.Context context) {
        super(context, new KoboldModel(context.bakeLayer(FyrClient.KOBOLD_LAYER)), 0.3f);
        // The cat model is built from the vanilla cat layer and is drawn with the vanilla
        // all-black cat texture.
        this.katzenModell = new OcelotModel<>(context.bakeLayer(ModelLayers.CAT));
        this.addLayer(new AugenSchicht(this));
        this.addLayer(new HandSchicht(this));
    }

    private static final ResourceLocation AUGEN =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/kobold_augen.png");

    /** Voll leuchtende Augen-Textur ueber dem Koboldmodell. */
    private static class AugenSchicht extends RenderLayer<KoboldEntity, EntityModel<KoboldEntity>> {

        AugenSchicht(RenderLayerParent<KoboldEntity, EntityModel<KoboldEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                           KoboldEntity kobold, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(getParentModel() instanceof KoboldModel modell)) {
                return;
            }
            // Full-bright light with the eyes render type makes the eyes glow whatever the light
            // around them, since packedLight is ignored.
            modell.renderToBuffer(poseStack,
                    bufferSource.getBuffer(RenderType.eyes(AUGEN)),
                    15728880, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Der gehaltene Gegenstand in der rechten Hand; nur beim
     *  Koboldmodell, nicht bei der Katze. */
    private static class HandSchicht extends RenderLayer<KoboldEntity, EntityModel<KoboldEntity>> {

        HandSchicht(RenderLayerParent<KoboldEntity, EntityModel<KoboldEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                           KoboldEntity kobold, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // While the cat is shown the parent model is the OcelotModel, so this check turns the
            // layer off.
            if (!(getParentModel() instanceof KoboldModel modell)) {
                return;
            }
            ItemStack stack = kobold.inDerHand();
            if (stack.isEmpty()) {
                return;
            }
            poseStack.pushPose();
            // der Kette von Wurzel ueber Arm bis zur Hand folgen
            modell.root().translateAndRotate(poseStack);
            modell.armRechts().translateAndRotate(poseStack);
            // in der Hand verschoben, nach vorn gekippt und verkleinert
            modell.handRechts().translateAndRotate(poseStack);
            // The offsets are 2.5/16 and 1.5/16 of a block.
            poseStack.translate(0.0, 0.15625, -0.09375);
            poseStack.mulPose(Axis.XP.rotationDegrees(-70f));
            poseStack.scale(0.5f, 0.5f, 0.5f);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource,
                    kobold.level(), 0);
            poseStack.popPose();
        }
    }

    /** Getarnt, wenn ein Erwaehlter gesetzt ist und der Betrachter
     *  nicht dieser ist (oder fehlt). */
    private boolean getarnt(KoboldEntity kobold) {
        // Without a chosen one, every viewer sees the kobold.
        Optional<UUID> erwaehlt = kobold.erwaehlt();
        if (erwaehlt.isEmpty()) {
            return false;
        }
        LocalPlayer betrachter = Minecraft.getInstance().player;
        // A missing local player also counts as disguised; with chosen A, viewer B sees the cat
        // and viewer A sees the kobold.
        return betrachter == null || !betrachter.getUUID().equals(erwaehlt.get());
    }

    @Override
    public void render(KoboldEntity kobold, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Das Modell wird je nach Betrachter gewaehlt: Katze oder Kobold
        this.model = getarnt(kobold) ? (EntityModel) katzenModell : (EntityModel) koboldModell;
        // The model set just above stays in place after this call, but it is set again on every
        // render, so each entity and frame gets the right one.
        super.render(kobold, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(KoboldEntity kobold) {
        // For example, variante 6 gives index 6 % 4 = 2, i.e. kobold_2.
        return getarnt(kobold) ? KATZEN_TEXTUR
                : KOBOLD_TEXTUREN[kobold.variante() % KOBOLD_TEXTUREN.length];
    }
}
