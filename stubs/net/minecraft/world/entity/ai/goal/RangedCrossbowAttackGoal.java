// Plain stand-in for Minecraft's RangedCrossbowAttackGoal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Items;

/**
 * A mob with a crossbow and a living target charges once the target has been in sight for 5 ticks within the attack
 * radius, for the crossbow's charge time; 20 to 40 ticks later it shoots when it sees the target, then charges
 * again. No path-finding here, so a target out of reach is only waited for.
 */
public class RangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final float attackRadius;
    private CrossbowState crossbowState = CrossbowState.UNCHARGED;
    private int seeTime;
    private int attackDelay;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackRadius = attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (mob.getMainHandItem().getItem() instanceof CrossbowItem
                || mob.getOffhandItem().getItem() instanceof CrossbowItem);
    }

    @Override
    public void start() {
        mob.setAggressive(true);
    }

    /** The target is let go; a charge under way is broken off. */
    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.setTarget(null);
        seeTime = 0;
        if (mob.isUsingItem()) {
            mob.stopUsingItem();
            mob.setChargingCrossbow(false);
        }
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
        boolean approaching = (mob.distanceToSqr(target) > attackRadius * attackRadius || seeTime < 5) && attackDelay == 0;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (crossbowState == CrossbowState.UNCHARGED) {
            if (approaching) return;
            mob.startUsingItem(ProjectileUtil.getWeaponHoldingHand(mob, Items.CROSSBOW));
            crossbowState = CrossbowState.CHARGING;
            mob.setChargingCrossbow(true);
        } else if (crossbowState == CrossbowState.CHARGING) {
            if (!mob.isUsingItem()) crossbowState = CrossbowState.UNCHARGED;
            if (mob.getTicksUsingItem() < CrossbowItem.getChargeDuration(mob.getItemInHand(mob.getUsedItemHand()), mob)) return;
            mob.releaseUsingItem();
            crossbowState = CrossbowState.CHARGED;
            attackDelay = 20 + mob.getRandom().nextInt(20);
            mob.setChargingCrossbow(false);
        } else if (crossbowState == CrossbowState.CHARGED) {
            if (--attackDelay == 0) crossbowState = CrossbowState.READY_TO_ATTACK;
        } else if (sees) {
            mob.performRangedAttack(target, 1.0F);
            crossbowState = CrossbowState.UNCHARGED;
        }
    }

    enum CrossbowState {
        UNCHARGED,
        CHARGING,
        CHARGED,
        READY_TO_ATTACK
    }
}
