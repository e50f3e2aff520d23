/*
 * Loads branching dialogues from JSON resources on the classpath and keeps each one after its
 * first read. A file holds "titel" and a "zuege" object mapping turn names to a "text" and
 * optional "antworten", each answer with "text" and optional "weiter" and "tut". lade is
 * synchronized, consults the cache and calls lies only for an id it has not seen; callers then
 * move between turns by name through zug.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Ein Gespräch — eine verzweigte Unterredung, geladen aus JSON.
 *
 * <p>Standort der Vorlagen: {@code assets/fyr/gespraeche/<name>.json}.</p>
 */
public final class Gespraech {

    /** Eine Antwort, die der Spieler geben kann. */
    public record Antwort(String text, @Nullable String weiter, @Nullable String tut) {}

    /** Ein Zug des Gesprächs — das, was der Gesprächspartner sagt, und was darauf
     *  zur Wahl steht. */
    public record Zug(String text, List<Antwort> antworten) {}

    /**
     * A key mapped to null records a failed load, which is why lade checks containsKey instead of
     * testing get for null.
     */
    private static final Map<String, Gespraech> GELADEN = new HashMap<>();

    private final String kennung;
    private final String titel;
    private final Map<String, Zug> zuege;

    private Gespraech(String kennung, String titel, Map<String, Zug> zuege) {
        this.kennung = kennung;
        this.titel = titel;
        this.zuege = zuege;
    }

    public String kennung() {
        return kennung;
    }

    public String titel() {
        return titel;
    }

    @Nullable
    public Zug zug(String name) {
        // Null when no turn has that name, for example when an answer's weiter names nothing in
        // the file.
        return zuege.get(name);
    }

    /** Ein Gespräch, einmal gelesen und dann gehalten. Fehlt die Datei oder
     *  lässt sie sich nicht lesen, ist das Ergebnis null. */
    @Nullable
    public static synchronized Gespraech lade(String kennung) {
        if (GELADEN.containsKey(kennung)) {
            return GELADEN.get(kennung);
        }
        Gespraech g = lies(kennung);
        // The cache is never cleared, so a file that changes or appears later is not read again
        // for the same id.
        GELADEN.put(kennung, g); // auch ein Fehlschlag wird gemerkt
        return g;
    }

    @Nullable
    private static Gespraech lies(String kennung) {
        // For id "beichte" this opens /assets/fyr/gespraeche/beichte.json; a null stream means the
        // resource does not exist.
        try (InputStream strom = FyrMod.class.getResourceAsStream("/assets/fyr/gespraeche/" + kennung + ".json")) {
            if (strom == null) {
                return null;
            }
            JsonObject wurzel = JsonParser
                    .parseReader(new InputStreamReader(strom, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, Zug> zuege = new HashMap<>();
            for (Map.Entry<String, JsonElement> eintrag : wurzel.getAsJsonObject("zuege")
                    .entrySet()) {
                JsonObject z = eintrag.getValue().getAsJsonObject();
                List<Antwort> antworten = new ArrayList<>();
                JsonArray liste = z.getAsJsonArray("antworten");
                // A turn without "antworten" ends up with an empty answer list rather than null.
                if (liste != null) {
                    for (JsonElement a : liste) {
                        JsonObject o = a.getAsJsonObject();
                        antworten.add(new Antwort(o.get("text").getAsString(),
                                o.has("weiter") ? o.get("weiter").getAsString() : null,
                                o.has("tut") ? o.get("tut").getAsString() : null));
                    }
                }
                // List.copyOf makes each turn's answers unmodifiable.
                zuege.put(eintrag.getKey(), new Zug(z.get("text").getAsString(), List.copyOf(antworten)));
            }
            return new Gespraech(kennung, wurzel.get("titel").getAsString(), zuege);
        } catch (Exception fehler) {
            FyrMod.LOGGER.error("Das Gespraech {} laesst sich nicht lesen", kennung, fehler);
            return null;
        }
    }
}
