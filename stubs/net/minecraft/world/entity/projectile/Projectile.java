// Plain stand-in for Minecraft's Projectile, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the shooter and aims the flight; unlike Minecraft's Projectile, onHit raises no
 * projectile-land game event.
 */
public class Projectile extends Entity {
    @Nullable
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    /** The shooter can be hit only once the projectile has left its box, as in the game. */
    @Override
    public void tick() {
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
        super.tick();
    }

    protected boolean canHitEntity(Entity target) {
        return target.isPickable() && !target.isSpectator() && (leftOwner || target != owner);
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /**
     * Empty here, while Minecraft's passes the hit to the struck block state's onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    /** Sets the flight: the direction scaled to the velocity, without spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 movement = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(movement);
        double horizontal = movement.horizontalDistance();
        setYRot((float) (Mth.atan2(movement.x, movement.z) * 180.0F / (float) Math.PI));
        setXRot((float) (Mth.atan2(movement.y, horizontal) * 180.0F / (float) Math.PI));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRotOffset, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * (float) (Math.PI / 180.0)) * Mth.cos(xRot * (float) (Math.PI / 180.0));
        float y = -Mth.sin((xRot + zRotOffset) * (float) (Math.PI / 180.0));
        float z = Mth.cos(yRot * (float) (Math.PI / 180.0)) * Mth.cos(xRot * (float) (Math.PI / 180.0));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMovement = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMovement.x, shooter.onGround() ? 0.0 : shooterMovement.y, shooterMovement.z));
    }
}
