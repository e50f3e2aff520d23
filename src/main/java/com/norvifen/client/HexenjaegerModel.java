/*
 * Builds a humanoid model with a hat, collar, coat tails, badge, quiver and bolt, and poses its
 * arm from the crossbow state. erzeuge() starts from the standard humanoid mesh and hangs the
 * extra boxes under "head" or "body", so they follow those parts' rotations. prepareMobModel
 * resets both arm poses on every call, picks a crossbow pose for the right arm and only then hands
 * over to the humanoid base.
 */
package com.norvifen.client;

import com.norvifen.entity.HexenjaegerEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.item.Items;

/** Humanoid mit Hut, Kragen, Rockschoessen, Abzeichen und Koecher; haelt die Armbrust wie ein Pillager. */
public class HexenjaegerModel extends HumanoidModel<HexenjaegerEntity> {

    public HexenjaegerModel(ModelPart wurzel) {
        super(wurzel);
    }

    public static LayerDefinition erzeuge() {
        // createMesh supplies the standard humanoid parts, including the "head" and "body"
        // children that the lines below fetch by name.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0f);
        PartDefinition wurzel = mesh.getRoot();
        // The brim is 12x1x12 at y -7.2, wider than the head so that it sticks out on every side;
        // the crown sits above it at 7x4x7.
        wurzel.getChild("head").addOrReplaceChild("krempe",
                CubeListBuilder.create().texOffs(64, 0).addBox(-6f, -7.2f, -6f, 12f, 1f, 12f),
                PartPose.offset(0f, 0f, 0f));
        wurzel.getChild("head").addOrReplaceChild("krone",
                CubeListBuilder.create().texOffs(64, 40).addBox(-3.5f, -12.5f, -3.5f, 7f, 4f, 7f),
                PartPose.offset(0f, 0f, 0f));
        wurzel.getChild("body").addOrReplaceChild("kragen",
                CubeListBuilder.create().texOffs(92, 16).addBox(-4.75f, -0.75f, -2.75f, 9.5f, 2.5f, 5.5f),
                PartPose.offset(0f, 0f, 0f));
        // Rockschoesse: einer hinter dem Koerper, je einer an den Seiten; vorne bleibt er offen
        wurzel.getChild("body").addOrReplaceChild("schoss",
                CubeListBuilder.create().texOffs(64, 16).addBox(-4.75f, 11.75f, 1.25f, 9.5f, 7.5f, 1.5f),
                PartPose.offset(0f, 0f, 0f));
        // The side tails cover x 2.25..4.75 and -4.75..-2.25 and start at y 11.75, so together
        // with the back tail they hang below the waist and leave the front open.
        wurzel.getChild("body").addOrReplaceChild("schoss_links",
                CubeListBuilder.create().texOffs(64, 26).addBox(2.25f, 11.75f, -2.75f, 2.5f, 6.5f, 4.5f),
                PartPose.offset(0f, 0f, 0f));
        wurzel.getChild("body").addOrReplaceChild("schoss_rechts",
                CubeListBuilder.create().texOffs(78, 26).addBox(-4.75f, 11.75f, -2.75f, 2.5f, 6.5f, 4.5f),
                PartPose.offset(0f, 0f, 0f));
        wurzel.getChild("body").addOrReplaceChild("abzeichen",
                CubeListBuilder.create().texOffs(104, 24).addBox(-3.5f, 3.0f, -2.6f, 2f, 2f, 0.6f),
                PartPose.offset(0f, 0f, 0f));
        // The quiver spans z 2..4, behind the body, and the bolt reaches from y -1.5 down to the
        // quiver's top at y 1.0, so it pokes out above it.
        wurzel.getChild("body").addOrReplaceChild("koecher",
                CubeListBuilder.create().texOffs(92, 24).addBox(0.5f, 1.0f, 2.0f, 3f, 7f, 2f),
                PartPose.offset(0f, 0f, 0f));
        wurzel.getChild("body").addOrReplaceChild("bolzen",
                CubeListBuilder.create().texOffs(112, 24).addBox(1.0f, -1.5f, 2.5f, 2f, 2.5f, 1f),
                PartPose.offset(0f, 0f, 0f));
        // 128x64: the extra parts use u from 64 upward, beside the 64-wide area of the standard
        // humanoid.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void prepareMobModel(HexenjaegerEntity jaeger, float limbSwing, float limbSwingAmount, float partialTick) {
        // Without this reset, a pose from an earlier frame would stay after the crossbow is
        // dropped or the entity calms down.
        rightArmPose = ArmPose.EMPTY;
        leftArmPose = ArmPose.EMPTY;
        if (jaeger.getMainHandItem().is(Items.CROSSBOW)) {
            // Charging wins over holding, and holding is shown only while the entity is
            // aggressive; the left arm stays EMPTY.
            if (jaeger.isChargingCrossbow()) {
                rightArmPose = ArmPose.CROSSBOW_CHARGE;
            } else if (jaeger.isAggressive()) {
                rightArmPose = ArmPose.CROSSBOW_HOLD;
            }
        }
        // The base class runs after the arm poses are set, so they are already in place for it.
        super.prepareMobModel(jaeger, limbSwing, limbSwingAmount, partialTick);
    }
}
