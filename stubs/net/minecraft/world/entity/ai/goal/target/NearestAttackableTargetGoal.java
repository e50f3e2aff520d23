// Plain stand-in for Minecraft's NearestAttackableTargetGoal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    @Nullable
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /**
     * Now and then (one in randomInterval tries) the nearest entity of the type to the mob's eyes that the
     * conditions let it attack within follow range: any player in the level, other types within the range
     * around its box (4 blocks up and down).
     */
    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        double range = getFollowDistance();
        TargetingConditions conditions = TargetingConditions.forCombat().range(range).selector(selector);
        List<? extends LivingEntity> found = Player.class.isAssignableFrom(targetType) ? mob.level().players()
                : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range));
        target = found.stream().filter(e -> targetType.isInstance(e) && conditions.test(mob, e))
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(mob.getX(), mob.getEyeY(), mob.getZ()))).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
