// Plain stand-in for Minecraft's VillagerProfession, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

public record VillagerProfession(String name) {
    private static final Map<String, VillagerProfession> BY_NAME = new LinkedHashMap<>();
    /**
     * Only three professions here; Minecraft also registers armorer, butcher, librarian and
     * others.
     */
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession NITWIT = register("nitwit");

    private static VillagerProfession register(String name) {
        VillagerProfession profession = new VillagerProfession(name);
        BY_NAME.put(name, profession);
        return profession;
    }

    static VillagerProfession byName(String name) {
        return BY_NAME.getOrDefault(name, NONE);
    }

    @Override
    public String toString() {
        return name;
    }
}
