// Plain stand-in for Minecraft's ProjectileUtil, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What the projectile's move this tick meets first: an entity that the filter lets through, else a block, else a miss. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 start = projectile.position();
        Vec3 movement = projectile.getDeltaMovement();
        HitResult block = projectile.level().clip(new ClipContext(start, start.add(movement), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, projectile));
        EntityHitResult entity = getEntityHitResult(projectile.level(), projectile, start, block.getLocation(),
                projectile.getBoundingBox().expandTowards(movement).inflate(1.0), filter);
        return entity != null ? entity : block;
    }

    /** The nearest entity in the box (not the shooter) whose box the ray from start to end meets, within reach. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        return nearest(shooter.level(), shooter, start, end, box, filter, maxDistanceSqr);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter) {
        return nearest(level, projectile, start, end, box, filter, Double.MAX_VALUE);
    }

    @Nullable
    private static EntityHitResult nearest(Level level, Entity except, Vec3 start, Vec3 end, AABB box,
                                           Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestSqr = maxDistanceSqr;
        for (Entity entity : level.getEntities(except, box, filter)) {
            AABB hitBox = entity.getBoundingBox();
            Vec3 hit = hitBox.contains(start) ? start : hitBox.clip(start, end).orElse(null);
            if (hit == null) continue;
            double distanceSqr = start.distanceToSqr(hit);
            if (distanceSqr < bestSqr) {
                best = new EntityHitResult(entity, hit);
                bestSqr = distanceSqr;
            }
        }
        return best;
    }

    /** The arrow that the ammunition's ArrowItem makes (a plain arrow's, for other ammunition), its damage set by the mob's shot. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrowStack, float velocity,
                                            @Nullable ItemStack weapon) {
        ArrowItem arrowItem = arrowStack.getItem() instanceof ArrowItem item ? item : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(shooter.level(), arrowStack, shooter, weapon);
        arrow.setBaseDamageFromMob(velocity);
        return arrow;
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Item weapon) {
        return shooter.getMainHandItem().is(weapon) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
