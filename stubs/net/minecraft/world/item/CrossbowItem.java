// Plain stand-in for Minecraft's CrossbowItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /** The charge time in ticks (no enchantments here). */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        return 25;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    /**
     * The shot: one arrow of the shooter's ammunition, aimed at the target as the game aims a bolt (a third up its
     * height, raised by 0.2 per block of distance), else along the shooter's look; the crossbow is worn by 1. No
     * charged projectiles here: the ammunition is taken when it is shot.
     */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, float velocity,
                                float inaccuracy, @Nullable LivingEntity target) {
        ItemStack ammo = shooter.getProjectile(weapon);
        if (level.isClientSide || ammo.isEmpty()) return;
        AbstractArrow arrow = createProjectile(level, shooter, weapon, ammo.split(1));
        if (target != null) {
            double dx = target.getX() - shooter.getX();
            double dz = target.getZ() - shooter.getZ();
            double dy = target.getY(1.0 / 3.0) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.2;
            arrow.shoot(dx, dy, dz, velocity, inaccuracy);
        } else {
            arrow.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, velocity, inaccuracy);
        }
        weapon.hurtAndBreak(1, shooter, LivingEntity.getSlotForHand(hand));
        level.addFreshEntity(arrow);
    }
}
