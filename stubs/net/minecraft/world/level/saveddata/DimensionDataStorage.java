// Plain stand-in for Minecraft's DimensionDataStorage, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        // Cache only; Minecraft also reads a saved file through the factory's deserializer.
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }
}
