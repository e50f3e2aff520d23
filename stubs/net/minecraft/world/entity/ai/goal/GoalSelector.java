// Plain stand-in for Minecraft's GoalSelector, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the goals by priority and runs them: a running goal that can't go on stops; a goal that can be used starts
 * where each of its flags is free or held by a goal of lower priority (a greater number), which then stops; the
 * running goals tick.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Set<Entry> running = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (Entry entry : List.copyOf(goals)) {
            if (entry.goal() != goal) continue;
            if (running.contains(entry)) stop(entry);
            goals.remove(entry);
        }
    }

    public void tick() {
        for (Entry entry : List.copyOf(goals)) {
            if (running.contains(entry) && !entry.goal().canContinueToUse()) stop(entry);
        }
        for (Entry entry : List.copyOf(goals)) {
            if (running.contains(entry) || !goals.contains(entry) || !free(entry) || !entry.goal().canUse()) continue;
            for (Goal.Flag flag : entry.goal().getFlags()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, entry);
            }
            running.add(entry);
            entry.goal().start();
        }
        tickRunningGoals(true);
    }

    /** Ticks the running goals: all of them, or only those that ask to be updated every tick. */
    public void tickRunningGoals(boolean all) {
        for (Entry entry : List.copyOf(goals)) {
            if (running.contains(entry) && (all || entry.goal().requiresUpdateEveryTick())) entry.goal().tick();
        }
    }

    private boolean free(Entry entry) {
        for (Goal.Flag flag : entry.goal().getFlags()) {
            Entry holder = locks.get(flag);
            if (holder != null && holder.priority() <= entry.priority()) return false;
        }
        return true;
    }

    private void stop(Entry entry) {
        running.remove(entry);
        locks.values().removeIf(holder -> holder == entry);
        entry.goal().stop();
    }

    private record Entry(int priority, Goal goal) {
    }
}
