// Plain stand-in for NeoForge's BaseMappedRegistry, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** The base of the game's mapped registries: it keeps id aliases (old id -> new id). */
public abstract class BaseMappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();

    public void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) {
            aliases.putIfAbsent(from, to);
        }
    }

    /** Follows the aliases from an id to the id it stands for now. */
    public ResourceLocation resolve(ResourceLocation id) {
        ResourceLocation current = id;
        for (int i = 0; i < 16 && aliases.containsKey(current); i++) {
            current = aliases.get(current);
        }
        return current;
    }
}
