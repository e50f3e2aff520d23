package com.norvifen.post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Weltweites Verzeichnis der Poststationen, gespeichert an der Overworld.
 *
 * Zwei Bücher in einem Heft:
 * - die Stationen selbst, nach Kennung.
 * - das Adressbuch, welche Stationen sich jeder Spieler gemerkt hat.
 *
 * Die Kennung bleibt, der Name darf sich ändern.
 */
public class Postverzeichnis extends SavedData {

    /** Dateiname im Weltspeicher. */
    private static final String NAME = "fyr_postverzeichnis";

    /** Wie lang ein Stationsname höchstens sein darf. */
    public static final int NAME_HOECHSTENS = 24;

    /** Ein gemeldeter Briefkasten. */
    public record Station(UUID kennung, String name, UUID besitzer, String besitzerName,
                          ResourceKey<Level> welt, BlockPos pos) {}

    /** Alle bekannten Stationen, nach Kennung, in Einfügereihenfolge. */
    private final Map<UUID, Station> stationen = new LinkedHashMap<>();

    /** Adressbuch: welche Stationen sich ein Spieler gemerkt hat ({@link #merke}). */
    private final Map<UUID, LinkedHashSet<UUID>> adressbuch = new HashMap<>();

    /** Holt das Verzeichnis aus dem Datenspeicher der Overworld oder legt es an. */
    public static Postverzeichnis von(MinecraftServer server) {
        // Kept on the overworld so every dimension shares one instance. laden runs only when a
        // saved file exists.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Postverzeichnis::new, Postverzeichnis::laden), NAME);
    }

    // -------------------------------------------------------------------
    // Stationen
    // -------------------------------------------------------------------

    /** Meldet eine Station an oder ersetzt den Eintrag mit derselben Kennung. */
    public void melde(Station station) {
        // A matching ID replaces the entry. The LinkedHashMap keeps the old position in the order.
        stationen.put(station.kennung(), station);
        setDirty();
    }

    /** Entfernt eine Station aus dem Verzeichnis. */
    public void entferne(UUID kennung) {
        if (stationen.remove(kennung) != null) setDirty();
    }

    /** Die Station zu einer Kennung, oder {@code null}. */
    @Nullable
    public Station hole(@Nullable UUID kennung) {
        return kennung == null ? null : stationen.get(kennung);
    }

    /** Sucht eine Station nach ihrem Namen. Groß- und Kleinschreibung sind egal, Leerzeichen
     *  am Rand zählen nicht. */
    @Nullable
    public Station findeName(String name) {
        // Only the search term is stripped; stored names are compared as they are. The first match
        // in insertion order wins.
        String gesucht = name.strip();
        for (Station s : stationen.values()) {
            if (s.name().equalsIgnoreCase(gesucht)) return s;
        }
        return null;
    }

    /** Ist {@code name} für die Station {@code ausser} frei? Umbenennen auf den eigenen Namen ist erlaubt. */
    public boolean nameFrei(String name, @Nullable UUID ausser) {
        Station s = findeName(name);
        // With ausser null, any match counts as taken.
        return s == null || s.kennung().equals(ausser);
    }

    /** Ein freier Name nahe am Wunsch: gekürzt und, wenn nötig, mit angehängter Zahl. */
    public String freierName(String wunsch) {
        String grund = wunsch.strip();
        // Cut to 24 − 3 = 21 characters, leaving room for a suffix such as " 12".
        if (grund.length() > NAME_HOECHSTENS - 3) grund = grund.substring(0, NAME_HOECHSTENS - 3);
        if (nameFrei(grund, null)) return grund;
        // Tries "name 2" through "name 999" before falling back to four characters of a random
        // UUID.
        for (int i = 2; i < 1000; i++) {
            String name = grund + " " + i;
            if (nameFrei(name, null)) return name;
        }
        return grund + " " + UUID.randomUUID().toString().substring(0, 4);
    }

    /** Alle Stationen, die einem Spieler gehören. */
    public List<Station> eigene(UUID besitzer) {
        List<Station> raus = new ArrayList<>();
        for (Station s : stationen.values()) if (s.besitzer().equals(besitzer)) raus.add(s);
        return raus;
    }

    // -------------------------------------------------------------------
    // Adressbuch
    // -------------------------------------------------------------------

    /** Trägt eine Station in das Adressbuch des Spielers ein. */
    public void merke(UUID spieler, UUID station) {
        // Adding a known station again keeps its first position in the order.
        adressbuch.computeIfAbsent(spieler, k -> new LinkedHashSet<>()).add(station);
        setDirty();
    }

    /** Streicht eine Station aus dem Adressbuch; die Station selbst bleibt. */
    public void vergiss(UUID spieler, UUID station) {
        LinkedHashSet<UUID> buch = adressbuch.get(spieler);
        // Only marks the data dirty when something was really removed.
        if (buch != null && buch.remove(station)) setDirty();
    }

    /** Hat der Spieler diese Station gemerkt? */
    public boolean kennt(UUID spieler, UUID station) {
        LinkedHashSet<UUID> buch = adressbuch.get(spieler);
        return buch != null && buch.contains(station);
    }

    /** Seine gemerkten Stationen in Merkreihenfolge; nicht mehr vorhandene werden dabei ausgetragen. */
    public List<Station> gemerkt(UUID spieler) {
        List<Station> raus = new ArrayList<>();
        LinkedHashSet<UUID> buch = adressbuch.get(spieler);
        if (buch == null) return raus;
        // entferne leaves address books untouched, so stale IDs are pruned here. The loop below
        // therefore never gets null.
        boolean geaendert = buch.removeIf(k -> !stationen.containsKey(k));
        if (geaendert) setDirty();
        for (UUID k : buch) raus.add(stationen.get(k));
        return raus;
    }

    /** Fürs Fenster: eigene Stationen zuerst, dann gemerkte fremde, jeweils ohne {@code ausser}. */
    public List<PostStand.Adresse> adressen(UUID spieler, @Nullable UUID ausser) {
        List<PostStand.Adresse> raus = new ArrayList<>();
        // Own stations are always listed, whether or not they were memorized.
        for (Station s : eigene(spieler)) {
            if (!s.kennung().equals(ausser))
                raus.add(new PostStand.Adresse(s.kennung(), s.name(), s.besitzerName(), true));
        }
        for (Station s : gemerkt(spieler)) {
            // Own stations that were also memorized are skipped so they don't appear twice. With
            // ausser null, nothing is excluded.
            if (!s.kennung().equals(ausser) && !s.besitzer().equals(spieler))
                raus.add(new PostStand.Adresse(s.kennung(), s.name(), s.besitzerName(), false));
        }
        return raus;
    }

    // -------------------------------------------------------------------
    // Lesen und Schreiben
    // -------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Written in insertion order, so a reload keeps the list order.
        ListTag liste = new ListTag();
        for (Station s : stationen.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Kennung", s.kennung());
            t.putString("Name", s.name());
            t.putUUID("Besitzer", s.besitzer());
            t.putString("BesitzerName", s.besitzerName());
            t.putString("Welt", s.welt().location().toString());
            t.put("Pos", NbtUtils.writeBlockPos(s.pos()));
            liste.add(t);
        }
        tag.put("Stationen", liste);

        ListTag buecher = new ListTag();
        for (Map.Entry<UUID, LinkedHashSet<UUID>> e : adressbuch.entrySet()) {
            // Empty address books are not written. After loading, that player simply has no entry.
            if (e.getValue().isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putUUID("Spieler", e.getKey());
            ListTag bekannt = new ListTag();
            // IDs are stored as int arrays. laden reads them with TAG_INT_ARRAY.
            for (UUID k : e.getValue()) bekannt.add(NbtUtils.createUUID(k));
            t.put("Bekannt", bekannt);
            buecher.add(t);
        }
        tag.put("Adressbuch", buecher);
        return tag;
    }

    /** Liest, was {@link #save} geschrieben hat. Stationen ohne Kennung oder Besitzer werden übersprungen. */
    private static Postverzeichnis laden(CompoundTag tag, HolderLookup.Provider registries) {
        Postverzeichnis v = new Postverzeichnis();
        for (Tag t : tag.getList("Stationen", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            // Entries without an ID or owner are dropped. A missing name reads as an empty string,
            // and a missing position as BlockPos.ZERO.
            if (!c.hasUUID("Kennung") || !c.hasUUID("Besitzer")) continue;
            Station s = new Station(c.getUUID("Kennung"), c.getString("Name"),
                    c.getUUID("Besitzer"), c.getString("BesitzerName"),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("Welt"))),
                    NbtUtils.readBlockPos(c, "Pos").orElse(BlockPos.ZERO));
            v.stationen.put(s.kennung(), s);
        }
        for (Tag t : tag.getList("Adressbuch", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            if (!c.hasUUID("Spieler")) continue;
            LinkedHashSet<UUID> buch = new LinkedHashSet<>();
            // getList filters by type, so a list of the wrong type reads as empty.
            for (Tag k : c.getList("Bekannt", Tag.TAG_INT_ARRAY)) buch.add(NbtUtils.loadUUID(k));
            // IDs are not checked against the stations here. gemerkt prunes them later.
            v.adressbuch.put(c.getUUID("Spieler"), buch);
        }
        return v;
    }
}
