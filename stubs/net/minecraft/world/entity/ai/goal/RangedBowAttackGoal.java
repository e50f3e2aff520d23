// Plain stand-in for Minecraft's RangedBowAttackGoal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Items;

/**
 * A mob with a bow and a target draws while it sees the target (it lets go after 60 ticks out of sight), shoots
 * after 20 ticks of drawing with the draw's power and draws again after its interval. No path-finding here, so it
 * neither closes in nor strafes.
 */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadius;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadius = attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && (mob.getMainHandItem().getItem() instanceof BowItem
                || mob.getOffhandItem().getItem() instanceof BowItem);
    }

    @Override
    public void start() {
        mob.setAggressive(true);
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        seeTime = 0;
        attackTime = -1;
        mob.stopUsingItem();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        boolean sees = mob.hasLineOfSight(target);
        if (sees != seeTime > 0) seeTime = 0;
        seeTime += sees ? 1 : -1;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (mob.isUsingItem()) {
            int drawn = mob.getTicksUsingItem();
            if (!sees && seeTime < -60) {
                mob.stopUsingItem();
            } else if (sees && drawn >= 20) {
                mob.stopUsingItem();
                mob.performRangedAttack(target, BowItem.getPowerForTime(drawn));
                attackTime = attackIntervalMin;
            }
        } else if (--attackTime <= 0 && seeTime >= -60) {
            mob.startUsingItem(ProjectileUtil.getWeaponHoldingHand(mob, Items.BOW));
        }
    }
}
