// Plain stand-in for Minecraft's ThrowableProjectile, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    /** The game's step: the move is ray-tested against blocks and entities and a hit calls onHit; then it moves on, slowed by drag and pulled down by gravity. */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        Vec3 movement = getDeltaMovement();
        setPos(position().add(movement));
        setDeltaMovement(movement.scale(0.99).add(0.0, isNoGravity() ? 0.0 : -getDefaultGravity(), 0.0));
    }

    protected double getDefaultGravity() {
        return 0.03;
    }
}
