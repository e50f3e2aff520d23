/*
 * Tests for the mod's usable items, run on the live server world that Pruefstand supplies. Each
 * test builds players, mobs and blocks, then triggers an item in one of three ways: with
 * Pruefstand.benutze or klicke, with a direct item call, or by dropping it as an entity. It then
 * advances ticks and checks effects, leftover stacks, placed blocks, attachments and unlocked
 * advancements. Every test shares one world, its player list and its day time, so tests that
 * change the clock or the Stundenglas state restore them in finally blocks. The helpers at the end
 * drive a use to completion or hold it for a set time, measure damage from hits and arrows, build
 * 3x1 crafting grids for the compass recipe, record chat keys and give players a network
 * connection.
 */
package com.norvifen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.norvifen.Config;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.KreidezeichenBlock;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.daemonologie.BlutflascheItem;
import com.norvifen.daemonologie.DaemonenherzItem;
import com.norvifen.entity.PuppenwurfEntity;
import com.norvifen.entity.SchleierscherbeEntity;
import com.norvifen.mixin.AngelhakenAccessor;
import com.norvifen.rezept.KompassRezept;
import com.norvifen.ritual.Ritualkreis;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Gegenstände mit Gebrauch. */
class GegenstaendeTest {

    /** Eine Salbe ersetzt die anderen Salbenwirkungen, wirkt zweimal und lässt dann eine Schüssel. */
    @Test
    void salbeErsetztAndereSalbenUndWirdZurSchuessel() {
        // Starts with a salve in hand. LINDERUNG and JUMP below stand for the other salve effects
        // this salve must clear, and MOVEMENT_SPEED stands for an unrelated effect that must
        // survive.
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.BRANDSALBE.get()));
        spieler.addEffect(new MobEffectInstance(FyrMod.LINDERUNG, 800));
        spieler.addEffect(new MobEffectInstance(MobEffects.JUMP, 800));
        spieler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 800));
        // The first application does not use up the stack; it leaves it with one point of damage,
        // which the assertion further down checks.
        ItemStack rest = verbrauche(spieler);
        assertTrue(spieler.hasEffect(FyrMod.BRANDSCHUTZ));
        // Brandschutz lasts 1200 ticks, which is 60 seconds at 20 ticks per second.
        assertEquals(1200, spieler.getEffect(FyrMod.BRANDSCHUTZ).getDuration());
        assertFalse(spieler.hasEffect(FyrMod.LINDERUNG));
        assertFalse(spieler.hasEffect(MobEffects.JUMP));
        assertTrue(spieler.hasEffect(MobEffects.MOVEMENT_SPEED), "keine Salbenwirkung: bleibt");
        assertEquals(1, rest.getDamageValue());
        // A second application on the damaged stack turns it into a bowl, so one salve gives
        // exactly two uses.
        assertTrue(verbrauche(spieler).is(Items.BOWL));
    }

    /** Der Salbeisud reinigt nur Schädliches, gibt seine Wirkung, lässt den Tonkrug und schaltet das Kapitel frei. */
    @Test
    void sudReinigtUndLaesstDenTonkrug() {
        // Poison is the harmful effect the brew must remove, and speed is the beneficial one it
        // must leave in place.
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SALBEISUD.get()));
        spieler.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        spieler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
        // The drunk brew leaves a Tonkrug in the hand, and the assertions below show that only the
        // poison was removed and regeneration was added.
        assertTrue(verbrauche(spieler).is(FyrMod.TONKRUG.get()));
        assertFalse(spieler.hasEffect(MobEffects.POISON));
        assertTrue(spieler.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(spieler.hasEffect(MobEffects.REGENERATION));
        assertTrue(FyrMod.hatErreicht(spieler, "sud_getrunken"));
        // Wer schon sieht, trinkt den reinen Schleiersud nicht.
        spieler.setData(FyrMod.ATT_AUGEN, true);
        // With ATT_AUGEN set, using the pure veil brew finishes with the same item still in hand,
        // so the drink is refused.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.REINER_SCHLEIERSUD.get()));
        assertTrue(verbrauche(spieler).is(FyrMod.REINER_SCHLEIERSUD.get()));
        MobEffectInstance blick = spieler.getEffect(FyrMod.SCHLEIERBLICK);
        // The check accepts either no effect or an endless one, so a permanent Schleierblick that
        // comes from the eyes attachment does not fail it; a finite duration could only have come
        // from the brew.
        assertTrue(blick == null || blick.isInfiniteDuration(), "nur der ewige Blick der Koboldaugen, kein Sud");
    }

    /** Schleiersud bringt Leiden und Schleierblick nach der Einstellung; mit Koboldaugen wirkt er nicht. */
    @Test
    void schleiersudBringtLeidenUndSchleierblick() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHLEIERSUD.get()));
        assertTrue(verbrauche(spieler).is(FyrMod.TONKRUG.get()));
        // The config values are converted from seconds to ticks by multiplying by 20, so a setting
        // of 30 would give 600 ticks for each of the three harmful effects.
        int leiden = Config.LEIDEN_DAUER.get() * 20;
        assertEquals(leiden, spieler.getEffect(MobEffects.POISON).getDuration());
        assertEquals(leiden, spieler.getEffect(MobEffects.CONFUSION).getDuration());
        assertEquals(leiden, spieler.getEffect(MobEffects.BLINDNESS).getDuration());
        assertEquals(Config.SCHLEIER_DAUER.get() * 20, spieler.getEffect(FyrMod.SCHLEIERBLICK).getDuration());

        // A second player who already sees through the veil keeps the brew, and no effect at all
        // is applied.
        ServerPlayer sehend = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHLEIERSUD.get()));
        sehend.setData(FyrMod.ATT_AUGEN, true);
        assertTrue(verbrauche(sehend).is(FyrMod.SCHLEIERSUD.get()));
        assertTrue(sehend.getActiveEffects().isEmpty());
    }

    /** Mondbrot sättigt und gibt nur in Vollmondnächten Nachtsicht; der Giftapfel vergiftet. */
    @Test
    void mondbrotGibtNurBeiVollmondNachtsicht() {
        ServerLevel welt = Pruefstand.welt();
        // The world and its clock are shared with the other tests, so the original day time is
        // saved here and written back in the finally block.
        long vorher = welt.getDayTime();
        try {
            ServerPlayer tags = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.MONDBROT.get(), 2));
            // A day time of 6000 is midday in the 24000-tick day cycle.
            welt.setDayTime(6000);
            tags.getFoodData().setFoodLevel(10);
            // The player starts with two breads, so eating one leaves one.
            assertEquals(1, verbrauche(tags).getCount());
            // The food level goes from 10 to 17, which checks that the bread restores 7.
            assertEquals(17, tags.getFoodData().getFoodLevel(), "Mondbrot sättigt um 7");
            assertFalse(tags.hasEffect(MobEffects.NIGHT_VISION));
            // This is midnight of day 1, and the vanilla moon phase of day 1 (1 mod 8) is not a
            // full moon.
            welt.setDayTime(24000 + 18000);
            verbrauche(tags);
            assertFalse(tags.hasEffect(MobEffects.NIGHT_VISION), "Nacht, aber kein Vollmond");
            // This is midnight of day 8, and the moon phase of day 8 is 8 mod 8 = 0, which is the
            // full moon.
            welt.setDayTime(8 * 24000 + 18000);
            // A new player is needed because the first player has already eaten both breads.
            ServerPlayer vollmond = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.MONDBROT.get()));
            verbrauche(vollmond);
            assertEquals(1200, vollmond.getEffect(MobEffects.NIGHT_VISION).getDuration());
        } finally {
            welt.setDayTime(vorher);
        }
        // The poison-apple check runs after the clock has been restored, because it does not
        // depend on the time of day.
        ServerPlayer esser = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.GIFTAPFEL.get()));
        verbrauche(esser);
        assertTrue(esser.hasEffect(MobEffects.POISON) && esser.hasEffect(MobEffects.CONFUSION));
    }

    /** Schlamm wirkt wie schwaches Knochenmehl und ist danach verbraucht; auf Stein geschieht nichts. */
    @Test
    void schlammDuengtPflanzenUndVergeht() {
        BlockPos platz = Pruefstand.platz();
        // Twelve pieces of mud are enough for every attempt in the loop below.
        ServerPlayer spieler = Pruefstand.spieler(platz, new ItemStack(FyrMod.SCHLAMM.get(), 12));
        BlockPos weizen = platz.east();
        Pruefstand.welt().setBlock(weizen, Blocks.WHEAT.defaultBlockState(), 3);
        // Each click is one fertilising attempt; the loop stops early once the wheat is fully
        // grown, and every click must consume the action.
        for (int i = 0; i < 12 && !((CropBlock) Blocks.WHEAT).isMaxAge(Pruefstand.welt().getBlockState(weizen)); i++) {
            assertTrue(Pruefstand.klicke(spieler, weizen).consumesAction());
        }
        // The assertion only requires some growth, because a single weak fertilisation may not
        // advance the crop on every click.
        assertTrue(((CropBlock) Blocks.WHEAT).getAge(Pruefstand.welt().getBlockState(weizen)) > 0);
        int uebrig = spieler.getMainHandItem().getCount();
        // At least one piece was used up, and uebrig records what is left for the check on the
        // non-plant block below.
        assertTrue(uebrig < 12);
        // The block under the player's spot is not a plant, so the click passes and the count must
        // not change.
        assertEquals(InteractionResult.PASS, Pruefstand.klicke(spieler, platz.below()));
        assertEquals(uebrig, spieler.getMainHandItem().getCount());
    }

    /** Kreide zeichnet je nach Klickstelle Kreis oder Pfeil, nutzt sich ab; Wasser wäscht, der Besen fegt. */
    @Test
    void kreideZeichnetUndVergeht() {
        BlockPos platz = Pruefstand.platz();
        ItemStack kreide = new ItemStack(FyrMod.LEUCHTKREIDE.get());
        ServerPlayer spieler = Pruefstand.spieler(platz, kreide);
        // Clicking the top face of the block underneath places the mark in the air block at platz
        // itself.
        Pruefstand.klicke(spieler, platz.below());
        BlockState zeichen = Pruefstand.welt().getBlockState(platz);
        assertTrue(zeichen.is(FyrMod.KREIDEZEICHEN.get()));
        // A click at the block's centre gives a circle lying on the UP face with the glowing state
        // set, because the chalk used here is Leuchtkreide.
        assertEquals(KreidezeichenBlock.Form.KREIS, zeichen.getValue(KreidezeichenBlock.FORM));
        assertEquals(Direction.UP, zeichen.getValue(KreidezeichenBlock.FLAECHE));
        assertTrue(zeichen.getValue(KreidezeichenBlock.LEUCHTET));
        // The stack in hand is the same object as kreide, so one drawing shows up as one point of
        // damage on it.
        assertEquals(1, kreide.getDamageValue());
        // Nahe am Nordrand der Oberseite entsteht ein Pfeil nach Norden, am Ostrand nach Osten.
        assertEquals(KreidezeichenBlock.Form.NORD, KreideItem.form(new Vec3(0.5, 1, 0.1), BlockPos.ZERO, Direction.UP));
        // On a top face hit at the origin, z = 0.1 lies near the negative-z (north) edge, which
        // gives NORD; x = 0.9 lies near the positive-x (east) edge, which gives OST.
        assertEquals(KreidezeichenBlock.Form.OST, KreideItem.form(new Vec3(0.9, 1, 0.6), BlockPos.ZERO, Direction.UP));
        // Die letzte Zeichnung verbraucht die Kreide.
        ItemStack fast = new ItemStack(FyrMod.KREIDE.get());
        // With the damage at one below ZEICHNUNGEN, the next drawing is the last one, and it
        // empties the hand.
        fast.setDamageValue(KreideItem.ZEICHNUNGEN - 1);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, fast);
        Pruefstand.klicke(spieler, platz.below().east());
        assertTrue(Pruefstand.welt().getBlockState(platz.east()).is(FyrMod.KREIDEZEICHEN.get()));
        assertTrue(spieler.getMainHandItem().isEmpty());
        // Wasser daneben wäscht das Zeichen fort.
        Pruefstand.welt().setBlock(platz.north(), Blocks.WATER.defaultBlockState(), 3);
        // Setting water next to the mark with flag 3 notifies the neighbouring blocks, and that
        // update is what removes the mark.
        assertTrue(Pruefstand.welt().getBlockState(platz).isAir());
        // Der Besen nutzt sich nur an Kreide ab.
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        // Mining stone leaves the broom's damage at 0, while mining the mark state saved earlier
        // adds one point.
        FyrMod.BESEN.get().mineBlock(besen, Pruefstand.welt(), Blocks.STONE.defaultBlockState(), platz, spieler);
        assertEquals(0, besen.getDamageValue());
        FyrMod.BESEN.get().mineBlock(besen, Pruefstand.welt(), zeichen, platz, spieler);
        assertEquals(1, besen.getDamageValue());
    }

    /** Das Stundenglas spult die Tageszeit bis zum Ziel vor und nimmt währenddessen kein zweites Ziel an. */
    @Test
    void stundenglasSpultBisZumZiel() {
        ServerLevel welt = Pruefstand.welt();
        long vorher = welt.getDayTime();
        // The player holds the Stundenglas while spuleZu is called for them.
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.STUNDENGLAS.get()));
        // The players without a connection are recorded here, so that the finally block can set
        // their connection back to null after the test.
        List<ServerPlayer> ohneLeitung = mitLeitung(welt);
        try {
            // The clock is set to day 3 at tick 13000, which is already past the target of 6000.
            welt.setDayTime(3 * 24000 + 13000);
            StundenglasItem.spuleZu(spieler, 6000, FyrMod.ZIELTEXTE[1]);
            // After the first call the fast-forward is reported as running, and a second request
            // with target 18000 is made while it runs.
            assertTrue(StundenglasItem.laeuft(welt));
            StundenglasItem.spuleZu(spieler, 18000, FyrMod.ZIELTEXTE[3]);
            // Each pass advances one tick until the fast-forward reports finished, with a cap of
            // 200 ticks.
            for (int i = 0; i < 200 && StundenglasItem.laeuft(welt); i++) {
                Pruefstand.ticks(1);
            }
            assertFalse(StundenglasItem.laeuft(welt));
            // Because 13000 is past 6000, the first target is reached on the following day: 4 *
            // 24000 + 6000. The second target, 18000, was ignored.
            assertEquals(4 * 24000 + 6000, welt.getDayTime(), "das Ziel des ersten Aufrufs, am Folgetag");
        } finally {
            // raeumeAuf resets the Stundenglas state that the calls above may have left behind, so
            // later tests start clean.
            StundenglasItem.raeumeAuf();
            ohneLeitung.forEach(p -> p.connection = null);
            welt.setDayTime(vorher);
        }
    }

    /** Der Prüfstein hebt Berechtigte stufenweise, verweigert anderen, und mit Umschalt wird alles verlernt. */
    @Test
    void pruefsteinHebtStufenUndVerlernt() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.PRUEFSTEIN.get()));
        // A player who is not an operator is refused, and the level stays at 0.
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertEquals(0, PruefsteinItem.stufe(spieler));
        // Once the player is an operator, each use raises the level by one. Level 1 unlocks
        // "werkstatt", and level 2 sets ATT_PAKT.
        Pruefstand.server().getPlayerList().op(spieler.getGameProfile());
        Pruefstand.benutze(spieler);
        assertEquals(1, PruefsteinItem.stufe(spieler));
        assertTrue(FyrMod.hatErreicht(spieler, "werkstatt"));
        Pruefstand.benutze(spieler);
        assertEquals(2, PruefsteinItem.stufe(spieler));
        assertTrue(spieler.getData(FyrMod.ATT_PAKT));
        // Using the stone while sneaking resets the level to 0 and removes both the attachment and
        // the advancement.
        spieler.setShiftKeyDown(true);
        Pruefstand.benutze(spieler);
        assertEquals(0, PruefsteinItem.stufe(spieler));
        assertFalse(spieler.getData(FyrMod.ATT_PAKT));
        assertFalse(FyrMod.hatErreicht(spieler, "werkstatt"));
    }

    /** Der Kreisprüfer meldet das nächste Mal, fehlendes Wissen, geschlossene und fehlende Ringe und fehlende Gaben. */
    @Test
    void kreisprueferMeldetDenKreis() {
        BlockPos platz = Pruefstand.platz();
        List<String> gesagt = new ArrayList<>();
        // This player records the translation key of each chat message, so the test can compare
        // the checker's report line by line and in order.
        ServerPlayer spieler = lauscher(platz, gesagt);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.KREISPRUEFER.get()));
        Pruefstand.benutze(spieler);
        // With no mark at the player's spot, the report is only the header and "kein_mal".
        assertEquals(List.of("fyr.kreispruefer.kopf", "fyr.kreispruefer.kein_mal"), gesagt);

        // A ritual mark is placed at the spot, with a complete ring of radius 3 drawn around it
        // from the template.
        Pruefstand.welt().setBlock(platz, FyrMod.RITUALMAL.get().defaultBlockState(), 3);
        for (BlockPos feld : Ritualkreis.schablone(3)) {
            Pruefstand.welt().setBlock(platz.offset(feld), FyrMod.RITUALZEICHEN.get().defaultBlockState(), 3);
        }
        gesagt.clear();
        Pruefstand.benutze(spieler);
        // The list comparison also checks the order: header, mark found, missing knowledge, then
        // three ring lines (the drawn ring closed, two others missing), and last the missing
        // gifts.
        assertEquals(List.of("fyr.kreispruefer.kopf", "fyr.kreispruefer.mal", "fyr.kreispruefer.kein_wissen",
                "fyr.kreispruefer.ring_zu", "fyr.kreispruefer.ring_nicht", "fyr.kreispruefer.ring_nicht",
                "fyr.kreispruefer.keine_gaben"), gesagt);
        // With ATT_RITUALE set, the "kein_wissen" line no longer appears.
        spieler.setData(FyrMod.ATT_RITUALE, true);
        gesagt.clear();
        Pruefstand.benutze(spieler);
        assertFalse(gesagt.contains("fyr.kreispruefer.kein_wissen"));
    }

    /** Der Zirkel zieht für Operatoren (den Spieler des Starts, im Überlebensmodus) von oben einen ganzen Ring; anderen verweigert er. */
    @Test
    void zirkelZiehtEinenRing() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer fremder = Pruefstand.spieler(platz, new ItemStack(FyrMod.ZIRKEL_KLEIN.get()));
        // A player from Pruefstand.spieler is refused, and the first field of the template is
        // still air, so nothing was drawn.
        assertEquals(InteractionResult.FAIL, Pruefstand.klicke(fremder, platz.below()));
        assertTrue(Pruefstand.welt().getBlockState(platz.offset(Ritualkreis.schablone(3).get(0))).isAir());
        // The player returned by Pruefstand.fyr() is used because the compass may draw only for
        // that player.
        ServerPlayer spieler = Pruefstand.fyr().getPlayer();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ZIRKEL_KLEIN.get()));
        assertEquals(InteractionResult.SUCCESS, Pruefstand.klicke(spieler, platz.below()));
        // The hand is emptied again, so this player is left holding nothing after the test.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (BlockPos feld : Ritualkreis.schablone(3)) {
            assertTrue(Pruefstand.welt().getBlockState(platz.offset(feld)).is(FyrMod.RITUALZEICHEN.get()), feld.toString());
        }
        // An empty list from fehlendeFelder confirms that the drawn ring passes the same
        // completeness check the ritual uses.
        assertEquals(List.of(), Ritualkreis.fehlendeFelder(Pruefstand.welt(), platz, 3));
    }

    /** Die Ortsrune merkt sich den angeklickten Block samt Dimension. */
    @Test
    void ortsruneMerktSichDenOrt() {
        BlockPos platz = Pruefstand.platz();
        ItemStack rune = new ItemStack(FyrMod.ORTSRUNE.get());
        ServerPlayer spieler = Pruefstand.spieler(platz, rune);
        // A fresh rune has no stored place yet, so ort returns null.
        assertNull(OrtsruneItem.ort(rune, Pruefstand.welt()));
        assertEquals(InteractionResult.SUCCESS, Pruefstand.klicke(spieler, platz.below().west()));
        // The stored position is the clicked block itself, not the block next to the clicked face.
        assertEquals(platz.below().west(), OrtsruneItem.ort(rune, Pruefstand.welt()));
        // inDerHand returns the very stack object that was placed in the hand.
        assertSame(rune, OrtsruneItem.inDerHand(spieler));
    }

    /** Die Spurnadel bindet sich an ein gestochenes Wesen (von vorn bemerkt) oder an den Träger selbst; zu Starke weist sie ab. */
    @Test
    void spurnadelBindetSich() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz, new ItemStack(FyrMod.SPURNADEL.get()));
        Zombie ziel = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        // The zombie stands two blocks south of the centre of the spot. A yaw of 180 turns it
        // north, toward the player, so the stab comes from its front.
        ziel.moveTo(platz.getX() + 0.5, platz.getY(), platz.getZ() + 2.5);
        ziel.setYRot(180);
        Pruefstand.welt().addFreshEntity(ziel);
        float leben = ziel.getHealth();
        ItemStack nadel = spieler.getMainHandItem();
        // The item's entity interaction is called directly, rather than simulating a click on the
        // mob.
        assertEquals(InteractionResult.SUCCESS, nadel.getItem().interactLivingEntity(nadel, spieler, ziel, InteractionHand.MAIN_HAND));
        assertEquals(ziel.getUUID(), SpurnadelItem.spur(spieler.getMainHandItem()));
        // Being noticed from the front costs the target exactly one point of health.
        assertEquals(leben - 1, ziel.getHealth(), "von vorn wird der Stich bemerkt");
        assertTrue(spieler.getData(FyrMod.ATT_SPUR));

        Zombie riese = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        // A maximum health of 101 puts this zombie above what the needle accepts. It is never
        // added to the world, because only the refusal matters here.
        riese.getAttribute(Attributes.MAX_HEALTH).setBaseValue(101);
        ItemStack frei = new ItemStack(FyrMod.SPURNADEL.get());
        assertEquals(InteractionResult.FAIL, frei.getItem().interactLivingEntity(frei, spieler, riese, InteractionHand.MAIN_HAND));
        assertFalse(SpurnadelItem.gebunden(frei));

        ServerPlayer selbst = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SPURNADEL.get()));
        // Using the needle without sneaking passes and binds nothing.
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(selbst).getResult());
        selbst.setShiftKeyDown(true);
        // Das Spiel legt das Ergebnis nur in die Hand, wenn es ein anderer Stapel ist als der benutzte.
        selbst.getMainHandItem().use(Pruefstand.welt(), selbst, InteractionHand.MAIN_HAND);
        assertEquals(selbst.getUUID(), SpurnadelItem.spur(selbst.getMainHandItem()));
        // Binding the needle to yourself costs you one point of health.
        assertEquals(selbst.getMaxHealth() - 1, selbst.getHealth());
    }

    // --- Hilfen ---

    /** Rechtsklick, dann die Ticks des Spielers bis zum Ende des Gebrauchs; gibt zurück, was in der Hand bleibt. */
    static ItemStack verbrauche(ServerPlayer spieler) {
        // Starts the use, after which the player's own ticks carry it on until the item is no
        // longer being used.
        Pruefstand.benutze(spieler);
        while (spieler.isUsingItem()) Pruefstand.ticks(1);
        // The main-hand stack at that point is whatever the item left behind: a bowl, a jug, a
        // reduced stack or the unchanged item.
        return spieler.getMainHandItem();
    }

    /** Ein Spieler wie Pruefstand.spieler, der die Schlüssel seiner Chatmeldungen mitschreibt. */
    private static ServerPlayer lauscher(BlockPos wo, List<String> schluessel) {
        // An anonymous subclass replaces chat delivery. It keeps only the keys of translatable
        // messages, drops every other kind of message, and sends nothing to a client.
        ServerPlayer spieler = new ServerPlayer(Pruefstand.server(), Pruefstand.welt(),
                new GameProfile(UUID.randomUUID(), "Lauscher")) {
            @Override
            public void sendSystemMessage(Component meldung) {
                if (meldung.getContents() instanceof TranslatableContents t) schluessel.add(t.getKey());
            }
        };
        spieler.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        // The player is added to the server's player list and to the world, so server-side code
        // that looks up players can find it.
        Pruefstand.server().getPlayerList().getPlayers().add(spieler);
        Pruefstand.welt().addFreshEntity(spieler);
        // The login event is posted so that the mod's login handlers run for this player as they
        // would for a player joining.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(spieler));
        return spieler;
    }

    /** Im Spiel hat jeder Spieler eine Leitung, die des Prüfstands nicht: für den Test eine geben. */
    private static List<ServerPlayer> mitLeitung(ServerLevel welt) {
        List<ServerPlayer> ohne = new ArrayList<>();
        for (ServerPlayer p : welt.players()) {
            // Only players without a connection get a new packet listener; players that already
            // have one are left alone and are not returned.
            if (p.connection == null) {
                p.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(Pruefstand.server(), p);
                ohne.add(p);
            }
        }
        // The returned list is exactly the set of players changed here, so the caller can undo
        // only those changes.
        return ohne;
    }

    /** Das Kompassrezept (fyr:kompass) richtet den Kompass nach dem Beiwerk aus; Fremdes oder doppeltes Beiwerk passt nicht; getragen findet er sein Ziel. */
    @Test
    void kompassrezeptRichtetAus() {
        // The recipe is looked up by its id, and the lookup throws if the recipe is not
        // registered.
        KompassRezept rezept = (KompassRezept) Pruefstand.server().getRecipeManager().byKey(FyrMod.id("kompass")).orElseThrow().value();
        ItemStack kompass = new ItemStack(FyrMod.KOBOLDKOMPASS.get());
        // Each valid additive gives its own target: a brown mushroom gives "pilzring", cobbled
        // deepslate gives "steinkreis", and a silver nugget gives "wunschbrunnen".
        assertEquals("pilzring", ziel(rezept, kompass, new ItemStack(Items.BROWN_MUSHROOM)));
        assertEquals("steinkreis", ziel(rezept, kompass, new ItemStack(Items.COBBLED_DEEPSLATE)));
        assertEquals("wunschbrunnen", ziel(rezept, kompass, new ItemStack(FyrMod.SILBERNUGGET.get())));
        // An unknown additive, two additives at once, or a second compass used as the additive
        // must each fail to match.
        assertFalse(rezept.matches(eingabe(kompass, new ItemStack(Items.STICK)), Pruefstand.welt()));
        assertFalse(rezept.matches(eingabe(kompass, new ItemStack(Items.RED_MUSHROOM), new ItemStack(Items.COBBLED_DEEPSLATE)),
                Pruefstand.welt()));
        assertFalse(rezept.matches(eingabe(kompass, kompass.copy()), Pruefstand.welt()));

        // In der Hand getragen, findet der Pilzring-Kompass in den Ticks des Spielers einen nahen Pilzring.
        BlockPos pos = Pruefstand.platz();
        // The carrier gets a compass assembled for the mushroom ring, using the same grid layout
        // that the ziel helper uses.
        ServerPlayer traeger = Pruefstand.spieler(pos, rezept.assemble(eingabe(ItemStack.EMPTY, new ItemStack(Items.BROWN_MUSHROOM), kompass),
                Pruefstand.welt().registryAccess()));
        Structure ring = Pruefstand.welt().registryAccess().registryOrThrow(Registries.STRUCTURE).get(FyrMod.id("pilzring"));
        // A fake structure start is registered. Its box spans x+16 to x+24 and z-4 to z+4, so the
        // ring's centre lies about 20 blocks due east of the carrier.
        Pruefstand.welt().structureManager().setStartForStructure(ring, new StructureStart(List.of(new StructurePiece(
                new BoundingBox(pos.getX() + 16, pos.getY() - 1, pos.getZ() - 4, pos.getX() + 24, pos.getY() + 2, pos.getZ() + 4)))));
        // The 41 ticks give the carrier's inventory ticks enough time to run the search and mark
        // the compass as having found its target.
        Pruefstand.ticks(41);
        assertTrue(KoboldkompassItem.gefunden(traeger.getMainHandItem()));
        // Die Nadel: 0, wenn der Träger zum Ring (nach Osten) blickt, 0,5, wenn er sich abwendet.
        var nadel = ItemProperties.getProperty(FyrMod.KOBOLDKOMPASS.get(), ResourceLocation.withDefaultNamespace("angle"));
        // A yaw of -90 faces east, toward the ring. The angle wraps at 1, so a value near 0 or
        // near 1 both count as pointing straight ahead.
        traeger.setYRot(-90);
        float hin = nadel.call(traeger.getMainHandItem(), Minecraft.getInstance().level, traeger, 0);
        assertTrue(Math.min(hin, 1 - hin) < 0.1, "zum Ring: " + hin);
        // A yaw of 90 faces west, away from the ring, so the needle points behind the carrier, at
        // 0.5.
        traeger.setYRot(90);
        assertEquals(0.5, nadel.call(traeger.getMainHandItem(), Minecraft.getInstance().level, traeger, 0), 0.1);
    }

    /** Eine Notiz schaltet frei und verbrennt; eine fremde bleibt; die Warnnotiz ist erst mit Schleierblick lesbar. */
    @Test
    void notizenSchaltenFreiUndVerbrennen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.KOBOLDNOTIZ.get()));
        ServerPlayer anderer = Pruefstand.spieler(Pruefstand.platz());
        // A note addressed to another player fails for the holder, and its advancement stays
        // locked.
        NotizItem.richteAn(spieler.getMainHandItem(), anderer);
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertFalse(FyrMod.hatErreicht(spieler, "mondbrot_wissen"));
        // Once the note is addressed to the holder, reading it unlocks "mondbrot_wissen" and uses
        // the note up.
        NotizItem.richteAn(spieler.getMainHandItem(), spieler);
        Pruefstand.benutze(spieler);
        assertTrue(FyrMod.hatErreicht(spieler, "mondbrot_wissen"));
        assertTrue(spieler.getMainHandItem().isEmpty());

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.WARNNOTIZ.get()));
        // The warning note fails and stays in hand until the "schleierblick" advancement is
        // unlocked. After that, reading it unlocks "jaeger_warnung" and burns it.
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertFalse(spieler.getMainHandItem().isEmpty());
        FyrMod.schalteFrei(spieler, "schleierblick");
        Pruefstand.benutze(spieler);
        assertTrue(FyrMod.hatErreicht(spieler, "jaeger_warnung"));
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** Die Schriftrolle gibt beim Lesen die Ritualmagie und vergeht; wer sie schon hat, behält die Rolle. */
    @Test
    void schriftrolleGibtRitualmagie() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        // A successful read returns CONSUME, sets ATT_RITUALE, unlocks two advancements and
        // empties the hand.
        assertEquals(InteractionResult.CONSUME, Pruefstand.benutze(spieler).getResult());
        assertTrue(spieler.getData(FyrMod.ATT_RITUALE));
        assertTrue(FyrMod.hatErreicht(spieler, "ritualmagie"));
        assertTrue(FyrMod.hatErreicht(spieler, "lektion_4"));
        assertTrue(spieler.getMainHandItem().isEmpty());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        // A second scroll, read by a player who already knows the rituals, fails and stays in
        // hand.
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertTrue(spieler.getMainHandItem().is(FyrMod.SCHRIFTROLLE.get()));
    }

    /** Der Quelleimer, ins Leere gerichtet, tut nichts und bekommt keine Abklingzeit; zu Boden gerichtet setzt er dort eine Quelle und ist nach der Abklingzeit wieder bereit. */
    @Test
    void quelleimerSetztWohinDerBlickFaellt() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.QUELLEIMER.get()));
        // With the default level gaze, the bucket finds nothing to target. It passes, starts no
        // cooldown and keeps the item.
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(spieler).getResult());
        assertFalse(spieler.getCooldowns().isOnCooldown(FyrMod.QUELLEIMER.get()));
        assertTrue(spieler.getMainHandItem().is(FyrMod.QUELLEIMER.get()));
        // A pitch of 90 looks straight down, so the target is the ground, and the source appears
        // at the player's own block position above it.
        spieler.setXRot(90f);
        Pruefstand.benutze(spieler);
        assertTrue(Pruefstand.welt().getBlockState(spieler.blockPosition()).is(Blocks.WATER));
        assertTrue(spieler.getCooldowns().isOnCooldown(FyrMod.QUELLEIMER.get()));
        // While the cooldown runs, further uses pass.
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(spieler).getResult(), "klingt noch ab");
        // Waiting exactly ABKLINGZEIT ticks is enough for the bucket to be usable again.
        Pruefstand.ticks(QuelleimerItem.ABKLINGZEIT);
        assertTrue(Pruefstand.benutze(spieler).getResult().consumesAction(), "nach der Abklingzeit wieder bereit");
    }

    /** Mit Umschalt gibt der Fyrstein dem Ritualstein so viel zurück, wie dort Platz ist; ohne Umschalt nichts. */
    @Test
    void fyrsteinGibtDemAltarZurueck() {
        BlockPos platz = Pruefstand.platz();
        Pruefstand.welt().setBlock(platz, FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        // The cast relies on the block entity that the Ritualstein block creates when it is
        // placed.
        RitualsteinBlockEntity altar = (RitualsteinBlockEntity) Pruefstand.welt().getBlockEntity(platz);
        ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_GROSS.get());
        FyrsteinItem.setzeLadung(stein, 30);
        // The player stands two blocks north of the altar and holds the large stone with 30
        // charge.
        ServerPlayer spieler = Pruefstand.spieler(platz.north(2), stein);
        // A normal click goes through the block's own handling, and no charge moves in either
        // direction.
        Pruefstand.klicke(spieler, platz);
        assertEquals(30, FyrsteinItem.ladung(stein));
        assertEquals(0, altar.ladung());
        // Geduckt mit etwas in der Hand überspringt das Spiel den Block und ruft gleich useOn.
        spieler.setShiftKeyDown(true);
        // The hit targets the centre of the altar on its top face, matching the context the game
        // builds for a sneaking click.
        UseOnContext klick = new UseOnContext(spieler, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(platz), Direction.UP, platz, false));
        assertEquals(InteractionResult.CONSUME, stein.useOn(klick));
        // The transfer fills the altar exactly to its capacity and takes that much from the stone.
        // For example, with a capacity of 20, the stone keeps 10.
        assertEquals(altar.kapazitaet(), altar.ladung());
        assertEquals(30 - altar.kapazitaet(), FyrsteinItem.ladung(stein));
        // A second transfer into the full altar moves nothing.
        stein.useOn(klick);
        assertEquals(30 - altar.kapazitaet(), FyrsteinItem.ladung(stein), "der volle Altar nimmt nichts");
    }

    /** Eine gebundene Schutzpuppe fängt einen tödlichen Schlag ab und zerbricht; ungebunden oder nicht tödlich fängt sie nichts. */
    @Test
    void schutzpuppeFaengtToedlichenSchlag() {
        ServerPlayer frei = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        // Without a binding, 100 damage is applied and the player dies. hurt returns true because
        // the damage went through.
        assertTrue(schlage(frei, 100), "ungebunden");
        assertTrue(frei.isDeadOrDying());
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        // The binding is done in creative mode, and the game mode is switched back to survival,
        // because creative players ignore generic damage.
        spieler.setGameMode(GameType.CREATIVE);
        spieler.setShiftKeyDown(true);
        spieler.getMainHandItem().use(Pruefstand.welt(), spieler, InteractionHand.MAIN_HAND);
        spieler.setGameMode(GameType.SURVIVAL);
        // The doll now records the binding player's UUID as its carrier.
        assertEquals(spieler.getUUID(), PuppeItem.traeger(spieler.getMainHandItem()));
        // A non-lethal hit of 5 lands normally and leaves the doll intact.
        assertTrue(schlage(spieler, 5), "nicht tödlich");
        assertFalse(spieler.getMainHandItem().isEmpty());
        // The lethal hit is caught, so hurt returns false. The player is left at exactly 1 health,
        // and the doll is used up.
        assertFalse(schlage(spieler, 100));
        assertEquals(1.0F, spieler.getHealth());
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** Die Zehrpuppe stößt ihr Ziel fort (mit der Spurnadel: schadet ihm); zu kurz gehalten nichts; ein Geschützter wirft es zurück; im Wasser ertränkt sie es, im Feuer und in der Lava setzt sie es in Brand. */
    @Test
    void zehrpuppeWirktAufIhrZiel() {
        BlockPos platz = Pruefstand.platz();
        Zombie ziel = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        // The zombie stands three blocks east of the caster.
        ziel.moveTo(platz.getX() + 3.5, platz.getY(), platz.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(ziel);
        ItemStack puppe = new ItemStack(FyrMod.ZEHRPUPPE.get());
        ServerPlayer wirker = Pruefstand.spieler(platz, puppe);
        // An unbound puppet fails.
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(wirker).getResult(), "ungebunden");
        SpurnadelItem.binde(puppe, ziel);
        // Holding for only 5 ticks releases too early and leaves the target's motion at zero.
        halte(wirker, 5);
        assertEquals(Vec3.ZERO, ziel.getDeltaMovement(), "zu kurz gehalten");
        halte(wirker, 30);
        // With 30 ticks, the target gets a motion of 2.0 along +z, the caster's default facing,
        // not along the line between the two. The cast also starts a cooldown and adds one point
        // of damage.
        assertEquals(2.0, ziel.getDeltaMovement().z, 1e-6, "voller Stoß in Blickrichtung (Süden)");
        assertTrue(wirker.getCooldowns().isOnCooldown(FyrMod.ZEHRPUPPE.get()));
        assertEquals(1, puppe.getDamageValue());

        // The needle in the off hand turns the push into harm. The 300-tick wait lets the earlier
        // cooldown run out.
        wirker.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(FyrMod.SPURNADEL.get()));
        float leben = ziel.getHealth();
        Pruefstand.ticks(300);
        halte(wirker, 30);
        // The harm is exactly 4 health plus weakness.
        assertEquals(leben - 4.0F, ziel.getHealth());
        assertTrue(ziel.hasEffect(MobEffects.WEAKNESS));

        ServerPlayer geschuetzt = Pruefstand.spieler(platz.east(2), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        // The protected player's doll is bound to that player's own UUID, so the target counts as
        // protected.
        SpurnadelItem.bindeSpur(geschuetzt.getMainHandItem(), geschuetzt.getUUID(), "geschuetzt");
        SpurnadelItem.binde(puppe, geschuetzt);
        float eigenes = wirker.getHealth();
        Pruefstand.ticks(300);
        halte(wirker, 30);
        // Against a protected target, the caster loses 4 health and the target loses nothing.
        assertEquals(eigenes - 4.0F, wirker.getHealth(), "der Trotz fällt auf den Wirker zurück");
        assertEquals(geschuetzt.getMaxHealth(), geschuetzt.getHealth());
        // The failed cast does not raise the puppet's damage above the 2 from the two successful
        // casts.
        assertEquals(2, puppe.getDamageValue(), "nur gelungene Wirkung nutzt ab");
        // Fallengelassen wird nur die gebundene Puppe zum Wurfgeschoss.
        assertTrue(puppe.getItem().hasCustomEntity(puppe));
        assertFalse(puppe.getItem().hasCustomEntity(new ItemStack(FyrMod.ZEHRPUPPE.get())));
        // Fallengelassen wird die an den Zombie gebundene Puppe zum Wurfgeschoss; im Wasser nimmt sie ihm die Luft.
        SpurnadelItem.binde(puppe, ziel);
        // The water source two blocks west is where the puppet is dropped. Rebinding the puppet to
        // the zombie makes the zombie its victim again.
        BlockPos see = platz.west(2);
        Pruefstand.welt().setBlock(see, Blocks.WATER.defaultBlockState(), 3);
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), see.getX() + 0.5, see.getY(), see.getZ() + 0.5, puppe));
        // Adding the item entity leads to exactly one puppet entity inside that block.
        assertEquals(1, Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(see)).size());
        int luft = ziel.getAirSupply();
        Pruefstand.ticks(2);
        // Within two ticks in water, the bound zombie's air supply drops.
        assertTrue(ziel.getAirSupply() < luft, "im Wasser zehrt sie ihm die Luft");
        // Im Feuer fängt sie Feuer und setzt ihn in Brand; in der Lava verbrennt sie und setzt ihn länger in Brand.
        Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(see)).get(0).discard();
        ItemStack brennt = new ItemStack(FyrMod.ZEHRPUPPE.get());
        SpurnadelItem.binde(brennt, ziel);
        BlockPos feuer = platz.north(2);
        BlockPos lava = platz.north(2).west(2);
        Pruefstand.welt().setBlock(feuer, Blocks.FIRE.defaultBlockState(), 3);
        Pruefstand.welt().setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        // A copy is dropped into the fire, so the original stack is still available for the lava
        // drop.
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), feuer.getX() + 0.5, feuer.getY(), feuer.getZ() + 0.5, brennt.copy()));
        Pruefstand.ticks(2);
        // Fire sets the zombie burning for at least 60 ticks. Lava then raises that to at least
        // 100 and destroys the puppet entity.
        assertTrue(ziel.getRemainingFireTicks() >= 60, "brennt wenigstens 60 Ticks");
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), lava.getX() + 0.5, lava.getY(), lava.getZ() + 0.5, brennt));
        Pruefstand.ticks(1);
        assertTrue(ziel.getRemainingFireTicks() >= 100, "brennt wenigstens 100 Ticks");
        assertTrue(Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(lava)).isEmpty(), "die Puppe verbrennt");
    }

    /** Die geworfene Schleierscherbe fliegt als Geschoss des Werfers, kostet ein Stück und verlangsamt, wen sie trifft. */
    @Test
    void schleierscherbeVerlangsamt() {
        BlockPos platz = Pruefstand.platz();
        // The thrower starts with four shards, and the pig stands three blocks south in the
        // default facing direction.
        ServerPlayer werfer = Pruefstand.spieler(platz, new ItemStack(FyrMod.SCHLEIERSCHERBE_ITEM.get(), 4));
        Pig opfer = new Pig(EntityType.PIG, Pruefstand.welt());
        opfer.moveTo(Vec3.atBottomCenterOf(platz.south(3)));
        Pruefstand.welt().addFreshEntity(opfer);
        // A pitch of 20 angles the throw slightly downward, toward the pig.
        werfer.setXRot(20f);
        Pruefstand.benutze(werfer);
        // One throw costs one shard, going from 4 to 3, and starts a cooldown.
        assertEquals(3, werfer.getMainHandItem().getCount());
        assertTrue(werfer.getCooldowns().isOnCooldown(FyrMod.SCHLEIERSCHERBE_ITEM.get()));
        // The search box reaches three blocks around the spot, and exactly one shard entity must
        // be inside it.
        List<SchleierscherbeEntity> scherben = Pruefstand.welt().getEntitiesOfClass(SchleierscherbeEntity.class,
                new net.minecraft.world.phys.AABB(platz).inflate(3));
        assertEquals(1, scherben.size());
        SchleierscherbeEntity scherbe = scherben.get(0);
        assertSame(werfer, scherbe.getOwner());
        // The test ticks until the shard is removed, for at most 10 ticks.
        for (int i = 0; i < 10 && !scherbe.isRemoved(); i++) Pruefstand.ticks(1);
        // The slowness has amplifier 1, which is level II, and lasts 100 ticks, which is 5
        // seconds.
        assertEquals(1, opfer.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(100, opfer.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertTrue(scherbe.isRemoved(), "die Scherbe zerspringt");
    }

    /** Silberwaffen und Silberpfeile +4 gegen Unheiliges, Silberrüstung schlägt zurück, Schwarzstahl lässt verwesen. */
    @Test
    void silberUndSchwarzstahl() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer jaeger = Pruefstand.spieler(platz, new ItemStack(FyrMod.SILBERSCHWERT.get()));
        // The Glutmaul stands for an unholy target and the spider for an ordinary one.
        LivingEntity daemon = FyrMod.GLUTMAUL.get().create(Pruefstand.welt());
        Pruefstand.welt().addFreshEntity(daemon);
        Spider spinne = new Spider(EntityType.SPIDER, Pruefstand.welt());
        // Against the unholy target, 5 damage becomes 9, which is the +4 bonus. The spider takes
        // the plain 5.
        assertEquals(9.0F, trifft(daemon, jaeger.damageSources().playerAttack(jaeger), 5));
        assertEquals(5.0F, trifft(spinne, jaeger.damageSources().playerAttack(jaeger), 5));
        // Vom Bogen trifft ein Silberpfeil den Dämon um 4 härter als der gewöhnliche Pfeil, den ein Spieler im Kreativmodus immer hat.
        ServerPlayer schuetze = Pruefstand.spieler(platz.west(3), new ItemStack(Items.BOW));
        schuetze.getInventory().add(new ItemStack(FyrMod.SILBERPFEIL.get(), 2));
        ServerPlayer kreativ = Pruefstand.spieler(platz.east(3), new ItemStack(Items.BOW));
        kreativ.getAbilities().instabuild = true;
        // Both shots are drawn for 20 ticks, a full draw, at a demon four blocks south, so the
        // only difference between them is the arrow.
        float silbern = schiesse(schuetze, 20, platz.west(3).south(4));
        assertEquals(schiesse(kreativ, 20, platz.east(3).south(4)) + 4.0F, silbern);
        // The silver shot uses one of the two arrows and adds one point of damage to the bow.
        assertEquals(1, schuetze.getInventory().countItem(FyrMod.SILBERPFEIL.get()));
        assertEquals(1, schuetze.getMainHandItem().getDamageValue());
        // A 2-tick draw stays below the vanilla minimum power for a bow, so no arrow leaves, no
        // damage is done and no arrow is used.
        assertEquals(0.0F, schiesse(schuetze, 2, platz.west(3).south(4)), "zu kurz gespannt");
        assertEquals(1, schuetze.getInventory().countItem(FyrMod.SILBERPFEIL.get()));
        ServerPlayer ohne = Pruefstand.spieler(platz, new ItemStack(Items.BOW));
        Pruefstand.benutze(ohne);
        // Without any arrows, the bow cannot start its draw.
        assertFalse(ohne.isUsingItem(), "ohne Pfeile kein Spannen");

        jaeger.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FyrMod.SILBERHELM.get()));
        jaeger.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FyrMod.SILBERHARNISCH.get()));
        float vorher = daemon.getHealth();
        // The demon's attack of 3 is reflected back onto it: two silver pieces give 2 damage, one
        // per piece.
        trifft(jaeger, daemon.damageSources().mobAttack(daemon), 3);
        assertEquals(vorher - 2, daemon.getHealth(), "ein Punkt je Silberteil");

        ServerPlayer opfer = Pruefstand.spieler(platz.east());
        jaeger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SCHWARZSTAHLKLINGE.get()));
        // The blackstone blade puts wither on the player it hits.
        trifft(opfer, jaeger.damageSources().playerAttack(jaeger), 2);
        assertTrue(opfer.hasEffect(MobEffects.WITHER));
        opfer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FyrMod.SCHWARZSTAHLHARNISCH.get()));
        // The blackstone breastplate puts wither on the spider that attacks it, but not on the
        // unholy demon.
        trifft(opfer, daemon.damageSources().mobAttack(daemon), 2);
        assertFalse(daemon.hasEffect(MobEffects.WITHER), "Unheiliges verwest nicht");
        trifft(opfer, spinne.damageSources().mobAttack(spinne), 2);
        assertTrue(spinne.hasEffect(MobEffects.WITHER));
    }

    /** Die Blutflasche stärkt eine Minute, lässt die Flasche, dann kommen die Nachwehen; das Dämonenherz stärkt 90 s. */
    @Test
    void blutflascheStaerktUndHatNachwehen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.BLUTFLASCHE.get()));
        // Drinking leaves a glass bottle. The three strengthening effects each last
        // BlutflascheItem.WIRKT ticks.
        assertTrue(verbrauche(spieler).is(Items.GLASS_BOTTLE));
        for (var wirkung : List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST, MobEffects.FIRE_RESISTANCE)) {
            assertEquals(BlutflascheItem.WIRKT, spieler.getEffect(wirkung).getDuration());
        }
        // One tick before the effects run out there are no after-effects yet. Within the next
        // check interval of 20 ticks, confusion, poison and weakness appear.
        Pruefstand.ticks(BlutflascheItem.WIRKT - 1);
        assertFalse(spieler.hasEffect(MobEffects.POISON));
        Pruefstand.ticks(20); // nachgesehen wird alle 20 Ticks des Spielers
        assertTrue(spieler.hasEffect(MobEffects.CONFUSION) && spieler.hasEffect(MobEffects.POISON)
                && spieler.hasEffect(MobEffects.WEAKNESS));
        // Once the after-effects have been applied, the ATT_NACHWEHEN attachment is back at 0.
        assertEquals(0L, spieler.getData(BlutflascheItem.ATT_NACHWEHEN));

        ServerPlayer esser = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.DAEMONENHERZ.get(), 2));
        // Eating one of two hearts leaves one, gives strength for DaemonenherzItem.WIRKT ticks and
        // produces no bottle.
        assertEquals(1, verbrauche(esser).getCount());
        assertEquals(DaemonenherzItem.WIRKT, esser.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
        assertFalse(esser.getInventory().contains(new ItemStack(Items.GLASS_BOTTLE)));
    }

    /** Der Reiter fyr:fyr_tab zeigt jeden Gegenstand höchstens einmal, auch die neuen (Schriftrolle, Mondbrot, Schlamm). */
    @Test
    void reiterZeigtDieGegenstaende() {
        // Only the call's side effects matter here; its return value is not used.
        Pruefstand.fyr();
        CreativeModeTab reiter = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("fyr:fyr_tab"));
        assertSame(FyrMod.FYR_TAB.get(), reiter);
        // The tab's contents must be built before getDisplayItems returns anything.
        reiter.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        Set<Item> gesehen = new HashSet<>();
        for (ItemStack stack : reiter.getDisplayItems()) {
            // Set.add returns false when an item was already seen, so any duplicate entry fails
            // with its name in the message.
            assertTrue(gesehen.add(stack.getItem()), "doppelt: " + stack.getItem());
        }
        // Each listed item must appear in the tab. On failure, the message shows its registry id.
        for (var item : List.of(FyrMod.SCHRIFTROLLE, FyrMod.MONDBROT, FyrMod.SCHLAMM, FyrMod.SCHLEIERSCHERBE_ITEM,
                FyrMod.BRANDSALBE, FyrMod.QUELLEIMER, FyrMod.ZEHRPUPPE, FyrMod.SILBERPFEIL)) {
            assertTrue(gesehen.contains(item.get()), item.getId().toString());
        }
    }

    // --- Hilfen ---

    private static CraftingInput eingabe(ItemStack... stapel) {
        // Builds a 3-wide, 1-high grid. Missing slots are filled with empty stacks, and any stacks
        // past the third are ignored.
        return CraftingInput.of(3, 1, List.of(stapel.length > 0 ? stapel[0] : ItemStack.EMPTY,
                stapel.length > 1 ? stapel[1] : ItemStack.EMPTY, stapel.length > 2 ? stapel[2] : ItemStack.EMPTY));
    }

    private static String ziel(KompassRezept rezept, ItemStack kompass, ItemStack beiwerk) {
        // The additive goes in the middle slot and the compass on the right, with the left slot
        // empty.
        CraftingInput eingabe = eingabe(ItemStack.EMPTY, beiwerk, kompass);
        assertTrue(rezept.matches(eingabe, Pruefstand.welt()));
        ItemStack neu = rezept.assemble(eingabe, Pruefstand.welt().registryAccess());
        // assemble must build a new stack, leaving the compass in the grid without a target.
        assertNull(KoboldkompassItem.ziel(kompass), "der eingelegte Kompass bleibt unverändert");
        return KoboldkompassItem.ziel(neu);
    }

    /** Der Schaden, den der Treffer anrichtet. */
    /** Hält die Taste so viele Ticks gedrückt und lässt los. */
    private static void halte(ServerPlayer wer, int ticks) {
        // Starts the use, holds it for the given number of ticks, then releases it. Releasing is
        // what fires a bow or casts a puppet.
        Pruefstand.benutze(wer);
        Pruefstand.ticks(ticks);
        wer.releaseUsingItem();
    }

    /** Spannt den Bogen so viele Ticks auf einen neuen Glutmaul dort, lässt los und gibt, was der Pfeil ihm nimmt. */
    private static float schiesse(ServerPlayer schuetze, int ticks, BlockPos wo) {
        // A fresh demon is used for each shot, so the damage can be read as its maximum health
        // minus its current health.
        LivingEntity daemon = FyrMod.GLUTMAUL.get().create(Pruefstand.welt());
        daemon.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(daemon);
        // Aiming at the centre of the demon's bounding box, from eye height, lines up the shot.
        schuetze.lookAt(EntityAnchorArgument.Anchor.EYES, daemon.getBoundingBox().getCenter());
        halte(schuetze, ticks);
        // Five ticks give the arrow time to cover the four blocks and hit.
        Pruefstand.ticks(5);
        return daemon.getMaxHealth() - daemon.getHealth();
    }

    private static float trifft(LivingEntity wen, DamageSource quelle, float menge) {
        float vorher = wen.getHealth();
        // The result is the health actually lost after armour and any modifiers. It is 0 if the
        // hit is ignored.
        wen.hurt(quelle, menge);
        return vorher - wen.getHealth();
    }

    private static boolean schlage(ServerPlayer spieler, float menge) {
        // Returns hurt's own result: false when the damage did not go through, for example when a
        // doll caught it.
        return spieler.hurt(spieler.damageSources().generic(), menge);
    }

    /** Eine Made in der Nebenhand des Anglers kürzt das Warten seines Hakens auf 15 Ticks und geht dabei drauf. */
    @Test
    void madeKuerztDasWartenAmHaken() {
        ServerPlayer angler = Pruefstand.spieler(Pruefstand.platz());
        // The angler holds three maggots in the off hand and nothing in the main hand.
        angler.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.MADE.get(), 3));
        FishingHook haken = EntityType.FISHING_BOBBER.create(Pruefstand.welt());
        // The accessor sets the hook's wait to 100 ticks before it is added to the world.
        haken.setOwner(angler);
        ((AngelhakenAccessor) haken).fyr$setzeWartezeit(100);
        Pruefstand.welt().addFreshEntity(haken);
        Pruefstand.ticks(5);
        // After five ticks the wait has dropped to 15, and exactly one maggot has been used.
        assertEquals(15, ((AngelhakenAccessor) haken).fyr$wartezeit());
        assertEquals(2, angler.getOffhandItem().getCount());
    }
}
