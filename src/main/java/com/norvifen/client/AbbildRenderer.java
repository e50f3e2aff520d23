package com.norvifen.client;

import com.norvifen.daemonologie.Hautwesen;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Zeichnet die Abbilder als Spielergestalt mit geborgter Haut.
 *
 * <p>Der Leib trägt die Haut des Spielers, den das Wesen über
 * {@link Hautwesen#haut()} nennt; ist dieser nicht in der Spielerliste,
 * wird die Standardhaut zu seiner UUID genommen, und ohne Angabe die
 * Standardhaut zur eigenen UUID. Rüstung und gehaltene Gegenstände werden
 * wie beim Spieler gezeichnet, dazu leuchtende Augen ({@link Glutaugen}).
 */
public class AbbildRenderer<T extends LivingEntity & Hautwesen> extends LivingEntityRenderer<T, PlayerModel<T>> {

    /** Die breite und die schmale Statur — der Skin spricht, welche
     *  der beiden das Abbild trägt. */
    private final PlayerModel<T> breit;
    private final PlayerModel<T> schmal;

    public AbbildRenderer(EntityRendererProvider.Context kontext) {
        // Stellvertretergestell — der echte wird in render() gewählt.
        super(kontext, new PlayerModel<>(kontext.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // The constructor's wide model is kept here so that render() can switch back to it after a
        // slim skin has replaced the model field.
        breit = model;
        schmal = new PlayerModel<>(kontext.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(kontext.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel<>(kontext.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), kontext.getModelManager()));
        addLayer(new ItemInHandLayer<>(this, kontext.getItemInHandRenderer()));
        addLayer(new Glutaugen<>(this));
    }

    /** Die Haut, die dieses Abbild trägt: die des genannten Spielers aus
     *  der Spielerliste, sonst die Standardhaut zu dessen UUID oder, wenn
     *  keiner genannt ist, zur eigenen. */
    private static PlayerSkin haut(Hautwesen wesen, UUID eigene) {
        UUID wer = wesen.haut().orElse(null);
        // Without a connection, for instance outside a world, there is no player list, so the
        // default skin is used.
        if (wer != null && Minecraft.getInstance().getConnection() != null) {
            PlayerInfo info = Minecraft.getInstance().getConnection().getPlayerInfo(wer);
            if (info != null) {
                return info.getSkin();
            }
        }
        // The default skin depends only on the UUID, so the same being always gets the same
        // fallback look.
        return DefaultPlayerSkin.get(wer == null ? eigene : wer);
    }

    @Override
    public void render(T wesen, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Die Statur folgt dem Modell der getragenen Haut.
        model = haut(wesen, wesen.getUUID()).model() == PlayerSkin.Model.SLIM ? schmal : breit;
        // The model is chosen before super.render() because the body, armour, held items and eyes
        // all draw through the current model, so they all share one stature.
        super.render(wesen, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    protected void setupRotations(T wesen, PoseStack poseStack, float bob, float yaw, float partialTick, float scale) {
        // Beim Auftreten steigt das Abbild weich aus dem Boden empor.
        float auf = wesen.auftritt(partialTick);
        // From auf = 1 on, there is no offset at all.
        if (auf < 1f) {
            // Smoothstep 3t² − 2t³ starts and stops without a jolt. At auf = 0.5 it gives 0.5, so
            // the being sits 0.95 blocks low; at auf = 0 it sits 1.9 blocks low.
            float weich = auf * auf * (3f - 2f * auf);
            poseStack.translate(0, -(1f - weich) * 1.9f, 0);
        }
        // The translation comes before the parent's rotations, so the sinking stays vertical
        // whatever the body's pose.
        super.setupRotations(wesen, poseStack, bob, yaw, partialTick, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(T wesen) {
        return haut(wesen, wesen.getUUID()).texture();
    }

    /** Der Name wird erst gezeigt, wenn das Abbild nicht mehr aufsteigt. */
    @Override
    protected boolean shouldShowName(T wesen) {
        return wesen.hasCustomName() && !wesen.steigtNoch();
    }

    /** Die eigenen, leuchtenden Augen des Abbilds, über jeder Haut. */
    private static class Glutaugen<T extends LivingEntity & Hautwesen> extends RenderLayer<T, PlayerModel<T>> {

        private static final ResourceLocation TEXTUR =
                ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/abbild_augen.png");

        Glutaugen(AbbildRenderer<T> eltern) {
            super(eltern);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T wesen, float gangPos, float gangTempo, float partialTick, float alter, float kopfGier, float kopfNeigung) {
            // The eyes render type draws at full brightness whatever packedLight is, so the eyes
            // glow in the dark.
            getParentModel().renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.eyes(TEXTUR)), packedLight, OverlayTexture.NO_OVERLAY);
        }
    }
}
