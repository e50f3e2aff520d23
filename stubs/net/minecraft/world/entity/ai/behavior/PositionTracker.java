// Plain stand-in for Minecraft's PositionTracker, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 currentPosition();
}
