// Plain stand-in for Minecraft's MappedRegistry, which can't be had here: only what Fyr uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.BaseMappedRegistry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Keeps its entries in insertion order; tags are bound with bindTags; ids go through NeoForge's aliases. */
public class MappedRegistry<T> extends BaseMappedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
            return getHolder(k);
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            return getTag(tag);
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            return holders();
        }

        @Override
        public Stream<HolderSet.Named<T>> listTags() {
            return List.copyOf(tags.values()).stream();
        }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Only a repeated location is rejected here. Minecraft's MappedRegistry also throws for a
        // value that is already registered, and it refuses writes once the registry is frozen.
        // This stub has no freezing, and registering the same value again replaces its byValue
        // entry and adds a second id.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        }
        Holder.Reference<T> reference = intrusive.remove(value);
        if (reference == null) {
            reference = new Holder.Reference<>(this, entryKey, value);
        } else {
            reference.bindKey(entryKey);
            reference.bindValue(value);
        }
        byLocation.put(entryKey.location(), reference);
        byValue.put(value, reference);
        byId.add(reference);
        return reference;
    }

    /** A holder for a value that is registered later (Block, Item, ... keep one from their construction). */
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // Any registry can make intrusive holders here, and a value that is already registered
        // gets its registered holder back. Minecraft's MappedRegistry throws unless the registry
        // was created with intrusive holders enabled.
        Holder.Reference<T> registered = byValue.get(value);
        if (registered != null) return registered;
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    /** Binds the tags: each tag gets its holders, each holder learns its tags. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        tags.clear();
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            HolderSet.Named<T> set = new HolderSet.Named<>(e.getKey());
            set.bind(e.getValue());
            tags.put(e.getKey(), set);
            for (Holder<T> h : e.getValue()) perHolder.computeIfAbsent(h, x -> new HashSet<>()).add(e.getKey());
        }
        for (Holder.Reference<T> reference : byId) reference.bindTags(perHolder.getOrDefault(reference, Set.of()));
        for (Holder.Reference<T> reference : intrusive.values()) reference.bindTags(perHolder.getOrDefault(reference, Set.of()));
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> reference = id == null ? null : byLocation.get(resolve(id));
        return reference == null ? null : reference.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(resolve(id));
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return new LinkedHashSet<>(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return byId.stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> reference : byId) set.add(new AbstractMap.SimpleImmutableEntry<>(reference.key(), reference.value()));
        return set;
    }

    @Override
    public int getId(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? -1 : byId.indexOf(reference);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        // The fallback to an unregistered intrusive holder goes beyond Minecraft's wrapAsHolder,
        // which checks only registered values and otherwise wraps the value directly.
        if (reference == null) reference = intrusive.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(resolve(id)));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return List.copyOf(tags.keySet()).stream();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + size() + ")]";
    }
}
