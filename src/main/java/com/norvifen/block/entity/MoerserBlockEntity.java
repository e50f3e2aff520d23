package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.brauch.Wunschbrunnen;
import com.norvifen.item.SalbeItem;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Mörser: nimmt bis zu vier Zutaten auf. Nach genug Reibungen beginnt
 * das Mahlen, dessen Ergebnis aus den Mörser-Rezepten kommt.
 */
public class MoerserBlockEntity extends SyncbarBlockEntity {

    public static final int MAX_ZUTATEN = 4;
    /** Reibungen bis das Mahlen beginnt. */
    private static final int NOETIGE_REIBUNGEN = 3;

    /** Flüssigkeiten: Zutat → leeres Gefäss, das dabei bleibt. */
    private static final Map<String, ItemStack> FLUESSIGKEITEN = Map.of(
            "fyr:talg", new ItemStack(Items.BOWL),
            "minecraft:milk_bucket", new ItemStack(Items.BUCKET));

    public static boolean istFluessig(ItemStack stack) {
        return FLUESSIGKEITEN.containsKey(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** Leeres Gefäss, das eine Flüssigkeit hinterlässt (sonst null). */
    public static ItemStack leeresGefaess(ItemStack stack) {
        ItemStack rest = FLUESSIGKEITEN.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        // The map holds a single shared stack, so a copy is returned so that callers can change it
        // freely.
        return rest == null ? null : rest.copy();
    }

    /** Dauer in Spielticks. */
    public static final int MAHLDAUER = 30;
    public static final int REIBDAUER = 30;

    private final List<ItemStack> inhalt = new ArrayList<>();
    private int reibungen = 0;
    /** Spiel-Tick des letzten Reibens; -1000 = lange her. */
    private long letzteReibung = -1000;
    /** Läuft gerade ein Mahlvorgang; mahlBeginn ist dessen Start-Tick. */
    private boolean mahlt = false;
    private long mahlBeginn = 0;
    private String fertigeSalbe = "";
    @Nullable
    private UUID mahler;

    public MoerserBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.MOERSER_BE.get(), pos, state);
    }

    public List<ItemStack> getInhalt() {
        return inhalt;
    }

    public boolean hatFertigeSalbe() {
        return !fertigeSalbe.isEmpty();
    }

    /** Id der fertigen Salbe (oder leer). */
    public String getFertigeSalbe() {
        return fertigeSalbe;
    }

    /** Entnimmt die fertige Salbe als Item (oder leer). */
    public ItemStack entnehmeSalbe() {
        if (fertigeSalbe.isEmpty()) return ItemStack.EMPTY;
        ItemStack salbe = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(fertigeSalbe)));
        fertigeSalbe = "";
        sync();
        return salbe;
    }

    /** Ein Item hineingeben. */
    public boolean fuegeHinzu(ItemStack einzeln) {
        if (mahlt || hatFertigeSalbe() || inhalt.size() >= MAX_ZUTATEN || einzeln.isEmpty()) return false;
        if (level instanceof ServerLevel hier && arbeitet(hier)) return false; // erst aufarbeiten
        // Exactly one item is stored. Reducing the caller's stack is left to the caller.
        inhalt.add(einzeln.copyWithCount(1));
        // Three rubs must follow the latest change of content.
        reibungen = 0; // jede neue Zutat setzt die Reibungen zurück
        sync();
        return true;
    }

    /** Zuletzt hineingegebenes Item (nicht die Flüssigkeit). */
    public ItemStack entnehmen() {
        if (mahlt || inhalt.isEmpty()) return ItemStack.EMPTY;
        if (level instanceof ServerLevel hier && arbeitet(hier)) return ItemStack.EMPTY; // erst aufarbeiten
        // nur Zutaten sind einzeln entnehmbar – Flüssigkeiten bleiben drin
        for (int i = inhalt.size() - 1; i >= 0; i--) {
            if (!istFluessig(inhalt.get(i))) {
                ItemStack stack = inhalt.remove(i);
                reibungen = 0;
                sync();
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Ergebnis eines Reib-Klicks. */
    public enum ReibeErgebnis { GERIEBEN, ANGESTOSSEN, BESCHAEFTIGT, LEER }

    public long getLetzteReibung() {
        return letzteReibung;
    }

    public boolean mahlt() {
        return mahlt;
    }

    /** In Arbeit: Mahlen läuft oder die letzte Reibung ist noch nicht abgeklungen. */
    public boolean arbeitet(ServerLevel level) {
        if (mahlt) return true;
        long seit = level.getGameTime() - letzteReibung;
        // If the rub lies in the future (seit < 0), the mortar counts as idle. Example: a rub at
        // tick 500 stays busy through tick 529 and is free at 530.
        return seit >= 0 && seit < MAHLDAUER;
    }

    /** Verkürzt die Wartezeit seit der letzten Reibung. */
    public void wartezeitUeberspringen() {
        // Shifts the last rub 30 ticks into the past. Example: a rub at 500, checked at 510, gives
        // seit = 40, so it is no longer busy. This does not end a running grind, because arbeitet
        // still checks mahlt.
        letzteReibung -= MAHLDAUER;
    }

    /**
     * Reibt einmal. Nach 3 Reibungen beginnt das Mahlen. Ist die Schale leer
     * oder noch in Arbeit, geschieht nichts.
     */
    public ReibeErgebnis reiben(ServerLevel level, BlockPos pos) {
        if (inhalt.isEmpty()) return ReibeErgebnis.LEER;
        if (arbeitet(level)) return ReibeErgebnis.BESCHAEFTIGT;
        reibungen++;
        letzteReibung = level.getGameTime();
        // Rubs must be at least MAHLDAUER ticks apart, so a grind starts no earlier than 60 ticks
        // after the first rub. Resetting to 0 makes the next batch start counting again.
        if (reibungen >= NOETIGE_REIBUNGEN) {
            reibungen = 0;
            mahlt = true;
            mahlBeginn = level.getGameTime();
        }
        sync();
        // mahlt can only be true here if this rub started it, because arbeitet returns earlier
        // while grinding.
        return mahlt ? ReibeErgebnis.ANGESTOSSEN : ReibeErgebnis.GERIEBEN;
    }

    /** Wer mahlt – geht an Wunschbrunnen.mahlgut (wird nicht gespeichert). */
    public void merkeMahler(@Nullable UUID wer) {
        mahler = wer;
    }

    /**
     * Schliesst das Mahlen ab. Passt ein Rezept zum ganzen Inhalt, entsteht
     * dessen Ergebnis; eine Salbe bleibt im Mörser. Sonst mahlt jede Zutat
     * für sich, sofern jede ein Einzelrezept hat; andernfalls fallen die
     * Zutaten wieder heraus.
     */
    public void vollende(ServerLevel level, BlockPos pos) {
        if (!mahlt) return;
        mahlt = false;
        mahlBeginn = 0;
        // Moving the last rub far into the past makes arbeitet false at once, so the mortar can be
        // used again straight after finishing.
        letzteReibung = -1000;

        List<String> ids = inhalt.stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        Optional<MoerserRezept> rezept = MoerserRezepte.finde(ids);
        if (rezept.isEmpty()) {
            // Kein Mischrezept: jede Zutat mahlt für sich allein. Findet jede ihr
            // Einzelrezept, entsteht je ein Ergebnis.
            List<ItemStack> einzelErgebnisse = new ArrayList<>();
            // An empty content list counts as not grindable, so the else branch runs, drops
            // nothing and just clears.
            boolean allesMahlbar = !ids.isEmpty();
            for (String id : ids) {
                Optional<MoerserRezept> einzel = MoerserRezepte.finde(List.of(id));
                if (einzel.isEmpty()) { allesMahlbar = false; break; }
                einzelErgebnisse.add(new ItemStack(einzel.get().ergebnisItem(), einzel.get().menge()));
            }
            if (allesMahlbar) {
                // mahlgut is called once, with the first result's count, and its return value is
                // only compared with that count. If it differs, every single result is doubled.
                // Example: results of 1 and 2 become 2 and 4.
                int erstes = einzelErgebnisse.isEmpty() ? 0 : einzelErgebnisse.get(0).getCount();
                boolean fein = !einzelErgebnisse.isEmpty()
                        && Wunschbrunnen.mahlgut(level, pos, mahler, erstes) != erstes;
                for (ItemStack stack : einzelErgebnisse) {
                    wirf(level, pos, fein ? stack.copyWithCount(stack.getCount() * 2) : stack);
                }
            } else {
                // mindestens eine Zutat ist nicht mahlbar: alles ausser Flüssigkeiten fällt heraus
                inhalt.stream().filter(s -> !istFluessig(s)).forEach(stack -> wirf(level, pos, stack));
            }
        } else if (rezept.get().ergebnisItem() instanceof SalbeItem) {
            // Only the id is stored. fuegeHinzu refuses new ingredients until entnehmeSalbe or
            // leereAlles turns it back into an item.
            fertigeSalbe = rezept.get().ergebnis(); // Salbe bleibt im Mörser
        } else {
            Item ergebnis = rezept.get().ergebnisItem();
            wirf(level, pos, new ItemStack(ergebnis, Wunschbrunnen.mahlgut(level, pos, mahler, rezept.get().menge())));
        }
        inhalt.clear();
        sync();
    }

    /** Leert Zutaten (ohne Flüssigkeiten) und fertige Salbe heraus, wenn nichts in Arbeit ist. */
    public boolean leereAlles(ServerLevel level, BlockPos pos) {
        if (mahlt || arbeitet(level) || (inhalt.isEmpty() && fertigeSalbe.isEmpty())) return false;
        inhalt.stream().filter(s -> !istFluessig(s)).forEach(stack -> wirf(level, pos, stack));
        inhalt.clear();
        if (!fertigeSalbe.isEmpty()) {
            wirf(level, pos, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(fertigeSalbe))));
            fertigeSalbe = "";
        }
        reibungen = 0;
        sync();
        return true;
    }

    /**
     * Wirft Zutaten (ohne Flüssigkeiten) und fertige Salbe sofort heraus,
     * ohne Rücksicht auf laufende Arbeit.
     */
    public void ausschuetten(ServerLevel level, BlockPos pos) {
        // Leaves mahlt, reibungen and the timestamps unchanged.
        inhalt.stream().filter(s -> !istFluessig(s)).forEach(stack -> wirf(level, pos, stack));
        inhalt.clear();
        if (!fertigeSalbe.isEmpty()) {
            wirf(level, pos, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(fertigeSalbe))));
            fertigeSalbe = "";
        }
    }

    /** Ob das Mahlen schon länger als MAHLDAUER läuft. */
    public boolean haengtFest(ServerLevel level) {
        // Strictly greater than: at mahlBeginn + 30 it is not yet stuck, at + 31 it is.
        return mahlt && level.getGameTime() - mahlBeginn > MAHLDAUER;
    }

    private static void wirf(ServerLevel level, BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        // Horizontal drift stays within ±0.075 and the upward push is 0.25. The pickup delay is 10
        // ticks.
        entity.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.15, 0.25, (level.random.nextDouble() - 0.5) * 0.15);
        entity.setPickUpDelay(10);
        level.addFreshEntity(entity);
    }

    // ---- Persistenz ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag liste = new ListTag();
        // List order is saved and restored, which entnehmen relies on for "last added".
        for (ItemStack stack : inhalt) liste.add(stack.save(registries));
        tag.put("Inhalt", liste);
        tag.putInt("Reibungen", reibungen);
        tag.putLong("LetzteReibung", letzteReibung);
        tag.putBoolean("Mahlt", mahlt);
        tag.putLong("MahlBeginn", mahlBeginn);
        tag.putString("FertigeSalbe", fertigeSalbe);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inhalt.clear();
        for (Tag eintrag : tag.getList("Inhalt", Tag.TAG_COMPOUND)) {
            // Entries that fail to parse are skipped, so the mortar may load with fewer
            // ingredients.
            ItemStack.parse(registries, eintrag).ifPresent(inhalt::add);
        }
        reibungen = tag.getInt("Reibungen");
        // A missing key falls back to the field's "long ago" value, not to 0.
        letzteReibung = tag.contains("LetzteReibung") ? tag.getLong("LetzteReibung") : -1000;
        mahlt = tag.getBoolean("Mahlt");
        mahlBeginn = tag.getLong("MahlBeginn");
        fertigeSalbe = tag.getString("FertigeSalbe");
    }
}
