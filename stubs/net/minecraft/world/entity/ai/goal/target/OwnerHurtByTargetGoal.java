// Plain stand-in for Minecraft's OwnerHurtByTargetGoal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurtBy;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /** A tame animal that doesn't sit takes whoever last hurt its owner, on a new hit (by its timestamp). */
    @Override
    public boolean canUse() {
        LivingEntity owner = tameAnimal.getOwner();
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit() || owner == null) return false;
        ownerLastHurtBy = owner.getLastHurtByMob();
        return owner.getLastHurtByMobTimestamp() != timestamp && canAttack(ownerLastHurtBy, TargetingConditions.DEFAULT);
    }

    @Override
    public void start() {
        mob.setTarget(ownerLastHurtBy);
        timestamp = tameAnimal.getOwner().getLastHurtByMobTimestamp();
        super.start();
    }
}
