/*
 * Reads every JSON file under the resource folder "buecher", sorts the files into books, chapters
 * and entries, and publishes the finished books in one call to BuchDaten.uebernimm. apply makes
 * two passes. The first uses each file's path to decide whether it is a book file or an entry, and
 * files entries by book and chapter folder. The second builds each book from its file and the
 * entries collected for it. A malformed file or book is logged and skipped, so the rest still
 * loads.
 */
package com.norvifen.buch.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Lädt die Bücher aus den Ressourcen {@code assets/fyr/buecher/} in {@link BuchDaten}:
 * <ul>
 *     <li>{@code <buch>.json} — Titel, Untertitel und die Kapitel in ihrer Reihenfolge;</li>
 *     <li>{@code <buch>/<eintrag>.json} — ein loser Eintrag (das Vorwort);</li>
 *     <li>{@code <buch>/<kapitel>/<eintrag>.json} — ein Eintrag im Kapitel mit dieser Kennung.</li>
 * </ul>
 * Innerhalb eines Kapitels ordnet die {@code reihe} die Einträge.
 */
public class BuchLader extends SimpleJsonResourceReloadListener {

    /**
     * One shared Gson parses all book files.
     */
    private static final Gson GSON = new Gson();

    /** Ein gelesener Eintrag samt der Reihe, nach der er einsortiert wird. */
    private record Gereiht(int reihe, BuchDaten.Eintrag eintrag) {}

    public BuchLader() {
        // The superclass strips the folder and the ".json" ending, so apply sees paths such as
        // "natur/kraeuter/minze".
        super(GSON, "buecher");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Book files first, then the entries by book and by chapter ("" holds the loose ones).
        Map<String, JsonObject> buchDateien = new HashMap<>();
        // Book id, then chapter folder, then that folder's entries in file order until gereiht
        // sorts them.
        Map<String, Map<String, List<Gereiht>>> eintraege = new HashMap<>();
        jsons.forEach((id, json) -> {
            String pfad = id.getPath();
            try {
                // Example: "natur" has no slash and is a book file. "natur/vorwort" gives book
                // "natur", key "vorwort" and chapter "". "natur/kraeuter/minze" gives erster 5,
                // key "kraeuter/minze", letzter 8 and chapter "kraeuter".
                int erster = pfad.indexOf('/');
                if (erster < 0) {
                    // getAsJsonObject throws on anything but an object, and the catch below logs
                    // that file.
                    buchDateien.put(pfad, json.getAsJsonObject());
                    return;
                }
                String buch = pfad.substring(0, erster);
                String schluessel = pfad.substring(erster + 1);
                int letzter = schluessel.lastIndexOf('/');
                String kapitel = letzter < 0 ? "" : schluessel.substring(0, letzter);
                JsonObject d = json.getAsJsonObject();
                // An entry without reihe sorts with reihe 0.
                eintraege.computeIfAbsent(buch, b -> new HashMap<>())
                        .computeIfAbsent(kapitel, k -> new ArrayList<>())
                        .add(new Gereiht(d.has("reihe") ? d.get("reihe").getAsInt() : 0, eintrag(schluessel, d)));
            } catch (Exception e) {
                // Only this file is lost; the other files still load.
                FyrMod.LOGGER.error("Ungueltige Buchdatei {}: {}", id, e.getMessage());
            }
        });

        Map<String, BuchDaten.Buch> buecher = new LinkedHashMap<>();
        buchDateien.forEach((id, d) -> {
            try {
                // A book with no entry files gets an empty map, so its chapters and loose list
                // come out empty.
                Map<String, List<Gereiht>> vonBuch = eintraege.getOrDefault(id, Map.of());
                List<BuchDaten.Kategorie> kategorien = new ArrayList<>();
                if (d.has("kategorien")) {
                    for (JsonElement k : d.getAsJsonArray("kategorien")) {
                        JsonObject ko = k.getAsJsonObject();
                        // Missing id or titel makes get return null and the call throws, which
                        // drops the whole book through the catch below.
                        String kid = ko.get("id").getAsString();
                        kategorien.add(new BuchDaten.Kategorie(kid, ko.get("titel").getAsString(),
                                text(ko, "text"), BuchDaten.stack(text(ko, "symbol")), gereiht(vonBuch.get(kid))));
                    }
                }
                // Entries in a folder that no chapter names would never be shown.
                for (String kapitel : vonBuch.keySet()) {
                    // This only warns; the book still loads without those entries.
                    if (!kapitel.isEmpty() && kategorien.stream().noneMatch(k -> k.id().equals(kapitel))) {
                        FyrMod.LOGGER.warn("Buch {}: Kapitel {} steht nicht in den Kategorien", id, kapitel);
                    }
                }
                // The loose entries are the ones filed under the chapter key "".
                buecher.put(id, new BuchDaten.Buch(id, d.get("titel").getAsString(), text(d, "untertitel"),
                        List.copyOf(kategorien), gereiht(vonBuch.get(""))));
            } catch (Exception e) {
                FyrMod.LOGGER.error("Ungueltiges Buch {}: {}", id, e.getMessage());
            }
        });
        // The result is published even when some books failed; if none loaded, the earlier books
        // are replaced by an empty set.
        BuchDaten.uebernimm(buecher);
        FyrMod.LOGGER.info("{} Buecher geladen", buecher.size());
    }

    /**
     * titel is required, while seiten, symbol, braucht and fund may be missing.
     */
    private static BuchDaten.Eintrag eintrag(String schluessel, JsonObject d) {
        List<BuchDaten.Seite> seiten = new ArrayList<>();
        if (d.has("seiten")) {
            for (JsonElement s : d.getAsJsonArray("seiten")) seiten.add(new BuchDaten.Seite(s.getAsJsonObject()));
        }
        return new BuchDaten.Eintrag(schluessel, d.get("titel").getAsString(), BuchDaten.stack(text(d, "symbol")),
                BuchDaten.liste(d, "braucht"), text(d, "fund"), List.copyOf(seiten));
    }

    /** Die Einträge nach ihrer Reihe, bei gleicher Reihe nach dem Schlüssel. */
    private static List<BuchDaten.Eintrag> gereiht(List<Gereiht> liste) {
        // A chapter with no entry files gets an empty list.
        if (liste == null) return List.of();
        // Example: (2, "k/b"), (1, "k/c") and (1, "k/a") come out as k/a, k/c, k/b.
        return liste.stream()
                .sorted(Comparator.comparingInt(Gereiht::reihe)
                        .thenComparing(g -> g.eintrag().schluessel()))
                .map(Gereiht::eintrag)
                .toList();
    }

    @Nullable
    private static String text(JsonObject json, String feld) {
        // A missing field, or an array or object in it, gives null instead of throwing.
        return json.has(feld) && json.get(feld).isJsonPrimitive() ? json.get(feld).getAsString() : null;
    }
}
