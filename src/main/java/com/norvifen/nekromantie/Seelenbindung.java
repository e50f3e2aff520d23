package com.norvifen.nekromantie;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Seelengebundene Gegenstände.
 * <p>
 * Beim Tod werden die an den Spieler gebundenen Stücke aus den Drops genommen
 * und am Spieler aufbewahrt; beim Wiederkehren bekommt er sie zurück.
 * Der Schlüssel ist das {@code CUSTOM_DATA}-Tag, nicht der Gegenstandsname.
 * </p>
 */
@EventBusSubscriber(modid = "fyr")
public final class Seelenbindung {

    /** Tag-Schlüssel für die UUID des Besitzers. */
    private static final String SEELE = "Seelengebunden";
    /**
     * The player's name at binding time is kept for the tooltip. A second binding overwrites it.
     */
    private static final String NAME = "SeelengebundenName";

    /** Die beim Tod zurückbehaltenen Stücke; überdauern den Tod. */
    public static final Supplier<AttachmentType<List<ItemStack>>> ATT_MITGENOMMEN =
            FyrMod.ATTACHMENTS.register("seelengebunden",
                    () -> AttachmentType.<List<ItemStack>>builder(() -> new ArrayList<>())
                            .serialize(ItemStack.OPTIONAL_CODEC.listOf()
                                    .xmap(l -> new ArrayList<>(l), l -> l))
                            .copyOnDeath()
                            .build());

    private Seelenbindung() {
    }

    /** Bindet das Stück an diesen Spieler. Wiederholung überschreibt Besitzer und Namen. */
    public static void binde(ItemStack stack, ServerPlayer wer) {
        CustomData alt = stack.get(DataComponents.CUSTOM_DATA);
        // Working on a copy of the existing tag keeps other custom-data keys, and the stack only
        // changes through the set call.
        CompoundTag tag = alt == null ? new CompoundTag() : alt.copyTag();
        tag.putUUID(SEELE, wer.getUUID());
        tag.putString(NAME, wer.getGameProfile().getName());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** An wen dieses Stück gebunden ist; {@code null}, wenn an niemanden. */
    @Nullable
    public static UUID gebundenAn(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return null;
        }
        CompoundTag tag = daten.copyTag();
        return tag.hasUUID(SEELE) ? tag.getUUID(SEELE) : null;
    }

    public static String gebundenAnName(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component or key gives an empty string.
        return daten == null ? "" : daten.copyTag().getString(NAME);
    }

    public static boolean gebunden(ItemStack stack) {
        return gebundenAn(stack) != null;
    }

    // --- Behalten und Zurückgeben ---------------------------------------

    /**
     * Nimmt die an den Spieler gebundenen Stücke aus den Drops und legt sie
     * zu den bereits aufbewahrten.
     *
     * @return Anzahl der behaltenen Stücke
     */
    public static int behalte(ServerPlayer spieler, Collection<ItemEntity> drops) {
        // Starting from the stored list keeps stacks still held from an earlier death; new ones
        // are appended.
        List<ItemStack> mitgenommen = new ArrayList<>(spieler.getData(ATT_MITGENOMMEN));
        int behalten = 0;
        Iterator<ItemEntity> es = drops.iterator();
        while (es.hasNext()) {
            ItemEntity e = es.next();
            // Comparing from the player's UUID handles an unbound stack (null). Stacks bound to
            // someone else drop normally.
            if (spieler.getUUID().equals(gebundenAn(e.getItem()))) {
                // A copy is kept because the item entity is taken out of the drops.
                mitgenommen.add(e.getItem().copy());
                es.remove();
                behalten++;
            }
        }
        spieler.setData(ATT_MITGENOMMEN, mitgenommen);
        return behalten;
    }

    /**
     * Gibt die aufbewahrten Stücke ins Inventar zurück; was nicht passt, wird
     * fallen gelassen. Leert danach die Aufbewahrung.
     *
     * @return Anzahl der zurückgegebenen Stücke
     */
    public static int gibZurueck(ServerPlayer spieler) {
        List<ItemStack> mitgenommen = spieler.getData(ATT_MITGENOMMEN);
        int zurueck = 0;
        for (ItemStack s : mitgenommen) {
            if (!spieler.getInventory().add(s.copy())) {
                spieler.drop(s.copy(), false);
            }
            // The count is in stacks, not items, and includes stacks that were dropped because
            // they did not fit.
            zurueck++;
        }
        // A fresh list replaces the stored one, so nothing is returned twice.
        spieler.setData(ATT_MITGENOMMEN, new ArrayList<>());
        return zurueck;
    }

    // --- Ereignisse -----------------------------------------------------

    /** Gebundene Stücke werden aus den Drops des Spielers genommen. */
    @SubscribeEvent
    static void beimTod(LivingDropsEvent event) {
        if (event.getEntity() instanceof ServerPlayer spieler) {
            behalte(spieler, event.getDrops());
        }
    }

    /** Beim Wiederkehren zurückgeben, nicht aber beim Verlassen des Endes. */
    @SubscribeEvent
    static void beimWiederkehren(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End is skipped, and the stored stacks stay until a later respawn.
        if (event.getEntity() instanceof ServerPlayer spieler && !event.isEndConquered()) {
            int zurueck = gibZurueck(spieler);
            if (zurueck > 0) {
                com.norvifen.FyrMod.fluestere(spieler,
                        Component.translatable("fyr.seelenbindung.zurueck"));
            }
        }
    }

    /** Zeigt im Tooltip, an wen das Stück gebunden ist. */
    @SubscribeEvent
    static void beimTooltip(ItemTooltipEvent event) {
        // This needs a bound UUID. The name shown may be empty if the name key is missing.
        if (gebunden(event.getItemStack())) {
            event.getToolTip().add(
                    Component.translatable("fyr.seelenbindung.gebunden_an",
                            gebundenAnName(event.getItemStack()))
                            .withStyle(ChatFormatting.AQUA));
        }
    }
}
