package com.norvifen.fortschritt;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Der Fortschritt eines Spielers: erreichte Meilensteine (die Advancements im
 * Namensraum {@code fyr}), gelesene Kapitel, Lesezeichen und schon erhaltene
 * Bücher.
 *
 * <p>Gelesenes, Lesezeichen und erhaltene Bücher hängen als Attachments am
 * Spieler und werden auf dem Server gespeichert. Den Spiegel auf dem Client
 * hält {@link FortschrittPayload} frisch.
 */
@EventBusSubscriber(modid = "fyr")
public final class Fortschritt {

    /** Eine Menge von Kennungen, gespeichert als Liste. */
    private static final Codec<Set<String>> MENGE = Codec.STRING.listOf()
            .xmap(HashSet::new, ArrayList::new);

    /** Eine Seite pro Buch. */
    private static final Codec<Map<String, Integer>> KARTE = Codec
            .unboundedMap(Codec.STRING, Codec.INT)
            .xmap(HashMap::new, Function.identity());

    public static final Supplier<AttachmentType<Set<String>>> GELESEN =
            FyrMod.ATTACHMENTS.register("gelesen",
                    () -> AttachmentType.builder(HashSet<String>::new).serialize(MENGE).copyOnDeath().build());

    /** Die zuletzt aufgeschlagene Seite pro Buch — das Lesezeichen. */
    public static final Supplier<AttachmentType<Map<String, Integer>>> LESEZEICHEN =
            FyrMod.ATTACHMENTS.register("lesezeichen",
                    () -> AttachmentType.builder(HashMap<String, Integer>::new).serialize(KARTE).copyOnDeath().build());

    /**
     * Welche Bücher dieser Spieler schon bekommen hat — damit jedes nur
     * einmal ausgegeben wird.
     */
    public static final Supplier<AttachmentType<Set<String>>> ERHALTEN =
            FyrMod.ATTACHMENTS.register("buecher_erhalten",
                    () -> AttachmentType.builder(HashSet<String>::new).serialize(MENGE).copyOnDeath().build());

    /**
     * Gibt ein Buch genau einmal. Passt es nicht mehr ins Inventar, wird es
     * fallen gelassen.
     */
    public static void gibEinmal(ServerPlayer spieler, String kennung, Item buch) {
        if (!merkeErhalten(spieler, kennung)) return;
        ItemStack stack = new ItemStack(buch);
        if (!spieler.getInventory().add(stack)) spieler.drop(stack, false);
    }

    /**
     * Merkt, dass dieses Buch jetzt gehört. Liefert false, wenn es schon
     * gemerkt war.
     */
    public static boolean merkeErhalten(ServerPlayer spieler, String kennung) {
        if (spieler.getData(ERHALTEN).contains(kennung)) return false;
        Set<String> neu = new HashSet<>(spieler.getData(ERHALTEN));
        neu.add(kennung);
        spieler.setData(ERHALTEN, neu);
        return true;
    }

    private Fortschritt() {}

    /** Lädt die Klasse, damit die Attachments registriert werden. */
    public static void registriere() {
    }

    // --- Erreicht -------------------------------------------------------

    /** Die Meilensteine, die dieser Spieler erreicht hat. */
    public static Set<String> erreicht(ServerPlayer spieler) {
        Set<String> menge = new HashSet<>();
        for (AdvancementHolder advancement : spieler.server.getAdvancements().getAllAdvancements()) {
            if (!advancement.id().getNamespace().equals("fyr")) continue;
            if (spieler.getAdvancements().getOrStartProgress(advancement).isDone()) {
                menge.add(advancement.id().getPath());
            }
        }
        return menge;
    }

    public static boolean hat(ServerPlayer spieler, String meilenstein) {
        return erreicht(spieler).contains(meilenstein);
    }

    // --- Gelesen --------------------------------------------------------

    public static boolean gelesen(Player spieler, String kapitel) {
        return spieler.getData(GELESEN).contains(kapitel);
    }

    /**
     * Merkt die aufgeschlagenen Kapitel und die Seite als Lesezeichen des
     * Buchs und schickt den neuen Stand an den Client.
     */
    public static void markiereGelesen(ServerPlayer spieler, String buch,
            Collection<String> kapitel, int seite) {
        Set<String> gelesen = new HashSet<>(spieler.getData(GELESEN));
        gelesen.addAll(kapitel);
        spieler.setData(GELESEN, gelesen);

        Map<String, Integer> zeichen = new HashMap<>(spieler.getData(LESEZEICHEN));
        zeichen.put(buch, seite);
        spieler.setData(LESEZEICHEN, zeichen);

        sende(spieler);
    }

    // --- Senden ---------------------------------------------------------

    /**
     * Läuft vor jedem {@link #sende}; standardmäßig leer und von außen
     * gesetzt.
     */
    public static Consumer<ServerPlayer> beimSenden = p -> {};

    public static void sende(ServerPlayer spieler) {
        beimSenden.accept(spieler);
        if (spieler.connection == null || !spieler.connection.hasChannel(FortschrittPayload.TYPE)) return;
        PacketDistributor.sendToPlayer(spieler,
                new FortschrittPayload(erreicht(spieler),
                        new HashSet<>(spieler.getData(GELESEN)),
                        new HashMap<>(spieler.getData(LESEZEICHEN))));
    }

    // --- Momente --------------------------------------------------------

    /**
     * Beim Anmelden werden fehlende Bücher nachgetragen und der Stand
     * gesendet.
     */
    @SubscribeEvent
    static void beimAnmelden(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer spieler) {
            FyrMod.buecherNachtragen(spieler);
            sende(spieler);
        }
    }

    @SubscribeEvent
    static void beimWiederkehren(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer spieler) sende(spieler);
    }

    /** Sendet den Stand neu, sobald ein Advancement dieser Mod erreicht wird. */
    @SubscribeEvent
    static void beimAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer spieler
                && event.getAdvancement().id().getNamespace().equals("fyr")) {
            sende(spieler);
        }
    }
}
