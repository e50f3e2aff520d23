/*
 * Checks the mod's custom effects by spawning fresh entities in the shared test world from
 * Pruefstand and then either calling an effect's tick method directly or adding an effect instance
 * and letting the world tick. Each test then reads back health, air supply, motion, fire,
 * attributes, drops or targeting. The neu helper adds every entity to the world first, so effect
 * logic that looks at the level or at neighbours finds it there. Where the test world lacks the
 * game's data tags, Pruefstand.mitTag fills a tag only while its lambda runs. Day time is shared
 * world state, so the one test that changes it restores it in a finally block.
 */
package com.norvifen.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.entity.GeistEntity;
import com.norvifen.geist.Geistart;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Die Wirkungen. */
class EffekteTest {

    /** Linderung heilt alle 5 s einen Punkt; Heiliges Wasser trifft nur Unheiliges, je Stufe 6. */
    @Test
    void linderungUndHeiligesWasser() {
        MobEffect linderung = FyrMod.LINDERUNG.value();
        // A tick that is a multiple of the interval applies the effect and the tick just before it
        // does not.
        assertTrue(linderung.shouldApplyEffectTickThisTick(200, 0));
        assertFalse(linderung.shouldApplyEffectTickThisTick(199, 0));
        Zombie wesen = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        wesen.setHealth(10);
        // Calling applyEffectTick directly skips the interval check: one call heals one point, so
        // 10 becomes 11.
        linderung.applyEffectTick(wesen, 0);
        assertEquals(11, wesen.getHealth());

        LivingEntity daemon = neu(FyrMod.GLUTMAUL.get().create(Pruefstand.welt()));
        float leben = daemon.getHealth();
        // Amplifier 1 is level 2, so at 6 per level the Glutmaul demon loses 12 health from a
        // single call.
        FyrMod.HEILIGES_WASSER.value().applyEffectTick(daemon, 1);
        assertEquals(leben - 12, daemon.getHealth());
        Spider spinne = neu(new Spider(EntityType.SPIDER, Pruefstand.welt()));
        // The spider counts as not unholy here, so even at amplifier 0 its health stays at its
        // maximum.
        FyrMod.HEILIGES_WASSER.value().applyEffectTick(spinne, 0);
        assertEquals(spinne.getMaxHealth(), spinne.getHealth());
    }

    /** Nixenatem füllt unter Wasser die Luft, an Land sinkt sie je Tick um 5, bei -20 ein Ertrinkungstreffer. */
    @Test
    void nixenatemRegeltDieLuft() {
        MobEffect atem = FyrMod.NIXENATEM.value();
        Zombie land = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        land.setAirSupply(300);
        atem.applyEffectTick(land, 0);
        // On land one call takes 5 air, so 300 becomes 295.
        assertEquals(295, land.getAirSupply());
        // From -15 one call reaches -20, which deals a drowning hit of 2 and resets the air to 0,
        // as the next two assertions check.
        land.setAirSupply(-15);
        atem.applyEffectTick(land, 0);
        assertEquals(0, land.getAirSupply());
        assertEquals(land.getMaxHealth() - 2, land.getHealth());
        BlockPos see = Pruefstand.platz();
        // The water goes one block above the zombie's feet, at the height of its eyes, so it
        // counts as under water.
        Pruefstand.welt().setBlock(see.above(), Blocks.WATER.defaultBlockState(), 3);
        Zombie taucher = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        taucher.moveTo(Vec3.atBottomCenterOf(see));
        taucher.setAirSupply(10);
        // Wie ein Datenpaket füllt das Wasser-Tag, das hier fehlt.
        Pruefstand.mitTag(BuiltInRegistries.FLUID, FluidTags.WATER, List.of(Fluids.WATER), () -> atem.applyEffectTick(taucher, 0));
        // One call fills the air from 10 straight to the maximum, not step by step.
        assertEquals(taucher.getMaxAirSupply(), taucher.getAirSupply());
    }

    /** Sonnenscheu brennt bei Tag unter freiem Himmel, nicht unter einem Dach. */
    @Test
    void sonnenscheuBrenntImLicht() {
        // The world is shared between tests, so its day time is saved here and put back in the
        // finally block.
        long zeit = Pruefstand.welt().getDayTime();
        try {
            // 6000 is noon in the day cycle, so the sun is high.
            Pruefstand.welt().setDayTime(6000);
            BlockPos platz = Pruefstand.platz();
            // A stone three blocks up above the second cow's spot puts a roof over it and leaves
            // the first cow under open sky.
            Pruefstand.welt().setBlock(platz.east(3).above(3), Blocks.STONE.defaultBlockState(), 3);
            Cow frei = neu(new Cow(EntityType.COW, Pruefstand.welt()));
            frei.moveTo(Vec3.atBottomCenterOf(platz));
            Cow schatten = neu(new Cow(EntityType.COW, Pruefstand.welt()));
            schatten.moveTo(Vec3.atBottomCenterOf(platz.east(3)));
            // The effect is applied 500 times to both cows, so the result does not hinge on any
            // single call.
            for (int i = 0; i < 500; i++) {
                FyrMod.SONNENSCHEU.value().applyEffectTick(frei, 0);
                FyrMod.SONNENSCHEU.value().applyEffectTick(schatten, 0);
            }
            assertTrue(frei.isOnFire());
            assertFalse(schatten.isOnFire());
        } finally {
            Pruefstand.welt().setDayTime(zeit);
        }
    }

    /** Die Wasserblase hebt erst schnell, dann langsam, und trifft beim ersten Atemzug; Spinnengriff klettert an der Wand. */
    @Test
    void wasserblaseUndSpinnengriff() {
        Zombie gefangen = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        // A sideways and downward motion is set so the test can see that the bubble replaces all
        // of it.
        gefangen.setDeltaMovement(0.5, -1, 0.5);
        // The full DAUER remaining marks the very first tick of the bubble.
        gefangen.addEffect(new MobEffectInstance(FyrMod.WASSERBLASE, WasserblaseEffect.DAUER));
        FyrMod.WASSERBLASE.value().applyEffectTick(gefangen, 0);
        // On the first tick the motion becomes straight up at 0.30 and no damage is dealt yet.
        assertEquals(new Vec3(0, 0.30, 0), gefangen.getDeltaMovement());
        assertEquals(gefangen.getMaxHealth(), gefangen.getHealth());
        gefangen.removeEffect(FyrMod.WASSERBLASE);
        // With DAUER - 20 left, 20 ticks have passed: the slow phase lifts by 0.08 and the first
        // breath costs 2 health.
        gefangen.addEffect(new MobEffectInstance(FyrMod.WASSERBLASE, WasserblaseEffect.DAUER - 20));
        FyrMod.WASSERBLASE.value().applyEffectTick(gefangen, 0);
        assertEquals(new Vec3(0, 0.08, 0), gefangen.getDeltaMovement());
        assertEquals(gefangen.getMaxHealth() - 2, gefangen.getHealth());

        Zombie kletterer = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        kletterer.setDeltaMovement(0.1, -0.5, 0);
        FyrMod.SPINNENGRIFF.value().applyEffectTick(kletterer, 0);
        // Without a wall contact the vertical speed stays at -0.5.
        assertEquals(-0.5, kletterer.getDeltaMovement().y, "ohne Wand kein Klettern");
        // Setting the collision flag by hand stands in for the entity pressing against a wall.
        kletterer.horizontalCollision = true;
        FyrMod.SPINNENGRIFF.value().applyEffectTick(kletterer, 0);
        // Against a wall the horizontal motion is kept and the vertical speed becomes 0.2.
        assertEquals(new Vec3(0.1, 0.2, 0), kletterer.getDeltaMovement());
        kletterer.setShiftKeyDown(true);
        FyrMod.SPINNENGRIFF.value().applyEffectTick(kletterer, 0);
        // While sneaking the vertical speed is set to 0, so the entity neither climbs nor slides
        // down.
        assertEquals(0.0, kletterer.getDeltaMovement().y, "geduckt hält er die Höhe");
    }

    /** Liebreiz macht Tiere im Umkreis paarungsbereit; Rutschige Hände lassen fallen, nur nicht im Kreativmodus. */
    @Test
    void liebreizUndRutschigeHaende() {
        BlockPos platz = Pruefstand.platz();
        // The player holds an iron ingot in the main hand, which the slippery-hands part later
        // expects to drop.
        ServerPlayer spieler = Pruefstand.spieler(platz, new ItemStack(Items.IRON_INGOT));
        Cow nah = neu(new Cow(EntityType.COW, Pruefstand.welt()));
        // The near cow stands 3 blocks away and the far one 12, so the effect's radius lies
        // somewhere between them.
        nah.moveTo(platz.getX() + 3.5, platz.getY(), platz.getZ() + 0.5);
        Cow fern = neu(new Cow(EntityType.COW, Pruefstand.welt()));
        fern.moveTo(platz.getX() + 12.5, platz.getY(), platz.getZ() + 0.5);
        assertTrue(FyrMod.LIEBREIZ.value().shouldApplyEffectTickThisTick(160, 0));
        FyrMod.LIEBREIZ.value().applyEffectTick(spieler, 0);
        // canFallInLove turns false once a cow is already in love, so false here means the effect
        // reached it.
        assertFalse(nah.canFallInLove(), "in Liebe");
        assertTrue(fern.canFallInLove());

        MobEffect rutschig = FyrMod.RUTSCHIGE_HAENDE.value();
        spieler.setGameMode(GameType.CREATIVE);
        // In creative mode 60 calls never drop the ingot.
        for (int i = 0; i < 60; i++) rutschig.applyEffectTick(spieler, 0);
        assertTrue(spieler.getMainHandItem().is(Items.IRON_INGOT));
        spieler.setGameMode(GameType.SURVIVAL);
        // In survival the loop stops as soon as the hand is empty, and gives up after 60 calls.
        for (int i = 0; i < 60 && !spieler.getMainHandItem().isEmpty(); i++) rutschig.applyEffectTick(spieler, 0);
        assertTrue(spieler.getMainHandItem().isEmpty());
        // The dropped ingot must show up as an item entity within 3 blocks of the player.
        assertTrue(Pruefstand.welt().getEntitiesOfClass(ItemEntity.class, new AABB(platz).inflate(3)).stream()
                .anyMatch(e -> e.getItem().is(Items.IRON_INGOT)));
    }

    /** Brandschutz hält Feuer ab, aber nicht Lava; Eisenhaut mindert auf 70 %; Wurzelstand verhindert den Rückstoß. */
    @Test
    void brandschutzEisenhautWurzelstand() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz());
        spieler.addEffect(new MobEffectInstance(FyrMod.BRANDSCHUTZ, 1200));
        DamageSources q = spieler.damageSources();
        // These three damage sources are the members put into the is_fire tag below.
        List<DamageSource> feuer = List.of(q.inFire(), q.onFire(), q.lava());
        Registry<DamageType> arten = Pruefstand.welt().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        // Die Schadensart-Tags kommen aus den Spieldaten, die hier fehlen: is_fire umfasst auch Lava.
        Pruefstand.mitTag(arten, DamageTypeTags.IS_FIRE, feuer.stream().map(f -> arten.get(ResourceLocation.withDefaultNamespace(f.getMsgId()))).toList(), () -> {
            // hurt returns false when the damage is fully blocked, so fire in both forms is kept
            // off.
            assertFalse(spieler.hurt(q.inFire(), 4));
            assertFalse(spieler.hurt(q.onFire(), 1));
            // Lava belongs to is_fire as well, yet it still gets through Brandschutz.
            assertTrue(spieler.hurt(q.lava(), 4));
            assertTrue(spieler.hurt(q.generic(), 4));
            // From 20 health, 4 lava and 4 generic damage leave 12.
            assertEquals(12, spieler.getHealth());

            spieler.addEffect(new MobEffectInstance(FyrMod.EISENHAUT, 1200));
            spieler.hurt(q.generic(), 10);
            // With Eisenhaut, 10 damage is cut to 70 %, which is 7, so 12 becomes 5; the delta
            // absorbs float rounding.
            assertEquals(5, spieler.getHealth(), 1e-5);
            // Brandschutz still blocks fire while Eisenhaut is active.
            assertFalse(spieler.hurt(q.inFire(), 10));
        });

        Zombie schlaeger = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        // The zombie stands one block east, so its knockback pushes the player west, toward
        // negative x.
        schlaeger.moveTo(spieler.getX() + 1, spieler.getY(), spieler.getZ());
        spieler.hurt(q.mobAttack(schlaeger), 1);
        assertTrue(spieler.getDeltaMovement().x < 0);
        // Motion is reset so the next assertion can compare it with exactly zero.
        spieler.setDeltaMovement(Vec3.ZERO);
        spieler.addEffect(new MobEffectInstance(FyrMod.WURZELSTAND, 1200));
        spieler.hurt(q.mobAttack(schlaeger), 1);
        assertEquals(Vec3.ZERO, spieler.getDeltaMovement());
    }

    /** Bleischritt lässt im Wasser sinken (auch den Spieler), nicht an Land und nicht auf dem Grund. */
    @Test
    void bleischrittSinkt() {
        BlockPos see = Pruefstand.platz();
        // The water is placed in the block where the player stands.
        Pruefstand.welt().setBlock(see, Blocks.WATER.defaultBlockState(), 3);
        ServerPlayer taucher = Pruefstand.spieler(see);
        taucher.setDeltaMovement(0, 0.1, 0);
        Pruefstand.ticks(1);
        // One tick without the effect leaves the upward speed at 0.1, giving a baseline.
        assertEquals(0.1, taucher.getDeltaMovement().y, 1e-9, "ohne Bleischritt");
        taucher.addEffect(new MobEffectInstance(FyrMod.BLEISCHRITT, 200));
        Pruefstand.ticks(1);
        // With Bleischritt the vertical speed goes to -0.04 after one tick and -0.08 after the
        // next.
        assertEquals(-0.04, taucher.getDeltaMovement().y, 1e-9);
        Pruefstand.ticks(1);
        assertEquals(-0.08, taucher.getDeltaMovement().y, 1e-9);
        taucher.setOnGround(true);
        Pruefstand.ticks(1);
        // Once on the ground the speed is left at -0.08 and is not pulled lower.
        assertEquals(-0.08, taucher.getDeltaMovement().y, 1e-9, "auf dem Grund");

        Zombie land = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        land.addEffect(new MobEffectInstance(FyrMod.BLEISCHRITT, 200));
        land.setDeltaMovement(0, 0.1, 0);
        Pruefstand.ticks(1);
        // The zombie is not in water, so Bleischritt leaves its upward speed of 0.1 alone.
        assertEquals(0.1, land.getDeltaMovement().y, 1e-9);
    }

    /** Spinnenscheu verbirgt vor Spinnen, bis man sie schlägt. */
    @Test
    void spinnenscheuBisZumSchlag() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz());
        Spider spinne = neu(new Spider(EntityType.SPIDER, Pruefstand.welt()));
        spinne.setTarget(spieler);
        // Without the effect the spider accepts the player as its target.
        assertEquals(spieler, spinne.getTarget());
        spinne.setTarget(null);
        spieler.addEffect(new MobEffectInstance(FyrMod.SPINNENSCHEU, 1200));
        spinne.setTarget(spieler);
        // With Spinnenscheu active, setTarget on the player is turned away and the target stays
        // null.
        assertEquals(null, spinne.getTarget());
        // Hitting the spider lifts the concealment, so the next setTarget sticks.
        spinne.hurt(spieler.damageSources().playerAttack(spieler), 1);
        spinne.setTarget(spieler);
        assertEquals(spieler, spinne.getTarget());
    }

    /** Wuchs ×1,5 und Schwund ×0,7 der Größe (zusammen 1,05), Steigschritt +0,6 Schritthöhe; Erdung schützt vor Geistern. */
    @Test
    void attributeUndErdung() {
        Zombie wesen = neu(new Zombie(EntityType.ZOMBIE, Pruefstand.welt()));
        wesen.addEffect(new MobEffectInstance(FyrMod.WUCHS, 200));
        assertEquals(1.5, wesen.getAttributeValue(Attributes.SCALE), 1e-9);
        wesen.addEffect(new MobEffectInstance(FyrMod.SCHWUND, 200));
        // The two scale factors multiply: 1.5 × 0.7 = 1.05.
        assertEquals(1.05, wesen.getAttributeValue(Attributes.SCALE), 1e-9);
        double schritt = wesen.getAttributeValue(Attributes.STEP_HEIGHT);
        wesen.addEffect(new MobEffectInstance(FyrMod.STEIGSCHRITT, 200));
        // Steigschritt adds a flat 0.6 to whatever the base step height is.
        assertEquals(schritt + 0.6, wesen.getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);

        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz);
        // The Windling spirit is placed three blocks east of the player.
        GeistEntity geist = neu(new GeistEntity(Pruefstand.welt(), Geistart.WINDLING, Vec3.atCenterOf(platz.east(3))));
        // nimmtSichVor returns true for the player before Erdung and false once Erdung is active.
        assertTrue(geist.nimmtSichVor(spieler));
        spieler.addEffect(new MobEffectInstance(FyrMod.ERDUNG, 3600));
        assertFalse(geist.nimmtSichVor(spieler));
    }

    /** Schleierblick schaltet beim Beginn sein Kapitel frei; Milch heilt Linderung, aber weder ihn noch die Verwünschungen. */
    @Test
    void schleierblickKapitelUndKeineHeilung() {
        // The player holds a milk bucket, which Pruefstand.benutze later drinks.
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(Items.MILK_BUCKET));
        spieler.addEffect(new MobEffectInstance(FyrMod.LINDERUNG, 100));
        assertFalse(FyrMod.hatErreicht(spieler, "schleierblick"));
        spieler.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 100));
        // Adding Schleierblick unlocks its chapter at once, without any tick.
        assertTrue(FyrMod.hatErreicht(spieler, "schleierblick"));

        spieler.addEffect(new MobEffectInstance(FyrMod.PECH, 100));
        spieler.addEffect(new MobEffectInstance(FyrMod.TAUBE_ZUNGE, 100));
        Pruefstand.benutze(spieler);
        // Drinking milk takes 32 ticks, after which the hand holds an empty bucket.
        Pruefstand.ticks(32);
        assertTrue(spieler.getMainHandItem().is(Items.BUCKET));
        assertFalse(spieler.hasEffect(FyrMod.LINDERUNG));
        // All three effects must survive the milk; the effect id in the message names the one that
        // failed.
        for (var effekt : List.of(FyrMod.SCHLEIERBLICK, FyrMod.PECH, FyrMod.TAUBE_ZUNGE)) {
            assertTrue(spieler.hasEffect(effekt), effekt.getId().toString());
        }
    }

    // --- Hilfen ---

    private static <T extends net.minecraft.world.entity.Entity> T neu(T wesen) {
        // Adding the entity to the world lets level-based effect logic find it; returning the same
        // instance lets calls wrap construction.
        Pruefstand.welt().addFreshEntity(wesen);
        return wesen;
    }
}
