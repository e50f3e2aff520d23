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
import com.norvifen.ritual.Ritualkreis;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Gegenstände mit Gebrauch, I1–I11. */
class GegenstaendeTest {

    /** I1: eine Salbe ersetzt die anderen Salbenwirkungen, wirkt zweimal und lässt dann eine Schüssel. */
    @Test
    void salbeErsetztAndereSalbenUndWirdZurSchuessel() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.BRANDSALBE.get()));
        spieler.addEffect(new MobEffectInstance(FyrMod.LINDERUNG, 800));
        spieler.addEffect(new MobEffectInstance(MobEffects.JUMP, 800));
        spieler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 800));
        ItemStack rest = verbrauche(spieler);
        assertTrue(spieler.hasEffect(FyrMod.BRANDSCHUTZ));
        assertEquals(1200, spieler.getEffect(FyrMod.BRANDSCHUTZ).getDuration());
        assertFalse(spieler.hasEffect(FyrMod.LINDERUNG));
        assertFalse(spieler.hasEffect(MobEffects.JUMP));
        assertTrue(spieler.hasEffect(MobEffects.MOVEMENT_SPEED), "keine Salbenwirkung: bleibt");
        assertEquals(1, rest.getDamageValue());
        assertTrue(verbrauche(spieler).is(Items.BOWL));
    }

    /** I2: der Salbeisud reinigt nur Schädliches, gibt seine Wirkung, lässt den Tonkrug und schaltet das Kapitel frei. */
    @Test
    void sudReinigtUndLaesstDenTonkrug() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SALBEISUD.get()));
        spieler.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        spieler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
        assertTrue(verbrauche(spieler).is(FyrMod.TONKRUG.get()));
        assertFalse(spieler.hasEffect(MobEffects.POISON));
        assertTrue(spieler.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(spieler.hasEffect(MobEffects.REGENERATION));
        assertTrue(FyrMod.hatErreicht(spieler, "sud_getrunken"));
        // Wer schon sieht, trinkt den reinen Schleiersud nicht.
        spieler.setData(FyrMod.ATT_AUGEN, true);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.REINER_SCHLEIERSUD.get()));
        assertTrue(verbrauche(spieler).is(FyrMod.REINER_SCHLEIERSUD.get()));
        MobEffectInstance blick = spieler.getEffect(FyrMod.SCHLEIERBLICK);
        assertTrue(blick == null || blick.isInfiniteDuration(), "nur der ewige Blick der Koboldaugen, kein Sud");
    }

    /** I3: Schleiersud bringt Leiden und Schleierblick nach der Einstellung; mit Koboldaugen wirkt er nicht. */
    @Test
    void schleiersudBringtLeidenUndSchleierblick() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHLEIERSUD.get()));
        assertTrue(verbrauche(spieler).is(FyrMod.TONKRUG.get()));
        int leiden = Config.LEIDEN_DAUER.get() * 20;
        assertEquals(leiden, spieler.getEffect(MobEffects.POISON).getDuration());
        assertEquals(leiden, spieler.getEffect(MobEffects.CONFUSION).getDuration());
        assertEquals(leiden, spieler.getEffect(MobEffects.BLINDNESS).getDuration());
        assertEquals(Config.SCHLEIER_DAUER.get() * 20, spieler.getEffect(FyrMod.SCHLEIERBLICK).getDuration());

        ServerPlayer sehend = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHLEIERSUD.get()));
        sehend.setData(FyrMod.ATT_AUGEN, true);
        assertTrue(verbrauche(sehend).is(FyrMod.SCHLEIERSUD.get()));
        assertTrue(sehend.getActiveEffects().isEmpty());
    }

    /** I4: Mondbrot sättigt und gibt nur in Vollmondnächten Nachtsicht; der Giftapfel vergiftet. */
    @Test
    void mondbrotGibtNurBeiVollmondNachtsicht() {
        ServerLevel welt = Pruefstand.welt();
        long vorher = welt.getDayTime();
        try {
            ServerPlayer tags = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.MONDBROT.get(), 2));
            welt.setDayTime(6000);
            tags.getFoodData().setFoodLevel(10);
            assertEquals(1, verbrauche(tags).getCount());
            assertEquals(17, tags.getFoodData().getFoodLevel(), "Mondbrot sättigt um 7");
            assertFalse(tags.hasEffect(MobEffects.NIGHT_VISION));
            welt.setDayTime(24000 + 18000);
            verbrauche(tags);
            assertFalse(tags.hasEffect(MobEffects.NIGHT_VISION), "Nacht, aber kein Vollmond");
            welt.setDayTime(8 * 24000 + 18000);
            ServerPlayer vollmond = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.MONDBROT.get()));
            verbrauche(vollmond);
            assertEquals(1200, vollmond.getEffect(MobEffects.NIGHT_VISION).getDuration());
        } finally {
            welt.setDayTime(vorher);
        }
        ServerPlayer esser = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.GIFTAPFEL.get()));
        verbrauche(esser);
        assertTrue(esser.hasEffect(MobEffects.POISON) && esser.hasEffect(MobEffects.CONFUSION));
    }

    /** I4: Schlamm wirkt wie schwaches Knochenmehl und ist danach verbraucht; auf Stein geschieht nichts. */
    @Test
    void schlammDuengtPflanzenUndVergeht() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz, new ItemStack(FyrMod.SCHLAMM.get(), 12));
        BlockPos weizen = platz.east();
        Pruefstand.welt().setBlock(weizen, Blocks.WHEAT.defaultBlockState(), 3);
        for (int i = 0; i < 12 && !((CropBlock) Blocks.WHEAT).isMaxAge(Pruefstand.welt().getBlockState(weizen)); i++) {
            assertTrue(Pruefstand.klicke(spieler, weizen).consumesAction());
        }
        assertTrue(((CropBlock) Blocks.WHEAT).getAge(Pruefstand.welt().getBlockState(weizen)) > 0);
        int uebrig = spieler.getMainHandItem().getCount();
        assertTrue(uebrig < 12);
        assertEquals(InteractionResult.PASS, Pruefstand.klicke(spieler, platz.below()));
        assertEquals(uebrig, spieler.getMainHandItem().getCount());
    }

    /** I5: Kreide zeichnet je nach Klickstelle Kreis oder Pfeil, nutzt sich ab; Wasser wäscht, der Besen fegt. */
    @Test
    void kreideZeichnetUndVergeht() {
        BlockPos platz = Pruefstand.platz();
        ItemStack kreide = new ItemStack(FyrMod.LEUCHTKREIDE.get());
        ServerPlayer spieler = Pruefstand.spieler(platz, kreide);
        Pruefstand.klicke(spieler, platz.below());
        BlockState zeichen = Pruefstand.welt().getBlockState(platz);
        assertTrue(zeichen.is(FyrMod.KREIDEZEICHEN.get()));
        assertEquals(KreidezeichenBlock.Form.KREIS, zeichen.getValue(KreidezeichenBlock.FORM));
        assertEquals(Direction.UP, zeichen.getValue(KreidezeichenBlock.FLAECHE));
        assertTrue(zeichen.getValue(KreidezeichenBlock.LEUCHTET));
        assertEquals(1, kreide.getDamageValue());
        // Nahe am Nordrand der Oberseite entsteht ein Pfeil nach Norden, am Ostrand nach Osten.
        assertEquals(KreidezeichenBlock.Form.NORD, KreideItem.form(new Vec3(0.5, 1, 0.1), BlockPos.ZERO, Direction.UP));
        assertEquals(KreidezeichenBlock.Form.OST, KreideItem.form(new Vec3(0.9, 1, 0.6), BlockPos.ZERO, Direction.UP));
        // Die letzte Zeichnung verbraucht die Kreide.
        ItemStack fast = new ItemStack(FyrMod.KREIDE.get());
        fast.setDamageValue(KreideItem.ZEICHNUNGEN - 1);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, fast);
        Pruefstand.klicke(spieler, platz.below().east());
        assertTrue(Pruefstand.welt().getBlockState(platz.east()).is(FyrMod.KREIDEZEICHEN.get()));
        assertTrue(spieler.getMainHandItem().isEmpty());
        // Wasser daneben wäscht das Zeichen fort.
        Pruefstand.welt().setBlock(platz.north(), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(Pruefstand.welt().getBlockState(platz).isAir());
        // Der Besen nutzt sich nur an Kreide ab.
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        FyrMod.BESEN.get().mineBlock(besen, Pruefstand.welt(), Blocks.STONE.defaultBlockState(), platz, spieler);
        assertEquals(0, besen.getDamageValue());
        FyrMod.BESEN.get().mineBlock(besen, Pruefstand.welt(), zeichen, platz, spieler);
        assertEquals(1, besen.getDamageValue());
    }

    /** I6: das Stundenglas spult die Tageszeit bis zum Ziel vor und nimmt währenddessen kein zweites Ziel an. */
    @Test
    void stundenglasSpultBisZumZiel() {
        ServerLevel welt = Pruefstand.welt();
        long vorher = welt.getDayTime();
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.STUNDENGLAS.get()));
        List<ServerPlayer> ohneLeitung = mitLeitung(welt);
        try {
            welt.setDayTime(3 * 24000 + 13000);
            StundenglasItem.spuleZu(spieler, 6000, FyrMod.ZIELTEXTE[1]);
            assertTrue(StundenglasItem.laeuft(welt));
            StundenglasItem.spuleZu(spieler, 18000, FyrMod.ZIELTEXTE[3]);
            for (int i = 0; i < 200 && StundenglasItem.laeuft(welt); i++) {
                Pruefstand.ticks(1);
            }
            assertFalse(StundenglasItem.laeuft(welt));
            assertEquals(4 * 24000 + 6000, welt.getDayTime(), "das Ziel des ersten Aufrufs, am Folgetag");
        } finally {
            StundenglasItem.raeumeAuf();
            ohneLeitung.forEach(p -> p.connection = null);
            welt.setDayTime(vorher);
        }
    }

    /** I7: der Prüfstein hebt Berechtigte stufenweise, verweigert anderen, und mit Umschalt wird alles verlernt. */
    @Test
    void pruefsteinHebtStufenUndVerlernt() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.PRUEFSTEIN.get()));
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertEquals(0, PruefsteinItem.stufe(spieler));
        Pruefstand.server().getPlayerList().op(spieler.getGameProfile());
        Pruefstand.benutze(spieler);
        assertEquals(1, PruefsteinItem.stufe(spieler));
        assertTrue(FyrMod.hatErreicht(spieler, "werkstatt"));
        Pruefstand.benutze(spieler);
        assertEquals(2, PruefsteinItem.stufe(spieler));
        assertTrue(spieler.getData(FyrMod.ATT_PAKT));
        spieler.setShiftKeyDown(true);
        Pruefstand.benutze(spieler);
        assertEquals(0, PruefsteinItem.stufe(spieler));
        assertFalse(spieler.getData(FyrMod.ATT_PAKT));
        assertFalse(FyrMod.hatErreicht(spieler, "werkstatt"));
    }

    /** I8: der Kreisprüfer meldet das nächste Mal, fehlendes Wissen, geschlossene und fehlende Ringe und fehlende Gaben. */
    @Test
    void kreisprueferMeldetDenKreis() {
        BlockPos platz = Pruefstand.platz();
        List<String> gesagt = new ArrayList<>();
        ServerPlayer spieler = lauscher(platz, gesagt);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.KREISPRUEFER.get()));
        Pruefstand.benutze(spieler);
        assertEquals(List.of("fyr.kreispruefer.kopf", "fyr.kreispruefer.kein_mal"), gesagt);

        Pruefstand.welt().setBlock(platz, FyrMod.RITUALMAL.get().defaultBlockState(), 3);
        for (BlockPos feld : Ritualkreis.schablone(3)) {
            Pruefstand.welt().setBlock(platz.offset(feld), FyrMod.RITUALZEICHEN.get().defaultBlockState(), 3);
        }
        gesagt.clear();
        Pruefstand.benutze(spieler);
        assertEquals(List.of("fyr.kreispruefer.kopf", "fyr.kreispruefer.mal", "fyr.kreispruefer.kein_wissen",
                "fyr.kreispruefer.ring_zu", "fyr.kreispruefer.ring_nicht", "fyr.kreispruefer.ring_nicht",
                "fyr.kreispruefer.keine_gaben"), gesagt);
        spieler.setData(FyrMod.ATT_RITUALE, true);
        gesagt.clear();
        Pruefstand.benutze(spieler);
        assertFalse(gesagt.contains("fyr.kreispruefer.kein_wissen"));
    }

    /** I9: der Zirkel zieht für Operatoren (den Spieler des Starts, im Überlebensmodus) von oben einen ganzen Ring; anderen verweigert er. */
    @Test
    void zirkelZiehtEinenRing() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer fremder = Pruefstand.spieler(platz, new ItemStack(FyrMod.ZIRKEL_KLEIN.get()));
        assertEquals(InteractionResult.FAIL, Pruefstand.klicke(fremder, platz.below()));
        assertTrue(Pruefstand.welt().getBlockState(platz.offset(Ritualkreis.schablone(3).get(0))).isAir());
        ServerPlayer spieler = Pruefstand.fyr().getPlayer();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ZIRKEL_KLEIN.get()));
        assertEquals(InteractionResult.SUCCESS, Pruefstand.klicke(spieler, platz.below()));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (BlockPos feld : Ritualkreis.schablone(3)) {
            assertTrue(Pruefstand.welt().getBlockState(platz.offset(feld)).is(FyrMod.RITUALZEICHEN.get()), feld.toString());
        }
        assertEquals(List.of(), Ritualkreis.fehlendeFelder(Pruefstand.welt(), platz, 3));
    }

    /** I10: die Ortsrune merkt sich den angeklickten Block samt Dimension. */
    @Test
    void ortsruneMerktSichDenOrt() {
        BlockPos platz = Pruefstand.platz();
        ItemStack rune = new ItemStack(FyrMod.ORTSRUNE.get());
        ServerPlayer spieler = Pruefstand.spieler(platz, rune);
        assertNull(OrtsruneItem.ort(rune, Pruefstand.welt()));
        assertEquals(InteractionResult.SUCCESS, Pruefstand.klicke(spieler, platz.below().west()));
        assertEquals(platz.below().west(), OrtsruneItem.ort(rune, Pruefstand.welt()));
        assertSame(rune, OrtsruneItem.inDerHand(spieler));
    }

    /** I11: die Spurnadel bindet sich an ein gestochenes Wesen (von vorn bemerkt) oder an den Träger selbst; zu Starke weist sie ab. */
    @Test
    void spurnadelBindetSich() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz, new ItemStack(FyrMod.SPURNADEL.get()));
        Zombie ziel = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        ziel.moveTo(platz.getX() + 0.5, platz.getY(), platz.getZ() + 2.5);
        ziel.setYRot(180);
        Pruefstand.welt().addFreshEntity(ziel);
        float leben = ziel.getHealth();
        ItemStack nadel = spieler.getMainHandItem();
        assertEquals(InteractionResult.SUCCESS, nadel.getItem().interactLivingEntity(nadel, spieler, ziel, InteractionHand.MAIN_HAND));
        assertEquals(ziel.getUUID(), SpurnadelItem.spur(spieler.getMainHandItem()));
        assertEquals(leben - 1, ziel.getHealth(), "von vorn wird der Stich bemerkt");
        assertTrue(spieler.getData(FyrMod.ATT_SPUR));

        Zombie riese = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        riese.getAttribute(Attributes.MAX_HEALTH).setBaseValue(101);
        ItemStack frei = new ItemStack(FyrMod.SPURNADEL.get());
        assertEquals(InteractionResult.FAIL, frei.getItem().interactLivingEntity(frei, spieler, riese, InteractionHand.MAIN_HAND));
        assertFalse(SpurnadelItem.gebunden(frei));

        ServerPlayer selbst = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SPURNADEL.get()));
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(selbst).getResult());
        selbst.setShiftKeyDown(true);
        // Das Spiel legt das Ergebnis nur in die Hand, wenn es ein anderer Stapel ist als der benutzte.
        selbst.getMainHandItem().use(Pruefstand.welt(), selbst, InteractionHand.MAIN_HAND);
        assertEquals(selbst.getUUID(), SpurnadelItem.spur(selbst.getMainHandItem()));
        assertEquals(selbst.getMaxHealth() - 1, selbst.getHealth());
    }

    // --- Hilfen ---

    /** Rechtsklick, dann die Ticks des Spielers bis zum Ende des Gebrauchs; gibt zurück, was in der Hand bleibt. */
    static ItemStack verbrauche(ServerPlayer spieler) {
        Pruefstand.benutze(spieler);
        while (spieler.isUsingItem()) Pruefstand.ticks(1);
        return spieler.getMainHandItem();
    }

    /** Ein Spieler wie Pruefstand.spieler, der die Schlüssel seiner Chatmeldungen mitschreibt. */
    private static ServerPlayer lauscher(BlockPos wo, List<String> schluessel) {
        ServerPlayer spieler = new ServerPlayer(Pruefstand.server(), Pruefstand.welt(),
                new GameProfile(UUID.randomUUID(), "Lauscher")) {
            @Override
            public void sendSystemMessage(Component meldung) {
                if (meldung.getContents() instanceof TranslatableContents t) schluessel.add(t.getKey());
            }
        };
        spieler.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        Pruefstand.server().getPlayerList().getPlayers().add(spieler);
        Pruefstand.welt().addFreshEntity(spieler);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(spieler));
        return spieler;
    }

    /** Im Spiel hat jeder Spieler eine Leitung, die des Prüfstands nicht: für den Test eine geben. */
    private static List<ServerPlayer> mitLeitung(ServerLevel welt) {
        List<ServerPlayer> ohne = new ArrayList<>();
        for (ServerPlayer p : welt.players()) {
            if (p.connection == null) {
                p.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(Pruefstand.server(), p);
                ohne.add(p);
            }
        }
        return ohne;
    }
}
