// Plain stand-in for Minecraft's RecipeManager, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Reads data/<ns>/recipe/**.json: crafting_shaped, crafting_shapeless, smelting, blasting and the types of
 * registered SimpleCraftingRecipeSerializers; keeps the recipes by id (replaceRecipes sets them anew).
 */
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager manager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        jsons.forEach((id, json) -> {
            // An exception from one malformed file escapes and stops the whole reload, whereas the
            // game logs that recipe's parsing error and skips only it.
            Recipe<?> recipe = fromJson(json.getAsJsonObject());
            if (recipe != null) recipes.add(new RecipeHolder<>(id, recipe));
        });
        replaceRecipes(recipes);
    }

    private static Recipe<?> fromJson(JsonObject json) {
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        CraftingBookCategory category = json.has("category")
                ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CraftingBookCategory.MISC;
        switch (type) {
            case "minecraft:crafting_shaped": {
                List<String> pattern = new ArrayList<>();
                json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
                JsonObject key = json.getAsJsonObject("key");
                // Row lengths are not checked: the width comes from the first row alone, while the
                // game rejects a pattern whose rows differ in width.
                int width = pattern.get(0).length();
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (String row : pattern) {
                    for (char c : row.toCharArray()) ingredients.add(c == ' ' ? Ingredient.EMPTY : Ingredient.fromJson(key.get(String.valueOf(c))));
                }
                return new ShapedRecipe(category, width, pattern.size(), ingredients, result(json.get("result")));
            }
            case "minecraft:crafting_shapeless": {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                json.getAsJsonArray("ingredients").forEach(i -> ingredients.add(Ingredient.fromJson(i)));
                return new ShapelessRecipe(category, result(json.get("result")), ingredients);
            }
            case "minecraft:smelting", "minecraft:blasting": {
                Ingredient ingredient = Ingredient.fromJson(json.get("ingredient"));
                ItemStack result = result(json.get("result"));
                float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
                boolean smelting = type.equals("minecraft:smelting");
                int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : smelting ? 200 : 100;
                return smelting ? new SmeltingRecipe(ingredient, result, experience, time) : new BlastingRecipe(ingredient, result, experience, time);
            }
            default:
                // Smoking, campfire, stonecutting and smithing files, and any other type without a
                // SimpleCraftingRecipeSerializer, give null here and are dropped without a
                // message; the game loads those types.
                return BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type)) instanceof SimpleCraftingRecipeSerializer<?> serializer
                        ? serializer.create(category) : null;
        }
    }

    /** {"id", "count"} (or only an item id). */
    private static ItemStack result(JsonElement json) {
        if (json.isJsonPrimitive()) return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.getAsString())));
        JsonObject result = json.getAsJsonObject();
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString())),
                result.has("count") ? result.get("count").getAsInt() : 1);
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> holder : recipes) byName.put(holder.id(), holder);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
                                                                                             I input, Level level) {
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
