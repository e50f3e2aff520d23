package com.norvifen.nekromantie;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Die Seelensichel: ein Schwert, das Seelen getöteter Wesen aufnimmt.
 * <p>
 * Sitz der Ladung ist das {@code CUSTOM_DATA}-Tag, nicht der Haltbarkeitsbalken.
 * </p>
 */
public class SichelItem extends SwordItem {

    /** Standard-Fassungsvermögen einer Sichel. */
    public static final int TRAEGT = 16;

    /** {@code CUSTOM_DATA}-Schlüssel: die geladene Zahl. */
    private static final String SEELEN = "Seelen";

    /**
     * Capacity is per item type. The static traegt(ItemStack) reads it from the stack.
     */
    private final int traegt;

    public SichelItem(Tier tier, Item.Properties properties) {
        this(tier, properties, TRAEGT);
    }

    /** Für Sicheln mit abweichendem Fassungsvermögen. */
    protected SichelItem(Tier tier, Item.Properties properties, int traegt) {
        super(tier, properties);
        this.traegt = traegt;
    }

    /** Fassungsvermögen der Sichel; 0 für andere Gegenstände. */
    public static int traegt(ItemStack stack) {
        // Any non-sickle stack has capacity 0, so ernte takes nothing from it.
        return stack.getItem() instanceof SichelItem s ? s.traegt : 0;
    }

    /** Wie viele Seelen dieser Stapel trägt. */
    public static int seelen(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component or key counts as 0 souls.
        return daten == null ? 0 : daten.copyTag().getInt(SEELEN);
    }

    /** Setzt die geladene Zahl, begrenzt auf das Fassungsvermögen; {@code <= 0} leert. */
    public static void setzeSeelen(ItemStack stack, int menge) {
        CustomData alt = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = alt == null ? new CompoundTag() : alt.copyTag();
        if (menge <= 0) {
            tag.remove(SEELEN);
        } else {
            // The value is clamped to capacity, so with capacity 16, a request of 20 stores 16.
            tag.putInt(SEELEN, Math.min(traegt(stack), menge));
        }
        // When no other keys remain, the component is removed, so an emptied sickle matches a
        // fresh one.
        if (tag.isEmpty()) {
            // Leeres Tag ganz entfernen
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Nimmt bis zu {@code menge} Seelen auf, höchstens bis das
     * Fassungsvermögen erreicht ist.
     *
     * @return wie viele tatsächlich aufgenommen wurden
     */
    public static int ernte(ItemStack stack, int menge) {
        int hat = seelen(stack);
        // For example, with capacity 16, holding 14 and offered 3, it takes 2. The max(0, ...)
        // keeps the result from going negative if the stored count exceeds capacity or menge is
        // negative.
        int genommen = Math.max(0, Math.min(traegt(stack) - hat, menge));
        if (genommen > 0) {
            setzeSeelen(stack, hat + genommen);
        }
        return genommen;
    }

    /** Glänzt, sobald Seelen geladen sind. */
    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint is driven by the soul count in the tag, not by enchantments.
        return seelen(stack) > 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext kontext, List<Component> zeilen,
                                TooltipFlag flag) {
        int hat = seelen(stack);
        zeilen.add(Component.translatable("fyr.sichel.seelen", hat, traegt(stack))
                .withStyle(hat > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
    }
}
