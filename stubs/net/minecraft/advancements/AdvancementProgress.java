// Plain stand-in for Minecraft's AdvancementProgress, which can't be had here: only what Fyr uses.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    /**
     * Only the names of done criteria are kept here, with no time of grant, unlike Minecraft,
     * which records when each criterion was obtained.
     */
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());
    private final Set<String> done = new LinkedHashSet<>();

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        done.retainAll(requirements.names());
    }

    public boolean isDone() {
        return requirements.test(done::contains);
    }

    public boolean hasProgress() {
        return !done.isEmpty();
    }

    public boolean grantProgress(String criterion) {
        return requirements.names().contains(criterion) && done.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return done.remove(criterion);
    }

    public Iterable<String> getCompletedCriteria() {
        return new ArrayList<>(done);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>(requirements.names());
        remaining.removeAll(done);
        return remaining;
    }
}
