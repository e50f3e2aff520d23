/*
 * Holds the state of one brew being mixed: a base sets the tier and how many distinct essences
 * fit, essences add effects, and catalysts change duration, amplifier and potion type. nimm is the
 * single entry point that checks each ingredient against the current state, changes it and answers
 * with an Antwort code. schoepfe turns the state into potion stacks, leere resets it, and
 * speichere and lade carry it through NBT. Every ingredient lookup goes through the fixed tables
 * in Zutat.
 */
package com.norvifen.alchemie;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Das Gebraeu: Base, Essenzen und Katalysator-Wirkungen.
 */
public class Gebraeu {

    /**
     * Upper bounds for the catalyst counters; staerkeStufen is passed on unchanged as effect
     * amplifier, so the cap of 2 means level III.
     */
    public static final int HOECHSTE_DAUER = 3;
    public static final int HOECHSTE_STUFE = 2;

    /**
     * Maximum number of essences; nimm sets it equal to the base tier, so a tier-3 base allows
     * three essences.
     */
    private int kapazitaet;
    private int basenStufe;
    private final List<Zutat.Essenz> essenzen = new ArrayList<>();
    private int dauerStufen;
    private int staerkeStufen;
    private boolean wurf;
    private boolean verweil;
    private boolean verborgen;

    /**
     * Number of potions the no-argument schoepfe produces.
     */
    public static final int AUSBEUTE = 2;

    /**
     * Catalysts cannot make this false on their own, since nimm refuses them while no essence is
     * present.
     */
    public boolean leer() {
        return basenStufe == 0 && essenzen.isEmpty();
    }

    public int kapazitaet() {
        return kapazitaet;
    }

    public int basenStufe() {
        return basenStufe;
    }

    public List<Zutat.Essenz> essenzen() {
        return essenzen;
    }

    public boolean wurf() {
        return wurf;
    }

    public boolean verweil() {
        return verweil;
    }

    public int dauerStufen() {
        return dauerStufen;
    }

    public int staerkeStufen() {
        return staerkeStufen;
    }

    /** Mindestens eine Essenz drin. */
    public boolean fertig() {
        return !essenzen.isEmpty();
    }

    public enum Antwort {
        ANGENOMMEN,
        UNBEKANNT,
        BASE_NICHT_HOEHER,
        KEINE_BASE,
        VOLL,
        SCHON_DRIN,
        AUSGEREIZT,
        NICHTS_ZU_AENDERN
    }

    /** Nimmt eine Zutat auf und meldet, ob sie angenommen wurde. */
    public Antwort nimm(ItemStack stack) {
        // Checks run base, then essence, then catalyst; the first table that recognizes the stack
        // decides the branch.
        var base = Zutat.base(stack);
        if (base != null) {
            // A base must raise the tier; a higher one replaces tier and capacity but keeps
            // essences already added.
            if (base.stufe() <= basenStufe) {
                return Antwort.BASE_NICHT_HOEHER;
            }
            basenStufe = base.stufe();
            kapazitaet = base.stufe();
            return Antwort.ANGENOMMEN;
        }

        var essenz = Zutat.essenz(stack);
        if (essenz != null) {
            // Capacity 0 means no base has been accepted yet.
            if (kapazitaet == 0) {
                return Antwort.KEINE_BASE;
            }
            // Duplicates are found by item identity and checked before capacity, so a repeated
            // essence answers SCHON_DRIN even when the brew is full.
            if (essenzen.stream().anyMatch(e -> e.item().get() == essenz.item().get())) {
                return Antwort.SCHON_DRIN;
            }
            if (essenzen.size() >= kapazitaet) {
                return Antwort.VOLL;
            }
            essenzen.add(essenz);
            return Antwort.ANGENOMMEN;
        }

        var kat = Zutat.katalysator(stack);
        if (kat != null) {
            // Catalysts need at least one essence to act on.
            if (essenzen.isEmpty()) {
                return Antwort.NICHTS_ZU_AENDERN;
            }

            return switch (kat.wirkung()) {
                case DAUER -> {
                    if (dauerStufen >= HOECHSTE_DAUER) {
                        yield Antwort.AUSGEREIZT;
                    }
                    // Math.min clamps multi-step catalysts: dauerStufen 2 plus a 2-step catalyst
                    // gives 3, not 4.
                    dauerStufen = Math.min(HOECHSTE_DAUER, dauerStufen + kat.schritte());
                    yield Antwort.ANGENOMMEN;
                }
                case STUFE -> {
                    if (staerkeStufen >= HOECHSTE_STUFE) {
                        yield Antwort.AUSGEREIZT;
                    }
                    staerkeStufen = Math.min(HOECHSTE_STUFE, staerkeStufen + kat.schritte());
                    yield Antwort.ANGENOMMEN;
                }
                case WURF -> {
                    if (wurf) {
                        yield Antwort.AUSGEREIZT;
                    }
                    wurf = true;
                    // Wurf und Verweil schliessen sich aus
                    verweil = false;
                    yield Antwort.ANGENOMMEN;
                }
                case VERWEIL -> {
                    if (verweil) {
                        yield Antwort.AUSGEREIZT;
                    }
                    // Clearing wurf here means the later of the two catalysts decides the potion
                    // type.
                    verweil = true;
                    wurf = false;
                    yield Antwort.ANGENOMMEN;
                }
                case VERBERG -> {
                    if (verborgen) {
                        yield Antwort.AUSGEREIZT;
                    }
                    verborgen = true;
                    yield Antwort.ANGENOMMEN;
                }
            };
        }

        // Reached for any stack found in none of the three tables.
        return Antwort.UNBEKANNT;
    }

    /** Grundkosten einer Zutat, 0 wenn unbekannt. */
    public static int kosten(ItemStack stack) {
        // Same lookup order as nimm, so the price matches the branch nimm would take.
        var base = Zutat.base(stack);
        if (base != null) {
            return base.kosten();
        }
        var essenz = Zutat.essenz(stack);
        if (essenz != null) {
            return essenz.kosten();
        }
        var kat = Zutat.katalysator(stack);
        return kat != null ? kat.kosten() : 0;
    }

    /** Kosten fuer dieses Gebraeu; Dauer-Katalysatoren werden mit jeder Stufe teurer. */
    public int kostenFuer(ItemStack stack) {
        var kat = Zutat.katalysator(stack);
        if (kat == null) {
            return kosten(stack);
        }
        if (kat.wirkung() != Zutat.Wirkung.DAUER) {
            return kat.kosten();
        }
        // Duration catalysts get dearer with each stage already applied: at base cost 10 the first
        // costs 10, the second 15 (10 * 3 / 2), the third and later 20.
        return switch (dauerStufen) {
            case 0 -> kat.kosten();
            case 1 -> kat.kosten() * 3 / 2;
            default -> kat.kosten() * 2;
        };
    }

    public ItemStack schoepfe() {
        return schoepfe(AUSBEUTE);
    }

    public ItemStack schoepfe(int menge) {
        // Lingering is tested first, though nimm never leaves both flags set.
        var trank = new ItemStack(
                verweil ? Items.LINGERING_POTION : wurf ? Items.SPLASH_POTION : Items.POTION, menge);
        var wirkungen = new ArrayList<MobEffectInstance>();
        for (var e : essenzen) {
            Holder<MobEffect> effekt = e.wirkung().get();
            int dauer = e.grunddauer();
            // Jede Dauerstufe verlaengert um die halbe Grunddauer
            dauer += dauer * dauerStufen / 2;
            if (verweil) {
                // Lingering keeps a quarter, so 3000 becomes 750.
                dauer /= 4;
            }

            // Verborgen: ohne Partikel, aber mit Symbol
            wirkungen.add(verborgen
                    ? new MobEffectInstance(effekt, dauer, staerkeStufen, false, false, true)
                    : new MobEffectInstance(effekt, dauer, staerkeStufen));
        }
        // The potion names no registered potion, only the custom colour from farbe() and the
        // effect list built above.
        trank.set(DataComponents.POTION_CONTENTS,
                new PotionContents(Optional.empty(), Optional.of(farbe()), wirkungen));
        return trank;
    }

    /** Mittelwert der Effektfarben, sonst eine Standardfarbe. */
    public int farbe() {
        // Fallback colour for a brew without essences.
        if (essenzen.isEmpty()) {
            return 0x7F62A8;
        }
        int r = 0;
        int g = 0;
        int b = 0;
        // Each effect colour is split into its 8-bit red, green and blue channels, which are
        // summed separately.
        for (var e : essenzen) {
            int f = e.wirkung().get().value().getColor();
            r += (f >> 16) & 0xFF;
            g += (f >> 8) & 0xFF;
            b += f & 0xFF;
        }
        int n = essenzen.size();
        // Integer average per channel, rounded down: essences coloured 0xFF0000 and 0x0000FF give
        // 0x7F007F.
        return ((r / n) << 16) | ((g / n) << 8) | (b / n);
    }

    /**
     * Resets every field to its starting value, so leer() is true again afterwards.
     */
    public void leere() {
        kapazitaet = 0;
        basenStufe = 0;
        essenzen.clear();
        dauerStufen = 0;
        staerkeStufen = 0;
        wurf = false;
        verweil = false;
        verborgen = false;
    }

    /** Essenzen werden als Index in Zutat.essenzen() gespeichert. */
    public CompoundTag speichere() {
        var tag = new CompoundTag();
        tag.putInt("Kapazitaet", kapazitaet);
        tag.putInt("Base", basenStufe);
        tag.putInt("Dauer", dauerStufen);
        tag.putInt("Staerke", staerkeStufen);
        tag.putBoolean("Wurf", wurf);
        tag.putBoolean("Verweil", verweil);
        tag.putBoolean("Verborgen", verborgen);
        var liste = new ListTag();
        for (var e : essenzen) {
            // indexOf relies on record equality with the entries of Zutat.essenzen(), so stored
            // numbers keep their meaning only while that list keeps its order.
            liste.add(IntTag.valueOf(Zutat.essenzen().indexOf(e)));
        }
        tag.put("Essenzen", liste);
        return tag;
    }

    public void lade(CompoundTag tag) {
        // Missing keys read as 0 or false, so an empty tag loads an empty brew.
        kapazitaet = tag.getInt("Kapazitaet");
        basenStufe = tag.getInt("Base");
        dauerStufen = tag.getInt("Dauer");
        staerkeStufen = tag.getInt("Staerke");
        wurf = tag.getBoolean("Wurf");
        verweil = tag.getBoolean("Verweil");
        verborgen = tag.getBoolean("Verborgen");
        essenzen.clear();
        // Only int entries are read, and indices outside the essence table are dropped instead of
        // failing.
        var liste = tag.getList("Essenzen", Tag.TAG_INT);
        for (var t : liste) {
            int i = ((IntTag) t).getAsInt();
            if (i >= 0 && i < Zutat.essenzen().size()) {
                essenzen.add(Zutat.essenzen().get(i));
            }
        }
    }
}
