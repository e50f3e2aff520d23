// Plain stand-in for Minecraft's ItemAttributeModifiers, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /**
     * An earlier entry with the same attribute and modifier id stays here, and no slot is taken;
     * Minecraft replaces that entry.
     */
    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier) {
        List<Entry> list = new ArrayList<>(modifiers);
        list.add(new Entry(attribute, modifier));
        return new ItemAttributeModifiers(List.copyOf(list));
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier) {
    }
}
