// Plain stand-in for Minecraft's ReloadableServerRegistries, which can't be had here: only what Fyr uses.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.level.storage.loot.LootTable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** Reads data/<ns>/loot_table/**.json into the LOOT_TABLE registry, by <ns>:<path without .json>. */
    public static void loadLootTables(RegistryAccess registries, ResourceManager manager) {
        Registry<LootTable> tables = registries.registryOrThrow(Registries.LOOT_TABLE);
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, "loot_table", new Gson(), files);
        files.forEach((id, json) -> {
            if (!tables.containsKey(id)) Registry.register(tables, ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.fromJson(id, json.getAsJsonObject()));
        });
    }

    /** Answers loot tables from the LOOT_TABLE registry; LootTable.EMPTY for the ones it does not have. */
    public static class Holder {
        private final RegistryAccess.Frozen registries;

        public Holder(RegistryAccess.Frozen registries) {
            this.registries = registries;
        }

        public RegistryAccess.Frozen get() {
            return registries;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.registryOrThrow(Registries.LOOT_TABLE).get(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
