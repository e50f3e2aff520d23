// Plain stand-in for Minecraft's RegistryAccess, which can't be had here: only what Fyr uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /**
     * The registries listed in the given registry of registries. A registry that is asked for and not yet there
     * (a data-driven one such as enchantments or structures) is made empty and added to it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                synchronized (registries) {
                    Registry<?> found = registries.get(key.location());
                    if (found == null) {
                        found = new MappedRegistry<>((ResourceKey) key);
                        ((Registry) registries).register(ResourceKey.create((ResourceKey) registries.key(), key.location()), found);
                    }
                    return Optional.of((Registry<E>) found);
                }
            }
        };
    }

    @FunctionalInterface
    interface Frozen extends RegistryAccess {
    }
}
