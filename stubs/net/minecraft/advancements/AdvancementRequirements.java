// Plain stand-in for Minecraft's AdvancementRequirements, which can't be had here: only what Fyr uses.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Groups of criteria: every group needs one done criterion. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public static AdvancementRequirements allOf(Iterable<String> criteria) {
        List<List<String>> groups = new ArrayList<>();
        for (String c : criteria) groups.add(List.of(c));
        return new AdvancementRequirements(groups);
    }

    public boolean test(Predicate<String> done) {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(done)) return false;
        }
        return true;
    }

    public Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        requirements.forEach(names::addAll);
        return names;
    }

    public int size() {
        return requirements.size();
    }
}
