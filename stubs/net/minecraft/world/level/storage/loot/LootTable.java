// Plain stand-in for Minecraft's LootTable, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The pools of a loot table file (data/<ns>/loot_table/...json), rolled as written: rolls (a number or uniform), item,
 * loot_table, empty and alternatives entries by weight, set_count, and the conditions random_chance,
 * survives_explosion (no explosion here), block_state_property and match_tool.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(null, new JsonArray());

    private final ResourceLocation id;
    private final JsonArray pools;

    private LootTable(ResourceLocation id, JsonArray pools) {
        this.id = id;
        this.pools = pools;
    }

    public static LootTable fromJson(ResourceLocation id, JsonObject json) {
        // Only pools are read; Minecraft also applies the table's own functions to each drop.
        return new LootTable(id, json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        // Stacks over their max size are passed on whole; Minecraft's table splits them.
        getRandomItems(new LootContext(params.getLevel().registryAccess(), id, params), items::add);
        return items;
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        for (JsonElement element : pools) {
            JsonObject pool = element.getAsJsonObject();
            if (!passes(pool, context)) continue;
            // Bonus rolls are ignored; Minecraft adds them scaled by luck.
            int rolls = number(pool.get("rolls"), context);
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> choices = new ArrayList<>();
                for (JsonElement entry : pool.getAsJsonArray("entries")) expand(entry.getAsJsonObject(), context, choices);
                int total = 0;
                for (JsonObject choice : choices) total += weight(choice);
                if (total <= 0) continue;
                int pick = context.getRandom().nextInt(total);
                for (JsonObject choice : choices) {
                    pick -= weight(choice);
                    if (pick < 0) {
                        create(choice, pool, context, output);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Quality is ignored; Minecraft adds quality times luck to the weight.
     */
    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /** The entries that may be chosen: those whose conditions pass; of alternatives the first child that passes. */
    private static void expand(JsonObject entry, LootContext context, List<JsonObject> choices) {
        if (!passes(entry, context)) return;
        if (type(entry).equals("minecraft:alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                List<JsonObject> found = new ArrayList<>();
                expand(child.getAsJsonObject(), context, found);
                if (!found.isEmpty()) {
                    choices.addAll(found);
                    return;
                }
            }
            return;
        }
        choices.add(entry);
    }

    private void create(JsonObject entry, JsonObject pool, LootContext context, Consumer<ItemStack> output) {
        switch (type(entry)) {
            case "minecraft:item" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                apply(entry, context, stack);
                apply(pool, context, stack);
                if (!stack.isEmpty()) output.accept(stack);
            }
            case "minecraft:loot_table" -> {
                ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.parse((entry.has("value") ? entry.get("value") : entry.get("name")).getAsString()));
                LootTable table = context.getResolver().get(Registries.LOOT_TABLE, key).map(Holder.Reference::value).orElse(EMPTY);
                // A table that reaches itself recurses without end here; Minecraft tracks visited
                // tables and skips the repeat.
                table.getRandomItems(context, stack -> {
                    apply(entry, context, stack);
                    apply(pool, context, stack);
                    output.accept(stack);
                });
            }
            // Other entry types yield nothing here, yet still count in the weighted pick;
            // Minecraft also handles tag, group, sequence and dynamic entries.
            default -> {
            }
        }
    }

    private static void apply(JsonObject owner, LootContext context, ItemStack stack) {
        if (!owner.has("functions")) return;
        for (JsonElement element : owner.getAsJsonArray("functions")) {
            JsonObject function = element.getAsJsonObject();
            if (!passes(function, context)) continue;
            // Functions other than set_count are skipped here; Minecraft applies each one.
            if (ResourceLocation.parse(function.get("function").getAsString()).toString().equals("minecraft:set_count")) {
                int count = number(function.get("count"), context);
                boolean add = function.has("add") && function.get("add").getAsBoolean();
                stack.setCount(add ? stack.getCount() + count : count);
            }
        }
    }

    private static boolean passes(JsonObject owner, LootContext context) {
        if (!owner.has("conditions")) return true;
        for (JsonElement condition : owner.getAsJsonArray("conditions")) {
            if (!test(condition.getAsJsonObject(), context)) return false;
        }
        return true;
    }

    private static boolean test(JsonObject condition, LootContext context) {
        LootParams params = context.getParams();
        switch (ResourceLocation.parse(condition.get("condition").getAsString()).toString()) {
            case "minecraft:random_chance":
                return context.getRandom().nextFloat() < condition.get("chance").getAsFloat();
            case "minecraft:survives_explosion":
                return true;
            case "minecraft:block_state_property": {
                BlockState state = params == null ? null : params.getBlockState();
                if (state == null || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(ResourceLocation.parse(condition.get("block").getAsString()))) {
                    return false;
                }
                if (!condition.has("properties")) return true;
                for (var wanted : condition.getAsJsonObject("properties").entrySet()) {
                    Property<?> property = state.getBlock().getStateDefinition().getProperty(wanted.getKey());
                    if (property == null || !name(property, state).equals(wanted.getValue().getAsString())) return false;
                }
                return true;
            }
            case "minecraft:match_tool": {
                ItemStack tool = params == null ? ItemStack.EMPTY : params.getTool();
                JsonObject predicate = condition.getAsJsonObject("predicate");
                if (predicate == null || !predicate.has("items")) return predicate != null;
                JsonElement items = predicate.get("items");
                List<String> names = new ArrayList<>();
                if (items.isJsonArray()) items.getAsJsonArray().forEach(e -> names.add(e.getAsString()));
                else names.add(items.getAsString());
                for (String name : names) {
                    if (name.startsWith("#") ? tool.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(name.substring(1))))
                            : !tool.isEmpty() && BuiltInRegistries.ITEM.getKey(tool.getItem()).equals(ResourceLocation.parse(name))) {
                        return true;
                    }
                }
                return false;
            }
            // Any other condition, such as inverted or any_of, fails here; Minecraft evaluates it.
            default:
                return false;
        }
    }

    private static <T extends Comparable<T>> String name(Property<T> property, BlockState state) {
        return property.getName(state.getValue(property));
    }

    /** A number provider: a plain number, or {"type": "minecraft:uniform", "min", "max"} (both ends included). */
    private static int number(JsonElement value, LootContext context) {
        if (value == null) return 1;
        if (value.isJsonPrimitive()) return Math.round(value.getAsFloat());
        JsonObject provider = value.getAsJsonObject();
        if (provider.has("min")) {
            return context.getRandom().nextIntBetweenInclusive(Math.round(provider.get("min").getAsFloat()),
                    Math.round(provider.get("max").getAsFloat()));
        }
        return provider.has("value") ? Math.round(provider.get("value").getAsFloat()) : 1;
    }

    private static String type(JsonObject entry) {
        return ResourceLocation.parse(entry.get("type").getAsString()).toString();
    }
}
