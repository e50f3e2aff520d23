// Plain stand-in for Minecraft's PackRepository, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The packs its sources offer, and which of them are selected. */
public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources.addAll(List.of(sources));
        reload();
    }

    public void addPackFinder(RepositorySource source) {
        sources.add(source);
        reload();
    }

    public void reload() {
        available.clear();
        for (RepositorySource source : sources) source.loadPacks(pack -> available.putIfAbsent(pack.getId(), pack));
        selected.removeIf(id -> !available.containsKey(id));
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /**
     * Keeps only known ids, the first occurrence of each; Minecraft's also puts back any required
     * pack left out, which this Pack cannot mark.
     */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
        }
    }
}
