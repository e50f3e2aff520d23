package com.norvifen.moerser;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Ein Moerser-Rezept: eine Liste von Zutaten. Reihenfolge egal, nur der Mix zaehlt.
 *
 * Die Zutaten werden beim Laden sortiert, damit sie mit der Eingabe verglichen werden koennen.
 */
public record MoerserRezept(ResourceLocation id, List<String> zutaten, String ergebnis, int menge) {

    public static MoerserRezept ausJson(ResourceLocation id, JsonObject json) {
        List<String> zutaten = new ArrayList<>();
        json.getAsJsonArray("zutaten").forEach(e -> zutaten.add(e.getAsString()));
        if (zutaten.isEmpty()) throw new IllegalArgumentException("Rezept ohne Zutaten");

        String ergebnis = json.get("ergebnis").getAsString();
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(ergebnis)))
            throw new IllegalArgumentException("Unbekanntes Ergebnis-Item: " + ergebnis);

        // Unlike Kessel recipes, a quantity below one rejects the whole recipe.
        int menge = json.has("menge") ? json.get("menge").getAsInt() : 1;
        if (menge < 1) throw new IllegalArgumentException("Menge unter eins: " + menge);

        // Sorting makes the match a plain list comparison. Duplicates are kept, so an ingredient
        // listed twice must be put in twice.
        zutaten.sort(String::compareTo);
        return new MoerserRezept(id, List.copyOf(zutaten), ergebnis, menge);
    }

    /** Passt die eingelegte (schon sortierte) Zutatenliste zu diesem Rezept? */
    public boolean passt(List<String> sortiert) {
        // The input must be sorted the same way, as MoerserRezepte.finde does.
        return zutaten.equals(sortiert);
    }

    public Item ergebnisItem() {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(ergebnis));
    }
}
