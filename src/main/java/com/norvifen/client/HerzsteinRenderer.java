/*
 * Draws the Herzstein entity as a translucent shell around a solid core, both baked from the layer
 * that schicht() builds and that is registered under LAYER. render() lifts the model by 1.5 plus
 * the entity's hover height, spins it about Y while it glows, scales it by GROESSE and flips it
 * upright. It then draws the core, scaled by kern() and tinted by fuellung(), and after it the
 * shell with a slight breathing scale. The core and the shell each get their own push/pop so their
 * scales never compound, and both sit inside one outer push/pop that is closed before
 * super.render.
 */
package com.norvifen.client;

import com.norvifen.entity.HerzsteinEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/** Herzstein: eine halbdurchscheinende Huelle aus drei ineinandergesteckten Quadern, darin der Kern aus
 *  drei kleineren Quadern; bei Glut wird er heller gezeichnet. */
public class HerzsteinRenderer extends EntityRenderer<HerzsteinEntity> {

    /**
     * The constructor bakes this location and looks up the children "huelle" and "kern" by name,
     * so the definition from schicht() has to be registered under it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "herzstein"), "main");
    private static final ResourceLocation TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/herzstein.png");
    public static final ResourceLocation KERN_TEXTUR =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/herzstein_kern.png");

    /**
     * Both parts come from the same baked root and are drawn separately, so each can use its own
     * render type and scale.
     */
    private final ModelPart huelle;
    private final ModelPart kern;

    /** Skalierung des gesamten Gebildes. */
    private static final float GROESSE = 3.0f;

    public HerzsteinRenderer(EntityRendererProvider.Context kontext) {
        super(kontext);
        ModelPart wurzel = kontext.bakeLayer(LAYER);
        this.huelle = wurzel.getChild("huelle");
        this.kern = wurzel.getChild("kern");
        // A wider shadow than usual, to match the model after the GROESSE scale.
        this.shadowRadius = 1.2f;
    }

    /** Huelle und Kern aus je drei ineinandergesteckten, abgefasten Quadern, Texturatlas 64x96. */
    public static LayerDefinition schicht() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // Each of the three shell boxes is w=16 long on one axis and w-2*fase=12 on the other two,
        // centred on the origin (h=8), so together they fill a 16-unit cube whose edges are
        // bevelled by 2.
        int w = 16;
        int fase = 2;
        float h = w / 2f;
        CubeDeformation keiner = CubeDeformation.NONE;
        // The rising inflations 0, 0.02 and 0.04 keep the overlapping faces of the three boxes out
        // of the same plane, so they do not flicker against each other.
        CubeDeformation etwas = new CubeDeformation(0.02f);
        CubeDeformation mehr = new CubeDeformation(0.04f);
        wurzel.addOrReplaceChild("huelle", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-h, -h + fase, -h + fase, w, w - 2 * fase, w - 2 * fase, keiner)
                .texOffs(0, 24).addBox(-h + fase, -h, -h + fase, w - 2 * fase, w, w - 2 * fase, etwas)
                .texOffs(0, 56).addBox(-h + fase, -h + fase, -h, w - 2 * fase, w - 2 * fase, w, mehr),
                PartPose.ZERO);

        // The core follows the same scheme with kw=4 and kf=1, giving boxes of 4x2x2 in each
        // orientation around a 4-unit cube.
        int kw = 4;
        int kf = 1;
        float kh = kw / 2f;
        wurzel.addOrReplaceChild("kern", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-kh, -kh + kf, -kh + kf, kw, kw - 2 * kf, kw - 2 * kf, keiner)
                .texOffs(0, 12).addBox(-kh + kf, -kh, -kh + kf, kw - 2 * kf, kw, kw - 2 * kf, etwas)
                .texOffs(0, 26).addBox(-kh + kf, -kh + kf, -kh, kw - 2 * kf, kw - 2 * kf, kw, mehr),
                PartPose.ZERO);
        // Both textures are read as 64x96, with the shell at offsets 0, 24 and 56 and the core at
        // 0, 12 and 26.
        return LayerDefinition.create(mesh, 64, 96);
    }

    @Override
    public void render(HerzsteinEntity herzstein, float gierWinkel, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // A glow of zero or less turns off the spin, the breathing and the light boost further
        // down.
        float glut = herzstein.leuchten(partialTick);
        double hoehe = herzstein.hoehe(partialTick);
        // Ticks plus the fraction of the current tick, so the spin and the breathing move smoothly
        // between ticks.
        float zeit = herzstein.tickCount + partialTick;

        poseStack.pushPose();
        // ueber den Boden gehoben, dazu die aktuelle Schwebehoehe
        poseStack.translate(0.0, 1.5 + hoehe, 0.0);
        // bei Glut dreht sich das Gebilde, je staerker die Glut, desto schneller
        if (glut > 0f) {
            // The angle grows with time and is scaled by glut; for example zeit 100 gives 12
            // degrees at glut 1 and 6 degrees at glut 0.5.
            poseStack.mulPose(Axis.YP.rotationDegrees(zeit * 0.12f * glut));
        }
        poseStack.scale(GROESSE, GROESSE, GROESSE);
        // Modellkoordinaten zeigen mit Y nach unten, daher umdrehen
        poseStack.mulPose(Axis.XP.rotationDegrees(180f));

        // bei Glut wird das Blocklicht angehoben (hoechstens 15)
        int licht = glut <= 0f ? packedLight
                : LightTexture.pack(Math.min(15, (int) (LightTexture.block(packedLight) + glut * 13)),
                        LightTexture.sky(packedLight));

        // Der Kern: skaliert nach kern(), eingefaerbt nach der Fuellung
        float wuchs = herzstein.kern(partialTick);
        float f = herzstein.fuellung();
        // The core scale gets its own push/pop so that wuchs does not carry over to the shell.
        poseStack.pushPose();
        poseStack.scale(wuchs, wuchs, wuchs);
        // Both parts use licht, where block light is raised by glut*13, truncated and capped at
        // 15, while sky light is kept: block 5 at glut 0.5 gives 11, and block 10 at glut 1 gives
        // 15.
        VertexConsumer stein = bufferSource.getBuffer(RenderType.entitySolid(KERN_TEXTUR));
        // je voller, desto weniger Rot und etwas weniger Gruen; Blau bleibt voll
        int r = (int) (255f - f * 130f);
        // At f=0 the tint is white and the texture shows unchanged; at f=1 it is r=125, g=195,
        // b=255.
        int g = (int) (255f - f * 60f);
        kern.render(poseStack, stein, licht, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.color(255, r, g, 255));
        poseStack.popPose();

        // Die Huelle: bei Glut ein feines Atmen, sonst unveraendert
        float atem = glut > 0f ? 1f + Mth.sin(zeit * 0.06f) * 0.025f : 1f;
        // atem swings between 0.975 and 1.025, one cycle about every 105 ticks (2π/0.06).
        poseStack.pushPose();
        poseStack.scale(atem, atem, atem);
        // The translucent shell is drawn after the solid core, so the core shows through it.
        VertexConsumer glas = bufferSource.getBuffer(RenderType.entityTranslucent(TEXTUR));
        huelle.render(poseStack, glas, licht, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        // Closes the outer pose, so super.render below gets the untransformed stack.
        poseStack.popPose();

        // Hands the untouched pose and the original packedLight to the base renderer, for example
        // for the name tag.
        super.render(herzstein, gierWinkel, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(HerzsteinEntity herzstein) {
        // The shell texture is what the entity reports; the core's KERN_TEXTUR is bound directly
        // in render().
        return TEXTUR;
    }
}
