// Plain stand-in for Minecraft's TargetingConditions, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.targeting;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = new TargetingConditions();

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        return attacker != target && !target.isSpectator() && target.isAlive();
    }
}
