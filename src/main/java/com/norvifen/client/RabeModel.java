/*
 * Defines the raven's part tree and poses it each frame. createBodyLayer builds the mesh, and the
 * constructor looks the parts up by the same names. setupAnim picks flying, sitting, sleeping or
 * walking from the entity's state and flap values, and every branch writes the same wing, body,
 * tail, leg and head fields because part angles persist between calls. renderAufSchulter sets a
 * fixed sitting pose itself and draws the root without going through setupAnim.
 */
package com.norvifen.client;

import com.norvifen.entity.RabeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/// Mesh des Raben. Vier Zustände: stehen, fliegen, sitzen, schlafen.
public class RabeModel extends HierarchicalModel<RabeEntity> {
    private final ModelPart wurzel;
    private final ModelPart koerper;
    private final ModelPart kopf;
    private final ModelPart schwanz;
    private final ModelPart fluegelLinks;
    private final ModelPart fluegelRechts;
    private final ModelPart beinLinks;
    private final ModelPart beinRechts;
    /**
     * Six flight feathers, left l1 to l3 then right r1 to r3, kept index-aligned with faecher.
     */
    private final ModelPart[] federn;
    /// Ruhewinkel (yRot) der Federn; beim Fliegen werden sie daraus aufgefächert.
    private final float[] faecher;

    public RabeModel(ModelPart wurzel) {
        this.wurzel = wurzel;
        koerper = wurzel.getChild("koerper");
        kopf = wurzel.getChild("kopf");
        schwanz = wurzel.getChild("schwanz");
        fluegelLinks = wurzel.getChild("fluegel_links");
        fluegelRechts = wurzel.getChild("fluegel_rechts");
        beinLinks = wurzel.getChild("bein_links");
        beinRechts = wurzel.getChild("bein_rechts");
        // These names must match the ones added in createBodyLayer; the feathers are children of
        // the wing parts, not of the root.
        federn = new ModelPart[]{
                fluegelLinks.getChild("feder_l1"), fluegelLinks.getChild("feder_l2"), fluegelLinks.getChild("feder_l3"),
                fluegelRechts.getChild("feder_r1"), fluegelRechts.getChild("feder_r2"), fluegelRechts.getChild("feder_r3")
        };
        faecher = new float[federn.length];
        // This is read at construction, before any animation writes yRot, so faecher holds the
        // baked rest yaws: 0, -0.244 and -0.489 on the left, and 0, 0.244 and 0.489 on the right.
        for (int i = 0; i < federn.length; i++) faecher[i] = federn[i].yRot;
    }

    /// Alle Maße sind Pixel auf einem 64×64-Bogen.
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // Korpus, nach vorn geneigt
        wurzel.addOrReplaceChild("koerper", CubeListBuilder.create()
                        .texOffs(0, 8).addBox(-2.0f, -2.0f, -3.5f, 4, 4, 7),
                PartPose.offsetAndRotation(0, 18.5f, 0, 0.349f, 0, 0));

        // Kopf mit Schnabel
        PartDefinition kopf = wurzel.addOrReplaceChild("kopf", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5f, -3.0f, -2.0f, 3, 3, 4),
                PartPose.offset(0, 17, -3.5f));
        kopf.addOrReplaceChild("schnabel", CubeListBuilder.create()
                        .texOffs(14, 0).addBox(-0.75f, -1.75f, -3.0f, 1.5f, 1.5f, 3),
                PartPose.offset(0, 0, -2));
        // die Kehle
        kopf.addOrReplaceChild("kehle", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-1.0f, 0, -2.0f, 2, 1, 2),
                PartPose.offset(0, 0, 0));

        PartDefinition schwanz = wurzel.addOrReplaceChild("schwanz", CubeListBuilder.create()
                        .texOffs(22, 8).addBox(-1.5f, 0, 0, 3, 1, 3.5f),
                PartPose.offsetAndRotation(0, 19, 3, 0.593f, 0, 0));
        schwanz.addOrReplaceChild("schwanz_faecher", CubeListBuilder.create()
                        .texOffs(38, 8).addBox(-2.0f, -0.1f, 0, 4, 1, 2.5f),
                PartPose.offset(0, 0, 3.5f));

        // Flügel: je eine breite Tafel und drei Schwungfedern, die sich fächern
        PartDefinition fluegelLinks = wurzel.addOrReplaceChild("fluegel_links", CubeListBuilder.create()
                        .texOffs(0, 19).addBox(0, 0, -2.5f, 3, 1, 6),
                PartPose.offset(2, 17, 0));
        // Each feather hangs from x = 3, the outer edge of the 3-wide wing panel; l2 and l3 step
        // back in z and down in y and carry larger rest yaws.
        fluegelLinks.addOrReplaceChild("feder_l1", CubeListBuilder.create()
                        .texOffs(0, 26).addBox(0, 0, 0, 5, 1, 2),
                PartPose.offset(3, 0, -2.5f));
        fluegelLinks.addOrReplaceChild("feder_l2", CubeListBuilder.create()
                        .texOffs(14, 26).addBox(0, 0, 0, 4.5f, 1, 2),
                PartPose.offsetAndRotation(3, 0.1f, -0.5f, 0, -0.244f, 0));
        fluegelLinks.addOrReplaceChild("feder_l3", CubeListBuilder.create()
                        .texOffs(28, 26).addBox(0, 0, 0, 4, 1, 2),
                PartPose.offsetAndRotation(3, 0.2f, 1.5f, 0, -0.489f, 0));

        PartDefinition fluegelRechts = wurzel.addOrReplaceChild("fluegel_rechts", CubeListBuilder.create()
                        .texOffs(18, 19).addBox(-3, 0, -2.5f, 3, 1, 6),
                PartPose.offset(-2, 17, 0));
        // The right wing mirrors the left: its boxes extend toward negative x and its feather yaws
        // have the opposite sign.
        fluegelRechts.addOrReplaceChild("feder_r1", CubeListBuilder.create()
                        .texOffs(42, 26).addBox(-5, 0, 0, 5, 1, 2),
                PartPose.offset(-3, 0, -2.5f));
        fluegelRechts.addOrReplaceChild("feder_r2", CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-4.5f, 0, 0, 4.5f, 1, 2),
                PartPose.offsetAndRotation(-3, 0.1f, -0.5f, 0, 0.244f, 0));
        fluegelRechts.addOrReplaceChild("feder_r3", CubeListBuilder.create()
                        .texOffs(14, 30).addBox(-4, 0, 0, 4, 1, 2),
                PartPose.offsetAndRotation(-3, 0.2f, 1.5f, 0, 0.489f, 0));

        // Beine mit Füßen
        PartDefinition beinLinks = wurzel.addOrReplaceChild("bein_links", CubeListBuilder.create()
                        .texOffs(26, 0).addBox(-0.5f, 0, -0.5f, 1, 4, 1),
                PartPose.offset(1, 20, 0));
        beinLinks.addOrReplaceChild("fuss_links", CubeListBuilder.create()
                        .texOffs(40, 0).addBox(-0.75f, -0.4f, -1.25f, 1.5f, 0.4f, 1.75f),
                PartPose.offset(0, 4, 0));
        PartDefinition beinRechts = wurzel.addOrReplaceChild("bein_rechts", CubeListBuilder.create()
                        .texOffs(26, 0).addBox(-0.5f, 0, -0.5f, 1, 4, 1),
                PartPose.offset(-1, 20, 0));
        beinRechts.addOrReplaceChild("fuss_rechts", CubeListBuilder.create()
                        .texOffs(40, 0).addBox(-0.75f, -0.4f, -1.25f, 1.5f, 0.4f, 1.75f),
                PartPose.offset(0, 4, 0));

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return wurzel;
    }

    public ModelPart kopf() {
        return kopf;
    }

    @Override
    public void setupAnim(RabeEntity rabe, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // der Kopf folgt dem Blick
        kopf.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        // Both head angles are assigned, not added, so the sleeping and walking branches can
        // safely add their offsets with += on a fresh value each frame.
        kopf.xRot = headPitch * Mth.DEG_TO_RAD;

        boolean fliegt = rabe.isFlying();
        // ageInTicks - tickCount is the fraction of the current tick, so flap and flapSpeed are
        // interpolated between the previous and the current tick.
        float schlag = Mth.lerp(ageInTicks - rabe.tickCount, rabe.oFlap, rabe.flap);
        float staerke = Mth.lerp(ageInTicks - rabe.tickCount, rabe.oFlapSpeed, rabe.flapSpeed);
        // heben ranges from -0.9 * staerke to 0.9 * staerke. With staerke 1 and schlag 0 it is
        // 0.9, which drives the left wing's zRot to -1.25 and the right wing's to 1.25.
        float heben = Mth.cos(schlag * 0.4f) * 0.9f * staerke;

        // der Kopf legt sich schief, sobald jemand nah ist
        float ziel = (!fliegt && rabe.jemandNah()) ? 0.4f : 0f;
        // Each call closes 5% of the remaining gap, so going from 0 toward 0.4 gives 0.02 and then
        // 0.039. This runs once per rendered frame and is stored on the entity, so each raven
        // keeps its own tilt.
        rabe.kopfNeigung += (ziel - rabe.kopfNeigung) * 0.05f;
        kopf.zRot = rabe.kopfNeigung;
        // die Federkiele fächern sich mit dem Schlag auf
        for (int i = 0; i < federn.length; i++) {
            // In flight each rest yaw is scaled by up to 1.27 when |heben| is 0.9, so feder_l3
            // goes from -0.489 to about -0.621, while l1 and r1 stay at 0. On the ground every
            // feather is set to 0.
            federn[i].yRot = fliegt ? faecher[i] * (1 + 0.3f * Math.abs(heben)) : 0f;
        }

        if (fliegt) {
            // Flügelschlag
            fluegelLinks.xRot = 0f;
            fluegelRechts.xRot = 0f;
            fluegelLinks.yRot = 0f;
            fluegelRechts.yRot = 0f;
            // Opposite signs make the two wings move as mirror images; the 0.35 base keeps them
            // angled even when heben is 0.
            fluegelLinks.zRot = -0.35f - heben;
            fluegelRechts.zRot = 0.35f + heben;
            // The pivots are reset here because the folded pose in the other branch moves them.
            fluegelLinks.setPos(2, 17, 0);
            fluegelRechts.setPos(-2, 17, 0);
            // der Rumpf streckt sich nach vorn, der Schwanz richtet sich als Ruder aus
            koerper.xRot = 0.1f;
            schwanz.xRot = 0.25f;
            // The legs swing to 1.1 rad and shift 0.8 toward the tail side; z grows from the head
            // at -3.5 toward the tail at 3.
            beinLinks.xRot = 1.1f;
            beinRechts.xRot = 1.1f;
            beinLinks.z = 0.8f;
            beinRechts.z = 0.8f;
            kopf.y = 17;
        } else {
            // Sitting lowers the folded wings by 1.5, to y 20.
            float geduckt = rabe.isInSittingPose() ? 1.5f : 0f;
            // die Schwingen liegen am Rumpf an
            fluegelLinks.xRot = Mth.HALF_PI;
            fluegelRechts.xRot = Mth.HALF_PI;
            fluegelLinks.yRot = -Mth.HALF_PI;
            fluegelRechts.yRot = Mth.HALF_PI;
            fluegelLinks.zRot = 0f;
            fluegelRechts.zRot = 0f;
            fluegelLinks.setPos(3.05f, 18.5f + geduckt, -1.5f);
            fluegelRechts.setPos(-3.05f, 18.5f + geduckt, -1.5f);
            beinLinks.z = 0;
            beinRechts.z = 0;
            // Sitting is checked before sleeping, so a raven that is both gets the sitting pose.
            if (rabe.isInSittingPose()) {
                // Sitzen
                koerper.xRot = 0.5f;
                schwanz.xRot = 0.9f;
                beinLinks.xRot = -1.2f;
                beinRechts.xRot = -1.2f;
                kopf.y = 17;
            } else if (rabe.schlaeft()) {
                // Schlaf: der Kopf sinkt tiefer und neigt sich nach vorn
                koerper.xRot = 0.55f;
                schwanz.xRot = 0.8f;
                beinLinks.xRot = 0f;
                beinRechts.xRot = 0f;
                kopf.y = 18.2f;
                // This adds to the pitch taken from headPitch at the start of setupAnim.
                kopf.xRot += 0.45f;
            } else {
                // Gehen: Beine und Kopf wippen im Schritt
                koerper.xRot = 0.35f;
                schwanz.xRot = 0.6f;
                beinLinks.xRot = Mth.cos(limbSwing * 0.9f) * 1.0f * limbSwingAmount;
                // Adding PI puts the right leg in opposite phase to the left; the swing amplitude
                // is limbSwingAmount radians.
                beinRechts.xRot = Mth.cos(limbSwing * 0.9f + Mth.PI) * 1.0f * limbSwingAmount;
                // The head bobs by up to 0.5 * limbSwingAmount, in step with the left leg.
                kopf.y = 17 + Mth.cos(limbSwing * 0.9f) * 0.5f * limbSwingAmount;
                kopf.xRot += Mth.cos(limbSwing * 0.9f) * 0.2f * limbSwingAmount;
            }
        }
    }

    /// Zeichnet den Raben sitzend auf der Schulter eines Spielers.
    public void renderAufSchulter(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                  float kopfGier, float kopfNeigung, float alter) {
        // No entity exists here, so every posed field is set explicitly, using the same values as
        // the sitting branch of setupAnim.
        kopf.yRot = kopfGier * Mth.DEG_TO_RAD;
        kopf.xRot = kopfNeigung * Mth.DEG_TO_RAD;
        // ab und zu legt er kurz den Kopf schief
        kopf.zRot = Mth.sin(alter * 0.025f) > 0.94f ? 0.35f : 0f;
        kopf.y = 17;
        // Shoulder ravens never fan their feathers, so all feather yaws stay flat.
        for (ModelPart feder : federn) feder.yRot = 0f;

        fluegelLinks.xRot = Mth.HALF_PI;
        fluegelRechts.xRot = Mth.HALF_PI;
        fluegelLinks.yRot = -Mth.HALF_PI;
        fluegelRechts.yRot = Mth.HALF_PI;
        fluegelLinks.zRot = 0f;
        fluegelRechts.zRot = 0f;
        // y 20 equals the sitting wing height of 18.5 + 1.5 used in setupAnim.
        fluegelLinks.setPos(3.05f, 20, -1.5f);
        fluegelRechts.setPos(-3.05f, 20, -1.5f);
        beinLinks.z = 0;
        beinRechts.z = 0;
        koerper.xRot = 0.5f;
        schwanz.xRot = 0.9f;
        beinLinks.xRot = -1.2f;
        beinRechts.xRot = -1.2f;
        // Drawing the root renders the whole part tree with the pose just set.
        wurzel.render(poseStack, buffer, packedLight, packedOverlay);
    }
}
