// Plain stand-in for Minecraft's SynchedEntityData, which can't be had here: only what Fyr uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synced values by accessor (nothing is sent anywhere). */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Object entity;
    private final Map<EntityDataAccessor<?>, Object> values;
    private boolean dirty;

    private SynchedEntityData(Object entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // This stub ignores owner and takes ids from one global counter. Minecraft numbers ids per
        // class, continuing from the parent class, and rejects ids past its limit.
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown data accessor " + accessor.id() + " for " + entity);
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown data accessor " + accessor.id() + " for " + entity);
        }
        // Minecraft also calls the entity's onSyncedDataUpdated here. This stub only stores the
        // value and sets dirty.
        if (force || !java.util.Objects.equals(values.get(accessor), value)) {
            values.put(accessor, accessor.serializer().copy(value));
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public static class Builder {
        private final Object entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Object entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor, accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
