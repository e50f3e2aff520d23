// Plain stand-in for Minecraft's EntityGetter, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    default List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        // Abstract in Minecraft; no entities are ever found through this default.
        return new ArrayList<>();
    }

    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    default <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, e -> true)) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    default List<? extends Player> players() {
        return new ArrayList<>();
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDist = -1.0;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (bestDist < 0.0 || d < bestDist)) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, e -> true);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        // The flag is ignored and spectators are not skipped; Minecraft drops spectators, and
        // creative players too when the flag is true.
        return getNearestPlayer(x, y, z, distance, e -> true);
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player p : players()) {
            if (p.isAlive() && p.distanceToSqr(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    @Nullable
    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (id.equals(p.getUUID())) return p;
        }
        return null;
    }

    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Always true here; Minecraft tests the box against block shapes, the world border and
        // colliding entities.
        return true;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }
}
