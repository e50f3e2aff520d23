/*
 * Turns one JSON recipe object into an immutable record holding an ordered step list, a result
 * item id, a colour, a brew time and several options. It throws when the steps are empty or when
 * the result or vessel id is not a registered item. beginntMit and istKomplett compare a sequence
 * entered so far against the steps: the first is a prefix test, the second an exact match.
 */
package com.norvifen.kessel;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Ein Kessel-Rezept: eine Folge von Schritten, ein Ergebnis-Item. */
public record KesselRezept(ResourceLocation id, List<String> schritte, String ergebnis, int farbe, int brauzeit, boolean nurNachts, String gefaess, boolean brauchtKobold, int menge) {

    public static KesselRezept ausJson(ResourceLocation id, JsonObject json) {
        List<String> schritte = new ArrayList<>();
        json.getAsJsonArray("schritte").forEach(e -> schritte.add(e.getAsString()));
        // Empty step lists are rejected, so every loaded recipe has at least one step; a missing
        // "schritte" key already fails with an exception on the line above.
        if (schritte.isEmpty()) throw new IllegalArgumentException("Rezept ohne Schritte");
        String ergebnis = json.get("ergebnis").getAsString();
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(ergebnis)))
            throw new IllegalArgumentException("Unbekanntes Ergebnis-Item: " + ergebnis);
        // "farbe" is read as a hex string, so "FF8800" gives 16746496; a missing key or non-hex
        // text throws.
        int farbe = Integer.parseInt(json.get("farbe").getAsString(), 16);
        int brauzeit = json.has("brauzeit") ? json.get("brauzeit").getAsInt() : 400;
        boolean nurNachts = json.has("nur_nachts") && json.get("nur_nachts").getAsBoolean();
        String gefaess = json.has("gefaess") ? json.get("gefaess").getAsString() : "fyr:tonkrug";
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(gefaess)))
            throw new IllegalArgumentException("Unbekanntes Gefaess: " + gefaess);
        boolean brauchtKobold = json.has("braucht_kobold") && json.get("braucht_kobold").getAsBoolean();
        // Values below one are raised to one, so "menge": 0 or -3 yields 1, and a missing key also
        // gives 1.
        int menge = json.has("menge") ? Math.max(1, json.get("menge").getAsInt()) : 1;
        return new KesselRezept(id, List.copyOf(schritte), ergebnis, farbe, brauzeit, nurNachts, gefaess, brauchtKobold, menge);
    }

    /** Passt die bisherige Schrittfolge als Anfang dieses Rezepts? */
    public boolean beginntMit(List<String> bisher) {
        if (bisher.size() > schritte.size()) return false;
        // The size guard above keeps subList in bounds. With steps [a,b,c], [a,b] matches and
        // [a,c] does not, and an empty list matches every recipe.
        return schritte.subList(0, bisher.size()).equals(bisher);
    }

    /** Ist die Schrittfolge das vollstaendige Rezept? */
    public boolean istKomplett(List<String> bisher) {
        return schritte.equals(bisher);
    }

    public Item ergebnisItem() {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(ergebnis));
    }
}
