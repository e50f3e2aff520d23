// Plain stand-in for Minecraft's Goal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal that a mob's GoalSelector starts, ticks and stops. */
public class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public boolean canUse() {
        return false;
    }

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void tick() {
    }

    /** A delay in ticks for a goal that the selector ticks every other tick: half of it, rounded up. */
    protected static int reducedTickDelay(int ticks) {
        return (ticks + 1) / 2;
    }

    public void setFlags(EnumSet<Flag> flagSet) {
        flags.clear();
        flags.addAll(flagSet);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
