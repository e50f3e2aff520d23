// Plain stand-in for Minecraft's ComponentSerialization, which can't be had here: only what Fyr uses.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/** Components as maps: text or translate/with, the style fields and extra (the siblings). */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(read(ops, input), input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a component: " + e.getMessage());
            }
        }
    };

    /**
     * Sends the component as a JSON string of at most 262144 chars, while Minecraft's stream codec
     * writes it as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> FriendlyByteBuf.writeUtf(buf, CODEC.encodeStart(JsonOps.INSTANCE, component).getOrThrow().toString(), 262144),
            buf -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(FriendlyByteBuf.readUtf(buf, 262144))).getOrThrow());

    private ComponentSerialization() {
    }

    private static <T> T write(Component component, DynamicOps<T> ops) {
        Map<String, T> map = new LinkedHashMap<>();
        if (component.getContents() instanceof TranslatableContents t) {
            map.put("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) map.put("fallback", ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.getArgs()) {
                    args.add(arg instanceof Component c ? write(c, ops) : ops.createString(String.valueOf(arg)));
                }
                map.put("with", ops.createList(args.stream()));
            }
        } else if (component.getContents() instanceof PlainTextContents p) {
            map.put("text", ops.createString(p.text()));
        } else {
            map.put("text", ops.createString(""));
        }
        Style style = component.getStyle();
        if (style.getColor() != null) map.put("color", ops.createString(style.getColor().serialize()));
        putFlag(map, ops, "bold", style.isBold());
        putFlag(map, ops, "italic", style.isItalic());
        putFlag(map, ops, "underlined", style.isUnderlined());
        putFlag(map, ops, "strikethrough", style.isStrikethrough());
        putFlag(map, ops, "obfuscated", style.isObfuscated());
        if (style.getInsertion() != null) map.put("insertion", ops.createString(style.getInsertion()));
        if (style.getClickEvent() != null) {
            Map<String, T> click = new LinkedHashMap<>();
            click.put("action", ops.createString(style.getClickEvent().getAction().getSerializedName()));
            click.put("value", ops.createString(style.getClickEvent().getValue()));
            map.put("clickEvent", ops.createMap(click));
        }
        if (!component.getSiblings().isEmpty()) {
            map.put("extra", ops.createList(component.getSiblings().stream().map(c -> write(c, ops))));
        }
        return ops.createMap(map);
    }

    private static <T> void putFlag(Map<String, T> map, DynamicOps<T> ops, String key, boolean value) {
        if (value) map.put(key, ops.createBoolean(true));
    }

    private static <T> Component read(DynamicOps<T> ops, T input) {
        Optional<String> plain = ops.getStringValue(input).result();
        // Only a string or a map decodes, and a list fails at getMap; Minecraft's codec also reads
        // a list as its first element with the rest appended as siblings.
        if (plain.isPresent()) return Component.literal(plain.get());
        Map<String, T> map = ops.getMap(input).getOrThrow();
        MutableComponent component;
        if (map.containsKey("translate")) {
            String key = ops.getStringValue(map.get("translate")).getOrThrow();
            String fallback = map.containsKey("fallback") ? ops.getStringValue(map.get("fallback")).getOrThrow() : null;
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) {
                for (T arg : ops.getStream(map.get("with")).getOrThrow().toList()) {
                    Optional<String> s = ops.getStringValue(arg).result();
                    // A non-string argument is read as a component, so a number or boolean fails;
                    // Minecraft's translation arguments keep those primitives as they are.
                    args.add(s.isPresent() ? s.get() : read(ops, arg));
                }
            }
            component = Component.translatableWithFallback(key, fallback, args.toArray());
        } else {
            component = Component.literal(map.containsKey("text") ? ops.getStringValue(map.get("text")).getOrThrow() : "");
        }
        Style style = Style.EMPTY;
        if (map.containsKey("color")) style = style.withColor(TextColor.parseColor(ops.getStringValue(map.get("color")).getOrThrow()));
        if (flag(ops, map, "bold")) style = style.withBold(true);
        if (flag(ops, map, "italic")) style = style.withItalic(true);
        if (flag(ops, map, "underlined")) style = style.withUnderlined(true);
        if (flag(ops, map, "strikethrough")) style = style.withStrikethrough(true);
        if (flag(ops, map, "obfuscated")) style = style.withObfuscated(true);
        if (map.containsKey("insertion")) style = style.withInsertion(ops.getStringValue(map.get("insertion")).getOrThrow());
        if (map.containsKey("clickEvent")) {
            Map<String, T> click = ops.getMap(map.get("clickEvent")).getOrThrow();
            ClickEvent.Action action = ClickEvent.Action.valueOf(
                    ops.getStringValue(click.get("action")).getOrThrow().toUpperCase(Locale.ROOT));
            style = style.withClickEvent(new ClickEvent(action, ops.getStringValue(click.get("value")).getOrThrow()));
        }
        component.setStyle(style);
        if (map.containsKey("extra")) {
            for (T sibling : ops.getStream(map.get("extra")).getOrThrow().toList()) component.append(read(ops, sibling));
        }
        return component;
    }

    private static <T> boolean flag(DynamicOps<T> ops, Map<String, T> map, String key) {
        return map.containsKey(key) && ops.getBooleanValue(map.get(key)).result().orElse(false);
    }
}
