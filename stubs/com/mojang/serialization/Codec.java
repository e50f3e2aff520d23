// Plain stand-in for Mojang's Codec (DataFixerUpper), which can't be had here: only what Fyr uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is dropped here, unlike DataFixerUpper, whose primitive codecs merge
                // their output into the given prefix.
                return encoder.encode(input, ops);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The whole input comes back as the remainder, unlike DataFixerUpper's primitive
                // codecs, which give ops.empty() as the remainder.
                return decoder.decode(ops, input).map(a -> Pair.of(a, input));
            }
        };
    }

    /** Encodes a value on its own (the prefix is not needed by any codec here). */
    @FunctionalInterface
    interface Encoder<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops);
    }

    @FunctionalInterface
    interface Decoder<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, t);
                        // Decoding and encoding both stop at the first element that fails and keep
                        // no partial list, unlike DataFixerUpper, which goes through every element
                        // and keeps the good ones as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name);
                return self.parse(ops, value);
            }

            @Override
            public <T> DataResult<A> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = self.encodeStart(ops, input);
                r.result().ifPresent(t -> out.put(name, t));
                return r.map(t -> input);
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Optional<A>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(input);
                DataResult<T> r = self.encodeStart(ops, input.get());
                r.result().ifPresent(t -> out.put(name, t));
                return r.map(t -> input);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.flatXmap(i -> check(i, min, max), i -> check(i, min, max));
    }

    private static DataResult<Integer> check(int i, int min, int max) {
        return i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]");
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    if (v.isError()) return DataResult.error(() -> v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = valueCodec.parse(ops, e.getValue());
                        // The first bad key or value ends decoding with no partial map, unlike
                        // DataFixerUpper, which reads every entry and keeps the good ones as a
                        // partial result.
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Map.copyOf(out), input));
                });
            }
        };
    }

    /**
     * The name is ignored, unlike DataFixerUpper, whose primitive codecs report it from toString,
     * such as "Int".
     */
    private static <A> Codec<A> primitive(String name, Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder);
    }

    Codec<Boolean> BOOL = primitive("Bool",
            new Encoder<>() {
                public <T> DataResult<T> encode(Boolean b, DynamicOps<T> ops) { return DataResult.success(ops.createBoolean(b)); }
            },
            new Decoder<>() {
                public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T t) { return ops.getBooleanValue(t); }
            });
    Codec<Integer> INT = primitive("Int",
            new Encoder<>() {
                public <T> DataResult<T> encode(Integer i, DynamicOps<T> ops) { return DataResult.success(ops.createInt(i)); }
            },
            new Decoder<>() {
                public <T> DataResult<Integer> decode(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::intValue); }
            });
    Codec<Long> LONG = primitive("Long",
            new Encoder<>() {
                public <T> DataResult<T> encode(Long l, DynamicOps<T> ops) { return DataResult.success(ops.createLong(l)); }
            },
            new Decoder<>() {
                public <T> DataResult<Long> decode(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::longValue); }
            });
    Codec<Float> FLOAT = primitive("Float",
            new Encoder<>() {
                public <T> DataResult<T> encode(Float f, DynamicOps<T> ops) { return DataResult.success(ops.createFloat(f)); }
            },
            new Decoder<>() {
                public <T> DataResult<Float> decode(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::floatValue); }
            });
    Codec<Double> DOUBLE = primitive("Double",
            new Encoder<>() {
                public <T> DataResult<T> encode(Double d, DynamicOps<T> ops) { return DataResult.success(ops.createDouble(d)); }
            },
            new Decoder<>() {
                public <T> DataResult<Double> decode(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::doubleValue); }
            });
    Codec<String> STRING = primitive("String",
            new Encoder<>() {
                public <T> DataResult<T> encode(String s, DynamicOps<T> ops) { return DataResult.success(ops.createString(s)); }
            },
            new Decoder<>() {
                public <T> DataResult<String> decode(DynamicOps<T> ops, T t) { return ops.getStringValue(t); }
            });
}
