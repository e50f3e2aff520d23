// Plain stand-in for Minecraft's RangedAttackMob, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
