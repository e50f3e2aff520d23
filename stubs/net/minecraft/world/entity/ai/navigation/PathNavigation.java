// Plain stand-in for Minecraft's PathNavigation, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/** No path finding: a mob never has a path, so it is always done. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(Entity entity, double speed) {
        return false;
    }

    public void stop() {
    }

    public boolean isDone() {
        return true;
    }

    @Nullable
    public Path getPath() {
        return null;
    }

    public boolean isStableDestination(BlockPos pos) {
        return false;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
