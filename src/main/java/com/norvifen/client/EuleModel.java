/*
 * Builds and animates the owl's model. createBodyLayer defines a part tree on a 64x64 texture, the
 * constructor looks up the moved parts by the same names, and setupAnim sets their angles each
 * frame from the entity's state. Ears, beak, hands, feet and toes hang below their parents and
 * move with them; wings, body, tail, legs, head and the six feathers are set directly. setupAnim
 * also writes back into the entity: kopfGier and kopfNeigung are smoothed per call, so how fast
 * they settle depends on how often the model is animated. The flight and ground branches each set
 * the same group of values, so switching state leaves no stale pose.
 */
package com.norvifen.client;

import com.norvifen.entity.EuleEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Das Eulenmodell: Kopf mit Federohren und Schnabel, Rumpf,
 * Schwanz, Flügel mit Handteil und je drei Federn, Beine mit
 * Füßen und je drei Zehen.
 */
public class EuleModel extends HierarchicalModel<EuleEntity> {

    /**
     * Converts the head yaw, kept in degrees, into radians.
     */
    private static final float GRAD = Mth.DEG_TO_RAD;

    /**
     * Only parts setupAnim moves are kept; the rest follow their parents through the tree.
     */
    private final ModelPart wurzel, koerper, kopf, schwanz, fluegelLinks, fluegelRechts, beinLinks, beinRechts;
    // Drei Federn je Hand, distal zum Rand hin.
    private final ModelPart[] federn;

    /**
     * Child names must match createBodyLayer exactly, since getChild fails on a missing name;
     * renaming a part means renaming it in both places.
     */
    public EuleModel(ModelPart wurzel) {
        this.wurzel = wurzel;
        this.koerper = wurzel.getChild("koerper");
        this.kopf = wurzel.getChild("kopf");
        this.schwanz = wurzel.getChild("schwanz");
        this.fluegelLinks = wurzel.getChild("fluegel_links");
        this.fluegelRechts = wurzel.getChild("fluegel_rechts");
        this.beinLinks = wurzel.getChild("bein_links");
        this.beinRechts = wurzel.getChild("bein_rechts");
        ModelPart handL = fluegelLinks.getChild("hand_links");
        ModelPart handR = fluegelRechts.getChild("hand_rechts");
        // Indices 0-2 are the left feathers 1-3 and 3-5 the right ones, matching FAECHER entry by
        // entry.
        this.federn = new ModelPart[] {
            handL.getChild("feder_l1"), handL.getChild("feder_l2"), handL.getChild("feder_l3"),
            handR.getChild("feder_r1"), handR.getChild("feder_r2"), handR.getChild("feder_r3")
        };
    }

    /**
     * Grundwinkel je Feder im Flug (Bogenmaß): ~12° / ~24° / ~36°.
     */
    private static final float[] FAECHER = { 0.22f, 0.42f, 0.62f, 0.22f, 0.42f, 0.62f };

    /**
     * Offsets are in model pixels with y growing downward and rotations are in radians: 0.209 is
     * about 12°, 0.349 about 20°.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // Rumpf, leicht nach vorn geneigt.
        wurzel.addOrReplaceChild("koerper",
            CubeListBuilder.create().texOffs(0, 16)
                .addBox(-3.5f, 0f, -3f, 7f, 8f, 6f),
            PartPose.offsetAndRotation(0f, 14f, 0f, 0.209f, 0f, 0f));

        // Der Kopf: gedreht wird er in setupAnim.
        // Die Federohren sitzen auf den Kopf-Ecken und neigen sich
        // sanft nach außen — feste Zier, kein Mechanismus.
        PartDefinition kopf = wurzel.addOrReplaceChild("kopf",
            CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5f, -7f, -4f, 10f, 7f, 8f),
            PartPose.offset(0f, 15.5f, -1.5f));
        // Ears sit on the head's top corners (x ±4, y -7) tilted 0.349 outward, and each tip tilts
        // another 0.262, so the ear curves out; the right ear mirrors the left by negated x and
        // angles.
        PartDefinition ohrLinks = kopf.addOrReplaceChild("ohr_links",
            CubeListBuilder.create().texOffs(36, 0)
                .addBox(-1f, -1.5f, -1f, 2f, 1.5f, 2f),
            PartPose.offsetAndRotation(4f, -7f, -1f, 0f, 0f, -0.349f));
        ohrLinks.addOrReplaceChild("ohr_links_spitze",
            CubeListBuilder.create().texOffs(44, 0)
                .addBox(-0.5f, -2f, -0.5f, 1f, 2f, 1f),
            PartPose.offsetAndRotation(0f, -1.5f, 0f, 0f, 0f, -0.262f));
        PartDefinition ohrRechts = kopf.addOrReplaceChild("ohr_rechts",
            CubeListBuilder.create().texOffs(48, 0)
                .addBox(-1f, -1.5f, -1f, 2f, 1.5f, 2f),
            PartPose.offsetAndRotation(-4f, -7f, -1f, 0f, 0f, 0.349f));
        ohrRechts.addOrReplaceChild("ohr_rechts_spitze",
            CubeListBuilder.create().texOffs(56, 0)
                .addBox(-0.5f, -2f, -0.5f, 1f, 2f, 1f),
            PartPose.offsetAndRotation(0f, -1.5f, 0f, 0f, 0f, 0.262f));
        // Kurzer, leicht vorgezogener Schnabel.
        kopf.addOrReplaceChild("schnabel",
            CubeListBuilder.create().texOffs(36, 4)
                .addBox(-0.6f, 0f, -1.2f, 1.2f, 1.8f, 1.8f),
            PartPose.offsetAndRotation(0f, -2.5f, -4.4f, 0.349f, 0f, 0f));

        // Die Flügel: an der Schulter angesetzt, mit angehängtem Handteil.
        PartDefinition fluegelLinks = wurzel.addOrReplaceChild("fluegel_links",
            CubeListBuilder.create().texOffs(26, 16)
                .addBox(0f, 0f, -2.5f, 1.5f, 3.5f, 5f),
            PartPose.offsetAndRotation(3.5f, 14.5f, 0f, 0.209f, 0f, 0f));
        // Jede Hand trägt drei Federn, die sich im Flug auffächern.
        PartDefinition handLinks = fluegelLinks.addOrReplaceChild("hand_links",
            CubeListBuilder.create().texOffs(26, 26)
                .addBox(0f, 0f, -1.5f, 1.5f, 2.5f, 4f),
            PartPose.offset(0f, 3.5f, 0f));
        // The three feathers hang from the hand's lower edge at y 2.5, spread front to back at z
        // -1, 0.3 and 1.6, and grow 1.5, 2 and 2.5 long, so the rear one reaches furthest.
        handLinks.addOrReplaceChild("feder_l1",
            CubeListBuilder.create().texOffs(0, 36).addBox(0f, 0f, -0.6f, 1.5f, 1.5f, 1.2f),
            PartPose.offset(0f, 2.5f, -1f));
        handLinks.addOrReplaceChild("feder_l2",
            CubeListBuilder.create().texOffs(8, 36).addBox(0f, 0f, -0.6f, 1.5f, 2f, 1.2f),
            PartPose.offset(0.1f, 2.5f, 0.3f));
        handLinks.addOrReplaceChild("feder_l3",
            CubeListBuilder.create().texOffs(16, 36).addBox(0f, 0f, -0.6f, 1.5f, 2.5f, 1.2f),
            PartPose.offset(0.2f, 2.5f, 1.6f));

        // The right wing mirrors the left: its box extends into negative x, so it grows outward
        // from the shoulder at x -3.5.
        PartDefinition fluegelRechts = wurzel.addOrReplaceChild("fluegel_rechts",
            CubeListBuilder.create().texOffs(40, 16)
                .addBox(-1.5f, 0f, -2.5f, 1.5f, 3.5f, 5f),
            PartPose.offsetAndRotation(-3.5f, 14.5f, 0f, 0.209f, 0f, 0f));
        PartDefinition handRechts = fluegelRechts.addOrReplaceChild("hand_rechts",
            CubeListBuilder.create().texOffs(40, 26)
                .addBox(-1.5f, 0f, -1.5f, 1.5f, 2.5f, 4f),
            PartPose.offset(0f, 3.5f, 0f));
        handRechts.addOrReplaceChild("feder_r1",
            CubeListBuilder.create().texOffs(24, 36).addBox(-1.5f, 0f, -0.6f, 1.5f, 1.5f, 1.2f),
            PartPose.offset(0f, 2.5f, -1f));
        handRechts.addOrReplaceChild("feder_r2",
            CubeListBuilder.create().texOffs(32, 36).addBox(-1.5f, 0f, -0.6f, 1.5f, 2f, 1.2f),
            PartPose.offset(-0.1f, 2.5f, 0.3f));
        handRechts.addOrReplaceChild("feder_r3",
            CubeListBuilder.create().texOffs(40, 36).addBox(-1.5f, 0f, -0.6f, 1.5f, 2.5f, 1.2f),
            PartPose.offset(-0.2f, 2.5f, 1.6f));

        // Der Schwanz: am Boden schräg nach unten, im Flug fast flach.
        wurzel.addOrReplaceChild("schwanz",
            CubeListBuilder.create().texOffs(0, 30)
                .addBox(-2.5f, 0f, 0f, 5f, 1f, 4f),
            PartPose.offsetAndRotation(0f, 20.5f, 3.5f, -0.611f, 0f, 0f));

        // Die Beine: Schienbein, Fuß und drei nach vorn gerichtete Zehen.
        PartDefinition beinLinks = wurzel.addOrReplaceChild("bein_links",
            CubeListBuilder.create().texOffs(18, 30)
                .addBox(-0.75f, 0f, -0.75f, 1.5f, 3f, 1.5f),
            PartPose.offset(1.5f, 21f, -0.5f));
        // The foot sits at the bottom of the 3-tall leg box; its toes are spread at x -0.7, 0 and
        // 0.7 along its front edge at z -1.75.
        PartDefinition fussLinks = beinLinks.addOrReplaceChild("fuss_links",
            CubeListBuilder.create().texOffs(54, 16)
                .addBox(-1f, -0.5f, -1.75f, 2f, 0.5f, 2.5f),
            PartPose.offset(0f, 3f, 0f));
        fussLinks.addOrReplaceChild("zehe_l1",
            CubeListBuilder.create().texOffs(36, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(-0.7f, 0f, -1.75f));
        fussLinks.addOrReplaceChild("zehe_l2",
            CubeListBuilder.create().texOffs(40, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(0f, 0f, -1.75f));
        fussLinks.addOrReplaceChild("zehe_l3",
            CubeListBuilder.create().texOffs(44, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(0.7f, 0f, -1.75f));

        // Both legs and both feet use the same texture offsets, so they share texels.
        PartDefinition beinRechts = wurzel.addOrReplaceChild("bein_rechts",
            CubeListBuilder.create().texOffs(18, 30)
                .addBox(-0.75f, 0f, -0.75f, 1.5f, 3f, 1.5f),
            PartPose.offset(-1.5f, 21f, -0.5f));
        PartDefinition fussRechts = beinRechts.addOrReplaceChild("fuss_rechts",
            CubeListBuilder.create().texOffs(54, 16)
                .addBox(-1f, -0.5f, -1.75f, 2f, 0.5f, 2.5f),
            PartPose.offset(0f, 3f, 0f));
        fussRechts.addOrReplaceChild("zehe_r1",
            CubeListBuilder.create().texOffs(48, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(-0.7f, 0f, -1.75f));
        fussRechts.addOrReplaceChild("zehe_r2",
            CubeListBuilder.create().texOffs(52, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(0f, 0f, -1.75f));
        fussRechts.addOrReplaceChild("zehe_r3",
            CubeListBuilder.create().texOffs(56, 8).addBox(-0.3f, -0.5f, -1f, 0.6f, 0.5f, 1.2f),
            PartPose.offset(0.7f, 0f, -1.75f));

        // The texture must be 64x64 to match the texOffs values above.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * HierarchicalModel renders starting from this root, so every part above is reached through
     * it.
     */
    public ModelPart root() {
        return this.wurzel;
    }

    @Override
    public void setupAnim(EuleEntity eule, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        boolean fliegt = eule.isFlying();

        // Der Kopf folgt der Blickrichtung nur in Stufen von 15° und
        // wandert gedämpft dorthin (kopfGier). Ist jemand nah und die
        // Eule wach am Boden, legt sie den Kopf schief (kopfNeigung).
        float rast = Math.round(Mth.clamp(netHeadYaw, -110f, 110f) / 15f) * 15f;
        // netHeadYaw is clamped to ±110° and rounded to 15° steps, e.g. 37° → 2.47 → 2 → 30°; each
        // call then moves kopfGier 45% of the remaining way, from 0 to 13.5°, then 20.9°.
        eule.kopfGier += (rast - eule.kopfGier) * 0.45f;
        this.kopf.yRot = eule.kopfGier * GRAD;
        this.kopf.xRot = headPitch * GRAD;
        // The tilt target is 0.45 rad only when awake, on the ground and someone is near; at 4%
        // per call the first step covers just 0.018, so the tilt builds over many frames.
        float ziel = eule.schlaeft() ? 0f : (!fliegt && eule.jemandNah() ? 0.45f : 0f);
        eule.kopfNeigung += (ziel - eule.kopfNeigung) * 0.04f;
        this.kopf.zRot = eule.kopfNeigung;
        if (eule.schlaeft()) {
            // Der Kopf sinkt in die Brust — die Ohren neigen sich mit.
            this.kopf.xRot += 0.2f;
            // Sleeping drops the head pivot by 0.8 and pitches it 0.2 further; the else branch
            // restores the 15.5 from createBodyLayer, because the part keeps whatever y was last
            // set.
            this.kopf.y = 16.3f;
        } else {
            this.kopf.y = 15.5f;
        }

        // Flügelschlag aus interpolierter Flap-Phase und -Stärke.
        float schlag = Mth.lerp(ageInTicks - eule.tickCount, eule.oFlap, eule.flap);
        float staerke = Mth.lerp(ageInTicks - eule.tickCount, eule.oFlapSpeed, eule.flapSpeed);
        // heben swings within ±0.7 times the strength; the factor 0.3 on the phase sets the beat
        // rate.
        float heben = Mth.cos(schlag * 0.3f) * 0.7f * staerke;
        // Federn fächern im Flug auf, je stärker der Schlag, desto breiter.
        for (int i = 0; i < this.federn.length; i++) {
            // With heben 0.7 the rear feather gets 0.62 × 1.21 ≈ 0.75; on the ground every feather
            // returns to 0.
            federn[i].xRot = fliegt ? FAECHER[i] * (1f + 0.3f * Math.abs(heben)) : 0f;
        }

        if (fliegt) {
            // Flügel seitlich ausgebreitet, schlagen um den Hub.
            fluegelLinks.zRot = -1.3207964f + heben;
            fluegelRechts.zRot = 1.3207964f - heben;
            koerper.xRot = 0.45f;
            fluegelLinks.xRot = 0.0f;
            fluegelRechts.xRot = 0.0f;
            // Der Schwanz liegt im Flug fast waagrecht.
            schwanz.xRot = 0.05f;
            // Legs swing back to 1.1 rad and move to z 1.0 so they trail under the tilted body.
            beinLinks.xRot = 1.1f;
            beinRechts.xRot = 1.1f;
            beinLinks.z = 1.0f;
            beinRechts.z = 1.0f;
        } else {
            fluegelLinks.zRot = 0.0f;
            fluegelRechts.zRot = 0.0f;
            // Der aufrechte Grundstand, das Gehen aus den Beinen.
            koerper.xRot = eule.schlaeft() ? 0.3f : 0.21f;
            // Wings take the body's pitch so they stay against the body, both for the 0.3 sleep
            // pose and the 0.21 upright one.
            fluegelLinks.xRot = koerper.xRot;
            fluegelRechts.xRot = koerper.xRot;
            schwanz.xRot = -0.61f;
            // The added π puts the legs in opposite phase; a limbSwingAmount of 0 keeps both
            // still.
            beinLinks.xRot = Mth.cos(limbSwing * 0.9f) * 0.8f * limbSwingAmount;
            beinRechts.xRot = Mth.cos(limbSwing * 0.9f + Mth.PI) * 0.8f * limbSwingAmount;
            // Restores the z of -0.5 from createBodyLayer that the flight branch replaced.
            beinLinks.z = -0.5f;
            beinRechts.z = -0.5f;
        }
    }
}
