// Plain stand-in for Minecraft's VillagerType, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

public record VillagerType(String name) {
    private static final Map<String, VillagerType> BY_NAME = new LinkedHashMap<>();
    /**
     * Only plains and snow; Minecraft also has desert, jungle, savanna, swamp, taiga.
     */
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType SNOW = register("snow");

    private static VillagerType register(String name) {
        VillagerType type = new VillagerType(name);
        BY_NAME.put(name, type);
        return type;
    }

    static VillagerType byName(String name) {
        return BY_NAME.getOrDefault(name, PLAINS);
    }

    @Override
    public String toString() {
        return name;
    }
}
