// Plain stand-in for Minecraft's ServerLevelAccessor, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
