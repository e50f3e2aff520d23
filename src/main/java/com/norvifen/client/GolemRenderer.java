/*
 * Renders golem entities with GeckoLib; each renderer is built for one type name, which picks the
 * model resources and a height in pixels. In each frame, preRender scales the model so its pixel
 * height matches the entity's hitbox height. The glow layer then re-renders the model with an
 * emissive mask whose alpha pulses faster as health drops. For the types listed in HAND, the hand
 * layer also draws main-hand and off-hand items at the arm bones. HOEHE_PIXEL and HAND are both
 * keyed by the same type name that is passed to the constructor.
 */
package com.norvifen.client;

import com.norvifen.entity.GolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Client-Rendering der Golems (Einheitsmodell pro Typ). Faelle mit besonderem
 * Schmuck haengen sich als GeoRenderLayer ein.
 */
public class GolemRenderer extends GeoEntityRenderer<GolemEntity> {

    /** Sichtbare Modellhoehe (in Pixeln) je Typ — Skalierung zur echten Golemgroesse. */
    public static final Map<String, Integer> HOEHE_PIXEL = Map.of(
            "lehmgolem", 16, "strohgolem", 16, "erzmampfer", 32, "beschuetzer", 40,
            "kistengolem", 24);
    /**
     * Model height in blocks (pixel height divided by 16). preRender divides the hitbox height by
     * this value.
     */
    private final float modellHoehe;

    public GolemRenderer(EntityRendererProvider.Context kontext, String name) {
        // Looks the pixel height up in HOEHE_PIXEL, so the name is expected to be one of its keys;
        // a type with its own height can use the three-argument constructor instead.
        this(kontext, name, HOEHE_PIXEL.get(name));
    }

    public GolemRenderer(EntityRendererProvider.Context kontext, String name, int hoehePixel) {
        // The name becomes the GeckoLib resource name under the fyr namespace, so the model,
        // texture and animation files are all found by that name.
        super(kontext, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fyr", name)));
        // Example: 40 pixels for beschuetzer gives 2.5 blocks, and 16 pixels for lehmgolem gives
        // 1.0.
        this.modellHoehe = hoehePixel / 16f;
        this.shadowRadius = 0.5f;
        // The glow layer is added for every type and draws nothing when the type has no mask; the
        // hand layer is added only for names present in HAND.
        addRenderLayer(new Kernschicht(this, name));
        if (HAND.containsKey(name)) addRenderLayer(new Handschicht(this, HAND.get(name)));
    }

    /** Lage (Pixel, ab dem Drehpunkt des Arms) und Groesse des gehaltenen Gegenstands. */
    private record Faust(float hinab, float vorn, float groesse) {}

    /** Typen, die Gegenstaende in den Haenden zeigen: Erz-Mampfer und Lehmgolem. */
    private static final Map<String, Faust> HAND = Map.of(
            "erzmampfer", new Faust(15.5f, 4.5f, 0.375f),
            "lehmgolem", new Faust(7f, 2.5f, 0.32f));

    /**
     * Zeigt die Gegenstaende der Haende fest (FIXED, kein Billboard) am jeweiligen
     * Arm-Knochen.
     */
    public static class Handschicht extends BlockAndItemGeoLayer<GolemEntity> {
        /**
         * Offsets in pixels below and in front of the arm pivot, plus the item scale for this
         * type.
         */
        private final Faust faust;

        public Handschicht(GeoEntityRenderer<GolemEntity> traeger, Faust faust) {
            super(traeger);
            this.faust = faust;
        }

        @Override
        protected ItemStack getStackForBone(GeoBone knochen,
                                            GolemEntity golem) {
            // Only the two arm bones carry items; null for every other bone makes renderForBone
            // return early.
            return switch (knochen.getName()) {
                case "arm_right" -> golem.getMainHandItem();
                case "arm_left" -> golem.getOffhandItem();
                default -> null;
            };
        }

        @Override
        protected ItemDisplayContext getTransformTypeForStack(
                GeoBone knochen, ItemStack stack, GolemEntity golem) {
            return ItemDisplayContext.FIXED;
        }

        @Override
        public void renderForBone(PoseStack posen, GolemEntity golem, GeoBone knochen,
                                  RenderType art, MultiBufferSource puffer,
                                  VertexConsumer ziel, float teilTick, int licht,
                                  int overlay) {
            // Replaces the inherited bone rendering: empty or absent stacks are skipped, and the
            // pose is moved to the arm's pivot before the offsets in renderStackForBone apply.
            var stack = getStackForBone(knochen, golem);
            if (stack == null || stack.isEmpty()) return;
            // The push/pop pair keeps the pivot translation from leaking into later bones.
            posen.pushPose();
            RenderUtil.translateToPivotPoint(posen, knochen);
            renderStackForBone(posen, knochen, stack, golem, puffer, teilTick, licht,
                    overlay);
            posen.popPose();
        }

        @Override
        protected void renderStackForBone(PoseStack posen, GeoBone knochen,
                                          ItemStack stack,
                                          GolemEntity golem, MultiBufferSource puffer,
                                          float teilTick, int licht, int overlay) {
            posen.pushPose();
            // Pixels become blocks by dividing by 16: for erzmampfer the item sits 15.5/16 ≈ 0.97
            // blocks below the pivot and 4.5/16 ≈ 0.28 along negative Z, and is then scaled to
            // 0.375.
            posen.translate(0, -faust.hinab / 16f, -faust.vorn / 16f);
            posen.scale(faust.groesse, faust.groesse, faust.groesse);
            // Translation comes before scaling, so the offsets stay in unscaled pixel units. The
            // inherited call then draws the stack in the FIXED context.
            super.renderStackForBone(posen, knochen, stack, golem, puffer, teilTick,
                    licht, overlay);
            posen.popPose();
        }
    }

    @Override
    public void preRender(PoseStack posen, GolemEntity golem, BakedGeoModel modell,
                          MultiBufferSource puffer, VertexConsumer ziel, boolean erneut,
                          float teilTick, int licht, int overlay, int farbe) {
        // Modell auf die Hoehe der Hitbox skalieren.
        float mass = golem.getBbHeight() / modellHoehe;
        // The factor is hitbox height over model height; for example, a 1.4-block hitbox on the
        // 16-pixel lehmgolem model gives 1.4. Scaling is skipped on re-render passes, such as the
        // glow layer's, and when the factor is within 0.001 of 1.
        if (!erneut && Math.abs(mass - 1f) > 0.001f) posen.scale(mass, mass, mass);
        super.preRender(posen, golem, modell, puffer, ziel, erneut, teilTick,
                licht, overlay, farbe);
    }

    /**
     * Leuchtschicht aus der optionalen „<name>_glowmask.png". Das Leuchten pulsiert
     * und wird schneller, je weniger Lebenspunkte der Golem hat; fehlt die Maske,
     * wird nichts gezeichnet.
     */
    public static class Kernschicht extends GeoRenderLayer<GolemEntity> {
        /**
         * Per-type mask texture under textures/entity in the fyr namespace.
         */
        private final ResourceLocation maske;
        private Boolean vorhanden; // einmal im Resourcemanager nachsehen, nicht pro Frame

        public Kernschicht(GeoEntityRenderer<GolemEntity> traeger, String name) {
            super(traeger);
            this.maske = ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/" + name + "_glowmask.png");
        }

        @Override
        public void render(PoseStack posen, GolemEntity golem, BakedGeoModel modell,
                           RenderType art, MultiBufferSource puffer, VertexConsumer ziel,
                           float teilTick, int licht, int overlay) {
            // A null Boolean means the mask has not been checked yet; the first render fills it
            // in.
            if (vorhanden == null) {
                vorhanden = Minecraft.getInstance().getResourceManager()
                        .getResource(maske).isPresent();
            }
            if (!vorhanden) return;
            // The missing share of health, clamped to 0..1 so that health above the maximum or
            // below zero cannot push the pulse rate out of range.
            float not = 1f - Mth.clamp(golem.getHealth() / golem.getMaxHealth(), 0f, 1f);
            // Pulse rate in radians per tick: 0.07 at full health, 0.245 at half health and 0.42
            // at zero.
            float takt = 0.07f + not * 0.35f;
            // The brightness factor swings between 0.2 and 1.0; adding the partial tick to
            // tickCount keeps it smooth between ticks.
            float puls = 0.6f + 0.4f * Mth.sin((golem.tickCount + teilTick) * takt);
            RenderType leuchten = RenderType.entityTranslucentEmissive(maske);
            // Re-renders the whole model with the mask in an emissive translucent type at full
            // block and sky light (0xF000F0). The pulse sets the alpha: 0.2 gives 51 and 1.0 gives
            // 255.
            getRenderer().reRender(modell, posen, puffer, golem, leuchten,
                    puffer.getBuffer(leuchten), teilTick, 0xF000F0, overlay,
                    FastColor.ARGB32.color((int) (255 * puls), 255, 255, 255));
        }
    }
}
