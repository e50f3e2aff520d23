// Plain stand-in for NeoForge's AttachmentType, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<? super T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value from the type's supplier. */
    public T createDefault() {
        return defaultValue.get();
    }

    public Codec<? super T> codec() {
        return codec;
    }

    public boolean copiesOnDeath() {
        return copyOnDeath;
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<? super T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Takes a codec of T or of a supertype of T, as the callers hand in. */
        public Builder<T> serialize(Codec<? super T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        /** The built type answers to the value type its caller asks for (e.g. a List for an ArrayList default). */
        @SuppressWarnings("unchecked")
        public <U> AttachmentType<U> build() {
            return (AttachmentType<U>) (AttachmentType<?>) new AttachmentType<>(this);
        }
    }
}
