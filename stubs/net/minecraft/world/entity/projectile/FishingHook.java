// Plain stand-in for Minecraft's FishingHook, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    private int timeUntilLured;
    private int timeUntilHooked;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }
}
