// Plain stand-in for Minecraft's NbtOps, which can't be had here: only what Fyr uses.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag type from the boxed class, so an Integer gives an IntTag; Minecraft's
        // createNumeric always makes a DoubleTag and leaves typed tags to createByte, createInt
        // and the like.
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /** Elements of one type make a plain list; mixed ones are wrapped in compounds under "". */
    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        ListTag list = new ListTag();
        boolean mixed = tags.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag tag : tags) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                list.add(wrapper);
            } else {
                list.add(tag);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> {
            if (v != EndTag.INSTANCE) tag.put(k, v);
        });
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains("")
                    ? c.get("") : t));
        }
        if (input instanceof IntArrayTag t) return DataResult.success(IntStream.of(t.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag t) return DataResult.success(LongStream.of(t.getAsLongArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag t) {
            List<Tag> bytes = new ArrayList<>();
            for (byte b : t.getAsByteArray()) bytes.add(ByteTag.valueOf(b));
            return DataResult.success(bytes.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag c) {
            Map<String, Tag> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, c.get(key));
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof CompoundTag c) {
            Map<String, U> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, convertTo(outOps, c.get(key)));
            return outOps.createMap(map);
        }
        // Array tags become a generic list of single number tags here, while Minecraft's convertTo
        // passes them on through createByteList, createIntList and createLongList.
        if (input instanceof ListTag || input instanceof IntArrayTag || input instanceof LongArrayTag
                || input instanceof ByteArrayTag) {
            return outOps.createList(getStream(input).getOrThrow().map(t -> convertTo(outOps, t)));
        }
        if (input instanceof StringTag s) return outOps.createString(s.getAsString());
        if (input instanceof ByteTag b) return outOps.createByte(b.getAsByte());
        if (input instanceof ShortTag s) return outOps.createShort(s.getAsShort());
        if (input instanceof IntTag i) return outOps.createInt(i.getAsInt());
        if (input instanceof LongTag l) return outOps.createLong(l.getAsLong());
        if (input instanceof FloatTag f) return outOps.createFloat(f.getAsFloat());
        if (input instanceof DoubleTag d) return outOps.createDouble(d.getAsDouble());
        return outOps.empty();
    }
}
