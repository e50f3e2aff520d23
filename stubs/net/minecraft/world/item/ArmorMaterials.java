// Plain stand-in for Minecraft's ArmorMaterials, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterials {
    /**
     * Minecraft's leather uses the leather equip sound and leather to repair, while here the sound
     * is generic and the repair ingredient is empty.
     */
    public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 3, 2, 1, 15,
            SoundEvents.ARMOR_EQUIP_GENERIC, () -> Ingredient.EMPTY, 0.0F);
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 6, 5, 2, 9,
            SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(Items.IRON_INGOT), 0.0F);
    /**
     * Minecraft's diamond uses the diamond equip sound.
     */
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 8, 6, 3, 10,
            SoundEvents.ARMOR_EQUIP_GENERIC, () -> Ingredient.of(Items.DIAMOND), 2.0F);

    private static Holder<ArmorMaterial> register(String name, int helmet, int chest, int legs, int boots,
                                                  int enchantmentValue, Holder<SoundEvent> sound,
                                                  Supplier<Ingredient> repair, float toughness) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        ArmorMaterial material = new ArmorMaterial(
                Map.of(ArmorItem.Type.HELMET, helmet, ArmorItem.Type.CHESTPLATE, chest,
                        ArmorItem.Type.LEGGINGS, legs, ArmorItem.Type.BOOTS, boots),
                enchantmentValue, sound, repair, List.of(new ArmorMaterial.Layer(id)), toughness, 0.0F);
        return BuiltInRegistries.ARMOR_MATERIAL.wrapAsHolder(
                Registry.register(BuiltInRegistries.ARMOR_MATERIAL, id, material));
    }
}
