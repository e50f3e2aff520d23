/*
 * Defines each ritual as a record of the circle rings it needs, its item gifts, cost, timing,
 * lingering and cooldown times and its effect, and holds a fixed catalogue of every ritual in
 * ALLE. Instance methods classify a ritual by looking its name up in fixed name sets (blood,
 * souls, sacrifice, knowledge chapter) and derive the signs the book shows beside its gifts.
 * Static methods match a painted circle and the items lying in it against the catalogue. passend
 * wants one exact ritual, stecktEinsDrin tolerates leftover items, and reihe assigns at most one
 * ritual per ring from the outside in. All matching goes through nimmtSeineGaben or passtZu, which
 * resolve the item suppliers only when they are called.
 */
package com.norvifen.ritual;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SaplingBlock;

/**
 * Ein Ritual — Ringe des Kreises, Gaben, Kosten, Zeitbedingungen und
 * seine Wirkung.
 */
public record Ritual(String name, List<Integer> ringe, List<Supplier<Item>> gaben,
                    int kosten, int dauer, int nachwirkung,
                    int wirkradius, Zeitfenster fenster, Mondphase mond, int abklingzeit,
                    boolean nimmtRune, Ritualwirkung wirkung) {

    /** Die Rituale des Kapitels Bindung. */
    private static final Set<String> BINDUNG = Set.of(
        "windlingsruf", "nixenruf", "glutlingsruf", "animaruf", "beseelung", "loesen");

    /** Die Rituale der Nekromantie — sie zahlen in Seelen. */
    private static final Set<String> NEKROMANTIE = Set.of(
        "seelenbindung", "skelettruf", "zombieruf", "witherruf", "nachhallruf");

    /** Dämonologie — diese Rituale verlangen Blut. */
    private static final Set<String> DAEMONOLOGIE = Set.of(
        "fluch_wahnsinn", "fluch_spiegel", "fluch_hunger",
        "fluch_kraehen", "fluch_schwere",
        "vharokruf", "glutmaulruf", "velisraruf", "wandererruf",
        "morvathruf", "spiegelruf");

    /** Rituale, die ein <em>Opfer</em> verlangen. */
    private static final Set<String> OPFER = Set.of("vharokruf");

    /** Übliche Dauer der meisten Rituale. */
    private static final int GRUNDDAUER = 220;

    /** Opfer für dieses Ritual gefordert? */
    public boolean verlangtOpfer() {
        // Only vharokruf is in OPFER, so only that ritual answers true.
        return OPFER.contains(name);
    }

    /** Verlangt dieses Ritual Blut? (Alle Rituale der Dämonologie.) */
    public boolean verlangtBlut() {
        // Every name in DAEMONOLOGIE needs blood, both the five fluch_ rituals and the six calls;
        // fluchbruch is not listed there and so needs none.
        return DAEMONOLOGIE.contains(name);
    }

    /** Wieviel Blut (in halben Herzen) ein Ritual dieses Radius kostet
     *  (wächst nach aussen). */
    public static float blut(int radius) {
        // The amount in half hearts is keyed on the outermost ring: 5 gives 8, 7 gives 12, and any
        // other radius, including 3, falls back to 4. The book turns these into whole hearts, so a
        // 3-5-7 circle such as vharokruf shows 6 hearts.
        return switch (radius) {
            case 5 -> 8f;
            case 7 -> 12f;
            default -> 4f;
        };
    }

    /** Zahlt dieses Ritual in Seelen? */
    public boolean zahltSeelen() {
        // Exactly the five names in NEKROMANTIE pay in souls; for them angabezeichen shows kosten
        // as souls instead of Fyr.
        return NEKROMANTIE.contains(name);
    }

    /** Der Schlüssel des Wissens, das dieses Ritual verlangt — Bindung,
     *  Nekromantie, der Fluch selbst oder Dämonologie —, oder {@code null}
     *  für Rituale ohne eigenes Kapitel. */
    @Nullable
    public String wissen() {
        // The checks run in a fixed order: Bindung and Nekromantie first, then the fluch_ prefix,
        // and Dämonologie last, so the curses return their own name rather than "daemonologie"
        // although they are in that set too. Example: fluch_hunger returns "fluch_hunger",
        // vharokruf returns "daemonologie", and fluchbruch, which lacks the underscore and is in
        // no set, returns null.
        if (BINDUNG.contains(name)) {
            return "bindung";
        }
        if (NEKROMANTIE.contains(name)) {
            return "nekromantie";
        }
        // Jeder persönliche Fluch ist sein eigenes Kapitel.
        if (name.startsWith("fluch_")) {
            return name;
        }
        return DAEMONOLOGIE.contains(name) ? "daemonologie" : null;
    }

    /** Darf es nur in der Nacht begangen werden? */
    public boolean nurNachts() {
        // IMMER and TAG both give false; only the NACHT window counts.
        return fenster == Zeitfenster.NACHT;
    }

    /** Der Übersetzungsschlüssel, wenn Stunde oder Mond nicht passen
     *  ({@code null}, wenn die Zeit passt). */
    @Nullable
    public String zeitHindernis(Level level) {
        // Day and night are checked before the moon, so a night ritual attempted by day reports
        // the hour even when the moon phase is also wrong. level.isNight() decides both cases, so
        // TAG and NACHT demand exact opposites.
        if (fenster == Zeitfenster.TAG && level.isNight()) {
            return "fyr.ritual.nur_bei_tag";
        }
        if (fenster == Zeitfenster.NACHT && !level.isNight()) {
            return "fyr.ritual.nur_bei_nacht";
        }
        // Whether the phase fits is left to Mondphase.passt; when it does not, any phase other
        // than VOLLMOND is reported with the new-moon key.
        if (!mond.passt(level)) {
            return mond == Mondphase.VOLLMOND
                ? "fyr.ritual.nur_vollmond" : "fyr.ritual.nur_neumond";
        }
        return null;
    }

    /** Der äusserste Ring. */
    public int radius() {
        // Takes the last entry of ringe, so the list must run from inner to outer, as every
        // catalogue entry does; an empty list would throw IndexOutOfBoundsException. Example:
        // vharokruf with [3, 5, 7] has radius 7.
        return ringe.get(ringe.size() - 1);
    }

    /** Sind alle seine Ringe im gemalten Kreis enthalten? */
    public boolean passtZumKreis(List<Integer> gemalt) {
        // A set is used, so order and duplicates in the painted list do not matter and extra
        // painted rings are allowed: witherruf with [3, 5] fits a painted [7, 3, 5] but not [3,
        // 7].
        return new HashSet<>(gemalt).containsAll(ringe);
    }

    /** Wirkt das Ritual nach ({@code nachwirkung > 0})? */
    public boolean haeltAn() {
        // In the catalogue only gelaeuterter_boden, with 12000 ticks, lingers.
        return nachwirkung > 0;
    }

    // =====================================================================
    // Die Rituale
    // =====================================================================

    private static final List<Ritual> ALLE = List.of(
        // Bindung
        new Ritual("beseelung", List.of(3),
            List.of(FyrMod.KRISTALLGLAS, FyrMod.SILBERNUGGET),
            30, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.BESEELUNG),
        new Ritual("loesen", List.of(3),
            List.of(FyrMod.KRISTALLGLAS, FyrMod.SALZKRISTALL),
            15, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.LOESEN),
        // Nekromantie — die Totenkreise tragen einen Eiben-Setzling.
        new Ritual("seelenbindung", List.of(3),
            List.of(FyrMod.SEELENRUNE, FyrMod.RUNENKNOCHEN,
                    () -> FyrMod.EIBE_HOLZ.setzling().get().asItem()),
            6, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.SEELENBINDUNG),
        new Ritual("skelettruf", List.of(3),
            List.of(() -> Items.BONE, FyrMod.RUNENKNOCHEN, FyrMod.EKTOPLASMA, () -> FyrMod.EIBE_HOLZ.setzling().get().asItem()),
            4, 300, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.SKELETTRUF),
        new Ritual("zombieruf", List.of(3),
            List.of(() -> Items.ROTTEN_FLESH, FyrMod.FAULIGES_HIRN, FyrMod.EKTOPLASMA, () -> FyrMod.EIBE_HOLZ.setzling().get().asItem()),
            4, 300, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.ZOMBIERUF),
        new Ritual("witherruf", List.of(3, 5),
            List.of(FyrMod.RUNENKNOCHEN, FyrMod.EKTOPLASMA, () -> Items.QUARTZ, () -> Items.COAL, () -> FyrMod.EIBE_HOLZ.setzling().get().asItem()),
            12, 400, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.WITHERRUF),
        new Ritual("nachhallruf", List.of(3, 5),
            List.of(FyrMod.RUNENKNOCHEN, FyrMod.SCHLEIERASCHE, () -> FyrMod.EIBE_HOLZ.setzling().get().asItem()),
            6, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, true,
            Ritualwirkung.NACHHALLRUF),
        // Dämonologie — die persönlichen Flüche tragen einen Schwarzdorn-Setzling.
        new Ritual("fluch_wahnsinn", List.of(3, 5),
            List.of(FyrMod.SEELENRUNE, FyrMod.FAULIGES_HIRN, FyrMod.RUNENKNOCHEN, () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            110, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCH_WAHNSINN),
        new Ritual("fluch_spiegel", List.of(3, 5),
            List.of(FyrMod.SEELENRUNE, FyrMod.SILBERNUGGET, () -> FyrMod.SPIEGEL_ITEM.get(), () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            110, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCH_SPIEGEL),
        new Ritual("fluch_hunger", List.of(3, 5),
            List.of(FyrMod.SEELENRUNE, FyrMod.FAULIGES_HIRN, () -> Items.ROTTEN_FLESH, () -> Items.ROTTEN_FLESH, () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            110, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCH_HUNGER),
        new Ritual("fluch_kraehen", List.of(3, 5),
            List.of(FyrMod.SEELENRUNE, FyrMod.RABENFEDER, FyrMod.RABENEI, () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            110, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCH_KRAEHEN),
        new Ritual("fluch_schwere", List.of(3, 5),
            List.of(FyrMod.SEELENRUNE, () -> Items.IRON_BLOCK, () -> Items.IRON_BOOTS, () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            110, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCH_SCHWERE),
        // die Rufe der Dämonologie
        new Ritual("vharokruf", List.of(3, 5, 7),
            List.of(FyrMod.SCHWARZDORNBLUETE, () -> Items.BLAZE_ROD,
                    () -> Items.OBSIDIAN, () -> Items.OBSIDIAN),
            100, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.VHAROKRUF),
        new Ritual("glutmaulruf", List.of(3, 5),
            List.of(FyrMod.MENSCHENHERZ, () -> Items.BLAZE_ROD,
                    () -> Items.BLAZE_ROD, FyrMod.SCHWARZDORNBLUETE),
            100, GRUNDDAUER, 0, 5, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.GLUTMAULRUF),
        new Ritual("wandererruf", List.of(3),
            List.of(() -> Items.LANTERN, FyrMod.MENSCHENHERZ, FyrMod.SCHWARZDORNBLUETE, () -> FyrMod.SCHWARZDORN_HOLZ.setzling().get().asItem()),
            100, GRUNDDAUER, 0, 3, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.WANDERERRUF),
        new Ritual("morvathruf", List.of(3, 5),
            List.of(FyrMod.ALRAUNENWURZEL, FyrMod.MODERPASTE,
                    FyrMod.SCHWARZDORNBLUETE, FyrMod.HEXENHERZ,
                    () -> Items.MANGROVE_PROPAGULE),
            100, GRUNDDAUER, 0, 5, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.MORVATHRUF),
        new Ritual("velisraruf", List.of(3, 5, 7),
            List.of(FyrMod.MENSCHENHERZ, () -> Items.BLAZE_ROD,
                    FyrMod.SCHWARZDORNBLUETE, FyrMod.SCHWARZDORNBLUETE,
                    FyrMod.BLUTFLASCHE),
            100, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.VELISRARUF),
        new Ritual("spiegelruf", List.of(3, 5),
            List.of(FyrMod.SILBERNUGGET, FyrMod.SILBERNUGGET,
                    FyrMod.DAEMONENHERZ, FyrMod.SCHWARZDORNBLUETE),
            100, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 0, false,
            Ritualwirkung.SPIEGELRUF),
        new Ritual("fluchbruch", List.of(3),
            List.of(FyrMod.SALZKRISTALL, FyrMod.SALBEIPULVER, () -> FyrMod.EBERESCHE_HOLZ.setzling().get().asItem()),
            20, GRUNDDAUER, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.FLUCHBRUCH),
        // Bindung — die Rufe der Wesen
        new Ritual("windlingsruf", List.of(3),
            List.of(() -> Items.FEATHER, FyrMod.FAESTAUB,
                    FyrMod.SCHLEIERASCHE, FyrMod.SILBERNUGGET),
            30, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.WINDLINGSRUF),
        new Ritual("nixenruf", List.of(3),
            List.of(FyrMod.NIXENKNOLLE, FyrMod.NIXENBLUETENPULVER,
                    () -> Items.PUFFERFISH, FyrMod.SILBERNUGGET),
            30, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.NIXENRUF),
        new Ritual("glutlingsruf", List.of(3),
            List.of(FyrMod.ASCHE, () -> Items.BLAZE_POWDER,
                    () -> Items.MAGMA_CREAM, FyrMod.SILBERNUGGET),
            30, 400, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.GLUTLINGSRUF),
        new Ritual("animaruf", List.of(5),
            List.of(() -> FyrMod.EBERESCHE_HOLZ.setzling().get().asItem(), FyrMod.ALRAUNENWURZEL,
                    () -> Items.AMETHYST_SHARD, FyrMod.SILBERBARREN, FyrMod.FAESTAUB),
            60, 800, 0, 8, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.ANIMARUF),
        // Rituale ohne eigenes Kapitel im Buch
        new Ritual("wurzelsegen", List.of(3),
            List.of(() -> Items.BONE_MEAL, FyrMod.ALRAUNENWURZEL),
            15, GRUNDDAUER, 0, 10, Zeitfenster.TAG, Mondphase.EGAL, 0, true,
            Ritualwirkung.WURZELSEGEN),
        new Ritual("regenruf", List.of(3),
            List.of(FyrMod.NIXENBLUETENPULVER, () -> Items.WATER_BUCKET),
            10, GRUNDDAUER, 0, 8, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.REGENRUF),
        new Ritual("wolkenbruch", List.of(3),
            List.of(FyrMod.GETROCKNETE_MONDBLUETEN, () -> Items.GLASS_BOTTLE),
            10, GRUNDDAUER, 0, 8, Zeitfenster.TAG, Mondphase.EGAL, 0, false,
            Ritualwirkung.WOLKENBRUCH),
        new Ritual("schmiedefeuer", List.of(3),
            List.of(() -> Items.COAL, () -> Items.LAVA_BUCKET),
            20, GRUNDDAUER, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.SCHMIEDEFEUER),
        new Ritual("ruf", List.of(3, 5),
            List.of(() -> Items.ENDER_PEARL, FyrMod.SCHLEIERASCHE,
                    () -> Items.ENDER_PEARL),
            25, GRUNDDAUER, 0, 4, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.RUF),
        new Ritual("schleierschritt", List.of(3, 5),
            List.of(() -> Items.ENDER_PEARL, FyrMod.SCHLEIERASCHE),
            30, GRUNDDAUER, 0, 4, Zeitfenster.IMMER, Mondphase.EGAL, 0, true,
            Ritualwirkung.SCHLEIERSCHRITT),
        new Ritual("nachtschatten", List.of(3),
            List.of(FyrMod.SCHLEIERASCHE, () -> Items.INK_SAC),
            15, GRUNDDAUER, 0, 12, Zeitfenster.NACHT, Mondphase.EGAL, 0, true,
            Ritualwirkung.NACHTSCHATTEN),
        new Ritual("duerre", List.of(3),
            List.of(FyrMod.ASCHE, () -> Items.CHARCOAL, () -> Items.DEAD_BUSH),
            10, GRUNDDAUER, 0, 10, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.DUERRE),
        new Ritual("lossprechung", List.of(3),
            List.of(FyrMod.SALBEIPULVER, FyrMod.SILBERNUGGET),
            20, GRUNDDAUER, 0, 6, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.LOSSPRECHUNG),
        new Ritual("wuenschelrute", List.of(3, 5),
            List.of(FyrMod.ALRAUNENWURZEL, () -> Items.IRON_INGOT,
                    () -> Items.REDSTONE, () -> Items.ENDER_PEARL,
                    () -> Items.ENDER_PEARL),
            25, GRUNDDAUER, 0, 24, Zeitfenster.IMMER, Mondphase.EGAL, 6000, false,
            Ritualwirkung.WUENSCHELRUTE),
        new Ritual("gelaeuterter_boden", List.of(3, 5),
            List.of(FyrMod.TALG, FyrMod.SALBEIPULVER, () -> Items.TORCH, FyrMod.SALZKRISTALL),
            40, GRUNDDAUER, 12000, 24, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.GELAEUTERTER_BODEN),
        new Ritual("ernteruf", List.of(3, 5),
            List.of(FyrMod.MONDBLUETENPULVER, FyrMod.SALBEIPULVER,
                    () -> Items.BONE_MEAL, () -> Items.WHEAT),
            25, GRUNDDAUER, 0, 12, Zeitfenster.IMMER, Mondphase.EGAL, 1200, false,
            Ritualwirkung.ERNTERUF),
        new Ritual("wetterschlag", List.of(3, 5),
            List.of(() -> Items.COPPER_INGOT, () -> Items.REDSTONE, FyrMod.SCHLEIERASCHE),
            30, GRUNDDAUER, 0, 4, Zeitfenster.IMMER, Mondphase.EGAL, 0, true,
            Ritualwirkung.WETTERSCHLAG),
        new Ritual("sturmnacht", List.of(3, 5),
            List.of(FyrMod.NIXENBLUETENPULVER, () -> Items.COPPER_INGOT,
                    () -> Items.WATER_BUCKET, FyrMod.FAESTAUB),
            35, GRUNDDAUER, 0, 8, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.STURMNACHT),
        new Ritual("praegung", List.of(3, 5, 7),
            List.of(FyrMod.FAESTAUB, () -> Items.BOOK, () -> Items.LAPIS_LAZULI,
                    FyrMod.SCHLEIERASCHE),
            55, GRUNDDAUER, 0, 4, Zeitfenster.IMMER, Mondphase.EGAL, 0, false,
            Ritualwirkung.PRAEGUNG),
        new Ritual("sternstunde", List.of(3, 5, 7),
            List.of(FyrMod.FAESTAUB, () -> Items.AMETHYST_SHARD,
                    () -> Items.LAPIS_LAZULI, () -> Items.BOOK, FyrMod.HEXENHERZ),
            100, 320, 0, 4, Zeitfenster.IMMER, Mondphase.VOLLMOND, 0, false,
            Ritualwirkung.STERNSTUNDE),
        new Ritual("mondruf", List.of(3, 5, 7),
            List.of(FyrMod.MONDBLUETENPULVER, FyrMod.GETROCKNETE_MONDBLUETEN,
                    FyrMod.FAESTAUB, FyrMod.SCHLEIERASCHE),
            50, GRUNDDAUER, 0, 6, Zeitfenster.TAG, Mondphase.EGAL, 12000, false,
            Ritualwirkung.MONDRUF),
        new Ritual("sonnenruf", List.of(3, 5, 7),
            List.of(FyrMod.SALBEIPULVER, () -> Items.GLOWSTONE_DUST,
                    FyrMod.FAESTAUB, () -> Items.GOLD_INGOT),
            50, GRUNDDAUER, 0, 6, Zeitfenster.NACHT, Mondphase.EGAL, 12000, false,
            Ritualwirkung.SONNENRUF),
        new Ritual("wandelnacht", List.of(3, 5, 7),
            List.of(FyrMod.FAESTAUB, () -> Items.ENDER_PEARL,
                    () -> Items.ENDER_PEARL, () -> Items.AMETHYST_SHARD),
            50, GRUNDDAUER, 0, 8, Zeitfenster.IMMER, Mondphase.EGAL, 12000, true,
            Ritualwirkung.WANDELNACHT),
        new Ritual("namenloser_gast", List.of(3, 5, 7),
            List.of(() -> FyrMod.WEISSDORN_HOLZ.setzling().get().asItem(), () -> Items.DIAMOND,
                    FyrMod.SCHLEIERASCHE, () -> Items.AMETHYST_SHARD, () -> Items.AMETHYST_BLOCK),
            90, 400, 0, 8, Zeitfenster.NACHT, Mondphase.NEUMOND, 0, false,
            Ritualwirkung.NAMENLOSER_GAST));

    // =====================================================================
    // Suche + Aufzaehlung
    // =====================================================================

    /**
     * Ein Angabezeichen im Buch — Bild, Zahl und Beschreibung.
     */
    public record Angabezeichen(String bild, int zahl, Component name) {

        /** Zeichen ohne eigene {@code <bild>.png}. */
        public static final Set<String> OHNE_DATEI = Set.of("fyr", "seelen", "opfer");

        /** Der Bildname hinter einem Schlüssel — {@code ruhe} nutzt das Bild {@code bleibt}. */
        public static String datei(String bild) {
            // Only the key ruhe is renamed; every other key is its own file name, so the cooldown
            // sign loads bleibt.png.
            return bild.equals("ruhe") ? "bleibt" : bild;
        }

        /** Gehört die Zahl links neben das Bild? Nur für die Kosten (Fyr,
         *  Seelen, Blut, Opfer) — die übrigen Zeichen nennen ihre Zahl
         *  rechts daneben. */
        public boolean links() {
            // These four keys are the cost signs angabezeichen can emit; tag, nacht, vollmond,
            // neumond, dauer, ruhe and rune fall to the default and put their number on the right.
            return switch (bild) {
                case "fyr", "seelen", "blut", "opfer" -> true;
                default -> false;
            };
        }
    }

    /** Was das Ritual kostet und verlangt — als Zeichen neben den Gaben. */
    public List<Angabezeichen> angabezeichen() {
        // Signs are appended in a fixed order: cost (souls or Fyr), blood, sacrifice, time window,
        // moon, lingering time, cooldown, rune. Signs without an amount carry 0 as their number.
        List<Angabezeichen> raus = new ArrayList<>();
        // Soul-paying rituals show kosten as souls and never as Fyr; any other ritual shows a Fyr
        // sign only when kosten is above zero. Example: seelenbindung shows 6 souls, beseelung
        // shows 30 Fyr.
        if (zahltSeelen()) {
            raus.add(new Angabezeichen("seelen", kosten, Component.translatable("fyr.buch.ritual.seelen", kosten)));
        } else if (kosten > 0) {
            raus.add(new Angabezeichen("fyr", kosten, Component.translatable("fyr.buch.fyr_kosten", kosten)));
        }
        if (verlangtBlut()) {
            // Example: velisraruf has radius 7, so blut gives 12 half hearts and 12 / 2 gives 6
            // hearts; a fluch_ ritual with radius 5 gives 8 / 2 = 4, and wandererruf with radius 3
            // gives 2.
            int herzen = Math.round(blut(radius()) / 2f); // halbe Herzen → Herzen
            raus.add(new Angabezeichen("blut", herzen, Component.translatable("fyr.buch.ritual.blut_herzen", herzen)));
        }
        if (verlangtOpfer()) {
            // The sacrifice sign has no amount, so it carries 0.
            raus.add(new Angabezeichen("opfer", 0, Component.translatable("fyr.buch.ritual.opfer")));
        }
        // IMMER adds no time sign.
        if (fenster == Zeitfenster.TAG) {
            raus.add(new Angabezeichen("tag", 0, Component.translatable("fyr.buch.ritual.tag")));
        } else if (fenster == Zeitfenster.NACHT) {
            raus.add(new Angabezeichen("nacht", 0, Component.translatable("fyr.buch.ritual.nacht")));
        }
        // Any phase other than VOLLMOND and NEUMOND adds no moon sign.
        if (mond == Mondphase.VOLLMOND) {
            raus.add(new Angabezeichen("vollmond", 0, Component.translatable("fyr.buch.ritual.vollmond")));
        } else if (mond == Mondphase.NEUMOND) {
            raus.add(new Angabezeichen("neumond", 0, Component.translatable("fyr.buch.ritual.neumond")));
        }
        if (nachwirkung > 0) {
            // Example: gelaeuterter_boden lingers 12000 ticks, shown as 10 minutes.
            raus.add(new Angabezeichen("dauer", minuten(nachwirkung), Component.translatable("fyr.buch.ritual.nachwirkung", minuten(nachwirkung))));
        }
        if (abklingzeit > 0) {
            // The cooldown sign uses the key ruhe, which Angabezeichen.datei maps to the bleibt
            // image; wuenschelrute's 6000 ticks show as 5 minutes, ernteruf's 1200 as 1.
            raus.add(new Angabezeichen("ruhe", minuten(abklingzeit), Component.translatable("fyr.buch.ritual.ruhe", minuten(abklingzeit))));
        }
        if (nimmtRune) {
            // Marks rituals built with nimmtRune, such as nachhallruf and wurzelsegen.
            raus.add(new Angabezeichen("rune", 0, Component.translatable("fyr.buch.ritual.rune")));
        }
        return raus;
    }

    /** Ticks in ganze Minuten, aufgerundet, mindestens eine. */
    private static int minuten(int ticks) {
        // Ceiling division by 1200 ticks per minute: 1200 gives 1, 1201 gives 2, 12000 gives 10.
        // The floor of 1 only matters for zero or negative ticks, which angabezeichen never passes
        // because it checks for values above zero first.
        return Math.max(1, (ticks + 1199) / 1200);
    }

    /** Das Ritual zu einem Bildpfad ({@code "…/ritual_namenloser_gast.png"} → seines),
     *  oder {@code null}. */
    @Nullable
    public static Ritual zuBild(String bild) {
        // The last occurrence of ritual_ is used, so directories in the path that contain that
        // text do not disturb the match.
        int pos = bild.lastIndexOf("ritual_");
        if (pos < 0) {
            return null;
        }
        // Everything after the prefix is kept and every ".png" is stripped:
        // "…/ritual_namenloser_gast.png" leaves "namenloser_gast", which is then looked up by
        // exact name; an unknown name yields null.
        String name = bild.substring(pos + "ritual_".length()).replace(".png", "");
        return alle().stream().filter(r -> r.name().equals(name)).findFirst().orElse(null);
    }

    /**
     * Returns the catalogue list itself, which List.of made unmodifiable; its order decides which
     * ritual wins in passend and reihe.
     */
    public static List<Ritual> alle() {
        return ALLE;
    }

    /** Das Ritual beim Namen, oder {@code null}. */
    @Nullable
    public static Ritual nach(String name) {
        // A linear scan in catalogue order; names are compared exactly, so case matters and the
        // first equal name wins.
        for (Ritual r : ALLE) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    /** Steckt irgendein Ritual in Ringen <em>und</em> Gaben? Übrige Gaben
     *  dürfen dabei liegen bleiben. */
    public static boolean stecktEinsDrin(List<Integer> ringe, List<Item> liegend) {
        // A lenient test: a ritual counts when its rings are among the painted ones and all its
        // gifts lie there, even with items left over. Example: beseelung's crystal glass and
        // silver nugget plus a stray bone still count here, whereas passend rejects that.
        return alle().stream().anyMatch(r -> r.passtZumKreis(ringe) && r.nimmtSeineGaben(liegend) != null);
    }

    /**
     * Das erste Ritual, das in Ringen und Gaben genau passt — sonst
     * {@code null}.
     */
    @Nullable
    public static Ritual passend(List<Integer> ringe, List<Item> liegend) {
        // The size check rejects item lists with a different count before passtZu runs, and
        // passtZu then matches each gift one for one. The first catalogue entry that fits is
        // returned, so the order of ALLE settles any overlap.
        return alle().stream()
                .filter(r -> r.passtZumKreis(ringe) && r.gaben.size() == liegend.size()
                        && r.passtZu(liegend))
                .findFirst().orElse(null);
    }

    /**
     * Je Ring höchstens ein Ritual, innen zuerst ausgegeben; leer, wenn
     * Gaben übrig bleiben.
     */
    public static List<Ritual> reihe(List<Integer> ringe, List<Item> liegend) {
        // Holds the result in ring order; offen shrinks as each outer ritual takes its gifts.
        List<Ritual> gefunden = new ArrayList<>();
        List<Item> offen = new ArrayList<>(liegend); // noch nicht vergebene Gaben
        // von aussen nach innen: der äussere Ring nimmt sich seine Gaben zuerst
        List<Integer> vonAussen = new ArrayList<>(new TreeSet<>(ringe));
        // The TreeSet sorts the painted rings ascending and drops duplicates; reversing gives
        // outermost first, e.g. [5, 3, 7, 3] becomes [7, 5, 3].
        Collections.reverse(vonAussen);
        Map<Integer, Ritual> jeRing = new HashMap<>();
        // Greedy and without backtracking: each ring takes the first catalogue ritual whose
        // outermost ring is exactly this one, whose rings are all painted and whose gifts are
        // still free. A ring with no such ritual stays empty, and items an outer ritual takes are
        // not handed back if an inner ritual needed them.
        for (int ring : vonAussen) {
            for (Ritual r : alle()) {
                if (r.radius() == ring && r.passtZumKreis(ringe)) {
                    List<Item> rest = r.nimmtSeineGaben(offen);
                    if (rest != null) {
                        jeRing.put(ring, r);
                        offen = rest;
                        // Stops at the first fitting ritual, so each ring holds at most one.
                        break;
                    }
                }
            }
        }
        // Ausgabe nach Ringen, innen zuerst
        for (int ring : new TreeSet<>(ringe)) {
            Ritual r = jeRing.get(ring);
            if (r != null) {
                gefunden.add(r);
            }
        }
        // bleiben Gaben übrig, gilt keine Reihe
        return offen.isEmpty() ? gefunden : List.of();
    }

    /** Seine Gaben aus der Menge ziehen — {@code null}, wenn eine fehlt. */
    @Nullable
    private List<Item> nimmtSeineGaben(List<Item> liegend) {
        // Works on a copy, so the caller's list stays unchanged.
        List<Item> offen = new ArrayList<>(liegend);
        for (Supplier<Item> gabe : gaben) {
            // List.remove(Object) drops one equal item per gift, so a gift listed twice, such as
            // fluch_hunger's rotten flesh, needs two items. The suppliers are resolved here, at
            // match time.
            if (!offen.remove(gabe.get())) {
                return null;
            }
        }
        // The remainder may be empty; an empty list still means success, unlike null.
        return offen;
    }

    /** Passen die Gaben genau, ohne Rest? */
    private boolean passtZu(List<Item> liegend) {
        // The same removal as nimmtSeineGaben, but leftovers make it false: beseelung's two gifts
        // plus a bone fail here.
        List<Item> offen = new ArrayList<>(liegend);
        for (Supplier<Item> gabe : gaben) {
            if (!offen.remove(gabe.get())) {
                return false;
            }
        }
        return offen.isEmpty();
    }

    /** Übersetzungsschlüssel, z. B. "fyr.ritual.beseelung". */
    public String uebersetzungsSchluessel() {
        // Example: schmiedefeuer gives fyr.ritual.schmiedefeuer, under the same prefix as the hint
        // keys from zeitHindernis.
        return "fyr.ritual." + name;
    }
}
