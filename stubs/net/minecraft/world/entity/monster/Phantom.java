// Plain stand-in for Minecraft's Phantom, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Phantom extends Mob {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }
}
