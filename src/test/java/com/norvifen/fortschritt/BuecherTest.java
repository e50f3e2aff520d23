/*
 * Tests the mod's progress unlocks and the books that depend on them. It covers unlocking with and
 * without a toast, sending the progress state, catching up on login and respawn, opening book
 * screens on the client, and the ritual page button. It also covers the ways chapters unlock
 * through items, placed blocks, booklets and lecterns, and the delivery of whispers. Server checks
 * read back what was sent, using PacketDistributor.sent() through the gesendet filter. Client
 * checks drive Minecraft's screen directly and replace the shared FortschrittClient state,
 * resetting it in finally blocks. Knopfsuche subclasses GuiGraphics to find the ritual button in
 * what a render draws.
 */
package com.norvifen.fortschritt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.buch.client.BuchClient;
import com.norvifen.buch.client.BuchDaten;
import com.norvifen.buch.client.BuchScreen;
import com.norvifen.client.Fluestern;
import com.norvifen.client.FluesternEmpfang;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.netzwerk.RitualruestungPaket;
import com.norvifen.netzwerk.ToastPaket;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Fortschritt, Bücher und Freischaltungen. */
class BuecherTest {

    /** Was diesem Spieler an Paketen dieser Art geschickt wurde, ältestes zuerst. */
    private static <T extends CustomPacketPayload> List<T> gesendet(ServerPlayer an, Class<T> art) {
        // Filters the whole sent-packet record by target identity and payload type; because the
        // record keeps growing, tests compare sizes before and after or take the last element.
        return PacketDistributor.sent().stream().filter(s -> s.target() == an && art.isInstance(s.payload()))
                .map(s -> art.cast(s.payload())).toList();
    }

    private static int anzahl(ServerPlayer spieler, ItemStack was) {
        // Sums counts over the main inventory list only, matching by item alone and ignoring
        // components.
        return spieler.getInventory().items.stream().filter(s -> s.is(was.getItem())).mapToInt(ItemStack::getCount).sum();
    }

    /** fyr:koboldpakt freischalten – erreicht, mit seinem Toast und dem neuen Stand; ein zweites Mal bleibt still. */
    @Test
    void freischaltenMitToastUndStand() {
        ServerPlayer hexe = Pruefstand.spieler(Pruefstand.platz());
        assertFalse(FyrMod.hatErreicht(hexe, "koboldpakt"));
        FyrMod.schalteFrei(hexe, "koboldpakt");
        assertTrue(FyrMod.hatErreicht(hexe, "koboldpakt"));
        // The unlock sends exactly one toast, keyed by the entry's translation key and showing its
        // item as the icon.
        List<ToastPaket> toasts = gesendet(hexe, ToastPaket.class);
        assertEquals(1, toasts.size());
        assertEquals("fyr.eintrag.koboldpakt", toasts.get(0).schluessel());
        assertTrue(toasts.get(0).symbol().is(FyrMod.KOBOLDNADEL.get()));
        List<FortschrittPayload> staende = gesendet(hexe, FortschrittPayload.class);
        // The newest progress payload is taken, since earlier ones may predate the unlock.
        assertTrue(staende.get(staende.size() - 1).erreicht().contains("koboldpakt"));

        // Unlocking again, or unlocking an unknown id, sends nothing: the toast count stays at 1
        // and the payload count stays where it was.
        FyrMod.schalteFrei(hexe, "koboldpakt");
        FyrMod.schalteFrei(hexe, "gibt_es_nicht");
        assertEquals(1, gesendet(hexe, ToastPaket.class).size());
        assertEquals(staende.size(), gesendet(hexe, FortschrittPayload.class).size());
    }

    /** Still freischalten sendet den Stand ohne Toast; ohne Client gehen keine Pakete, erreicht wird trotzdem. */
    @Test
    void stillFreischaltenUndOhneClient() {
        ServerPlayer hexe = Pruefstand.spieler(Pruefstand.platz());
        FyrMod.stillFreischalten(hexe, "bindung");
        assertTrue(FyrMod.hatErreicht(hexe, "bindung"));
        assertTrue(gesendet(hexe, ToastPaket.class).isEmpty());
        List<FortschrittPayload> staende = gesendet(hexe, FortschrittPayload.class);
        assertTrue(staende.get(staende.size() - 1).erreicht().contains("bindung"));

        ServerPlayer ohne = Pruefstand.spieler(Pruefstand.platz());
        // With the connection set to null the player has no client; the unlock must still be
        // recorded, but no packet of any type may be added.
        ohne.connection = null;
        int vorher = gesendet(ohne, CustomPacketPayload.class).size();
        FyrMod.schalteFrei(ohne, "koboldpakt");
        assertTrue(FyrMod.hatErreicht(ohne, "koboldpakt"));
        assertEquals(vorher, gesendet(ohne, CustomPacketPayload.class).size());
    }

    /** Beim Anmelden werden gespeicherte Fortschritte nachgetragen, das Fae-Buch einmal gegeben und der Stand gesendet; beim Wiederkehren wieder. */
    @Test
    void anmeldenGleichtDieFreischaltungenAn() {
        // The player is built by hand so the saved attachments can be set before the login event
        // is posted.
        ServerPlayer hexe = new ServerPlayer(Pruefstand.server(), Pruefstand.welt(), new GameProfile(UUID.randomUUID(), "Heimkehrerin"));
        BlockPos platz = Pruefstand.platz();
        hexe.moveTo(platz.getX() + 0.5, platz.getY(), platz.getZ() + 0.5);
        hexe.connection = new ServerGamePacketListenerImpl(Pruefstand.server(), hexe);
        // Pact true and lesson counter 2 must become koboldpakt plus lektion_0 and lektion_1 on
        // login, with lektion_2 not yet reached.
        hexe.setData(FyrMod.ATT_PAKT, true);
        hexe.setData(FyrMod.ATT_LEKTION, 2);
        Pruefstand.server().getPlayerList().getPlayers().add(hexe);
        Pruefstand.welt().addFreshEntity(hexe);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(hexe));

        assertTrue(FyrMod.hatErreicht(hexe, "koboldpakt") && FyrMod.hatErreicht(hexe, "lektion_0") && FyrMod.hatErreicht(hexe, "lektion_1"));
        assertFalse(FyrMod.hatErreicht(hexe, "lektion_2") || FyrMod.hatErreicht(hexe, "ritualmagie"));
        // Catching up is silent: there are no toasts, but the last progress payload lists exactly
        // the three entries.
        assertTrue(gesendet(hexe, ToastPaket.class).isEmpty());
        List<FortschrittPayload> staende = gesendet(hexe, FortschrittPayload.class);
        assertEquals(Set.of("koboldpakt", "lektion_0", "lektion_1"), staende.get(staende.size() - 1).erreicht());
        // The fae book is given once, and a second login does not add another copy.
        assertEquals(1, anzahl(hexe, new ItemStack(FyrMod.BUCH_FAE.get())));

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(hexe));
        assertEquals(1, anzahl(hexe, new ItemStack(FyrMod.BUCH_FAE.get())));
        int vorher = gesendet(hexe, FortschrittPayload.class).size();
        // A respawn sends one more progress payload.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(hexe, false));
        assertEquals(vorher + 1, gesendet(hexe, FortschrittPayload.class).size());
    }

    /** Auf dem Client schlägt ein Buch den BuchScreen mit den geladenen Kapiteln auf; ein gesperrtes erst mit seinem Fortschritt. */
    @Test
    void einBuchOeffnetSeinenScreen() throws Exception {
        Pruefstand.fyr();
        Minecraft mc = Minecraft.getInstance();
        // A client level and a local player are built directly, and the progress is cleared first,
        // so only books without a gate can open.
        ClientLevel welt = new ClientLevel(Level.OVERWORLD);
        LocalPlayer leser = new LocalPlayer(welt, new GameProfile(UUID.randomUUID(), "Leser"));
        FortschrittClient.uebernimm(new FortschrittPayload(Set.of(), Set.of(), Map.of()));
        try {
            leser.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.BUCH_KRAEUTER.get()));
            // Using the herb book consumes the action and leaves a BuchScreen open on the
            // Minecraft instance.
            assertTrue(leser.getMainHandItem().use(welt, leser, InteractionHand.MAIN_HAND).getResult().consumesAction());
            assertTrue(mc.screen instanceof BuchScreen, String.valueOf(mc.screen));
            // The screen's private buch field is read by reflection, so its loaded categories can
            // be compared in order with the ids in the book's JSON resource.
            var feld = BuchScreen.class.getDeclaredField("buch");
            feld.setAccessible(true);
            BuchDaten.Buch buch = (BuchDaten.Buch) feld.get(mc.screen);
            List<String> erwartet = JsonParser.parseReader(new InputStreamReader(BuecherTest.class.getResourceAsStream(
                    "/assets/fyr/buecher/kraeuterbuch.json"), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("kategorien").asList().stream()
                    .map(k -> k.getAsJsonObject().get("id").getAsString()).toList();
            assertEquals(erwartet, buch.kategorien().stream().map(BuchDaten.Kategorie::id).toList());
            // Every category needs at least one entry, and the first loose page must be vorwort.
            assertTrue(buch.kategorien().stream().allMatch(k -> !k.eintraege().isEmpty()));
            assertEquals("vorwort", buch.lose().get(0).schluessel());

            mc.setScreen(null);
            // The binding book is gated: with empty progress its use does not consume the action
            // and no screen opens; after a payload containing ritualmagie it opens.
            leser.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.BUCH_BINDUNG.get()));
            assertFalse(leser.getMainHandItem().use(welt, leser, InteractionHand.MAIN_HAND).getResult().consumesAction());
            assertNull(mc.screen);
            FortschrittClient.uebernimm(new FortschrittPayload(Set.of("ritualmagie"), Set.of(), Map.of()));
            leser.getMainHandItem().use(welt, leser, InteractionHand.MAIN_HAND);
            assertTrue(mc.screen instanceof BuchScreen);
        } finally {
            // Screen and client progress are reset even when an assertion fails, because both are
            // shared with later tests.
            mc.setScreen(null);
            FortschrittClient.uebernimm(new FortschrittPayload(Set.of(), Set.of(), Map.of()));
        }
    }

    /** Im Kreativmodus zeigt das Bindungsbuch die Ritualseite der Beseelung; ihr Knopf fordert beim Server die Ritualrüstung an. */
    @Test
    void ritualseiteStelltDasRitualAuf() throws Exception {
        Pruefstand.fyr();
        Minecraft mc = Minecraft.getInstance();
        mc.player.getAbilities().instabuild = true;
        FortschrittClient.uebernimm(new FortschrittPayload(Set.of("ritualmagie", "bindung"), Set.of(), Map.of()));
        try {
            BuchClient.oeffne(new ItemStack(FyrMod.BUCH_BINDUNG.get()));
            BuchScreen buch = (BuchScreen) mc.screen;
            // The sleeps give the book screen time after opening, jumping and turning pages before
            // it is rendered.
            Thread.sleep(600);
            buch.springe("grundlagen/bindung");
            Knopfsuche bild = new Knopfsuche();
            // Up to three spreads are searched, turning right from the second on; each pass
            // renders twice, and only the second render, into a fresh Knopfsuche, is checked for
            // the button.
            for (int blatt = 0; blatt < 3 && bild.knopf == null; blatt++) {
                if (blatt > 0) buch.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
                Thread.sleep(400);
                buch.render(bild, 0, 0, 0);
                bild = new Knopfsuche();
                buch.render(bild, 0, 0, 0);
            }
            // Clicking the button's centre must leave a RitualruestungPaket for beseelung, with a
            // null target, as the newest sent entry.
            buch.mouseClicked(bild.knopf[0], bild.knopf[1], 0);
            List<PacketDistributor.Sent> alle = PacketDistributor.sent();
            assertEquals(new PacketDistributor.Sent(null, new RitualruestungPaket("beseelung")), alle.get(alle.size() - 1));
        } finally {
            mc.setScreen(null);
            mc.player.getAbilities().instabuild = false;
            FortschrittClient.uebernimm(new FortschrittPayload(Set.of(), Set.of(), Map.of()));
        }
    }

    /** Merkt die Mitte des ersten Knopfs zur Ritualrüstung, den ein Bild des Buchs zeichnet. */
    static final class Knopfsuche extends GuiGraphics {
        /**
         * Centre of the most recent fill that is exactly 13 pixels high, taken as a button
         * background.
         */
        int[] flaeche;
        /**
         * Centre remembered for the first ritual button label drawn; null until then.
         */
        int[] knopf;

        Knopfsuche() {
            super(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        }

        @Override
        public void fill(int x0, int y0, int x1, int y1, int farbe) {
            // For example fill(10, 40, 90, 53) stores (50, 46); nothing is drawn, since super is
            // not called.
            if (y1 - y0 == 13) flaeche = new int[]{(x0 + x1) / 2, (y0 + y1) / 2};
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int farbe, boolean schatten) {
            // When the button's label is drawn, the last stored fill becomes its position, which
            // requires the background to be filled before its text.
            if (knopf == null && text.equals(Component.translatable("fyr.ritualruestung.knopf"))) knopf = flaeche;
            return 0;
        }
    }

    /** Auf dem Server schaltet das Aufschlagen des Bindungsbuchs "bindung" frei, aber nur mit Ritualmagie. */
    @Test
    void aufschlagenSchaltetSeinBuchFrei() {
        ServerPlayer leser = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.BUCH_BINDUNG.get()));
        // Without ritualmagie the binding book does not consume the action and unlocks nothing;
        // after unlocking ritualmagie the same use succeeds and records bindung.
        assertFalse(Pruefstand.benutze(leser).getResult().consumesAction());
        assertFalse(FyrMod.hatErreicht(leser, "bindung"));
        FyrMod.schalteFrei(leser, "ritualmagie");
        assertTrue(Pruefstand.benutze(leser).getResult().consumesAction());
        assertTrue(FyrMod.hatErreicht(leser, "bindung"));
    }

    /** Kapitel öffnen sich beim Aufheben (Talg), beim Tragen im Inventar (getrocknetes Kraut) und beim Trinken eines Suds, nicht beim Essen. */
    @Test
    void kapitelOeffnenSichBeimAufhebenTragenUndTrinken() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz);
        // Tallow dropped at the player's position is picked up within one tick, which unlocks
        // talg_gemacht.
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), platz.getX(), platz.getY(), platz.getZ(),
                new ItemStack(FyrMod.TALG.get())));
        Pruefstand.ticks(1);
        assertTrue(FyrMod.hatErreicht(spieler, "talg_gemacht"));

        assertFalse(FyrMod.hatErreicht(spieler, "kraut_getrocknet"));
        spieler.getInventory().add(new ItemStack(FyrMod.GETROCKNETE_MONDBLUETEN.get()));
        // 40 ticks are allowed for carrying the dried herb to be noticed.
        Pruefstand.ticks(40);
        assertTrue(FyrMod.hatErreicht(spieler, "kraut_getrocknet"));

        // Moon bread comes first, and the flag is checked as still missing before each item, so
        // the second pass proves that eating did not unlock it; the brew then does.
        for (var mahl : List.of(FyrMod.MONDBROT.get(), FyrMod.ERDUNGSSUD.get())) {
            assertFalse(FyrMod.hatErreicht(spieler, "sud_getrunken"));
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(mahl));
            Pruefstand.benutze(spieler);
            while (spieler.isUsingItem()) Pruefstand.ticks(1);
        }
        assertTrue(FyrMod.hatErreicht(spieler, "sud_getrunken"));
    }

    /** Ein Mörser, gesetzt in 12 Blöcken Nähe eines Hexenkübels, schaltet die Werkstatt frei; 13 Blöcke sind zu weit. */
    @Test
    void werkstattBrauchtMoerserNaheDemKuebel() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz);
        setze(spieler, platz, FyrMod.HEXENKUEBEL.get());
        // 12 west and 6 up is about 13.4 blocks in a straight line yet must count, while 13 east
        // must not, so the reach is not a plain 3D distance of 12.
        setze(spieler, platz.east(13), FyrMod.MOERSER.get());
        assertFalse(FyrMod.hatErreicht(spieler, "werkstatt"));
        setze(spieler, platz.west(12).above(6), FyrMod.MOERSER.get());
        assertTrue(FyrMod.hatErreicht(spieler, "werkstatt"));
    }

    /** Setzt den Block mit seinem Gegenstand auf einen Stein. */
    private static void setze(ServerPlayer spieler, BlockPos pos, Block block) {
        // A stone goes under the target position, so clicking that stone places the held block at
        // pos.
        Pruefstand.welt().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
        Pruefstand.klicke(spieler, pos.below());
    }

    /** Das letzte Turmheft aus der Hand oder auf dem Lesepult gelesen schaltet "bindung" frei; ein früheres Heft nicht. */
    @Test
    void dasLetzteHeftBindet() {
        // turmheft_3 does not unlock bindung and turmheft_4 does; a golemheft on a lectern unlocks
        // it for the player who clicks the lectern.
        ServerPlayer leser = Pruefstand.spieler(Pruefstand.platz(), heft("turmheft_3"));
        Pruefstand.benutze(leser);
        assertFalse(FyrMod.hatErreicht(leser, "bindung"));
        leser.setItemInHand(InteractionHand.MAIN_HAND, heft("turmheft_4"));
        Pruefstand.benutze(leser);
        assertTrue(FyrMod.hatErreicht(leser, "bindung"));

        BlockPos pult = Pruefstand.platz();
        ServerPlayer gast = Pruefstand.spieler(pult.north());
        Pruefstand.welt().setBlock(pult, Blocks.LECTERN.defaultBlockState(), 3);
        ((LecternBlockEntity) Pruefstand.welt().getBlockEntity(pult)).setBook(heft("golemheft"));
        Pruefstand.klicke(gast, pult);
        assertTrue(FyrMod.hatErreicht(gast, "bindung"));
    }

    private static ItemStack heft(String name) {
        // A plain book carrying the booklet name under the FyrHeft key of its custom data is what
        // tells the booklets apart.
        ItemStack heft = new ItemStack(Items.BOOK);
        CompoundTag tag = new CompoundTag();
        tag.putString("FyrHeft", name);
        heft.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return heft;
    }

    /** Ein Flüstern geht nur an einen Client mit dem Kanal und erscheint dort; derselbe Spruch wird nicht doppelt eingereiht. */
    @Test
    void fluesternErreichtDenSpieler() {
        ServerPlayer hexe = Pruefstand.spieler(Pruefstand.platz());
        ServerPlayer ohne = Pruefstand.spieler(Pruefstand.platz());
        // The player without a connection gets no whisper packet, while the connected one gets one
        // carrying the same component.
        ohne.connection = null;
        Component spruch = Component.translatable("fyr.fae.abgelehnt");
        FyrMod.fluestere(hexe, spruch);
        FyrMod.fluestere(ohne, spruch);
        assertTrue(gesendet(ohne, FluesternPaket.class).isEmpty());
        FluesternPaket paket = gesendet(hexe, FluesternPaket.class).get(0);
        assertEquals(spruch, paket.text());

        // Fluestern's queue is shared client state, so it is emptied before and after.
        Fluestern.leere();
        try {
            FluesternEmpfang.zeige(paket);
            // Showing the same packet twice keeps it as the running text with nothing waiting; a
            // different line is queued behind it, making one waiting.
            FluesternEmpfang.zeige(paket);
            assertEquals(spruch, Fluestern.laufenderText());
            assertEquals(0, Fluestern.wartend());
            FluesternEmpfang.zeige(new FluesternPaket(Component.translatable("fyr.turm.gelesen")));
            assertEquals(1, Fluestern.wartend());
        } finally {
            Fluestern.leere();
        }
    }
}
