/*
 * Turns each page of the book data into layout blocks through a static registry that maps a
 * page-type string to a handler. The static initializer fills that registry when the class loads,
 * and `baue` then looks up the page's type and hands the page to the matching handler. Each
 * handler reads named fields from the page, resolves them against item, effect, block, entity or
 * recipe data, and passes blocks and text to the supplied `Baukasten`. Most visual handlers first
 * ask the `Baukasten` for a fresh page if their estimated height no longer fits, and only then lay
 * their blocks.
 */
package com.norvifen.buch.client;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Aufsatz;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.alchemie.Zutat;
import com.norvifen.geist.Geistart;
import com.norvifen.kessel.KesselRezept;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.rezept.Infusion;
import com.norvifen.ritual.Ritual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Übersetzt die <b>Seitenarten der Buchdaten in Blöcke</b>. Hier steht, welches Feld einer Seite in welchen Block
 * wird; unbekannte Gegenst&auml;nde werden &uuml;bergangen.
 */
public final class Seitenarten {

    /** Der Baukasten, in den die Seitenarten ihre Bl&ouml;cke legen. */
    public interface Baukasten {
        Font font();

        void lege(Bloecke.Block block);

        /**
         * The transformation handler uses this to tell whether the previous block was also a
         * transformation image, and if so it puts a divider between the two.
         */
        boolean zuletztGelegt(Class<? extends Bloecke.Block> klasse);

        void neueSeite();

        void neueSeiteWennBelegt();

        /**
         * Handlers call this before laying anything, passing their own estimate of the space they
         * will need in the same units as the block heights.
         */
        void neueSeiteWennEngWird(int hoehe);

        /**
         * The ritual handler reads this twice: once to add it to its height estimate, and once to
         * hand it to the ritual stand block, so both values must agree.
         */
        int ritualfuss();

        void absatz(String text, int farbe, boolean kursiv, boolean eingerueckt);

        /**
         * Handlers pass the raw `etikett` field here without checking it first, so the text can be
         * null when a page has no label.
         */
        void etikett(String text);
    }

    /** Eine Seitenart: &uuml;bersetzt eine Seite in ihre Bl&ouml;cke. */
    public interface Seitenart {
        /**
         * The entry is passed along, but none of the handlers registered here read it.
         */
        void baue(Baukasten baukasten, BuchDaten.Seite seite, BuchDaten.Eintrag eintrag);
    }

    // ========================================================================
    // REGISTER
    // ========================================================================

    private static final Map<String, Seitenart> ARTEN = new LinkedHashMap<>();

    /**
     * A second registration under the same key replaces the earlier handler. The map keeps the
     * position of the first insertion.
     */
    public static void registriere(String art, Seitenart seitenart) {
        ARTEN.put(art, seitenart);
    }

    public static void baue(Baukasten baukasten, BuchDaten.Seite seite, BuchDaten.Eintrag eintrag) {
        // Lookup goes by the page's `art` string. An unknown type logs a warning naming the
        // entry's key and lays nothing for that page.
        Seitenart art = ARTEN.get(seite.art());
        if (art == null) {
            FyrMod.LOGGER.warn("Unbekannte Seitenart {} in {}", seite.art(), eintrag.schluessel());
            return;
        }
        art.baue(baukasten, seite, eintrag);
    }

    static {
        // Text - Etikett und Absatz; ohne Etikett wird der Absatz anders gesetzt
        registriere("text", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            // The last flag is true only when the page has no label, so an unlabeled text page
            // gets the indented layout.
            b.absatz(s.text("text"), 3877406, false, s.text("etikett") == null);
        });

        // Notiz - ein Absatz in anderer Farbe, ohne Etikett
        registriere("notiz", (b, s, e) -> b.absatz(s.text("text"), 8351320, true, false));

        // Umbruch - holt das Folgende auf der n&auml;chsten Seite
        registriere("umbruch", (b, s, e) -> b.neueSeite());

        // Skizze - ein Gegenstand oder Bild mit Unterschrift
        registriere("skizze", (b, s, e) -> {
            // The height estimate differs by content. With an item and breite 48 it is 16*3+6 =
            // 54, and breite 10 still counts as one row, giving 22. Without an item it is hoehe +
            // 4, which is 52 by default. The check below then adds 14 for the label.
            int hoch = s.text("item") != null
                    ? 16 * Math.max(1, s.zahl("breite", 48) / 16) + 6
                    : s.zahl("hoehe", 48) + 4;
            b.neueSeiteWennEngWird(hoch + 14);
            b.lege(new Bloecke.Luecke(8));
            ItemStack item = BuchDaten.stack(s.text("item"));
            if (!item.isEmpty()) {
                // Uses the same clamped quotient as the height estimate, so it is at least 1. When
                // there is neither an item nor a `bild` field, only the gaps, label and text are
                // laid.
                b.lege(new Bloecke.ItemBild(item, Math.max(1, s.zahl("breite", 48) / 16)));
            } else if (s.text("bild") != null) {
                b.lege(new Bloecke.Bild(ResourceLocation.parse(s.text("bild")), s.zahl("breite", 48), s.zahl("hoehe", 48)));
            }
            b.lege(new Bloecke.Luecke(6));
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Sachen in Reihe - beliebig viele Gegenst&auml;nde
        registriere("items", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            List<ItemStack> stacks = new ArrayList<>();
            // Ids that resolve to an empty stack are dropped, but the items block is still laid
            // even if none remain.
            for (String id : s.liste("items")) {
                ItemStack st = BuchDaten.stack(id);
                if (!st.isEmpty()) {
                    stacks.add(st);
                }
            }
            b.lege(new Bloecke.Items(stacks));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Effekt - mit der Dauer aus dem Feld dauer
        registriere("effekt", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            String id = s.text("effekt");
            if (id != null) {
                // The effect block is laid only if the id is registered. A missing `dauer` field
                // gives a duration of 0.
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id))
                        .ifPresent(h -> b.lege(new Bloecke.Effekt(h, s.zahl("dauer", 0))));
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Infusionen - Eingabe, Ergebnis und Kosten
        registriere("infusion", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            for (String id : s.liste("eingaben")) {
                ItemStack st = BuchDaten.stack(id);
                // Empty stacks and items without an infusion are skipped, so only known inputs
                // become rows.
                Infusion inf = st.isEmpty() ? null : Infusion.fuer(st);
                if (inf != null) {
                    b.lege(Bloecke.Wandlungszeile.aus(st, inf.ergebnis(), inf.kosten()));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Worte - Zutat mit ihrer Wirkung und Kosten
        registriere("worte", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            for (String id : s.liste("zutaten")) {
                ItemStack st = BuchDaten.stack(id);
                Zutat.Essenz ess = st.isEmpty() ? null : Zutat.essenz(st);
                if (ess != null) {
                    // The effect is obtained by calling the essence's supplier at build time.
                    b.lege(Bloecke.Wortzeile.aus(st, ess.wirkung().get(), ess.kosten()));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Grundstoffe (siehe Zutat.Base)
        registriere("gruende", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            for (String id : s.liste("items")) {
                ItemStack st = BuchDaten.stack(id);
                Zutat.Base base = st.isEmpty() ? null : Zutat.base(st);
                if (base != null) {
                    b.lege(Bloecke.Zutatzeile.grund(st, base));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Wendungen - die Katalysatoren (siehe Zutat.Katalysator)
        registriere("wendungen", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            for (String id : s.liste("items")) {
                ItemStack st = BuchDaten.stack(id);
                Zutat.Katalysator k = st.isEmpty() ? null : Zutat.katalysator(st);
                if (k != null) {
                    b.lege(Bloecke.Zutatzeile.wendung(st, k));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Aufs&auml;tze (siehe Aufsatz)
        registriere("aufsaetze", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            for (String id : s.liste("items")) {
                ItemStack st = BuchDaten.stack(id);
                Aufsatz a = st.isEmpty() ? null : Aufsatz.fuer(st);
                if (a != null) {
                    b.lege(Bloecke.Aufsatzzeile.aus(st, a));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Verwandlung - Zutaten und Ergebnis; folgt sie auf eine andere Verwandlung, steht eine Trennlinie
        // dazwischen.
        registriere("verwandlung", (b, s, e) -> {
            // Reserves 91 units before deciding whether to move to a new page.
            b.neueSeiteWennEngWird(13 + 58 + 12 + 8);
            if (b.zuletztGelegt(Bloecke.Verwandlungsbild.class)) {
                b.lege(new Bloecke.Trennlinie());
            }
            b.etikett(s.text("etikett"));
            ItemStack ziel = BuchDaten.stack(s.text("ergebnis"));
            // Only the first transformation whose result matches `ergebnis` is shown, because of
            // the `break`. An empty or unknown result skips every transformation, leaving just the
            // label and text.
            for (Verwandlung v : Verwandlung.alle()) {
                if (ziel.isEmpty() || !ziel.is(v.ergibt().get())) {
                    continue;
                }
                List<ItemStack> zutaten = new ArrayList<>();
                for (Supplier<Item> z : v.zutaten()) {
                    // Each ingredient is shown as a single item, while the result carries the
                    // transformation's amount.
                    zutaten.add(new ItemStack(z.get()));
                }
                b.lege(new Bloecke.Verwandlungsbild(zutaten, new ItemStack(v.ergibt().get(), v.menge()),
                        v.kosten(), v.nurNachts()));
                break;
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Rituale - Ritualbild mit Gaben. Ohne {@code bild} wird das Bild aus dem Feld {@code ritual}
        // abgeleitet, und ohne eigene Gaben gelten die des Rituals. Im Kreativmodus kommt ein Testknopf dazu.
        registriere("ritual", (b, s, e) -> {
            String bildName = s.text("bild");
            List<ItemStack> gaben = new ArrayList<>();
            for (String id : s.liste("gaben")) {
                ItemStack st = BuchDaten.stack(id);
                if (!st.isEmpty()) {
                    gaben.add(st);
                }
            }
            // Applies only when no explicit `bild` is given. For ritual "x" the path becomes
            // fyr:textures/gui/ritual_x.png. The ritual's own offerings are used only when the
            // page listed none that resolved.
            if (bildName == null && s.text("ritual") != null) {
                bildName = "fyr:textures/gui/ritual_" + s.text("ritual") + ".png";
                Ritual r = Ritual.zuBild(bildName);
                if (r != null && gaben.isEmpty()) {
                    for (Supplier<Item> g : r.gaben()) {
                        gaben.add(new ItemStack(g.get()));
                    }
                }
            }
            // Five or more offerings reserve 55 extra units, fewer reserve 28. With `ritualfuss`
            // at 10, that gives 133 versus 106.
            int gefuss = 68 + (gaben.size() >= 5 ? 2 * 0 + 55 : 28) + b.ritualfuss();
            b.neueSeiteWennEngWird(gefuss);
            if (bildName != null) {
                b.lege(new Bloecke.Ritualstaender(ResourceLocation.parse(bildName), gaben, b.ritualfuss()));
                // The ritual is looked up again from the final image path, so an explicit `bild`
                // can also match a ritual. The test button appears only for a local player in
                // creative mode.
                Ritual ritual = Ritual.zuBild(bildName);
                if (ritual != null) {
                    LocalPlayer spieler = Minecraft.getInstance().player;
                    if (spieler != null && spieler.isCreative()) {
                        b.lege(new Bloecke.Testknopf(ritual.name()));
                    }
                }
            }
            // `getOrDefault` returns the key itself when it has no translation, so the paragraph
            // is dropped only when the field is absent or its translation is an empty string.
            if (s.text("text") != null && !Language.getInstance().getOrDefault(s.text("text")).isEmpty()) {
                b.absatz(s.text("text"), 3877406, false, false);
            }
        });

        // Bildrezepte - M&ouml;rser oder Kessel, erkannt am Bildpfad
        registriere("bildrezept", (b, s, e) -> {
            b.neueSeiteWennEngWird(64 + 1);
            List<ItemStack> zutaten = new ArrayList<>();
            for (String id : s.liste("zutaten")) {
                // Unlike most handlers, this keeps empty stacks, so the list holds one entry per
                // listed id.
                zutaten.add(BuchDaten.stack(id));
            }
            if (s.text("bild") != null) {
                ResourceLocation bild = ResourceLocation.parse(s.text("bild"));
                // Detection goes by substring of the path. A path containing "moerser" is a
                // mortar, and any other path containing "kessel_" is shown in order. A path such
                // as gui/kessel_x.png is therefore ordered and not a mortar.
                boolean moerser = bild.getPath().contains("moerser");
                // Nur Kesselbilder zeigen die Zutaten geordnet
                boolean geordnet = !moerser && bild.getPath().contains("kessel_");
                b.lege(new Bloecke.Bildrezept(bild, moerser, zutaten, BuchDaten.stack(s.text("ergebnis")), geordnet));
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Kesselrezepte - direkt aus den geladenen Kesselrezepten
        registriere("kesselrezept", (b, s, e) -> {
            b.neueSeiteWennEngWird(64 + 1);
            String id = s.text("kesselrezept");
            if (id != null) {
                ResourceLocation ort = ResourceLocation.parse(id);
                // The first loaded recipe whose id equals the parsed id is used. If none matches,
                // a warning reports the number of loaded recipes and the page keeps only its label
                // and text.
                Optional<KesselRezept> gefunden = KesselRezepte.alle().stream()
                        .filter(r -> r.id().equals(ort)).findFirst();
                if (gefunden.isEmpty()) {
                    FyrMod.LOGGER.warn("Kesselrezept {} nicht gefunden - die Seite bleibt leer. Geladen sind {} Rezepte.",
                            ort, KesselRezepte.alle().size());
                }
                gefunden.ifPresent(r -> {
                    List<ItemStack> schritte = new ArrayList<>();
                    for (String zutat : r.schritte()) {
                        // Steps are converted without filtering, keeping one stack per listed
                        // step.
                        schritte.add(BuchDaten.stack(zutat));
                    }
                    b.lege(new Bloecke.Kesselrezept(
                            ResourceLocation.fromNamespaceAndPath("fyr", "textures/gui/kessel_schleiersud.png"),
                            schritte, new ItemStack(r.ergebnisItem(), r.menge())));
                });
            }
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Rezept - aus den Feldern rezept und rezept2
        registriere("rezept", (b, s, e) -> {
            // A label adds 12 to the 65 reserved units.
            b.neueSeiteWennEngWird(64 + 1 + (s.text("etikett") != null ? 12 : 0));
            b.etikett(s.text("etikett"));
            // Each of the two fields is optional, so a page shows zero, one or two recipe blocks,
            // in this order.
            for (String feld : new String[]{"rezept", "rezept2"}) {
                if (s.text(feld) != null) {
                    b.lege(new Bloecke.Rezept(ResourceLocation.parse(s.text(feld))));
                }
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Pflanze - ausgewachsen, mit Samen und Ertrag
        registriere("pflanze", (b, s, e) -> {
            b.neueSeiteWennEngWird(76);
            String id = s.text("block");
            if (id == null) {
                // The space check has already run, but a page without `block` lays nothing, not
                // even its label or text.
                return;
            }
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
            List<ItemStack> ertrag = new ArrayList<>();
            for (String ertragId : s.liste("ertrag")) {
                ItemStack st = BuchDaten.stack(ertragId);
                if (!st.isEmpty()) {
                    ertrag.add(st);
                }
            }
            // The plant is drawn in its fully grown state (see `reif`). Empty yield stacks are
            // dropped, while the seed stack is passed through unchecked.
            b.lege(new Bloecke.Pflanzenbild(reif(block), BuchDaten.stack(s.text("samen")), ertrag));
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Wesen - eine Kreatur, skaliert in Prozent
        registriere("wesen", (b, s, e) -> {
            b.neueSeiteWennEngWird(64);
            String id = s.text("wesen");
            if (id != null) {
                BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id))
                        .ifPresent(t -> b.lege(new Bloecke.Wesen(t, s.zahl("skala", 100) / 100f)));
            }
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Muster - Mitte und Ring
        registriere("muster", (b, s, e) -> {
            b.neueSeiteWennEngWird(64 + 16);
            b.etikett(s.text("etikett"));
            ItemStack mitte = BuchDaten.stack(s.text("mitte"));
            ItemStack ring = BuchDaten.stack(s.text("ring"));
            // The pattern block needs both the centre and the ring to resolve. If either is
            // missing, only the label and text remain.
            if (!mitte.isEmpty() && !ring.isEmpty()) {
                b.lege(new Bloecke.Musterbild(mitte, ring));
            }
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Geister - eine Reihe von Geistarten
        registriere("geister", (b, s, e) -> {
            b.neueSeiteWennEngWird(64);
            List<Geistart> arten = new ArrayList<>();
            for (String n : s.liste("arten")) {
                // Names that `ausNamen` rejects with null are skipped, and the row is laid only if
                // at least one spirit type remains.
                Geistart art = Geistart.ausNamen(n);
                if (art != null) {
                    arten.add(art);
                }
            }
            if (!arten.isEmpty()) {
                b.lege(new Bloecke.Geisterreihe(arten));
            }
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Block-Bild
        registriere("block", (b, s, e) -> {
            b.neueSeiteWennEngWird(64);
            String id = s.text("block");
            if (id != null) {
                // Unknown block ids are ignored through `getOptional`, and the block is drawn in
                // its default state.
                BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(id))
                        .ifPresent(bl -> b.lege(new Bloecke.Blockbild(bl.defaultBlockState())));
            }
            b.etikett(s.text("etikett"));
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Mondphase
        registriere("mondphase", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            b.lege(new Bloecke.Mondphase());
            b.absatz(s.text("text"), 3877406, false, false);
        });

        // Wetter
        registriere("wetter", (b, s, e) -> {
            b.etikett(s.text("etikett"));
            b.lege(new Bloecke.Wetter());
            b.absatz(s.text("text"), 3877406, false, false);
        });

    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Seitenarten() {
    }

    /** Der Grundzustand des Blocks mit dem h&ouml;chsten Wert seiner Felder {@code age} bzw. {@code stage}. */
    private static BlockState reif(Block block) {
        BlockState zustand = block.defaultBlockState();
        // Every integer property named `age` or `stage` is raised to its largest allowed value, so
        // a block with both gets both raised. Other properties keep their default values.
        for (var eigenschaft : zustand.getProperties()) {
            if (eigenschaft instanceof IntegerProperty alter) {
                String name = alter.getName();
                if (name.equals("age") || name.equals("stage")) {
                    // With allowed values 0 to 7, this picks 7. The `orElse(0)` applies only if
                    // the property lists no values.
                    int hoechstes = alter.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0);
                    zustand = zustand.setValue(alter, hoechstes);
                }
            }
        }
        return zustand;
    }
}
