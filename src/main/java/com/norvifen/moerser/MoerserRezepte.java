/*
 * Loads mortar recipes from the JSON files in moerser_rezepte on each resource reload and finds
 * the recipe whose ingredients match given ids in any order. apply replaces the whole list with
 * one write to a volatile static field. finde sorts its input the same way recipe ingredients are
 * sorted when parsed, so a match is a plain list comparison.
 */
package com.norvifen.moerser;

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

/** Laedt Moerser-Rezepte aus den Datenordnern moerser_rezepte/ – per Datapack erweiterbar. */
public class MoerserRezepte extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();
    private static volatile List<MoerserRezept> REZEPTE = List.of();

    public MoerserRezepte() {
        super(GSON, "moerser_rezepte");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<MoerserRezept> geladen = new ArrayList<>();
        jsons.forEach((id, json) -> {
            try {
                geladen.add(MoerserRezept.ausJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                // An invalid file is logged and skipped, and the other recipes still load.
                FyrMod.LOGGER.error("Ungueltiges Moerser-Rezept {}: {}", id, e.getMessage());
            }
        });
        REZEPTE = List.copyOf(geladen);
        FyrMod.LOGGER.info("{} Moerser-Rezepte geladen", REZEPTE.size());
    }

    public static List<MoerserRezept> alle() {
        return REZEPTE;
    }

    /** Geht mit diesen eingelegten Zutaten ein Rezept auf? Reihenfolge ist egal. */
    public static Optional<MoerserRezept> finde(List<String> zutatenIds) {
        List<String> sortiert = new ArrayList<>(zutatenIds);
        // Input [b, a, a] becomes [a, a, b] and so matches a recipe listing a, b, a. Duplicates
        // count, so [a, b] does not match that recipe.
        sortiert.sort(String::compareTo);
        return REZEPTE.stream().filter(r -> r.passt(sortiert)).findFirst();
    }
}
