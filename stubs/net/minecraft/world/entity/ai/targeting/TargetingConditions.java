// Plain stand-in for Minecraft's TargetingConditions, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    public static TargetingConditions forCombat() {
        return new TargetingConditions();
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /**
     * A living non-spectator other than the attacker that passes the selector and that the attacker may attack,
     * within range and, for a mob, in its sight.
     */
    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || target.isSpectator() || !target.isAlive() || selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        if (!attacker.canAttack(target) || range > 0.0 && attacker.distanceToSqr(target) > range * range) return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.hasLineOfSight(target);
    }
}
