// Plain stand-in for Minecraft's LandRandomPos, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    /** No path finding here: there is never a position. */
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
        return null;
    }
}
