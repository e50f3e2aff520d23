/*
 * Checks the mod's network payloads from two sides. A one-time setup posts
 * RegisterPayloadHandlersEvent on the mod bus and records each registration by payload type and
 * each registrar's protocol version. The first test compares these records with one sample of each
 * payload and round-trips every sample through its codec. The other tests feed payloads to their
 * handlers through Pruefstand.empfange, as a server player or as MC.player, and then read the
 * effects: attachments, packets recorded by PacketDistributor.sent(), open screens and entity
 * state. aufraeumen resets shared client state after each test.
 */
package com.norvifen.netzwerk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.client.Daemonengespraech;
import com.norvifen.client.FaeGespraech;
import com.norvifen.client.Fluestern;
import com.norvifen.client.GespraechScreen;
import com.norvifen.client.Koboldaugen;
import com.norvifen.entity.FaeEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.fortschritt.FortschrittPayload;
import com.norvifen.fortschritt.GelesenPayload;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.StundenglasItem;
import com.norvifen.post.PostStand;
import com.norvifen.zeichen.Zeichenart;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Direction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die Netzwerkpakete: angemeldet, heil über die Leitung, und was ihr Empfänger damit tut. */
class PaketeTest {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The starting local player is kept here so that tests which swap or clear MC.player can have
     * it restored by aufraeumen.
     */
    private static LocalPlayer gestartet;
    /**
     * Maps each payload type to its registration in registration order; a later registration of
     * the same type would replace an earlier one.
     */
    private static Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> PAKETE;
    /**
     * Holds one protocol version per registrar that took part in the event.
     */
    private static List<String> FASSUNGEN;

    @BeforeAll
    static void start() {
        Pruefstand.fyr();
        gestartet = MC.player;
        RegisterPayloadHandlersEvent anmeldung = Pruefstand.fyr().getModBus().post(new RegisterPayloadHandlersEvent());
        PAKETE = new LinkedHashMap<>();
        anmeldung.getRegistrars().forEach(r -> r.getRegistrations().forEach(e -> PAKETE.put(e.type(), e)));
        FASSUNGEN = anmeldung.getRegistrars().stream().map(PayloadRegistrar::getVersion).toList();
    }

    @AfterEach
    void aufraeumen() {
        MC.setScreen(null);
        MC.player = gestartet;
        // Called after every test because stundenglasNurMitRechtUndGlas leaves the hourglass
        // running.
        StundenglasItem.raeumeAuf();
    }

    private static <T extends CustomPacketPayload> List<T> gesendet(ServerPlayer an, Class<T> art) {
        // Keeps only sends aimed at this exact player instance (compared by reference) whose
        // payload has the given class, in the order they were sent.
        return PacketDistributor.sent().stream().filter(s -> s.target() == an && art.isInstance(s.payload()))
                .map(s -> art.cast(s.payload())).toList();
    }

    /** Alle 20 Pakete (Abschnitt 21): unter Protokoll "1" in ihrer Richtung angemeldet, und ihr Codec bringt sie heil zurück. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void jedesPaketIstAngemeldetUndKommtHeilAn() {
        UUID jemand = UUID.randomUUID();
        // Holds one sample of each payload and the direction it must be registered for; insertion
        // order sets the order of the checks.
        Map<CustomPacketPayload, Direction> muster = new LinkedHashMap<>();
        muster.put(new FortschrittPayload(Set.of("koboldpakt", "lektion_0"), Set.of("kraeuterbuch/vorwort"), Map.of("kraeuterbuch", 2)), Direction.TO_CLIENT);
        muster.put(new GelesenPayload("kraeuterbuch", Set.of("vorwort", "trocknen/gestell"), 3), Direction.TO_SERVER);
        muster.put(new ToastPaket(1, "fyr.kapitel.talg_gemacht", "fyr.kapitel.talg_gemacht", new ItemStack(FyrMod.TALG.get(), 2)), Direction.TO_CLIENT);
        muster.put(new FluesternPaket(Component.translatable("fyr.fae.abgelehnt")), Direction.TO_CLIENT);
        muster.put(new AugenPaket(List.of(jemand, UUID.randomUUID())), Direction.TO_CLIENT);
        muster.put(new OrbFlugPaket(new BlockPos(1, -60, 3), new BlockPos(-4, 70, 9), 12), Direction.TO_CLIENT);
        muster.put(new FaeOeffnenPaket(41, 2), Direction.TO_CLIENT);
        muster.put(new FaePaket(41, true), Direction.TO_SERVER);
        muster.put(new GespraechOeffnenPaket(7, "mephisto", "start"), Direction.TO_CLIENT);
        muster.put(new GespraechAntwortPaket(7, "start", 2), Direction.TO_SERVER);
        muster.put(new LehrgespraechPaket(8, List.of("fluch_hunger", "fluch_schwere"), true, "fyr.velisra.rede"), Direction.TO_CLIENT);
        muster.put(new LehrwahlPaket(8, "fluch_schwere"), Direction.TO_SERVER);
        muster.put(new RitualruestungPaket("wandererruf"), Direction.TO_SERVER);
        muster.put(new StundenglasPaket(3), Direction.TO_SERVER);
        muster.put(new ZeichenPaket(4), Direction.TO_SERVER);
        muster.put(new HetzPaket(99), Direction.TO_SERVER);
        muster.put(new BriefPaket("Liebe Mara,\nder Brunnen schweigt."), Direction.TO_SERVER);
        muster.put(new BriefFertigPaket(), Direction.TO_SERVER);
        muster.put(new PostPaket(PostPaket.EINTRAGEN, "Mühle", jemand.toString()), Direction.TO_SERVER);
        muster.put(new PostStandPaket(new PostStand("Mühle", "Mara", true, jemand,
                List.of(new PostStand.Adresse(jemand, "Turm", "Ilse", false)), PostStand.EULE_SITZT, "fyr.post.hinweis", 2)), Direction.TO_CLIENT);

        // There must be exactly one registrar, with version "1", and the number of registrations
        // must equal the number of samples.
        assertEquals(List.of("1"), FASSUNGEN);
        assertEquals(muster.size(), PAKETE.size());
        muster.forEach((paket, richtung) -> {
            PayloadRegistrar.Registration eintrag = PAKETE.get(paket.type());
            assertEquals(richtung, eintrag.direction(), paket.type().id().toString());
            StreamCodec codec = eintrag.codec();
            // The buffer carries the level's registry access, which registry-aware codecs such as
            // the item stack in ToastPaket need.
            RegistryFriendlyByteBuf leitung = new RegistryFriendlyByteBuf(Unpooled.buffer(), Pruefstand.welt().registryAccess());
            codec.encode(leitung, paket);
            // The written bytes are copied before decoding, because ByteBufUtil.getBytes leaves
            // the reader index alone while decoding moves it forward.
            byte[] geschrieben = ByteBufUtil.getBytes(leitung);
            Object zurueck = codec.decode(leitung);
            // No bytes may be left over, so decode must consume exactly what encode wrote.
            assertFalse(leitung.isReadable(), paket.type().id().toString());
            if (paket instanceof ToastPaket) {
                // Ein Stapel vergleicht sich nicht mit equals: der neu geschriebene Toast muss derselbe sein.
                RegistryFriendlyByteBuf nochmal = new RegistryFriendlyByteBuf(Unpooled.buffer(), Pruefstand.welt().registryAccess());
                // The decoded toast is encoded again, and the hex dumps must match byte for byte.
                codec.encode(nochmal, zurueck);
                assertEquals(ByteBufUtil.hexDump(geschrieben), ByteBufUtil.hexDump(nochmal));
            } else {
                assertEquals(paket, zurueck);
            }
        });
    }

    /** GelesenPayload und FortschrittPayload: Gelesenes und Lesezeichen bleiben auf dem Server, der Stand geht zurück und landet im Client. */
    @Test
    void gelesenesBleibtAufDemServerUndKommtZurueck() {
        ServerPlayer leser = Pruefstand.spieler(Pruefstand.platz());
        // Two reads of the herbal book add their sections together, and the later bookmark, 5,
        // replaces 3.
        Pruefstand.empfange(new GelesenPayload("kraeuterbuch", Set.of("vorwort"), 3), leser);
        Pruefstand.empfange(new GelesenPayload("kraeuterbuch", Set.of("trocknen/gestell"), 5), leser);
        // This payload arrives from the client player, not from leser, so leser's read set ends up
        // holding only the two herbal-book entries.
        Pruefstand.empfange(new GelesenPayload("fae", Set.of("lektionen/lektion_0"), 1), MC.player);
        assertEquals(Set.of("vorwort", "trocknen/gestell"), leser.getData(Fortschritt.GELESEN));
        assertEquals(Map.of("kraeuterbuch", 5), leser.getData(Fortschritt.LESEZEICHEN));

        List<FortschrittPayload> staende = gesendet(leser, FortschrittPayload.class);
        // The most recent state sent to leser is the last entry in the list, so that is the one
        // checked.
        FortschrittPayload stand = staende.get(staende.size() - 1);
        assertEquals(new HashMap<>(Map.of("kraeuterbuch", 5)), stand.lesezeichen());
        try {
            Pruefstand.empfange(stand, MC.player);
            assertTrue(FortschrittClient.gelesen("trocknen/gestell"));
            assertEquals(5, FortschrittClient.lesezeichen("kraeuterbuch"));
        } finally {
            // The client progress is reset to an empty state even if an assertion fails, so later
            // tests start with nothing read.
            FortschrittClient.uebernimm(new FortschrittPayload(Set.of(), Set.of(), Map.of()));
        }
    }

    /** Die Pakete an den Client: Fae-, Lehr- und Abbildgespräch öffnen ihren Bildschirm (ein offenes Gespräch wechselt nur den Zug); Flüstern und Augen kommen an. */
    @Test
    void clientPaketeOeffnenIhreBildschirme() {
        // With no client player, the conversation packet must not open any screen.
        MC.player = null;
        Pruefstand.empfange(new GespraechOeffnenPaket(7, "mephisto", "start"), null);
        assertNull(MC.screen);
        MC.player = gestartet;
        Pruefstand.empfange(new FaeOeffnenPaket(41, 2), MC.player);
        assertTrue(MC.screen instanceof FaeGespraech);
        Pruefstand.empfange(new LehrgespraechPaket(8, List.of("fluch_hunger"), false, "fyr.velisra.rede"), MC.player);
        assertTrue(MC.screen instanceof Daemonengespraech);
        Pruefstand.empfange(new GespraechOeffnenPaket(7, "mephisto", "start"), MC.player);
        // Keeps the open screen so that later packets can be checked for reusing it.
        GespraechScreen offen = (GespraechScreen) MC.screen;
        assertEquals(7, offen.wesen());
        // Another step for the same creature id, and even an unknown speaker id, keep the same
        // screen object open instead of replacing it.
        Pruefstand.empfange(new GespraechOeffnenPaket(7, "mephisto", "abschied"), MC.player);
        assertSame(offen, MC.screen);
        Pruefstand.empfange(new GespraechOeffnenPaket(7, "gibt_es_nicht", "start"), MC.player);
        assertSame(offen, MC.screen);

        // The whisper is cleared before and after, so only this text is checked and nothing
        // carries over to other tests.
        Fluestern.leere();
        Pruefstand.empfange(new FluesternPaket(Component.literal("Hinter dir.")), MC.player);
        assertEquals(Component.literal("Hinter dir."), Fluestern.laufenderText());
        Fluestern.leere();

        UUID traeger = UUID.randomUUID();
        Pruefstand.empfange(new AugenPaket(List.of(traeger)), MC.player);
        assertTrue(Koboldaugen.traegt(traeger));
        // Each AugenPaket replaces the set of wearers, so an empty list clears the earlier one.
        Pruefstand.empfange(new AugenPaket(List.of()), MC.player);
        assertFalse(Koboldaugen.traegt(traeger));
    }

    /** StundenglasPaket: nur mit dem Stundenglas in der Hand und nur für einen Operator (den Spieler des Starts, im Überlebensmodus) beginnt die Zeit zu laufen. */
    @Test
    void stundenglasNurMitRechtUndGlas() {
        ServerPlayer fremder = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.STUNDENGLAS.get()));
        // Worked cases: a stranger holding the hourglass gets no effect, and the operator with an
        // empty hand gets none either. Only the operator holding it starts time, and it keeps
        // running after the glass is taken away.
        Pruefstand.empfange(new StundenglasPaket(2), fremder);
        assertFalse(StundenglasItem.laeuft(Pruefstand.welt()));
        ServerPlayer spieler = Pruefstand.fyr().getPlayer();
        Pruefstand.empfange(new StundenglasPaket(2), spieler);
        assertFalse(StundenglasItem.laeuft(Pruefstand.welt()));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.STUNDENGLAS.get()));
        Pruefstand.empfange(new StundenglasPaket(2), spieler);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(StundenglasItem.laeuft(Pruefstand.welt()));
    }

    /** FaePaket: nur die eigene Fae in höchstens 16 Blöcken hört auf die Antwort; ein Nein lässt sie gehen. */
    @Test
    void faeHoertNurAufIhreHexe() {
        BlockPos altar = Pruefstand.platz();
        ServerPlayer hexe = Pruefstand.spieler(altar);
        ServerPlayer fremde = Pruefstand.spieler(altar);
        FaeEntity fae = FaeEntity.rufe(Pruefstand.welt(), hexe, altar, 0);
        // A "no" from a stranger is ignored, and so is the owner's at 20 blocks, beyond the
        // 16-block reach; at 3 blocks the fae is removed.
        Pruefstand.empfange(new FaePaket(fae.getId(), false), fremde);
        assertFalse(fae.isRemoved());
        hexe.moveTo(altar.getX() + 20.5, altar.getY(), altar.getZ() + 0.5);
        Pruefstand.empfange(new FaePaket(fae.getId(), false), hexe);
        assertFalse(fae.isRemoved());
        hexe.moveTo(altar.getX() + 3.5, altar.getY(), altar.getZ() + 0.5);
        Pruefstand.empfange(new FaePaket(fae.getId(), false), hexe);
        assertTrue(fae.isRemoved());
    }

    /** ZeichenPaket und RitualruestungPaket: gewählt wird nur ein gelerntes Zeichen; wer nicht im Kreativmodus ist, hört den Fehler geflüstert. */
    @Test
    void zeichenwahlUndRitualruestung() {
        ItemStack kreide = new ItemStack(FyrMod.KOBOLDKREIDE.get());
        ServerPlayer hexe = Pruefstand.spieler(Pruefstand.platz(), kreide);
        // With ATT_ZEICHEN at 2, index 1 is accepted and index 2 is refused, so the choice stays
        // at index 1.
        hexe.setData(FyrMod.ATT_ZEICHEN, 2);
        Pruefstand.empfange(new ZeichenPaket(1), hexe);
        assertEquals(Zeichenart.values()[1], KoboldkreideItem.gewaehlt(hexe.getMainHandItem()));
        Pruefstand.empfange(new ZeichenPaket(2), hexe);
        assertEquals(Zeichenart.values()[1], KoboldkreideItem.gewaehlt(hexe.getMainHandItem()));

        // This witch is not in creative mode, so the ritual armour request sends back a whisper
        // with the "nur_kreativ" key as the last FluesternPaket.
        Pruefstand.empfange(new RitualruestungPaket("wandererruf"), hexe);
        List<FluesternPaket> gefluestert = gesendet(hexe, FluesternPaket.class);
        assertEquals(Component.translatable("fyr.ritualruestung.nur_kreativ"), gefluestert.get(gefluestert.size() - 1).text());
    }
}
