/*
 * A compass that stores a structure path in its custom data. While it sits in an inventory on the
 * server, it searches every 40 game ticks for the nearest structure of that name in the fyr
 * namespace. When it finds one, it records the position as the target of a lodestone tracker
 * component. From then on gefunden is true, so searching stops and the item shows a glint. ziel,
 * richteAus and gefunden are the shared state accessors used by the tick, the tooltip and isFoil.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Ein Koboldkompass: er sucht die nächste Struktur des eingeschriebenen
 * Typs und zeigt, sobald er sie gefunden hat, wie ein Leitsteinkompass
 * dorthin.
 */
public class KoboldkompassItem extends Item {

    /** Der NBT-Schlüssel, unter dem die gesuchte Struktur steckt. */
    public static final String ZIEL = "fyr_kompassziel";

    /** Suchradius für die Struktursuche. */
    public static final int SUCHWEITE = 100;

    public KoboldkompassItem(Item.Properties properties) {
        super(properties);
    }

    // ==================================================================
    // Zustand
    // ==================================================================

    /** Die gesuchte Struktur, oder nichts, wenn keine eingeschrieben ist. */
    @Nullable
    public static String ziel(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) return null;
        // An empty string is treated like a missing key, so a compass set to an empty path counts
        // as blind.
        String wert = daten.copyTag().getString(ZIEL);
        return wert.isEmpty() ? null : wert;
    }

    /** Richtet diesen Kompass auf eine Struktur aus. */
    public static void richteAus(ItemStack stack, String struktur) {
        // Keeps other custom data and leaves any existing lodestone target alone. A compass that
        // has already found something keeps that target, and no new search runs.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putString(ZIEL, struktur));
    }

    /** Ob der Kompass bereits einen konkreten Ort kennt. */
    public static boolean gefunden(ItemStack stack) {
        LodestoneTracker spur = stack.get(DataComponents.LODESTONE_TRACKER);
        // Any present target counts as found, whether or not the tracker is tied to a lodestone.
        return spur != null && spur.target().isPresent();
    }

    // ==================================================================
    // Suchen
    // ==================================================================

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity wesen, int platz, boolean inDerHand) {
        // Searching happens only on the server; client ticks return at once.
        if (!(level instanceof ServerLevel welt)) return;
        if (gefunden(stack)) return;
        String ziel = ziel(stack);
        if (ziel == null) return;

        // Nur alle 40 Ticks suchen.
        if (welt.getGameTime() % 40L != 0L) return;

        // The holder's current position is the search origin. A miss simply returns, and the
        // search is retried on a later 40-tick boundary.
        BlockPos ort = suche(welt, wesen.blockPosition(), ziel);
        if (ort == null) return;

        // With tracked set to false, the target is not tied to a lodestone block, so it stays even
        // where no lodestone stands.
        stack.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(welt.dimension(), ort)), false));
        welt.playSound(null, wesen.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.7f, 1.4f);

        // Only players get the whispered message; other holders just hear the sound.
        if (wesen instanceof ServerPlayer spieler) {
            FyrMod.fluestere(spieler, Component.translatable("fyr.kompass.gefunden"));
        }
    }

    /** Sucht die nächste Struktur des gewählten Typs innerhalb der Suchweite. */
    @Nullable
    private static BlockPos suche(ServerLevel welt, BlockPos von, String ziel) {
        // The stored name is always resolved in the fyr namespace, so "turm" becomes fyr:turm. An
        // unknown key yields null, and the search repeats on later ticks.
        ResourceKey<Structure> schluessel = ResourceKey.create(
                Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("fyr", ziel));
        Registry<Structure> strukturen = welt.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<Holder.Reference<Structure>> eintrag = strukturen.getHolder(schluessel);
        if (eintrag.isEmpty()) return null;

        // findNearestMapStructure takes a holder set, so the single structure is wrapped in one.
        HolderSet<Structure> menge = HolderSet.direct(eintrag.get());
        // Auch bereits erkundete Strukturen zählen.
        Pair<BlockPos, Holder<Structure>> treffer = welt.getChunkSource()
                .getGenerator().findNearestMapStructure(welt, menge, von, SUCHWEITE, false);
        // The result pairs the position with the structure; only the position is kept.
        return treffer == null ? null : treffer.getFirst();
    }

    // ==================================================================
    // Beschreibung
    // ==================================================================

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext kontext,
                                List<Component> zeilen, TooltipFlag flag) {
        String ziel = ziel(stack);
        if (ziel == null) {
            zeilen.add(Component.translatable("fyr.kompass.blind")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        // The structure's display name comes from a translation key built from the path, for
        // example fyr.struktur.turm.
        zeilen.add(Component.translatable("fyr.kompass.sucht",
                Component.translatable("fyr.struktur." + ziel)).withStyle(ChatFormatting.GRAY));
        // The pending hint shows until a lodestone target is stored.
        if (!gefunden(stack)) {
            zeilen.add(Component.translatable("fyr.kompass.noch_nichts")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint marks a found target, using the same lodestone check as the search.
        return gefunden(stack);
    }
}
