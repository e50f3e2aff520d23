// Plain stand-in for Minecraft's GoalSelector, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

/** Keeps the goals by priority; it never ticks them. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(entry -> entry.goal() == goal);
    }

    private record Entry(int priority, Goal goal) {
    }
}
