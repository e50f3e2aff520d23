// Plain stand-in for Minecraft's ServerAdvancementManager, which can't be had here: only what Fyr uses.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/** The advancements of data/<namespace>/advancement/: their parent, display and criteria (no triggers or rewards). */
public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancement");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, AdvancementHolder> loaded = new LinkedHashMap<>();
        new TreeMap<>(jsons).forEach((id, json) -> {
            // A file that isn't a JSON object is dropped silently, where the game's manager logs a
            // parsing error for a file it can't load.
            if (!(json instanceof JsonObject object)) return;
            Optional<ResourceLocation> parent = object.has("parent")
                    ? Optional.of(ResourceLocation.parse(object.get("parent").getAsString())) : Optional.empty();
            List<String> criteria = object.has("criteria")
                    ? new ArrayList<>(object.getAsJsonObject("criteria").keySet()) : List.of();
            AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria);
            if (object.has("requirements")) {
                List<List<String>> groups = new ArrayList<>();
                for (JsonElement group : object.getAsJsonArray("requirements")) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
                    groups.add(names);
                }
                requirements = new AdvancementRequirements(groups);
            }
            Optional<DisplayInfo> display = Optional.empty();
            // Only title and description are read here, while the game's display also requires an
            // icon and reads frame, background and the toast, chat and hidden flags.
            if (object.get("display") instanceof JsonObject d) {
                display = Optional.of(new DisplayInfo(component(d.get("title")), component(d.get("description"))));
            }
            loaded.put(id, new AdvancementHolder(id, new Advancement(parent, display, requirements)));
        });
        advancements = loaded;
    }

    private static Component component(JsonElement json) {
        if (json == null) return Component.empty();
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json).result().orElse(Component.empty());
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
