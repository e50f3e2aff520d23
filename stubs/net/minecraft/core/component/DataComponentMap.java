// Plain stand-in for Minecraft's DataComponentMap, which can't be had here: only what Fyr uses.
package net.minecraft.core.component;

import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new PatchedDataComponentMap();

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return keySet().isEmpty();
    }
}
