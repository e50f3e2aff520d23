/*
 * Draws a golem frame block entity as the partial golem being built on it. render first settles on
 * a material: the stored one, or the one recognised in a nearby player's main hand. It then
 * decides whether the player is building, finds the part being aimed at, and draws placed parts
 * opaque, missing parts as translucent ghosts with the aimed one bright, and a marker over an
 * aimed placed part. All drawing goes through one shared Abbild and Zeichner whose fields are set
 * before each pass; zeichne hides the bones of other parts and shows them again afterwards. A
 * complete frame whose golem is not yet awake also gets a pulsing golem core item in front of the
 * chest.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Golemzonen;
import com.norvifen.geist.Stelle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.Color;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Client-Rendering des Golemgestells: zeichnet die eingesetzten Stellen des Golems,
 * beim Bauen die fehlenden Stellen als Schemen mit hervorgehobener anvisierter Stelle,
 * und bei vollstaendigem, noch nicht erwachtem Golem den Golemkern vor der Brust.
 */
public class GolemgestellRenderer implements BlockEntityRenderer<GolemgestellBlockEntity> {

    /**
     * Ghost colours as ARGB: faint grey for missing parts (alpha 80 of 255) and near-white for the
     * aimed missing part (alpha 175). MARKE is the overlay for an aimed placed part (alpha 110).
     */
    private static final int SCHEMEN = FastColor.ARGB32.color(80, 215, 215, 215);
    private static final int SCHEMEN_HELL = FastColor.ARGB32.color(175, 255, 255, 255);
    private static final int MARKE = FastColor.ARGB32.color(110, 255, 255, 235);

    @Override
    public AABB getRenderBoundingBox(GolemgestellBlockEntity gestell) {
        // The box is three blocks tall from the frame block and half a block wider on each
        // horizontal side, so the scaled model and the core in front of it are not culled along
        // with the single block.
        return new AABB(gestell.getBlockPos())
                .expandTowards(0, 2, 0).inflate(0.5, 0, 0.5);
    }

    /** Renderobjekt: der gemeinsame Resource-Resolver liest {@link #name}. */
    static final class Abbild implements GeoAnimatable {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
        /**
         * Overwritten with the material's texture name before each draw; the model, texture and
         * animation paths are all built from it.
         */
        String name = "lehmgolem";

        @Override public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {}
        @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
        /**
         * Animation time stays at zero, so the model is drawn in a fixed pose.
         */
        @Override public double getTick(Object objekt) { return 0; }
    }

    private static ResourceLocation ort(String pfad) { return ResourceLocation.fromNamespaceAndPath("fyr", pfad); }

    /** Zeichnet das Geometriemodell mit beliebigen Farben/Durchsichtigkeit und wenigen Stuecken. */
    private static final class Zeichner extends GeoObjectRenderer<Abbild> {
        /**
         * These fields act as per-call parameters that zeichne sets just before render, because
         * getRenderColor and getRenderType receive only the animatable.
         */
        int farbe = 0xFFFFFFFF;
        boolean durchsichtig;
        /** Waehlt fuer durchsichtige Teile die Tiefen-Renderart statt der Farb-Renderart. */
        boolean tiefe;

        Zeichner() {
            super(new GeoModel<>() {
                @Override public ResourceLocation getModelResource(Abbild a) { return ort("geo/entity/" + a.name + ".geo.json"); }
                @Override public ResourceLocation getTextureResource(Abbild a) { return ort("textures/entity/" + a.name + ".png"); }
                @Override public ResourceLocation getAnimationResource(Abbild a) { return ort("animations/entity/" + a.name + ".animation.json"); }
            });
        }

        @Override public Color getRenderColor(Abbild a, float teilTick, int licht) {
            // Splits the packed ARGB int into GeckoLib's Color channels, so the alpha of SCHEMEN,
            // SCHEMEN_HELL and MARKE reaches the vertices.
            return Color.ofARGB(FastColor.ARGB32.alpha(farbe), FastColor.ARGB32.red(farbe),
                    FastColor.ARGB32.green(farbe), FastColor.ARGB32.blue(farbe));
        }

        @Override public RenderType getRenderType(Abbild a, ResourceLocation textur, MultiBufferSource puffer, float teilTick) {
            // Opaque parts use cutout without backface culling. Translucent ghosts use one of the
            // two Schemenarten types, chosen by the current pass.
            if (!durchsichtig) return RenderType.entityCutoutNoCull(textur);
            return tiefe ? Schemenarten.tiefe(textur) : Schemenarten.farbe(textur);
        }
    }

    /**
     * One instance each is reused for every frame and every draw pass, so each zeichne call
     * depends on the field values it sets itself.
     */
    private final Abbild abbild = new Abbild();
    private final Zeichner zeichner = new Zeichner();

    public GolemgestellRenderer(BlockEntityRendererProvider.Context kontext) {}

    @Override
    public void render(GolemgestellBlockEntity gestell, float teilTick, PoseStack pose,
                       MultiBufferSource puffer, int licht, int ueberlagerung) {
        var mc = Minecraft.getInstance();
        BlockPos pos = gestell.getBlockPos();
        boolean gross = gestell.gross();
        Golemstoff stoff = gestell.stoff();
        // Without a player the hand is empty, and building mode below cannot start.
        var hand = mc.player == null ? ItemStack.EMPTY : mc.player.getMainHandItem();
        // Squared distance, so the building view appears only within 12 blocks of the frame
        // block's centre.
        boolean nah = mc.player != null && mc.player.distanceToSqr(Vec3.atCenterOf(pos)) < 12 * 12;
        // The held item is read as a body-part material; farther away it is ignored.
        Golemstoff inDerHand = nah ? Golemstoff.erkenne(Stelle.RUMPF, hand) : null;
        // Ohne gesetzten Stoff gilt der Stoff in der Hand.
        Golemstoff schau = stoff != null ? stoff : inDerHand;
        // Nothing is drawn without a material. Nothing is drawn either when only the held material
        // is known and its size class differs from the frame's, so a large material never previews
        // on a small frame or the other way round.
        if (schau == null || (stoff == null && schau.gross() != gross)) return;
        // Building needs the player close, the golem not awake, and either the matching material
        // or a golem core in hand. When no material is stored, schau is the held material itself,
        // so any recognised held material passes.
        boolean baut = nah && !gestell.erwacht() && (inDerHand == schau || hand.is(FyrMod.GOLEMKERN.get()));
        Stelle markiert = null;
        if (baut) {
            Vec3 augen = mc.player.getEyePosition();
            // If the crosshair hits the frame block, or for a large frame the block above it, the
            // part comes from the exact hit; oben tells vonBlick which of the two blocks was hit.
            if (mc.hitResult instanceof BlockHitResult treffer && (treffer.getBlockPos().equals(pos)
                    || (gross && treffer.getBlockPos().equals(pos.above())))) {
                boolean oben = gross && treffer.getBlockPos().equals(pos.above());
                markiert = Stelle.vonBlick(schau, augen, treffer, pos, gross, oben, gestell.blick());
            } else {
                // Otherwise a ray from the eyes is cut against the golem's part zones. It ends at
                // the block hit if there is one, else one block beyond the player's interaction
                // range along the look vector.
                Vec3 bis = mc.hitResult instanceof BlockHitResult t
                        ? t.getLocation()
                        : augen.add(mc.player.getViewVector(1).scale(mc.player.blockInteractionRange() + 1));
                markiert = Golemzonen.schneide(schau, pos, gestell.blick(), augen, bis)
                        .map(Golemzonen.Schnitt::stelle).orElse(null);
            }
        }
        // da holds the parts already filled and fehlt all the others; with nothing placed and no
        // building player there is nothing to draw.
        EnumSet<Stelle> da = EnumSet.noneOf(Stelle.class);
        for (Stelle s : Stelle.values()) if (gestell.voll(s)) da.add(s);
        EnumSet<Stelle> fehlt = EnumSet.complementOf(da);
        if (da.isEmpty() && !baut) return;

        // Selects the model, texture and animation of the shown material on the shared Abbild.
        abbild.name = schau.textur();
        int hell = licht;
        float anteil = gestell.erwachenAnteil();
        // While the golem awakens, block light is raised to at least 15 × min(1, 1.5 × share): a
        // share of 0.4 gives 9, and from two thirds on it is 15. Sky light is kept.
        if (anteil > 0) {
            int block = Math.max(LightTexture.block(licht),
                    (int) (15 * Math.min(1f, anteil * 1.5f)));
            hell = LightTexture.pack(block, LightTexture.sky(licht));
        }
        // Modell auf die Hoehe des Stoffes skalieren.
        float f = (float) (schau.hoehe() / (Golemzonen.hoehePixel(schau) / 16.0));
        Direction blick = gestell.blick();
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180 - blick.toYRot())); // nach der Blickrichtung drehen
        pose.translate(-0.5, 0, -0.5);
        // With the following scale, x = 0.5 maps to 0.5 − 0.5f + 0.5f = 0.5, so the block centre
        // stays fixed in x and z while the model grows or shrinks around it.
        pose.translate(0.5 - 0.5 * f, -0.51 * f, 0.5 - 0.5 * f);    // mittig zentriert
        pose.scale(f, f, f);
        // Placed parts use the scene light, or the raised light while awakening.
        if (!da.isEmpty()) zeichne(pose, puffer, da, false, 0xFFFFFFFF, hell);
        if (baut && !fehlt.isEmpty()) {
            // Working on a copy keeps fehlt intact. remove returns false when the aimed part is
            // already placed, and that case is left to the marker below.
            EnumSet<Stelle> schemen = EnumSet.copyOf(fehlt);
            if (markiert != null && schemen.remove(markiert)) // anvisierte fehlende Stelle hell
                zeichne(pose, puffer, EnumSet.of(markiert), true, SCHEMEN_HELL, LightTexture.FULL_BRIGHT);
            // The remaining ghosts keep the scene light, so only the aimed one stands out.
            if (!schemen.isEmpty()) zeichne(pose, puffer, schemen, true, SCHEMEN, hell);
        }
        if (markiert != null && da.contains(markiert)) // anvisierte vorhandene Stelle markieren
            zeichne(pose, puffer, EnumSet.of(markiert), true, MARKE, LightTexture.FULL_BRIGHT);
        pose.popPose();

        // Drawn after popPose, so the core is positioned in plain block space rather than in the
        // scaled and rotated golem space.
        if (gestell.vollstaendig() && !gestell.erwacht()) zeichneFassung(gestell, teilTick, pose, puffer, blick);
    }

    private void zeichne(PoseStack pose, MultiBufferSource puffer, EnumSet<Stelle> nur,
                         boolean durchsichtig, int farbe, int licht) {
        // The baked model comes from GeckoLib's model cache and is shared, so hidden flags set
        // here would carry into later draws. gesetzt records every changed bone so the end of this
        // method can show them again.
        BakedGeoModel modell = zeichner.getGeoModel().getBakedModel(
                zeichner.getGeoModel().getModelResource(abbild));
        List<GeoBone> gesetzt = new ArrayList<>();
        for (GeoBone b : modell.topLevelBones()) verberge(b, nur, gesetzt);
        zeichner.farbe = farbe;
        zeichner.durchsichtig = durchsichtig;
        pose.pushPose();
        if (durchsichtig) {
            // Schemen leicht anheben und vergroessern, damit sie nicht mit dem Modell flimmern.
            pose.translate(0.5, 0.02, 0.5);
            pose.scale(1.01f, 1.01f, 1.01f);
            pose.translate(-0.5, 0, -0.5);
        }
        // Durchsichtig: erst ein Durchgang mit der Tiefen-Renderart, dann der Farbdurchgang.
        if (durchsichtig) { zeichner.tiefe = true; zeichner.render(pose, abbild, puffer, null, null, licht, 0f); zeichner.tiefe = false; }
        // A null render type and buffer let GeckoLib take the type from getRenderType and the
        // buffer from puffer; partial tick 0 fits the fixed animation time.
        zeichner.render(pose, abbild, puffer, null, null, licht, 0f);
        pose.popPose();
        // Restores every bone hidden above, so that the next pass starts from a fully visible
        // model.
        for (GeoBone b : gesetzt) b.setHidden(false);
    }

    /**
     * Matching goes by bone name. Any name containing leg means legs, and this check comes before
     * arm, so a name containing both counts as legs. head and lid must match exactly, and unknown
     * bones return null and are never hidden themselves.
     */
    private static Stelle stelleVon(GeoBone b) {
        String n = b.getName();
        if (n.contains("leg")) return Stelle.BEINE;
        if (n.contains("arm")) return Stelle.ARME;
        if (n.equals("head") || n.equals("lid")) return Stelle.KOPF;
        if (n.equals("body")) return Stelle.RUMPF;
        return null; // sonstige Knochen: keine Stelle
    }

    /** Geometrie unsichtbar schalten, die nicht zu den angebotenen Stellen gehoert. */
    private static void verberge(GeoBone b, EnumSet<Stelle> nur, List<GeoBone> gesetzt) {
        Stelle teil = stelleVon(b);
        // An unwanted part other than the body is hidden together with all its children, and the
        // search stops there.
        if (teil != null && teil != Stelle.RUMPF && !nur.contains(teil)) {
            b.setHidden(true);
            gesetzt.add(b);
            return; // samt Kindern verborgen
        }
        // An unwanted body hides only its own geometry, and the recursion continues below it, so
        // attached parts are shown or hidden on their own. Example: with only ARME wanted, body
        // and leg bones are hidden while arm bones under the body stay visible.
        if (teil == Stelle.RUMPF && !nur.contains(Stelle.RUMPF)) {
            b.setHidden(true);
            b.setChildrenHidden(false); // Kinder des Rumpfs bleiben sichtbar
            gesetzt.add(b);
        }
        for (GeoBone kind : b.getChildBones()) verberge(kind, nur, gesetzt);
    }

    /** Golemkern vor der Brust, leicht pulsierend und voll beleuchtet. */
    private void zeichneFassung(GolemgestellBlockEntity gestell, float teilTick, PoseStack pose,
                                 MultiBufferSource puffer, Direction blick) {
        // Game time is reduced modulo 100000 before it becomes a float, which keeps enough
        // precision for the partial tick to move the pulse smoothly. Without a level, the time is
        // just the partial tick.
        float zeit = (gestell.getLevel() == null ? 0 : gestell.getLevel().getGameTime() % 100000) + teilTick;
        // The scale swings between 0.22 and 0.30, with one cycle about every 42 ticks (2π / 0.15).
        float puls = 0.26f + 0.04f * Mth.sin(zeit * 0.15f);
        // Forward distance from the block centre: the material's chest depth plus 0.08, or 0.36
        // without a stored material.
        double vorn = gestell.stoff() == null ? 0.36 : Golemzonen.brustVorn(gestell.stoff()) + 0.08;
        pose.pushPose();
        // The core moves along the facing direction by vorn and up to the body's height given by
        // the frame.
        pose.translate(0.5 + blick.getStepX() * vorn, gestell.hoeheVon(Stelle.RUMPF),
                0.5 + blick.getStepZ() * vorn);
        pose.mulPose(Axis.YP.rotationDegrees(180 - blick.toYRot())); // gleiche Blickkorrektur wie der Golem
        pose.scale(puls, puls, puls);
        // Rendered at full brightness with no overlay, so the core looks the same whatever the
        // surrounding light.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                new ItemStack(FyrMod.GOLEMKERN.get()),
                ItemDisplayContext.FIXED,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                pose, puffer, gestell.getLevel(), 0);
        pose.popPose();
    }
}
