/*
 * Keeps up to three items, one per slot, each with the day time at which it began drying; a
 * parallel array holds these times, and NIE marks a slot that is not drying. A static table built
 * on first use maps fresh herbs to their dried forms. An item counts as finished as soon as its
 * item is not a key of that table. serverTick calls schritt every 20 game ticks. schritt starts
 * the timer for fresh items that lack one, and replaces an item with its dried form once
 * Config.TROCKNUNGSDAUER day ticks have passed. Hanging, taking and drying call sync, and the
 * slots are saved as an NBT list of three entries.
 */
package com.norvifen.block.entity;

import com.norvifen.Config;
import com.norvifen.FyrMod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Das Trockengestell — drei Plätze zum Aufhängen. Frische Kräuter
 * trocknen nach einer einstellbaren Zeit zu ihrer getrockneten Form.
 */
public class TrockengestellBlockEntity extends SyncbarBlockEntity {

    /** Anzahl der Plätze */
    public static final int PLAETZE = 3;

    /** Marke für einen Platz, an dem nichts trocknet */
    private static final long NIE = Long.MIN_VALUE;

    /**
     * Slots are never null after construction; EMPTY marks a free slot.
     */
    private final ItemStack[] inhalt = new ItemStack[PLAETZE];

    /** Tageszeit, seit der der Platz trocknet */
    private final long[] seit = new long[PLAETZE];

    /**
     * Built on the first call and then shared by every instance.
     */
    private static Map<Item, Item> tabelle;
    private static Set<Item> aufrecht;

    public TrockengestellBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.TROCKENGESTELL_BE.get(), pos, state);
        // New arrays hold null and 0, and 0 would be a valid start time, so both arrays are filled
        // with their empty markers.
        Arrays.fill(inhalt, ItemStack.EMPTY);
        Arrays.fill(seit, NIE);
    }

    // ---- Tabellen --------------------------------------------------------

    /** Frisch → getrocknet. */
    private static Map<Item, Item> trocknungen() {
        if (tabelle == null) {
            Map<Item, Item> t = new HashMap<>();
            // pflanzlich
            t.put(FyrMod.SALBEIBLAETTER.get(), FyrMod.GETROCKNETE_SALBEIBLAETTER.get());
            t.put(FyrMod.ALRAUNENWURZEL.get(), FyrMod.GETROCKNETE_ALRAUNENWURZEL.get());
            t.put(FyrMod.MONDBLUETEN.get(), FyrMod.GETROCKNETE_MONDBLUETEN.get());
            t.put(FyrMod.BELLADONNA_BEEREN.get(), FyrMod.GETROCKNETE_TOLLKIRSCHEN.get());
            t.put(FyrMod.EISENHUTBLUETE.get(), FyrMod.GETROCKNETE_EISENHUTBLUETE.get());
            t.put(FyrMod.NIXENBLUETE_ITEM.get(), FyrMod.GETROCKNETE_NIXENBLUETEN.get());
            tabelle = t;
        }
        return tabelle;
    }

    /** Ob es für das Stück eine getrocknete Form gibt. */
    public static boolean istTrockenbar(ItemStack stack) {
        return trocknungen().containsKey(stack.getItem());
    }

    @Nullable
    public static Item getrocknetVon(Item frisch) {
        // Returns null for any item without a dried form, including the dried forms themselves.
        return trocknungen().get(frisch);
    }

    /** Ob das Stück aufrecht hängt — Alraunenwurzel und Tollkirschen, frisch wie getrocknet. */
    public static boolean haengtAufrecht(Item item) {
        if (aufrecht == null) {
            Set<Item> m = new HashSet<>();
            // frisch und getrocknet
            for (Item frisch : java.util.List.of(FyrMod.ALRAUNENWURZEL.get(),
                    FyrMod.BELLADONNA_BEEREN.get())) {
                m.add(frisch);
                // The dried counterpart is added too, so the item keeps hanging the same way after
                // it dries.
                Item trocken = getrocknetVon(frisch);
                if (trocken != null) m.add(trocken);
            }
            aufrecht = m;
        }
        return aufrecht.contains(item);
    }

    /**
     * Returns the array itself, so writes through it change the slots directly.
     */
    public ItemStack[] getInhalt() {
        return inhalt;
    }

    /** Wie viele Ticks der Platz schon trocknet. */
    public long fortschritt(Level level, int platz) {
        // An invalid or idle slot yields 0. Math.max keeps the result at 0 if day time has moved
        // behind the start.
        if (platz < 0 || platz >= PLAETZE || seit[platz] == NIE) return 0;
        return Math.max(0, level.getDayTime() - seit[platz]);
    }

    public boolean istFertig(int platz) {
        // Any non-empty item that is not in the table counts as finished, whether or not it was
        // ever fresh.
        return platz >= 0 && platz < PLAETZE && !inhalt[platz].isEmpty() && !istTrockenbar(inhalt[platz]);
    }

    // ---- Einlegen und Abholen -------------------------------------------

    /** Ein Stück an diesen Platz hängen. false: Platz belegt oder ungültig. */
    public boolean haengeAuf(int platz, ItemStack einzeln) {
        if (platz < 0 || platz >= PLAETZE || !inhalt[platz].isEmpty()) return false;
        // Only one item is taken from the stack.
        inhalt[platz] = einzeln.copyWithCount(1);
        seit[platz] = level != null ? level.getDayTime() : 0;
        sync();
        return true;
    }

    /** An den ersten freien Platz hängen. */
    public boolean haengeAuf(ItemStack einzeln) {
        for (int i = 0; i < PLAETZE; i++) {
            if (inhalt[i].isEmpty()) return haengeAuf(i, einzeln);
        }
        return false;
    }

    /** Von diesem Platz abnehmen — egal ob fertig oder nicht. */
    public ItemStack abnehmen(int platz) {
        // An invalid or empty slot returns EMPTY without calling sync.
        if (platz < 0 || platz >= PLAETZE || inhalt[platz].isEmpty()) return ItemStack.EMPTY;
        return nimm(platz);
    }

    /** Ein Stück vom Gestell — Fertiges zuerst. Leer, wenn nichts hängt. */
    public ItemStack abnehmen() {
        // erst das Fertige
        for (int i = 0; i < PLAETZE; i++) {
            // Finished items are taken first, scanning from slot 0 upward.
            if (istFertig(i)) return nimm(i);
        }
        // sonst vom letzten belegten Platz
        for (int i = PLAETZE - 1; i >= 0; i--) {
            // With nothing finished, the highest occupied slot is emptied first.
            if (!inhalt[i].isEmpty()) return nimm(i);
        }
        return ItemStack.EMPTY;
    }

    private ItemStack nimm(int i) {
        ItemStack stack = inhalt[i];
        inhalt[i] = ItemStack.EMPTY;
        // Clearing the start time keeps a later item from inheriting the old one.
        seit[i] = NIE;
        sync();
        return stack;
    }

    // ---- Trocknen --------------------------------------------------------

    /** Einmal pro Sekunde einen Trocknungsschritt ausführen. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TrockengestellBlockEntity be) {
        if (level.getGameTime() % 20L == 0L) {
            schritt(level, be);
        }
    }

    /**
     * Frische Stücke ohne gültige Startzeit beginnen jetzt zu trocknen;
     * nach Config.TROCKNUNGSDAUER Ticks werden sie durch ihre getrocknete Form ersetzt.
     */
    public static void schritt(Level level, TrockengestellBlockEntity be) {
        boolean geaendert = false;
        Map<Item, Item> trocknungen = trocknungen();
        long jetzt = level.getDayTime();

        for (int i = 0; i < PLAETZE; i++) {
            // Empty slots hold air and dried items are not keys, so both are skipped here.
            Item getrocknet = trocknungen.get(be.inhalt[i].getItem());
            if (getrocknet == null) continue;
            // A start time in the future means day time went backwards, so drying restarts from
            // now instead of waiting.
            if (be.seit[i] == NIE || be.seit[i] > jetzt) {
                be.seit[i] = jetzt;
                geaendert = true;
            } else if (jetzt - be.seit[i] >= Config.TROCKNUNGSDAUER.get()) {
                be.inhalt[i] = new ItemStack(getrocknet);
                // The dried item is no longer timed, and it never matches the table again.
                be.seit[i] = NIE;
                geaendert = true;
            }
        }

        // A single sync covers every slot changed in this step.
        if (geaendert) be.sync();
    }

    // ---- Ausschütten -----------------------------------------------------

    /** Alle Stücke als Items an dieser Stelle fallen lassen. */
    public void ausschuetten(ServerLevel level, BlockPos pos) {
        for (int i = 0; i < PLAETZE; i++) {
            if (!inhalt[i].isEmpty()) {
                // Each stack drops at the block's center.
                ItemEntity entity = new ItemEntity(level,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, inhalt[i]);
                level.addFreshEntity(entity);
                inhalt[i] = ItemStack.EMPTY;
                seit[i] = NIE;
            }
        }
    }

    // ---- Speicher --------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag liste = new ListTag();
        for (int i = 0; i < PLAETZE; i++) {
            CompoundTag eintrag = new CompoundTag();
            if (!inhalt[i].isEmpty()) eintrag.put("Item", inhalt[i].save(registries));
            // The start time is written for every slot, including NIE for empty or finished slots.
            eintrag.putLong("Seit", seit[i]);
            liste.add(eintrag);
        }
        tag.put("Plaetze", liste);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ListTag liste = tag.getList("Plaetze", Tag.TAG_COMPOUND);
        // Entries past three are ignored. A shorter list leaves the remaining slots as they were
        // before loading.
        for (int i = 0; i < PLAETZE && i < liste.size(); i++) {
            CompoundTag eintrag = liste.getCompound(i);
            inhalt[i] = eintrag.contains("Item")
                    ? ItemStack.parse(registries, eintrag.getCompound("Item")).orElse(ItemStack.EMPTY)
                    : ItemStack.EMPTY;
            // A missing start time loads as NIE, and schritt then restarts the timer for a fresh
            // item.
            seit[i] = eintrag.contains("Seit") ? eintrag.getLong("Seit") : NIE;
        }
    }
}
