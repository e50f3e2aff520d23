package com.norvifen.client;

import com.norvifen.block.entity.RitualmalBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Zeichnet die Fracht eines Ritualmals: den gehaltenen Gegenstand, der mit
 *  dem Fortschritt aufsteigt und sich dreht, eine kreisende Rune und das
 *  Glas, das im Bogen heranfliegt. */
public class RitualmalRenderer implements BlockEntityRenderer<RitualmalBlockEntity> {

    @Override
    public void render(RitualmalBlockEntity mal, float teil,
                       PoseStack pose, MultiBufferSource puffer, int hell, int nacht) {
        ItemStack stack = mal.gehalten();
        ItemStack rune = mal.rune();
        ItemStack glas = mal.glasBild();
        // Nothing to draw when all three are empty.
        if (stack.isEmpty() && rune.isEmpty() && glas.isEmpty()) {
            return;
        }
        float t = mal.fortschritt(teil);
        // Spielzeit in Ticks für die Animationen
        float zeit = (mal.getLevel() == null ? 0 : mal.getLevel().getGameTime() % 1000000L) + teil;

        if (!rune.isEmpty()) {
            zeichneRune(mal, rune, zeit, pose, puffer, hell);
        }
        // glasVon must be non-null here, because zeichneGlasflug dereferences it.
        if (!glas.isEmpty() && mal.glasVon() != null) {
            zeichneGlasflug(mal, glas, t, zeit, pose, puffer, hell);
        }
        if (stack.isEmpty()) {
            return;
        }
        // Aufsteigen nach einer Sinuskurve, dazu leichtes Wiegen.
        float steigen = Mth.sin(t * Mth.HALF_PI);
        float wiegen = Mth.sin(zeit * 0.07F) * 0.025F;
        float hoehe = 0.55F + steigen * 0.75F + wiegen;
        // 1080 degrees at t = 1.
        float drehung = 360F * 3 * t; // 3 Umdrehungen im Aufstieg

        pose.pushPose();
        pose.translate(0.5, hoehe, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(drehung));
        pose.scale(0.75F, 0.75F, 0.75F);
        // Block light is raised to at least steigen * 13, reaching 13 at the top. Sky light is
        // kept.
        int licht = LightTexture.pack(
                Math.max(LightTexture.block(hell), (int) (steigen * 13)),
                LightTexture.sky(hell));
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack,
                ItemDisplayContext.FIXED,
                licht,
                OverlayTexture.NO_OVERLAY,
                pose,
                puffer,
                mal.getLevel(),
                0);
        pose.popPose();
    }

    /** Die Rune kreist in eigenem Takt um das Ritualmal und wippt dabei leicht. */
    private static void zeichneRune(RitualmalBlockEntity mal, ItemStack rune, float zeit,
                                    PoseStack pose, MultiBufferSource puffer, int hell) {
        float winkel = zeit * 1.8F; // ein Umlauf in 200 Ticks
        double rad = Math.toRadians(winkel);
        float r = 0.9F, y = 0.7F + Mth.sin(zeit * 0.1F) * 0.05F;
        pose.pushPose();
        // Orbit with radius 0.9 around the block centre.
        pose.translate(0.5 + Math.cos(rad) * r, y, 0.5 + Math.sin(rad) * r);
        // Die Rune dreht sich mit dem Umlauf um die Y-Achse.
        pose.mulPose(Axis.YP.rotationDegrees(90F - winkel));
        pose.scale(0.4F, 0.4F, 0.4F);
        // Block light is held at a floor of 10.
        int licht = LightTexture.pack(
                Math.max(LightTexture.block(hell), 10),
                LightTexture.sky(hell));
        Minecraft.getInstance().getItemRenderer().renderStatic(rune, ItemDisplayContext.FIXED,
                licht, OverlayTexture.NO_OVERLAY, pose, puffer, mal.getLevel(), 0);
        pose.popPose();
    }

    /** Das Glas fliegt von glasVon im Bogen zur Mitte des Ritualmals über den
     *  aufsteigenden Gegenstand. */
    private static void zeichneGlasflug(RitualmalBlockEntity mal, ItemStack glas, float t, float zeit,
                                        PoseStack pose, MultiBufferSource puffer, int hell) {
        // Startpunkt relativ zum Ritualmal
        BlockPos von = mal.glasVon().subtract(mal.getBlockPos());
        // Flug in der ersten Hälfte des Fortschritts, mit ease-out
        float f = Math.min(1F, t / 0.5F);
        float weg = Mth.sin(f * Mth.HALF_PI);   // 0 = am Start, 1 = am Ziel
        float steigen = Mth.sin(t * Mth.HALF_PI);
        // Same rise as the held item without sway, 0.32 above it.
        float hoehe = 0.55F + steigen * 0.75F + 0.32F;
        // Starthöhe über dem Ausgangsblock
        float starthoehe = 1.05F;
        double x = 0.5 + von.getX() * (1F - weg);
        double z = 0.5 + von.getZ() * (1F - weg);
        // At weg = 1 this is x = z = 0.5 and y = hoehe.
        double y = (starthoehe + von.getY()) * (1F - weg) + hoehe * weg;
        // The bob is scaled by f, so it is zero at launch.
        y += Mth.sin(zeit * 0.12F) * 0.03F * f;
        // sin(f * PI) is zero at both ends and peaks at 0.4 when f = 0.5, that is t = 0.25.
        y += Mth.sin(f * Mth.PI) * 0.4F;        // Bogenhoehe in der Flugmitte
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees(zeit * 2.4F));
        pose.scale(0.45F, 0.45F, 0.45F);
        int licht = LightTexture.pack(
                Math.max(LightTexture.block(hell), 10),
                LightTexture.sky(hell));
        Minecraft.getInstance().getItemRenderer().renderStatic(glas, ItemDisplayContext.FIXED,
                licht, OverlayTexture.NO_OVERLAY, pose, puffer, mal.getLevel(), 0);
        pose.popPose();
    }

    public int getViewDistance() {
        return 32;
    }
}
