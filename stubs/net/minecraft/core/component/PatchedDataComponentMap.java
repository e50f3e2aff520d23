// Plain stand-in for Minecraft's PatchedDataComponentMap, which can't be had here: only what Fyr uses.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A component map that can be changed: set, remove, copy. */
public class PatchedDataComponentMap implements DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    public PatchedDataComponentMap() {
    }

    /**
     * Unlike Minecraft, which keeps the prototype and records changes as a patch over it, this
     * copies every entry of the prototype into its own map.
     */
    public PatchedDataComponentMap(DataComponentMap prototype) {
        for (DataComponentType<?> type : prototype.keySet()) values.put(type, prototype.get(type));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) values.remove(type);
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PatchedDataComponentMap m && values.equals(m.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
