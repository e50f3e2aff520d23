/*
 * Collects cauldron recipes from the JSON files in the kessel_rezepte data folder on each resource
 * reload. It also answers which recipes still fit a step sequence entered so far. apply builds the
 * whole list and publishes it with one write to a volatile static field, so kandidaten and
 * komplettes see either the old list or the new one in full.
 */
package com.norvifen.kessel;

import com.norvifen.FyrMod;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Laedt Kessel-Rezepte aus den Datenordnern kessel_rezepte/ – per Datapack erweiterbar. */
public class KesselRezepte extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();
    /**
     * Starts empty, so queries made before the first reload find no recipes.
     */
    private static volatile List<KesselRezept> REZEPTE = List.of();

    public KesselRezepte() {
        super(GSON, "kessel_rezepte");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<KesselRezept> geladen = new ArrayList<>();
        jsons.forEach((id, json) -> {
            try {
                geladen.add(KesselRezept.ausJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                // A broken file is logged and skipped, and the remaining recipes still load.
                FyrMod.LOGGER.error("Ungueltiges Kesselrezept {}: {}", id, e.getMessage());
            }
        });
        REZEPTE = List.copyOf(geladen);
        FyrMod.LOGGER.info("{} Kesselrezepte geladen", REZEPTE.size());
    }

    public static List<KesselRezept> alle() {
        return REZEPTE;
    }

    /** Rezepte, die zur bisherigen Schrittfolge passen koennen. */
    public static List<KesselRezept> kandidaten(List<String> bisher, boolean nacht) {
        return REZEPTE.stream()
                .filter(r -> !r.nurNachts() || nacht)
                .filter(r -> r.beginntMit(bisher))
                .toList();
    }

    /** Das Rezept, dessen Folge jetzt beendet ist. */
    public static Optional<KesselRezept> komplettes(List<String> bisher, boolean nacht) {
        // Night-only recipes are left out unless nacht is true. If several recipes end on the same
        // sequence, the first in list order wins.
        return kandidaten(bisher, nacht).stream().filter(r -> r.istKomplett(bisher)).findFirst();
    }
}
