package com.norvifen.client;

import com.norvifen.entity.KoboldEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Das Koboldmodell: großer Kopf mit spitzen Ohren und Nase, Rumpf, Arme mit
 * Händen (die rechte hält, was er trägt) und kurze Beine. Er geht, sitzt und
 * holt zum Schlag oder Wurf aus.
 */
public class KoboldModel extends HierarchicalModel<KoboldEntity> {

    private final ModelPart wurzel, kopf, armRechts, armLinks, handRechts, beinLinks, beinRechts;

    /**
     * Child names must match those created in createBodyLayer. The right hand is a child of the
     * right arm, which is a child of the root: KoboldRenderer follows exactly this chain.
     */
    public KoboldModel(ModelPart wurzel) {
        this.wurzel = wurzel;
        this.kopf = wurzel.getChild("kopf");
        this.armRechts = wurzel.getChild("arm_rechts");
        this.armLinks = wurzel.getChild("arm_links");
        this.handRechts = armRechts.getChild("hand_rechts");
        this.beinLinks = wurzel.getChild("bein_links");
        this.beinRechts = wurzel.getChild("bein_rechts");
    }

    /// Alle Maße sind Pixel auf einem 64×64-Bogen; y = 24 ist der Boden, der Scheitel liegt bei 5.
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // Kopf mit spitzen Ohren und Nase; er dreht sich um den Hals.
        PartDefinition kopf = wurzel.addOrReplaceChild("kopf", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5f, -7.0f, -3.5f, 7, 7, 7),
                PartPose.offset(0, 12, 0));
        kopf.addOrReplaceChild("ohr_links", CubeListBuilder.create()
                        .texOffs(28, 0).addBox(0, -3.0f, -1.0f, 1, 3, 2),
                PartPose.offsetAndRotation(3.5f, -4.0f, 0, 0, 0, 0.6f));
        kopf.addOrReplaceChild("ohr_rechts", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-1.0f, -3.0f, -1.0f, 1, 3, 2),
                PartPose.offsetAndRotation(-3.5f, -4.0f, 0, 0, 0, -0.6f));
        kopf.addOrReplaceChild("nase", CubeListBuilder.create()
                        .texOffs(40, 0).addBox(-0.5f, -1.0f, -1.0f, 1, 2, 1),
                PartPose.offset(0, -2.5f, -3.5f));

        wurzel.addOrReplaceChild("koerper", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-3.0f, 0, -2.0f, 6, 7, 4),
                PartPose.offset(0, 12, 0));

        // Arme hängen an den Schultern, die Hände am Ende der Arme.
        PartDefinition armRechts = wurzel.addOrReplaceChild("arm_rechts", CubeListBuilder.create()
                        .texOffs(24, 16).addBox(-2.0f, -1.0f, -1.5f, 2, 5, 3),
                PartPose.offset(-3.0f, 13, 0));
        armRechts.addOrReplaceChild("hand_rechts", CubeListBuilder.create()
                        .texOffs(24, 26).addBox(-1.0f, 0, -1.0f, 2, 2, 2),
                PartPose.offset(-1.0f, 4.0f, 0));
        PartDefinition armLinks = wurzel.addOrReplaceChild("arm_links", CubeListBuilder.create()
                        .texOffs(36, 16).addBox(0, -1.0f, -1.5f, 2, 5, 3),
                PartPose.offset(3.0f, 13, 0));
        armLinks.addOrReplaceChild("hand_links", CubeListBuilder.create()
                        .texOffs(34, 26).addBox(-1.0f, 0, -1.0f, 2, 2, 2),
                PartPose.offset(1.0f, 4.0f, 0));

        wurzel.addOrReplaceChild("bein_links", CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-1.5f, 0, -1.5f, 3, 5, 3),
                PartPose.offset(1.5f, 19, 0));
        wurzel.addOrReplaceChild("bein_rechts", CubeListBuilder.create()
                        .texOffs(14, 30).addBox(-1.5f, 0, -1.5f, 3, 5, 3),
                PartPose.offset(-1.5f, 19, 0));

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return wurzel;
    }

    /** Der rechte Arm, an dem die Hand mit dem Gegenstand hängt. */
    public ModelPart armRechts() {
        return armRechts;
    }

    /** Die rechte Hand, in der er trägt, was er gerade hat. */
    public ModelPart handRechts() {
        return handRechts;
    }

    @Override
    public void setupAnim(KoboldEntity kobold, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // der Kopf folgt dem Blick
        kopf.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        kopf.xRot = headPitch * Mth.DEG_TO_RAD;

        // Parts keep their pose between frames, so both branches set every field they share.
        if (kobold.isInSittingPose()) {
            // Sitzen: alles sinkt um die Beinlänge, die Beine liegen nach vorn.
            wurzel.y = 5.0f;
            beinLinks.xRot = -Mth.HALF_PI;
            beinRechts.xRot = -Mth.HALF_PI;
            armLinks.xRot = -0.4f;
            armRechts.xRot = -0.4f;
        } else {
            wurzel.y = 0;
            // Gehen: Beine und Arme schwingen gegenläufig.
            float schritt = Mth.cos(limbSwing * 0.8f) * 1.2f * limbSwingAmount;
            beinLinks.xRot = schritt;
            beinRechts.xRot = -schritt;
            armLinks.xRot = -schritt * 0.8f;
            armRechts.xRot = schritt * 0.8f;
        }
        // Beim Schlag oder Wurf holt der rechte Arm aus; attackTime runs from 0 to 1.
        if (attackTime > 0) {
            armRechts.xRot = -2.2f * Mth.sin(attackTime * Mth.PI);
        }
    }
}
