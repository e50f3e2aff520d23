// Plain stand-in for Minecraft's RandomStrollGoal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }

    @Nullable
    protected Vec3 getPosition() {
        return null;
    }
}
