// Plain stand-in for Minecraft's CrossbowAttackMob, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);

    @Nullable
    LivingEntity getTarget();

    void onCrossbowAttackPerformed();

    /** The held crossbow shoots at the mob's target, with less spread the harder the difficulty. */
    default void performCrossbowAttack(LivingEntity user, float velocity) {
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(user, Items.CROSSBOW);
        ItemStack weapon = user.getItemInHand(hand);
        if (weapon.getItem() instanceof CrossbowItem crossbow) {
            crossbow.performShooting(user.level(), user, hand, weapon, velocity,
                    14 - user.level().getDifficulty().getId() * 4, getTarget());
        }
        onCrossbowAttackPerformed();
    }
}
