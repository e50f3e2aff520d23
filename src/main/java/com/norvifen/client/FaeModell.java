/*
 * Builds and animates a hovering, legless fae model for the entity renderer. createBodyLayer
 * defines the part tree, and the constructor looks parts up by the same names, so a renamed part
 * must change in both places. The constructor also stores the baked rest rotations of the wings
 * and skirt tips. setupAnim then writes absolute rotations every frame as those rest values plus
 * offsets. Those offsets come from the entity's age, its walk phase and speed, and whether
 * erzuernt() reports anger. The head and arms hang from the root, not from the body, so the body's
 * sway does not carry them and they get their own motion.
 */
package com.norvifen.client;

import com.norvifen.entity.FaeEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Das Faen-Modell.
 *
 * Kopf mit Kapuze, Kapuzenspitze und Hornansätzen, ein Mantelkörper ohne Beine mit Kragen,
 * Gürtel und zweilagigem Rock mit vier Zipfeln, Arme mit weiten Ärmeln und dreifingrigen
 * Händen, dazu vier Flügel am Rücken.
 *
 * Die Animation lässt den Faen schweben und wiegen, die Flügel zittern und die Finger zucken;
 * im Zorn spreizen sich die Flügel, die Arme heben sich und die Finger krallen sich.
 */
public class FaeModell extends HierarchicalModel<FaeEntity> {

    /**
     * Degrees-to-radians factor, used only for the head, whose yaw and pitch inputs arrive in
     * degrees.
     */
    private static final float GRAD = (float) (Math.PI / 180.0);

    /**
     * Root part returned by root(); setupAnim moves its y for the hover, which lifts every part
     * with it.
     */
    private final ModelPart wurzel;
    private final ModelPart kopf;
    private final ModelPart koerper;
    private final ModelPart armLinks;
    private final ModelPart armRechts;

    /**
     * Order is upper-left, upper-right, lower-left, lower-right; setupAnim depends on it, with
     * even indices as the left side and indices below 2 as the upper pair.
     */
    private final ModelPart[] fluegel;
    /**
     * Rest yaw and roll of each wing, read once from the baked layer, because setupAnim overwrites
     * yRot and zRot each frame and needs the base pose.
     */
    private final float[] fluegelRuheY;
    private final float[] fluegelRuheZ;

    /**
     * Order is front, left, back, right; setupAnim gives even indices their flutter on xRot and
     * odd indices on zRot.
     */
    private final ModelPart[] zipfel;
    private final float[] zipfelRuheX;
    private final float[] zipfelRuheZ;

    /**
     * Three fingers of the left hand, then three of the right; setupAnim uses i % 3 to tell outer
     * from middle fingers.
     */
    private final ModelPart[] finger;

    /**
     * Expects the part tree from createBodyLayer, already baked; a missing child name fails here
     * rather than at render time.
     */
    public FaeModell(ModelPart wurzel) {
        this.wurzel = wurzel;
        this.kopf = wurzel.getChild("kopf");
        this.koerper = wurzel.getChild("koerper");
        this.armLinks = wurzel.getChild("arm_links");
        this.armRechts = wurzel.getChild("arm_rechts");

        this.fluegel = new ModelPart[] {
            koerper.getChild("fluegel_lo"), koerper.getChild("fluegel_ro"),
            koerper.getChild("fluegel_lu"), koerper.getChild("fluegel_ru"),
        };
        // The rest angles are copied before any animation runs, so they match the PartPose values
        // in createBodyLayer, for example -0.314 yaw for the upper-left wing.
        this.fluegelRuheY = new float[4];
        this.fluegelRuheZ = new float[4];
        for (int i = 0; i < 4; i++) {
            fluegelRuheY[i] = fluegel[i].yRot;
            fluegelRuheZ[i] = fluegel[i].zRot;
        }

        // The skirt tips sit two levels down, under the inner skirt layer inside the outer one.
        ModelPart rock2 = koerper.getChild("rock").getChild("rock2");
        this.zipfel = new ModelPart[] {
            rock2.getChild("zipfel_vorn"), rock2.getChild("zipfel_links"),
            rock2.getChild("zipfel_hinten"), rock2.getChild("zipfel_rechts"),
        };
        this.zipfelRuheX = new float[4];
        this.zipfelRuheZ = new float[4];
        for (int i = 0; i < 4; i++) {
            zipfelRuheX[i] = zipfel[i].xRot;
            zipfelRuheZ[i] = zipfel[i].zRot;
        }

        ModelPart handL = armLinks.getChild("hand_links");
        ModelPart handR = armRechts.getChild("hand_rechts");
        this.finger = new ModelPart[] {
            handL.getChild("finger_l1"), handL.getChild("finger_l2"), handL.getChild("finger_l3"),
            handR.getChild("finger_r1"), handR.getChild("finger_r2"), handR.getChild("finger_r3"),
        };
    }

    /**
     * Builds the part tree on a 128 by 64 texture. Head and body both pivot at y -10: the head box
     * rises 7 above that point, and the body hangs 12 below it. The skirt, sleeves, hands and
     * fingers each pivot at the lower edge of their parent.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition wurzel = mesh.getRoot();

        // --- Kopf ---
        PartDefinition kopf = wurzel.addOrReplaceChild("kopf",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-3f, -7f, -2.5f, 6f, 7f, 5.5f),
                PartPose.offset(0f, -10f, 0f));
        // Kapuze
        kopf.addOrReplaceChild("kapuze",
                CubeListBuilder.create().texOffs(24, 0)
                        .addBox(-4f, -8.5f, -4f, 8f, 10f, 8f),
                PartPose.offset(0f, 0f, 0f));
        // Kapuzenspitze
        kopf.addOrReplaceChild("kapuzenspitze",
                CubeListBuilder.create().texOffs(56, 0)
                        .addBox(-1.5f, -3f, -1.5f, 3f, 3f, 3.5f),
                PartPose.offsetAndRotation(0f, -8.5f, 0.5f, -0.524f, 0f, 0f));

        // --- Körper (Mantel, ohne Beine) ---
        PartDefinition koerper = wurzel.addOrReplaceChild("koerper",
                CubeListBuilder.create().texOffs(0, 16)
                        .addBox(-3f, 0f, -2f, 6f, 12f, 4f),
                PartPose.offset(0f, -10f, 0f));
        // Kragen
        koerper.addOrReplaceChild("kragen",
                CubeListBuilder.create().texOffs(70, 0)
                        .addBox(-3.5f, -0.5f, -2.5f, 7f, 2f, 5f),
                PartPose.offset(0f, 0f, 0f));
        // Gürtel
        koerper.addOrReplaceChild("guertel",
                CubeListBuilder.create().texOffs(94, 0)
                        .addBox(-3.25f, 8f, -2.25f, 6.5f, 1.5f, 4.5f),
                PartPose.offset(0f, 0f, 0f));
        // Rock (zwei Lagen)
        PartDefinition rock = koerper.addOrReplaceChild("rock",
                CubeListBuilder.create().texOffs(0, 32)
                        .addBox(-3.5f, 0f, -2.5f, 7f, 8f, 5f),
                PartPose.offset(0f, 12f, 0f));
        // The inner layer starts 8 below the outer layer's top, which itself starts at the body's
        // lower edge at 12.
        PartDefinition rock2 = rock.addOrReplaceChild("rock2",
                CubeListBuilder.create().texOffs(24, 32)
                        .addBox(-3f, 0f, -2f, 6f, 8f, 4f),
                PartPose.offset(0f, 8f, 0f));
        // Rocksaum: vier Zipfel, die einzeln animiert werden.
        rock2.addOrReplaceChild("zipfel_vorn",
                CubeListBuilder.create().texOffs(44, 32)
                        .addBox(-1.25f, 0f, -0.25f, 2.5f, 9f, 0.5f),
                PartPose.offsetAndRotation(0f, 8f, -1.5f, -0.14f, 0f, 0f));
        // Side tips are turned 1.571 (a quarter turn) about y so their flat face points sideways,
        // and their outward tilt therefore sits in zRot instead of xRot.
        rock2.addOrReplaceChild("zipfel_links",
                CubeListBuilder.create().texOffs(52, 32)
                        .addBox(-1.25f, 0f, -0.25f, 2.5f, 9f, 0.5f),
                PartPose.offsetAndRotation(2.5f, 8f, 0f, 0f, 1.571f, -0.14f));
        // Mirror of the left tip: opposite x offset and opposite roll, same quarter turn.
        rock2.addOrReplaceChild("zipfel_rechts",
                CubeListBuilder.create().texOffs(60, 32)
                        .addBox(-1.25f, 0f, -0.25f, 2.5f, 9f, 0.5f),
                PartPose.offsetAndRotation(-2.5f, 8f, 0f, 0f, 1.571f, 0.14f));
        // The back tip tilts +0.14 where the front one tilts -0.14, so both lean away from the
        // body.
        rock2.addOrReplaceChild("zipfel_hinten",
                CubeListBuilder.create().texOffs(68, 32)
                        .addBox(-1.25f, 0f, -0.25f, 2.5f, 9f, 0.5f),
                PartPose.offsetAndRotation(0f, 8f, 1.5f, 0.14f, 0f, 0f));

        // --- Arme ---
        PartDefinition armLinks = wurzel.addOrReplaceChild("arm_links",
                CubeListBuilder.create().texOffs(20, 16)
                        .addBox(-1f, -1f, -1f, 2f, 7f, 2f),
                PartPose.offsetAndRotation(4f, -9f, 0f, 0f, 0f, -0.122f));
        // Ärmel (kurzer, weiter Mantelarm)
        armLinks.addOrReplaceChild("aermel_links",
                CubeListBuilder.create().texOffs(36, 16)
                        .addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(0f, 5f, 0f));
        // Hand mit drei Fingern
        PartDefinition handLinks = armLinks.addOrReplaceChild("hand_links",
                CubeListBuilder.create().texOffs(68, 16)
                        .addBox(-1f, -0.5f, -1f, 2f, 4f, 2f),
                PartPose.offset(0f, 13f, 0f));
        // Each finger pivots at y 3.5, the bottom of the hand box, which spans -0.5 to 3.5. The
        // three fingers sit 0.75 apart across the hand's width of 2.
        handLinks.addOrReplaceChild("finger_l1",
                CubeListBuilder.create().texOffs(100, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(-0.75f, 3.5f, -0.25f, -0.262f, 0f, 0f));
        // Middle finger at x 0; setupAnim leaves it unspread in anger because (1 % 3) - 1 is 0.
        handLinks.addOrReplaceChild("finger_l2",
                CubeListBuilder.create().texOffs(104, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(0f, 3.5f, -0.25f, -0.262f, 0f, 0f));
        // Outer finger at +0.75.
        handLinks.addOrReplaceChild("finger_l3",
                CubeListBuilder.create().texOffs(108, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(0.75f, 3.5f, -0.25f, -0.262f, 0f, 0f));

        // Right arm mirrors the left in x offset and roll; both pivot 1 below the body's top.
        PartDefinition armRechts = wurzel.addOrReplaceChild("arm_rechts",
                CubeListBuilder.create().texOffs(28, 16)
                        .addBox(-1f, -1f, -1f, 2f, 7f, 2f),
                PartPose.offsetAndRotation(-4f, -9f, 0f, 0f, 0f, 0.122f));
        // Ärmel (kurzer, weiter Mantelarm)
        armRechts.addOrReplaceChild("aermel_rechts",
                CubeListBuilder.create().texOffs(52, 16)
                        .addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(0f, 5f, 0f));
        // The sleeve starts at 5 and is 8 long, so the hand at 13 begins exactly where the sleeve
        // ends.
        PartDefinition handRechts = armRechts.addOrReplaceChild("hand_rechts",
                CubeListBuilder.create().texOffs(76, 16)
                        .addBox(-1f, -0.5f, -1f, 2f, 4f, 2f),
                PartPose.offset(0f, 13f, 0f));
        // Same finger layout as the left hand.
        handRechts.addOrReplaceChild("finger_r1",
                CubeListBuilder.create().texOffs(112, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(-0.75f, 3.5f, -0.25f, -0.262f, 0f, 0f));
        // Middle finger of the right hand.
        handRechts.addOrReplaceChild("finger_r2",
                CubeListBuilder.create().texOffs(116, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(0f, 3.5f, -0.25f, -0.262f, 0f, 0f));
        // Outer finger of the right hand.
        handRechts.addOrReplaceChild("finger_r3",
                CubeListBuilder.create().texOffs(120, 16)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f),
                PartPose.offsetAndRotation(0.75f, 3.5f, -0.25f, -0.262f, 0f, 0f));

        // --- Flügel (hängen am Körper) ---
        // Jeder Flügel ein flaches Blatt, groß gegen den kleinen Leib.
        koerper.addOrReplaceChild("fluegel_lo",
                CubeListBuilder.create().texOffs(0, 48)
                        .addBox(0f, -7f, 0f, 16f, 9f, 0f),
                PartPose.offsetAndRotation(2.5f, 5f, 3f, 0f, -0.314f, -0.384f));
        // Box runs from -16 to 0 and uses a mirrored texture, so the right wing spreads towards -x
        // with the same image; its yaw and roll are the left wing's negated.
        koerper.addOrReplaceChild("fluegel_ro",
                CubeListBuilder.create().texOffs(0, 48).mirror()
                        .addBox(-16f, -7f, 0f, 16f, 9f, 0f),
                PartPose.offsetAndRotation(-2.5f, 5f, 3f, 0f, 0.314f, 0.384f));
        // Lower wings pivot 2 lower than the upper pair, at y 7, and are smaller at 12 by 7. Their
        // boxes have zero depth, so each is a flat plane.
        koerper.addOrReplaceChild("fluegel_lu",
                CubeListBuilder.create().texOffs(16, 48)
                        .addBox(0f, -1f, 0f, 12f, 7f, 0f),
                PartPose.offsetAndRotation(2.5f, 7f, 3f, 0f, -0.384f, 0.489f));
        // Mirror of the lower-left wing, with negated yaw and roll.
        koerper.addOrReplaceChild("fluegel_ru",
                CubeListBuilder.create().texOffs(16, 48).mirror()
                        .addBox(-12f, -1f, 0f, 12f, 7f, 0f),
                PartPose.offsetAndRotation(-2.5f, 7f, 3f, 0f, 0.384f, -0.489f));

        // --- Hornansätze am Kopf ---
        kopf.addOrReplaceChild("horn_links",
                CubeListBuilder.create().texOffs(84, 16)
                        .addBox(0f, -4f, -1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(2.5f, -6f, -1f, -0.349f, 0f, 0.279f));
        // Mirrored counterpart of the left horn base.
        kopf.addOrReplaceChild("horn_rechts",
                CubeListBuilder.create().texOffs(84, 16).mirror()
                        .addBox(-2f, -4f, -1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(-2.5f, -6f, -1f, -0.349f, 0f, -0.279f));
        // The tips are separate parts, placed and tilted on their own, not children of the horn
        // bases.
        kopf.addOrReplaceChild("horn_links_spitze",
                CubeListBuilder.create().texOffs(92, 16)
                        .addBox(0f, -4.5f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(3.9f, -9.2f, -2.6f, -0.62f, 0f, 0.419f));
        // Mirror of the left tip.
        kopf.addOrReplaceChild("horn_rechts_spitze",
                CubeListBuilder.create().texOffs(92, 16).mirror()
                        .addBox(-1f, -4.5f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(-3.9f, -9.2f, -2.6f, -0.62f, 0f, -0.419f));
        // Zwei kurze Zinken nach vorn.
        kopf.addOrReplaceChild("horn_links_klein",
                CubeListBuilder.create().texOffs(96, 16)
                        .addBox(0f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(2f, -6.4f, -3.2f, -0.85f, 0f, 0.22f));
        // Mirror of the left prong.
        kopf.addOrReplaceChild("horn_rechts_klein",
                CubeListBuilder.create().texOffs(96, 16).mirror()
                        .addBox(-1f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(-2f, -6.4f, -3.2f, -0.85f, 0f, -0.22f));

        // The texture size must match the texOffs used above, whose highest u origin is 120.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * HierarchicalModel draws and resets from this part, so every part below wurzel follows its
     * transforms.
     */
    @Override
    public ModelPart root() {
        return wurzel;
    }

    /**
     * Runs each frame and sets every animated angle absolutely, so nothing accumulates between
     * frames.
     */
    @Override
    public void setupAnim(FaeEntity fae, float gangPos, float gangTempo, float alter,
                          float kopfGier, float kopfNeigung) {
        // Anger is read once and switches several poses below together: head, wing spread and
        // roll, raised arms, clawed and spread fingers.
        boolean zorn = fae.erzuernt();

        // --- Kopf: folgt dem Blick nur teilweise ---
        kopf.yRot = Mth.clamp(kopfGier, -40f, 40f) * GRAD * 0.7f;
        // Half of the look pitch, plus a fixed downward tilt of 0.06, or 0.32 in anger. Yaw above
        // is clamped first: a kopfGier of 60 becomes 40, giving 40 × 0.01745 × 0.7 ≈ 0.49 rad.
        kopf.xRot = kopfNeigung * GRAD * 0.5f + (zorn ? 0.32f : 0.06f);

        // --- Schweben: ruhiges Auf und Ab, ein langsames Wiegen ---
        wurzel.y = -4.5f + Mth.sin(alter * 0.06f) * 1.4f;
        // The hover above keeps wurzel.y between -5.9 and -3.1. The sway runs slower, at a
        // frequency of 0.04 against 0.06, so the two motions drift in and out of step.
        float schwanken = Mth.sin(alter * 0.04f) * 0.045f;
        // Wings and skirt are children of the body, so they sway with it.
        koerper.zRot = schwanken;
        // The head is not a body child, so it gets its own roll, 1.3 times stronger.
        kopf.zRot = schwanken * 1.3f;

        // --- Flügel: Zittern, im Zorn weiter gespreizt ---
        float beben = Mth.sin(alter * 0.9f) * 0.05f + Mth.sin(alter * 2.3f) * 0.02f;
        // In anger every wing's yaw moves 0.5 further from zero. The upper-left wing, for example,
        // goes from -0.314 to -0.814 before the trembling is added.
        float weite = zorn ? 0.5f : 0f;
        for (int i = 0; i < 4; i++) {
            // +1 for the left wings at indices 0 and 2, -1 for the right wings, so the yaw offsets
            // mirror.
            float seite = (i % 2 == 0) ? 1f : -1f;
            // Subtracting seite × offset pushes both sides outward, away from their mirrored rest
            // yaw.
            fluegel[i].yRot = fluegelRuheY[i] - seite * (beben + weite);
            fluegel[i].zRot = fluegelRuheZ[i]
                    + seite * Mth.sin(alter * 0.5f + i) * 0.04f * (i < 2 ? -1f : 1f)
                    - seite * (zorn ? 0.25f : 0f) * (i < 2 ? 1f : -1f);
        }

        // --- Arme: leichtes Wiegen, der Schwung läuft dem Körper nach ---
        float wiegen = Mth.sin(alter * 0.05f) * 0.04f;
        // Uses the body sway's frequency of 0.04, shifted back 0.7 in phase, and has the same sign
        // on both arms. The arms therefore lag the body's roll in the same direction, while wiegen
        // moves them mirrored.
        float nachlauf = Mth.sin(alter * 0.04f - 0.7f) * 0.05f;
        // ±0.14 replaces the layer's ±0.122 rest roll; it is written directly, not added to a
        // stored rest value.
        armLinks.zRot = -0.14f - wiegen + nachlauf;
        // Mirror of the left arm's base and wiegen term, with the same nachlauf.
        armRechts.zRot = 0.14f + wiegen + nachlauf;
        // Leichtes Armschlenkern beim Laufen
        float heben = zorn ? -0.7f : 0f; // Zorn hebt die Arme
        // The extra π makes the left arm swing opposite the right. The amplitude grows with
        // gangTempo, so a standing fae has only the anger lift of -0.7.
        armLinks.xRot = heben + Mth.cos(gangPos * 0.6f + (float) Math.PI) * 0.25f * gangTempo;
        // Right arm swing at the same walk frequency of 0.6 that the skirt tips use.
        armRechts.xRot = heben + Mth.cos(gangPos * 0.6f) * 0.25f * gangTempo;

        // --- Finger: leichtes Zucken, im Zorn gekrallt und gespreizt ---
        float krallen = zorn ? -0.9f : -0.25f;
        // Finger angles are absolute and do not use the layer's -0.262 rest pitch; -0.25 stands in
        // for it when calm.
        for (int i = 0; i < finger.length; i++) {
            // Each finger's phase is offset by 0.9 × i, so the six twitch out of step, each by at
            // most 0.08.
            finger[i].xRot = krallen + Mth.sin(alter * 0.13f + i * 0.9f) * 0.08f;
            // In anger, i % 3 gives rolls of -0.3, 0 and +0.3 for the three fingers of each hand,
            // spreading them.
            finger[i].zRot = zorn ? ((i % 3) - 1) * 0.3f : 0f;
        }

        // --- Rockzipfel: flattern für sich und schwingen beim Laufen mit ---
        for (int i = 0; i < 4; i++) {
            // The phase step of 1.7 per tip keeps the four tips fluttering out of step, each by at
            // most 0.07.
            float trieb = Mth.sin(alter * 0.09f + i * 1.7f) * 0.07f;
            // Front and back tips flutter on xRot; every tip also swings on xRot against the walk,
            // by at most 0.20 × gangTempo.
            zipfel[i].xRot = zipfelRuheX[i] + (i % 2 == 0 ? trieb : 0f)
                    - Mth.sin(gangPos * 0.6f) * 0.20f * gangTempo;
            // Side tips carry their rest tilt in zRot after the quarter turn, so their flutter
            // goes there.
            zipfel[i].zRot = zipfelRuheZ[i] + (i % 2 == 1 ? trieb : 0f);
        }
    }
}
