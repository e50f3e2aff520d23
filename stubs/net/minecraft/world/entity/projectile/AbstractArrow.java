// Plain stand-in for Minecraft's AbstractArrow, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Projectile {
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    @Nullable
    private ItemStack firedFromWeapon;
    private double baseDamage = 2.0;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    /** A mob's shot: twice its velocity, spread a little around a mean that grows with the difficulty. */
    public void setBaseDamageFromMob(float velocity) {
        setBaseDamage(velocity * 2.0F + random.triangle(level().getDifficulty().getId() * 0.11, 0.57425));
    }

    /** The game's step: the move is ray-tested against blocks and entities and a hit calls onHit; then it moves on, slowed by drag and pulled down by gravity. An arrow in the ground stays. */
    @Override
    public void tick() {
        super.tick();
        if (inGround) return;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (inGround || isRemoved()) return;
        Vec3 movement = getDeltaMovement();
        setPos(position().add(movement));
        setDeltaMovement(movement.scale(0.99).add(0.0, isNoGravity() ? 0.0 : -0.05, 0.0));
    }

    /** Deals its speed times its base damage, rounded up, as an arrow of its owner's, and is gone; one that doesn't hurt bounces back. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        int damage = Mth.ceil(getDeltaMovement().length() * baseDamage);
        if (owner instanceof LivingEntity shooter) shooter.setLastHurtMob(target);
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    /** It sticks where it struck. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        setPos(result.getLocation().subtract(getDeltaMovement().normalize().scale(0.05)));
        setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
    }
}
