package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.HexenkuebelBlock;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.kessel.KesselRezept;
import com.norvifen.kessel.KesselRezepte;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die aktive Hälfte des Hexenkübels. Wasser wird in den Trog gegossen,
 * der Spieler gibt Gaben dazu — und nur wenn die Reihenfolge zu einem
 * eingetragenen Rezept führt, beginnt das Brauen, sonst verdirbt alles.
 * Brauzeit, Gefäß und Menge kommen je Rezept.
 */
public class HexenkuebelBlockEntity extends SyncbarBlockEntity {

    /**
     * The trough moves LEER → ANSATZ (water poured) → BRAUT (full recipe given) → FERTIG (timer
     * ran out), and any reset returns it to LEER.
     */
    public enum Status {
        LEER, ANSATZ, BRAUT, FERTIG
    }

    /** Standard-Wasserfarbe. */
    public static final int WASSER_FARBE = 0x3F76E4;

    private Status status = Status.LEER;
    private final List<String> schritte = new ArrayList<>();
    private String ergebnis = "";       // Item-ID, leer solange kein Rezept vollständig ist
    private String gefaess = "fyr:tonkrug";
    private int menge = 1;
    private int farbe = WASSER_FARBE;
    private int restTicks = 0;

    public HexenkuebelBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.HEXENKUEBEL_BE.get(), pos, state);
    }

    public Status getStatus() {
        return status;
    }

    public boolean hatWasser() {
        return status != Status.LEER;
    }

    public int getFarbe() {
        return farbe;
    }

    /** Der Trog füllt sich, das Ritual beginnt leer. */
    public void fuelleWasser() {
        status = Status.ANSATZ;
        schritte.clear();
        ergebnis = "";
        farbe = WASSER_FARBE;
        sync();
    }

    // -------- Gaben --------

    /** Ergebnis einer Gabe am Trog. */
    public enum GabenErgebnis { ANGENOMMEN, VERDORBEN, KOBOLD_FEHLT }

    /**
     * Nimmt eine weitere Gabe an. Bleibt die Reihenfolge möglich, wird die
     * Gabe behalten und das Wasser färbt sich ein Stück zur Zielfarbe.
     * Führt die Reihenfolge zu nichts, wird der Kübel zurückgesetzt.
     * Führt der vollständige Zug zu einem Rezept mit Koboldhilfe, braucht er
     * einen Kobold: fehlt er, wird die Gabe nicht genommen.
     */
    public GabenErgebnis gabe(String itemId, boolean nacht) {
        return gabe(itemId, nacht, null);
    }

    public GabenErgebnis gabe(String itemId, boolean nacht, @Nullable KoboldEntity kobold) {
        return gabe(itemId, nacht, kobold, worldPosition);
    }

    public GabenErgebnis gabe(String itemId, boolean nacht,
                              @Nullable KoboldEntity kobold, BlockPos kessel) {
        // The new gift is added first so the candidate lookup sees the whole sequence including
        // it. Every early exit below must either take it back out or reset.
        schritte.add(itemId);
        List<KesselRezept> kandidaten = KesselRezepte.kandidaten(schritte, nacht);
        // No recipe starts with this sequence, so the whole trough spoils and the water is gone.
        if (kandidaten.isEmpty()) {
            zuruecksetzen();
            return GabenErgebnis.VERDORBEN;
        }
        // Die Farbe folgt dem ersten noch möglichen Rezept.
        KesselRezept ziel = kandidaten.get(0);

        // Vollständiges Rezept mit Koboldhilfe? Dann muss einer helfen, sonst
        // bleibt das Ritual unberührt und die Gabe wird nicht genommen.
        KesselRezept fertig = KesselRezepte.komplettes(schritte, nacht).orElse(null);
        // The gift is removed again without sync(), so the trough stays exactly as before and the
        // same gift can be offered again once a kobold is present.
        if (fertig != null && fertig.brauchtKobold() && kobold == null) {
            schritte.remove(schritte.size() - 1);
            return GabenErgebnis.KOBOLD_FEHLT;
        }
        // Der Kobold tritt ans Becken und hilft — nur bei Zügen mit Hilfe.
        if (fertig != null && fertig.brauchtKobold()) {
            // kobold cannot be null here, because the check above returned for that case.
            kobold.hilfAmKessel(kessel);
        }

        if (fertig != null) {
            // All brew data is copied from the completed recipe at once. A brauzeit of 0 or less
            // finishes on the first heated tick.
            status = Status.BRAUT;
            ergebnis = fertig.ergebnis();
            gefaess = fertig.gefaess();
            menge = fertig.menge();
            farbe = fertig.farbe();
            restTicks = fertig.brauzeit();
        } else {
            // The colour blends by progress through the target recipe, e.g. 2 of 4 steps gives 0.5
            // of the way from water to the recipe colour.
            farbe = blende(WASSER_FARBE, ziel.farbe(),
                    (float) schritte.size() / ziel.schritte().size());
        }
        sync();
        return GabenErgebnis.ANGENOMMEN;
    }

    /**
     * Schöpft vom fertigen Gebräu und leert das Becken. Liefert den
     * Ergebnisstapel oder, wenn nichts fertig ist, {@link ItemStack#EMPTY}.
     */
    @Nullable
    public ItemStack abfuellen() {
        if (status != Status.FERTIG || ergebnis.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // ergebnis and menge are read before zuruecksetzen() clears them.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ergebnis));
        int anzahl = Math.max(1, menge);
        // The trough is emptied even if the id resolves to air, so an unknown result id consumes
        // the brew and yields EMPTY.
        zuruecksetzen();
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, anzahl);
    }

    /** Ist das Gefäß das, welches das Rezept verlangt? */
    public boolean istRichtigesGefaess(ItemStack stack) {
        // Compares the full registry id string, e.g. "fyr:tonkrug", so gefaess must be stored with
        // its namespace.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(gefaess);
    }

    /** Leert den Trog vollständig und nimmt die Fertig-Anzeige vom Block. */
    public void zuruecksetzen() {
        status = Status.LEER;
        schritte.clear();
        ergebnis = "";
        gefaess = "fyr:tonkrug";
        menge = 1;
        farbe = WASSER_FARBE;
        restTicks = 0;
        // The property check lets a reset run even when the block here no longer has the FERTIG
        // property.
        if (level != null && getBlockState().hasProperty(HexenkuebelBlock.FERTIG)) {
            level.setBlockAndUpdate(worldPosition,
                    getBlockState().setValue(HexenkuebelBlock.FERTIG, false));
        }
        sync();
    }

    // -------- Server-Tick: tickende Uhr --------

    /**
     * Zählt die Brauzeit nur, solange der Kübel beheizt ist; sonst pausiert
     * das Brauen. Bei null ist das Gebräu fertig.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HexenkuebelBlockEntity be) {
        if (be.status != Status.BRAUT) {
            return;
        }
        if (!HexenkuebelBlock.istBeheizt(level, pos)) {
            return;
        }
        // Counts down only on heated ticks, so the brew pauses while the heat is off.
        if (--be.restTicks <= 0) {
            be.status = Status.FERTIG;
            level.setBlockAndUpdate(pos, state.setValue(HexenkuebelBlock.FERTIG, true));
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0f, 0.8f);
            be.sync();
        }
    }

    // -------- Hilfen --------

    /** Mischt just so viel Zielfarbe in die Ausgangsfarbe, wie der Weg
     *  zurückgelegt ist — je näher am Rezept, desto reiner. */
    private static int blende(int von, int nach, float anteil) {
        // The fraction is clamped to 0..1, so a sequence longer than the target recipe cannot
        // overshoot the target colour.
        anteil = Math.min(1f, Math.max(0f, anteil));
        // Per channel: von + (nach − von) × anteil, truncated. With water 0x3F76E4 towards
        // 0xFF0000 at 0.5, the result is r 63+96=159, g 118−59=59, b 228−114=114. Any alpha bits
        // are dropped.
        int r = (int) (((von >> 16) & 0xFF) + (((nach >> 16) & 0xFF) - ((von >> 16) & 0xFF)) * anteil);
        int g = (int) (((von >> 8) & 0xFF) + (((nach >> 8) & 0xFF) - ((von >> 8) & 0xFF)) * anteil);
        int b = (int) ((von & 0xFF) + ((nach & 0xFF) - (von & 0xFF)) * anteil);
        return (r << 16) | (g << 8) | b;
    }

    // -------- Persistenz --------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Status", status.name());
        ListTag liste = new ListTag();
        schritte.forEach(s -> liste.add(net.minecraft.nbt.StringTag.valueOf(s)));
        tag.put("Schritte", liste);
        tag.putString("Ergebnis", ergebnis);
        tag.putString("Gefaess", gefaess);
        tag.putInt("Menge", menge);
        tag.putInt("Farbe", farbe);
        tag.putInt("RestTicks", restTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        try {
            // A missing or unknown status name throws here and falls back to LEER.
            status = Status.valueOf(tag.getString("Status"));
        } catch (IllegalArgumentException e) {
            status = Status.LEER;
        }
        schritte.clear();
        // Type 8 is the NBT string tag, so only string entries are read back as steps.
        tag.getList("Schritte", 8).forEach(s -> schritte.add(s.getAsString()));
        ergebnis = tag.getString("Ergebnis");
        gefaess = tag.contains("Gefaess") ? tag.getString("Gefaess") : "fyr:tonkrug";
        // menge is kept at 1 or more, matching the Math.max in abfuellen.
        menge = tag.contains("Menge") ? Math.max(1, tag.getInt("Menge")) : 1;
        farbe = tag.contains("Farbe") ? tag.getInt("Farbe") : WASSER_FARBE;
        // A missing RestTicks reads as 0, so a loaded BRAUT trough finishes on its next heated
        // tick.
        restTicks = tag.getInt("RestTicks");
    }
}
