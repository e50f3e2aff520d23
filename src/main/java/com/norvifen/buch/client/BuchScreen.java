package com.norvifen.buch.client;

import com.norvifen.Config;
import com.norvifen.FyrMod;
import com.norvifen.buch.Ausgleich;
import com.norvifen.fortschritt.FortschrittClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

/**
 * Das Buchfenster. Die Texte stammen vollständig aus der Sprachdatei; dieses Fenster
 * baut sie zu Seiten und zeichnet sie.
 */
public class BuchScreen extends Screen implements Bloecke.Kontext, Seitenarten.Baukasten {
    private static final ResourceLocation TEXTUR = FyrMod.id("textures/gui/buch.png");

    /** Die gemeinsame Vignette der Titelseite. */
    private static final ResourceLocation VIGNETTE = FyrMod.id("textures/buch/skizzen/zweig.png");

    private static final int TEX_B = 512;
    private static final int TEX_H = 512;

    /** Maße des aufgeschlagenen Buchs; jede Innenseite 148×168. */
    private static final int BREITE = 360;

    private static final int HOEHE = 220;

    private static final int SEITE_B = 148;
    private static final int SEITE_H = 168;
    private static final int SEITE_Y = 24;
    private static final int LINKS_X = 24;
    private static final int RECHTS_X = 188;
    private static final int RUECKEN_X = 180;

    /** Lage von Papier und Deckel auf der Textur. */
    private static final int PAPIER_U = 0;
    private static final int PAPIER_V = 224;
    private static final int PAPIER_RAND = 8;
    private static final int DECKEL_U = 200;
    private static final int DECKEL_V = 224;
    private static final int DECKEL_B = 180;

    private static final long BLAETTER_MS = 320;
    private static final long OEFFNEN_MS = 520;
    private static final long SCHLIESSEN_MS = 340;

    /** Die Glasknöpfe: Grundton, Aufhellung und die Oberkante, normal und hell. */
    private static final int GLAS = 0x26000000;
    private static final int GLAS_HELL = 0x4D000000;
    private static final int GLAS_KANTE = 0x18FFFFFF;
    private static final int GLAS_KANTE_HELL = 0x38FFFFFF;
    /** Die Zeichen auf den Knöpfen: normal, unter der Maus und inaktiv. */
    private static final int GLAS_SCHRIFT = 0xCCE4DCCB;
    private static final int GLAS_SCHRIFT_HELL = 0xFF_FF_FF_FF;
    private static final int GLAS_SCHRIFT_MATT = 0x40E4DCCB;

    /** Größe eines Knopfes. */
    private static final int KNOPF_H = 16;

    private static final int KNOPF_B = 24;

    /** {@code [[schlüssel|Anzeige]]} — ein klickbarer Verweis innerhalb eines Satzes. */
    private static final Pattern VERWEIS = Pattern.compile("\\[\\[([^|\\]]+)\\|([^\\]]+)\\]\\]");
    /** Gedecktes Violett, damit sich der Verweis von der Seitenschrift abhebt. */
    private static final TextColor VERWEIS_FARBE = TextColor.fromRgb(0x5A4A8A);

    private final BuchDaten.Buch buch;
    private final ResourceLocation textur;

    private final List<SeiteDaten> seiten = new ArrayList<>();
    private final Map<String, Integer> start = new HashMap<>();
    /** In dieser Sitzung gelesene Kennungen. */
    private final Set<String> gelesenJetzt = new HashSet<>();

    /** Der Rücksprungpfad, den der Knopf «zurück» abgeht. */
    private final Deque<Integer> verlauf = new ArrayDeque<>();

    /**
     * Tooltip-, Klick- und Textzeilenfelder des letzten Bildes. Wird bei jedem Zeichnen
     * neu gefuellt und bis zum naechsten Zeichnen nachgeschlagen.
     */
    private final List<Zone> zonen = new ArrayList<>();
    /** Der aufstiebende Staub — warme, verblassende Teilchen, die vom Buch steigen. */
    private final List<float[]> staub = new ArrayList<>();

    private int blatt;

    /** Stand von Blättern, Öffnen und Schließen. */
    private int blattVon = -1;
    private int blattNach = -1;
    private long blaetterStart;
    private long geoeffnetSeit;
    private long schliesstSeit = -1;
    private long letzterFrame;
    /** Lage des Buchs auf dem Schirm. */
    private int x0;
    private int y0;

    private int mausX;
    private int mausY;

    /** Die Seite, die gerade gebaut wird. */
    private SeiteDaten aktuell;

    @Nullable
    private BuchDaten.Eintrag bauEintrag;
    @Nullable
    private String bauKapitel;
    @Nullable
    private BuchDaten.Kategorie bauKategorie;

    /** Das Zeigefinger-Zeiger-Bild, das klickbare Buchteile anzeigt (GLFW, gecacht). */
    private static long handZeiger;
    private boolean zeigtHand;

    /** Ein Zwischentitel, der erst mit dem nächsten Block auf die Seite kommt. */
    @Nullable
    private Component wartendesEtikett;

    /** Die Engestufe, mit der gerade gebaut wird — 0 ist die weiteste. */
    private int enge;

    /** Gesetzt, wenn Neues gelesen wurde; das Buch wird beim nächsten Zeichnen neu gebaut. */
    private boolean markenAuffrischen;

    /**
     * Die Zahl der Knöpfe in der Leiste und ihr Abstand.
     */
    private static final int KNOEPFE = 3;
    private static final int KNOPF_LUECKE = 3;

    /** Eine gebaute Seite: ihre Blöcke, ihre Lesekennungen und ihr Kapitel. */
    @Nullable
    private static final class SeiteDaten {
        final boolean titel;
        final List<Bloecke.Block> bloecke = new ArrayList<>();
        /**
         * Die Blöcke bis hier sind der Kopf — die Überschrift des Eintrags.
         */
        int kopf;
        final List<String> lesekennungen = new ArrayList<>();

        /** Welches Kapitel die Seite trägt, für den Knopf, der den Leser dorthin zurückbringt. */
        @Nullable
        String kapitel;

        SeiteDaten(boolean titel) {
            this.titel = titel;
        }

        int hoehe;
    }

    /**
     * Ein Feld des Bildes: Tooltip, Klickaktion oder eine Textzeile samt Skalierung,
     * in der das Wort unter der Maus erst zur Laufzeit gesucht wird.
     */
    private record Zone(
            int x0, int y0, int x1, int y1,
            @Nullable ItemStack stack,
            @Nullable Component text,
            @Nullable Runnable aktion,
            @Nullable FormattedCharSequence zeile,
            float skala
    ) {
        boolean trifft(double mx, double my) {
            return mx >= x0 && mx <= x1 && my >= y0 && my <= y1;
        }
    }

    public BuchScreen(BuchDaten.Buch buch) {
        super(Component.translatable(buch.titel()));
        this.buch = buch;
        for (BuchDaten.Kategorie k : buch.kategorien())
            for (BuchDaten.Eintrag eintrag : k.eintraege()) ;

        // Hat das Buch einen eigenen Einband, gilt der; sonst der gemeinsame.
        ResourceLocation eigene = FyrMod.id("textures/gui/buch_" + buch.id() + ".png");
        this.textur = Minecraft.getInstance().getResourceManager().getResource(eigene).isPresent()
                ? eigene : TEXTUR;
    }

    @Override
    protected void init() {
        x0 = (width - BREITE) / 2;
        y0 = (height - HOEHE) / 2;
        // A zero start time marks the first init. init runs again on every resize, and dust, sound
        // and the start spread belong only to the first.
        boolean erstesMal = geoeffnetSeit == 0;
        if (erstesMal) {
            geoeffnetSeit = Util.getMillis();
            letzterFrame = geoeffnetSeit;
            // Sandstaub streuen, der langsam steigt und verblasst — nur beim ersten
            // Öffnen, danach steht das Buch ruhig.
            for (int i = 0; i < 28; i++)
                staub.add(new float[]{
                        x0 + 20 + (float) Math.random() * (BREITE - 40),
                        y0 + 40 + (float) Math.random() * 160,
                        (float) (Math.random() - 0.5) * 6f,
                        -4 - (float) Math.random() * 10f,
                        1f + (float) Math.random() * 0.6f
                });
            if (Config.BUCH_KLANG.get()) klang(SoundEvents.BOOK_PUT, 0.6F, 0.9F);
        }
        // nochmal bauen, damit die Blaetterzahl zur Aufgangsseite passt.
        baue();
        if (erstesMal) {
            // Aufschlagen, wo der Leser aufgehoert hat — sonst beim Inhalt.
            blatt = startBlatt();
        }
        merkeGelesen(blatt);
    }

    /**
     * Baut das Buch nach einem neuen Fortschrittsstand neu. Hat sich die Seitenzahl
     * geändert, wird das Blatt in die Grenzen geholt und als gelesen gemerkt.
     */
    public void standKam() {
        int vorher = seiten.size();
        baue();
        // Only a changed page count moves or re-marks the spread. Otherwise blatt stays where it
        // is.
        if (seiten.size() == vorher) return;
        blatt = Mth.clamp(blatt, 0, Math.max(0, blaetter() - 1));
        merkeGelesen(blatt);
    }

    /**
     * Wohin das Buch beim ersten Öffnen aufschlägt: an das Lesezeichen, falls eines
     * gesetzt ist — sonst an den Inhalt. Ein Lesezeichen jenseits des Endes wird auf
     * das letzte Blatt geholt.
     */
    private int startBlatt() {
        int merk = FortschrittClient.lesezeichen(buch.id());
        // Only a bookmark above 0 counts. Bookmark 0 falls through to the contents page.
        if (merk > 0) return Mth.clamp(merk, 0, Math.max(0, blaetter() - 1));
        Integer inhalt = start.get("inhalt");
        // The contents page is index 1, so it lies on spread 0.
        return inhalt == null ? 0 : inhalt / 2;
    }

    /**
     * Baut das ganze Buch neu: Titelblatt, Inhaltsverzeichnis, lose Einträge und Kapitel.
     */
    private void baue() {
        seiten.clear();
        start.clear();
        // erste Seite ist das Titelblatt
        seiten.add(new SeiteDaten(true));
        bauEintrag = null;
        bauKapitel = null;
        bauKategorie = null;
        neueSeite();
        start.put("inhalt", seiten.size() - 1);

        lege(new Bloecke.Ueberschrift(font, Component.translatable("buch.fyr.inhalt"),
                ItemStack.EMPTY, false));
        lege(new Bloecke.Luecke(4));

        // Eine Karte je offenem losen Eintrag und je Kapitel mit offenen Einträgen.
        List<Bloecke.Karte> karten = new ArrayList<>();
        for (BuchDaten.Eintrag e : buch.lose())
            if (e.offen()) {
                String key = "e:" + e.schluessel();
                // Page numbers are read through a supplier at draw time. The entries are built
                // after the contents page, so their start indices do not exist yet when the card
                // is made.
                karten.add(new Bloecke.Karte(e.symbolStack(), Component.translatable(e.titel()),
                        () -> seitenNr(key),
                        () -> springe(e.schluessel()), e.ungelesen()));
            }
        for (BuchDaten.Kategorie k : buch.kategorien()) {
            if (k.offene().isEmpty()) continue;
            String key = "k:" + k.id();
            // A chapter card counts as unread if any of its open entries is.
            boolean ungelesen = k.offene().stream().anyMatch(BuchDaten.Eintrag::ungelesen);
            karten.add(new Bloecke.Karte(k.symbolStack(), Component.translatable(k.titel()),
                    () -> seitenNr(key), () -> gehe(key), ungelesen));
        }
        for (Bloecke.Karte karte : karten)
            lege(new Bloecke.Kartenreihe(karte, null));
        // Hinweis auf Einträge, die noch verborgen sind.
        int verborgen = buch.verborgene();
        if (verborgen > 0) {
            lege(new Bloecke.Luecke(6));
            Component hinweis = (verborgen == 1
                    ? Component.translatable("buch.fyr.schweigt")
                    : Component.translatable("buch.fyr.schweigen", verborgen))
                    .withStyle(ChatFormatting.ITALIC);
            for (FormattedCharSequence z : font.split(hinweis, Bloecke.TEXT_B))
                lege(new Bloecke.Zeile(z, 0x7F6E58, 0));
        }

        // Die losen Einträge kommen vor den Kapiteln.
        for (BuchDaten.Eintrag e : buch.lose())
            if (e.offen()) baueEintrag(e);

        // Jedes Kapitel: Übersicht, danach seine Einträge.
        for (BuchDaten.Kategorie k : buch.kategorien()) {
            if (k.offene().isEmpty()) continue;
            bauEintrag = null;
            bauKapitel = "k:" + k.id();
            bauKategorie = k;
            // Ein Kapitel beginnt auf einer linken Seite.
            neueSeiteLinks();
            // Set directly because neueSeiteLinks may keep the current page, which then would not
            // get bauKapitel.
            aktuell.kapitel = bauKapitel;
            start.put("k:" + k.id(), seiten.size() - 1);
            lege(new Bloecke.Ueberschrift(font, Component.translatable(k.titel()),
                    ItemStack.EMPTY, false));
            if (k.text() != null)
                absatz(k.text(), 0x3B2A1E, false, true);

            lege(new Bloecke.Luecke(2));

            for (BuchDaten.Eintrag e : k.offene())
                lege(eintragzeile(e));

            // Wieviel von dem, was sich finden lässt, schon gefunden ist.
            if (k.mitFund() > 0) {
                lege(new Bloecke.Luecke(6));
                Component stand = Component.translatable("buch.fyr.gefunden_von",
                                k.gefunden(), k.mitFund())
                        .withStyle(ChatFormatting.ITALIC);
                for (FormattedCharSequence z : font.split(stand, Bloecke.TEXT_B))
                    lege(new Bloecke.Zeile(z, 0x7F6E58, 0));
            }
            for (BuchDaten.Eintrag e : k.offene()) {
                baueEintrag(e);
            }
        }
        bauEintrag = null;
    }

    /**
     * Eine Zeile der Kapitelübersicht, die zum Eintrag springt.
     */
    private Bloecke.Eintragzeile eintragzeile(BuchDaten.Eintrag e) {
        String key = "e:" + e.schluessel();
        return new Bloecke.Eintragzeile(font, e.symbolStack(),
                Component.translatable(e.titel()),
                () -> seitenNr(key),
                () -> springe(e.schluessel()),
                e.fund() != null && !e.gefunden(), e.ungelesen());
    }

    /**
     * Baut einen Eintrag probeweise in jeder Engestufe, verwirft die Proben wieder und
     * baut ihn zuletzt mit der Stufe, die {@link Ausgleich#stufe} nach der Seitenzahl wählt.
     */
    private void baueEintrag(BuchDaten.Eintrag e) {
        int ab = seiten.size();
        SeiteDaten vorher = aktuell;
        int hoeheVorher = vorher.hoehe;
        int bloeckeVorher = vorher.bloecke.size();
        int kennungenVorher = vorher.lesekennungen.size();
        // Each stage is tried in full and then rolled back, so the lambda returns only the page
        // count for that stage. Every trial must start from the same page and height, which is why
        // verwirf runs before the count is returned.
        int beste = Ausgleich.stufe(stufe -> {
            enge = stufe;
            baueEintragEinmal(e);
            int gebraucht = seiten.size() - ab;
            verwirf(ab, vorher, hoeheVorher, bloeckeVorher, kennungenVorher);
            return gebraucht;
        });
        enge = beste;
        baueEintragEinmal(e);
        // Other text, such as chapter overviews and later cards, is always laid at stage 0, the
        // widest.
        enge = 0;
    }

    /** Nimmt alles zurück, was seit dem gemerkten Stand gebaut wurde. */
    private void verwirf(int ab, SeiteDaten vorher, int hoehe, int bloecke, int kennungen) {
        // Clears the pending label so the next trial does not start with a leftover one.
        wartendesEtikett = null;
        while (seiten.size() > ab) seiten.remove(seiten.size() - 1);
        while (vorher.bloecke.size() > bloecke) vorher.bloecke.remove(vorher.bloecke.size() - 1);
        while (vorher.lesekennungen.size() > kennungen) vorher.lesekennungen.remove(vorher.lesekennungen.size() - 1);
        vorher.hoehe = hoehe;
        aktuell = vorher;
    }

    private void baueEintragEinmal(BuchDaten.Eintrag e) {
        bauEintrag = e;

        // Jeder Eintrag beginnt auf einer linken Seite.
        neueSeiteLinks();
        // Each trial writes this start index as well. The final build runs last, so its value is
        // the one that stays.
        start.put("e:" + e.schluessel(), seiten.size() - 1);
        lege(new Bloecke.Ueberschrift(font, Component.translatable(e.titel()),
                e.symbolStack(), e.gefunden()));
        // Bis hier reicht der Kopf des Eintrags.
        aktuell.kopf = aktuell.bloecke.size();
        for (BuchDaten.Seite s : e.seiten()) {
            if (!s.offen()) continue;
            Seitenarten.baue(this, s, e);
            // Seiten mit eigener Lesekennung werden einzeln als gelesen gemerkt.
            if (s.lesekennung() != null)
                aktuell.lesekennungen.add(e.schluessel() + "#" + s.lesekennung());
        }
        // Ein noch wartendes Etikett ablegen.
        loeseEtikett();
        bauEintrag = null;
    }

    /**
     * Beginnt, wenn die Seite belegt ist, eine neue — und zwar immer auf einer linken Seite.
     */
    private void neueSeiteLinks() {
        neueSeiteWennBelegt();
        // Even indices are left pages, because index 0 is the title on the left. For example, with
        // the title and contents present the size is 2, so the current index is 1 (a right page),
        // and a new left page at index 2 is begun.
        if ((seiten.size() - 1) % 2 == 1) neueSeite();
    }

    /**
     * Zählt die Seiten außer dem Titelblatt, auf denen kein Block steht.
     */
    int leereSeiten() {
        int n = 0;
        for (SeiteDaten s : seiten)
            if (!s.titel && s.bloecke.isEmpty()) n++;
        return n;
    }

    /** Beginnt eine neue Seite, wenn auf der aktuellen mehr als Überschrift oder Kopf steht. */
    @Override
    public void neueSeiteWennBelegt() {
        // A page holding only a heading or only the head is kept, so a new entry can start right
        // under it.
        boolean nurUeberschrift = aktuell.bloecke.size() == 1
                && aktuell.bloecke.get(0) instanceof Bloecke.Ueberschrift;
        boolean nurKopf = aktuell.bloecke.size() <= aktuell.kopf;
        if (!aktuell.bloecke.isEmpty() && !nurUeberschrift && !nurKopf) neueSeite();
    }

    /**
     * Beginnt eine neue Seite, wenn ein Block dieser Höhe samt wartendem Etikett nicht
     * mehr auf die aktuelle passt. Eine Seite, auf der nur der Kopf steht, wird nicht gewendet.
     */
    @Override
    public void neueSeiteWennEngWird(int hoehe) {
        boolean nurKopf = aktuell.bloecke.size() <= aktuell.kopf;
        if (!aktuell.bloecke.isEmpty() && !nurKopf && aktuell.hoehe + etiketthoehe() + hoehe > SEITE_H)
            neueSeite();
    }

    @Override
    public void neueSeite() {
        SeiteDaten s = new SeiteDaten(false);
        s.kapitel = bauKapitel;
        // Eine Fortsetzungsseite hat keinen Kopf.
        s.kopf = 0;
        // Every page begun while an entry is built carries the entry key, so reading any of its
        // pages marks the entry read.
        if (bauEintrag != null) s.lesekennungen.add(bauEintrag.schluessel());
        seiten.add(s);
        aktuell = s;
    }

    /** Ob der zuletzt gelegte Block von dieser Art ist. */
    @Override
    public boolean zuletztGelegt(Class<? extends Bloecke.Block> art) {
        return !aktuell.bloecke.isEmpty()
                && art.isInstance(aktuell.bloecke.get(aktuell.bloecke.size() - 1));
    }

    /** Lege einen Block; reicht der Platz auf der Seite nicht, wird umgeblättert. */
    @Override
    public void lege(Bloecke.Block block) {
        // A gap that does not fit is dropped rather than carried over, so a gap never turns a page
        // or opens the next one.
        if (block instanceof Bloecke.Luecke && aktuell.hoehe + block.hoehe() > SEITE_H) return;
        // A page turns only if it already holds something. A block taller than SEITE_H is placed
        // on an empty page anyway instead of turning without end.
        if (aktuell.hoehe + etiketthoehe() + block.hoehe() > SEITE_H && !aktuell.bloecke.isEmpty())
            neueSeite();
        // The pending label is placed after any turn, so it always lands on the same page as the
        // block that follows it. Its height was already part of the fit test.
        loeseEtikett();
        aktuell.bloecke.add(block);
        aktuell.hoehe += block.hoehe();
    }

    /**
     * Ein Text aus der Sprachdatei: Leerzeilen trennen Absätze, einfache Umbrüche Zeilen,
     * Zeilen mit „- " werden Stichpunkte. Nach jedem Absatz folgt eine Lücke.
     */
    @Override
    public void absatz(@Nullable String schluessel, int farbe, boolean kursiv, boolean einzug) {
        if (schluessel == null) return;
        String roh = Component.translatable(schluessel).getString();
        boolean ersterAbsatz = true;
        for (String absatz : roh.split("\n\n")) {
            for (String zeile : absatz.split("\n")) {
                // Eine Zeile beginnend mit „- " wird zum Stichpunkt eingezogen.
                boolean punkt = zeile.startsWith("- ");
                // "- " becomes an en dash. The first line is indented 6 and continuation lines 11.
                String inhalt = punkt ? "\u2013 " + zeile.substring(2) : zeile;
                int rand = punkt ? 8 : 0;
                // Auszeichnung und Verweise vor dem Umbruch auflösen.
                MutableComponent text = mitAuszeichnung(inhalt, kursiv);
                List<FormattedCharSequence> zeilen = font.split(text, Bloecke.TEXT_B - rand);
                for (int i = 0; i < zeilen.size(); i++) {
                    int ein = !punkt ? 0 : i == 0 ? 6 : 11;
                    Bloecke.Zeile z = new Bloecke.Zeile(zeilen.get(i), farbe, ein, zeilenhoehe());
                    // Die ersten und die letzten zwei Zeilen bleiben beisammen.
                    int rest = zeilen.size() - i;
                    // Keeps the first two and the last two lines of a paragraph together. With 5
                    // lines: at line 0 room for 2 lines is needed; at line 3 (two left) room for 2
                    // is needed; at line 4 room for 1 is needed. A page therefore never ends on a
                    // lone first line or begins with a lone last line.
                    int braucht = rest == 2 ? z.hoehe() * rest
                            : rest <= 2 ? z.hoehe()
                            : i == 0 ? 2 * z.hoehe() : z.hoehe();
                    // This test only decides the turn. lege then checks the line again on its own.
                    if (aktuell.hoehe + etiketthoehe() + braucht > SEITE_H && !aktuell.bloecke.isEmpty())
                        neueSeite();
                    lege(z);
                }
            }
            ersterAbsatz = false;
            // A gap follows every paragraph, including the last one.
            lege(new Bloecke.Luecke(absatzluecke()));
        }
    }

    /**
     * Die Auszeichnung im Text: {@code *schraeg*} und {@code **fett**}. Die Sternchen
     * selbst fallen weg.
     */
    private static MutableComponent mitAuszeichnung(String roh, boolean kursiv) {
        MutableComponent text = Component.empty();
        StringBuilder stueck = new StringBuilder();
        boolean fett = false;
        // The italic flag is the starting state, so *x* inside italic text switches italic off.
        boolean schraeg = kursiv;
        for (int i = 0; i < roh.length(); ) {
            // "**" is checked before "*", so a double asterisk toggles bold and does not toggle
            // italic twice. An unmatched marker keeps its style to the end of the line.
            boolean doppelt = roh.startsWith("**", i);
            if (doppelt || roh.charAt(i) == '*') {
                // The collected piece is flushed with the styles in force before the toggle
                // changes them.
                if (!stueck.isEmpty()) {
                    boolean f = fett;
                    text.append(mitVerweisen(stueck.toString(), schraeg)
                            .withStyle((UnaryOperator<Style>) st -> st.withBold(f)));
                    stueck.setLength(0);
                }
                if (doppelt) {
                    fett = !fett;
                    i += 2;
                } else {
                    schraeg = !schraeg;
                    i += 1;
                }
            } else {
                stueck.append(roh.charAt(i));
                i += 1;
            }
        }
        if (!stueck.isEmpty()) {
            boolean f = fett;
            text.append(mitVerweisen(stueck.toString(), schraeg)
                    .withStyle((UnaryOperator<Style>) st -> st.withBold(f)));
        }
        return text;
    }

    /**
     * Merkt einen Zwischentitel vor; gelegt wird er erst mit dem nächsten Block.
     */
    @Override
    public void etikett(@Nullable String schluessel) {
        wartendesEtikett = schluessel == null ? null : Component.translatable(schluessel);
    }

    /** Der Zwischentitel, wie er an dieser Stelle gelegt wuerde. */
    private Bloecke.Zwischentitel etikettblock() {
        // Oben auf der Seite ohne Abstand davor.
        boolean obenAufDerSeite = aktuell.bloecke.size() <= aktuell.kopf;
        // At the top of a page, meaning at or above the head, the label gets no gap; further down
        // it gets 6 above it.
        return new Bloecke.Zwischentitel(wartendesEtikett, obenAufDerSeite ? 0 : 6);
    }

    /** Die Zeilenhöhe der aktuellen Engestufe. */
    private int zeilenhoehe() {
        return Ausgleich.zeilenhoehe(enge, Bloecke.ZEILE);
    }

    /** Der Abstand zwischen Absätzen in der aktuellen Engestufe. */
    private int absatzluecke() {
        return Ausgleich.absatzluecke(enge);
    }

    /** Der Abstand unter einem Ritual in der aktuellen Engestufe. */
    @Override
    public int ritualfuss() {
        return Ausgleich.ritualfuss(enge, 10);
    }

    /** Höhe, die das wartende Etikett braucht, sonst 0. */
    private int etiketthoehe() {
        return wartendesEtikett == null ? 0 : etikettblock().hoehe();
    }

    /** Legt das wartende Etikett als Block auf die Seite. */
    private void loeseEtikett() {
        if (wartendesEtikett == null) return;
        Bloecke.Zwischentitel block = etikettblock();
        // Added directly instead of through lege, because callers have already counted its height
        // in their fit test.
        aktuell.bloecke.add(block);
        aktuell.hoehe += block.hoehe();
        wartendesEtikett = null;
    }

/**
 * {@code [[schluessel|Anzeige]]} zerlegen und mit Klick-Ereignis versehen. Ein Klick
 * schlägt im Buch den Ziel-Eintrag auf.
 */
private static MutableComponent mitVerweisen(String roh, boolean kursiv) {
    Style grund = kursiv ? Style.EMPTY.withItalic(true) : Style.EMPTY;
    MutableComponent text = Component.empty();
    Matcher m = VERWEIS.matcher(roh);
    int zuletzt = 0;
    while (m.find()) {
        text.append(Component.literal(roh.substring(zuletzt, m.start())).withStyle(grund));
        // For example, "[[kristall|den Kristall]]" shows "den Kristall" underlined in violet. Its
        // CHANGE_PAGE value "kristall" is passed to springe on click.
        text.append(Component.literal(m.group(2)).withStyle(grund
                .withUnderlined(true)
                .withColor(VERWEIS_FARBE)
                .withClickEvent(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, m.group(1)))));
        zuletzt = m.end();
    }
    text.append(Component.literal(roh.substring(zuletzt)).withStyle(grund));
    return text;
}

private int blaetter() {
    // Two pages per spread, rounded up. For example, 5 pages give 3 spreads: 0–1, 2–3 and 4 alone.
    return (seiten.size() + 1) / 2;
}

/**
 * Die angezeigte Seitennummer eines Einstiegs, 0 wenn es ihn nicht gibt.
 */
private int seitenNr(String key) {
    Integer i = start.get(key);
    // 1-based for display; 0 means no such start.
    return i == null ? 0 : i + 1;
}

/** Merkt die Kennungen der Seiten dieses Blatts als gelesen; gemeldet wird nur Neues. */
private void merkeGelesen(int blatt) {
    boolean neu = false;
    // Only the two pages of this spread are checked, and the right page is skipped past the end.
    // Only IDs not yet in gelesenJetzt count as new.
    for (int i = blatt * 2; i <= blatt * 2 + 1 && i < seiten.size(); i++)
        for (String kennung : seiten.get(i).lesekennungen)
            if (gelesenJetzt.add(kennung)) neu = true;
    if (!neu) return;
    // Vom Leser besuchte Markierungen werden mit in das Lesezeichen aufgenommen.
    FortschrittClient.merkeGelesen(gelesenJetzt, buch.id(),
            blattVon >= 0 ? blattNach : this.blatt);
    // Die Ungelesen-Marken beim naechsten Zeichnen auffrischen.
    markenAuffrischen = true;
}

// --- Zeichnen ----------------------------------------------------------

@Override
public void render(GuiGraphics g, int mausX, int mausY, float tick) {
    // Nach neu Gelesenem das Buch mit frischen Marken neu bauen.
    if (markenAuffrischen) {
        markenAuffrischen = false;
        int stand = blatt;
        baue();
        // Clamped to the last spread, which equals blaetter() − 1 for a non-empty book.
        blatt = Math.min(stand, Math.max(0, (seiten.size() - 1) / 2));
    }
    this.mausX = mausX;
    this.mausY = mausY;
    long jetzt = Util.getMillis();
    // The step is capped at 0.1 s, so dust does not jump after a stalled frame.
    float dt = Math.min(0.1f, (jetzt - letzterFrame) / 1000f);
    letzterFrame = jetzt;
    super.render(g, mausX, mausY, tick);
    // Zones are refilled only by the page drawing below. During the closed and unfolding phases
    // they stay empty, so clicks and the hand cursor find nothing.
    zonen.clear();

    // Buch geht auf oder zusammen.
    float phase;
    if (schliesstSeit >= 0) {
        // When closing, phase runs from 1 to 0 over SCHLIESSEN_MS. At 0 the screen is left at
        // once, so nothing is drawn after setScreen(null).
        phase = 1 - Mth.clamp((jetzt - schliesstSeit) / (float) SCHLIESSEN_MS, 0, 1);
        if (phase <= 0) {
            beende();
            return;
        }
    } else {
        phase = Mth.clamp((jetzt - geoeffnetSeit) / (float) OEFFNEN_MS, 0, 1);
    }

    // Phase below 0.4 shows the closed cover; 0.4 to 1 is the unfolding. For example, 260 ms into
    // opening gives phase 0.5, so auf = (0.5 − 0.4) / 0.6 ≈ 0.17.
    if (phase < 0.4f) {
        // Noch zugeklappt: Deckel steigt beim Öffnen (phase steigt) bzw. sinkt beim
        // Schließen (phase fällt) — beides derselbe Ablauf, rückwärts.
        zeichneGeschlossen(g, phase / 0.4f);
        zeichneStaub(g, dt);
        return;
    }
    float auf = (phase - 0.4f) / 0.6f;// Aufgeklappt: kurzes Auffächern, dann die eigentliche Buchoberfläche.
    if (auf < 1f) {
        zeichneAufklappen(g, auf);
        zeichneStaub(g, dt);
        return;
    }
    g.blit(textur, x0, y0, 0, 0, BREITE, HOEHE, TEX_B, TEX_H);
    zeichneAufgeschlagen(g, jetzt);
    zeichneKnoepfe(g);
    zeichneStaub(g, dt);
    if (schliesstSeit < 0) zeichneTooltips(g);

    // Ueber klickbarem Buchteil erscheint eine kleine Hand.
    zeigeHand(klickbaresUnterMaus());
}

/** Die aufgeschlagene Doppelseite; während des Blätterns mit dem umschlagenden Blatt. */
private void zeichneAufgeschlagen(GuiGraphics g, long jetzt) {
    if (blattVon < 0) {
        zeichneSeite(g, blatt * 2, x0 + LINKS_X);
        zeichneSeite(g, blatt * 2 + 1, x0 + RECHTS_X);
        return;
    }
    // t runs from 0 to 1 over BLAETTER_MS. In the first half the leaving page narrows from full
    // width; in the second half the arriving page widens. Both pages beneath already show the
    // target.
    float t = Mth.clamp((jetzt - blaetterStart) / (float) BLAETTER_MS, 0, 1);
    // Vorwärts blättert rechts ab und deckt links auf; rückwärts umgekehrt.
    boolean vor = blattNach > blattVon;
    if (vor) {
        zeichneSeite(g, blattVon * 2, x0 + LINKS_X);
        zeichneSeite(g, blattNach * 2 + 1, x0 + RECHTS_X);
        if (t < 0.5f) zeichneUmschlag(g, blattVon * 2 + 1, x0 + RECHTS_X, 1 - t * 2);
        else zeichneUmschlag(g, blattNach * 2, x0 + LINKS_X, t * 2 - 1);
    } else {
        zeichneSeite(g, blattNach * 2, x0 + LINKS_X);
        zeichneSeite(g, blattVon * 2 + 1, x0 + RECHTS_X);
        if (t < 0.5f) zeichneUmschlag(g, blattVon * 2, x0 + LINKS_X, 1 - t * 2);
        else zeichneUmschlag(g, blattNach * 2 + 1, x0 + RECHTS_X, t * 2 - 1);
    }
    // The turn is completed here, while drawing. blatt only changes once a frame has reached t =
    // 1.
    if (t >= 1f) {
        blatt = blattNach;
        blattVon = -1;
        blattNach = -1;
        merkeGelesen(blatt);
    }
}

/** Das zugeklappte Buch: nur der Deckel, zu Beginn etwas angehoben. */
private void zeichneGeschlossen(GuiGraphics g, float t) {
    // At t 0 the cover sits 12 px lower; at t 1 it is flush.
    int hub = (int) ((1 - t) * 12);
    g.blit(textur, x0 + RUECKEN_X, y0 + hub, DECKEL_U, DECKEL_V, DECKEL_B, HOEHE, TEX_B, TEX_H);
}

/**
 * Das Aufklappen: der Deckel wird zum Rücken hin schmal, danach wächst die linke
 * Buchhälfte aus dem Rücken heraus.
 */
private void zeichneAufklappen(GuiGraphics g, float auf) {
    // Die rechte Buchhälfte liegt schon.
    g.blit(textur, x0 + RUECKEN_X, y0, RUECKEN_X, 0, DECKEL_B, HOEHE, TEX_B, TEX_H);
    g.pose().pushPose();
    g.pose().translate(x0 + RUECKEN_X, 0, 0);
    if (auf < 0.5f) {
        // The scale never reaches 0; 0.02 keeps the matrix usable. In the first half the cover
        // shrinks from 1 to 0.02 about the spine; for example, auf 0.25 gives 0.5.
        g.pose().scale(Math.max(0.02f, 1 - auf * 2), 1, 1);
        g.pose().translate(-(x0 + RUECKEN_X), 0, 0);
        // Der Deckel, zum Rücken hin gestaucht.
        g.blit(textur, x0 + RUECKEN_X, y0, DECKEL_U, DECKEL_V, DECKEL_B, HOEHE, TEX_B, TEX_H);
    } else {
        // In the second half the left half grows from 0.02 to 1 about the spine.
        g.pose().scale(Math.max(0.02f, (auf - 0.5f) * 2), 1, 1);
        g.pose().translate(-(x0 + RUECKEN_X), 0, 0);
        // Die linke Buchhälfte, vom Rücken her wachsend.
        g.blit(textur, x0, y0, 0, 0, DECKEL_B, HOEHE, TEX_B, TEX_H);
    }
    g.pose().popPose();
}

private void zeichneStaub(GuiGraphics g, float dt) {
    for (int i = staub.size() - 1; i >= 0; i--) {
        // Layout: x, y, x speed, y speed, life. Negative y speed rises 4 to 14 px/s.
        float[] p = staub.get(i);
        p[0] += p[2] * dt;
        p[1] += p[3] * dt;
        // Life starts at 1 to 1.6 and loses 0.55 per second, so each mote lasts about 1.8 to 2.9
        // s.
        p[4] -= dt * 0.55f;
        if (p[4] <= 0) {
            staub.remove(i);
            continue;
        }
        // Alpha aus der Restlebensdauer — der Staub wird nicht einfach abwesend,
        // er erlischt.
        int alpha = (int) (Math.min(1f, p[4]) * 120);
        // Über dem umschlagenden Blatt (z 250).
        g.pose().pushPose();
        // Above the turning sheet at z 250.
        g.pose().translate(0, 0, 300F);
        g.fill((int) p[0], (int) p[1], (int) p[0] + 1, (int) p[1] + 1, (alpha << 24) | 0xE8DCC0);
        g.pose().popPose();
    }
}

/**
 * Das umschlagende Blatt: eine Seite samt Papier, zum Rücken hin gestaucht.
 */
private void zeichneUmschlag(GuiGraphics g, int index, int x, float breite) {
    // Je schmaler das Blatt, desto dunkler.
    float sx = Math.max(0.02f, breite);
    g.pose().pushPose();
    // Scales about the spine: move to the spine, scale, move back. z 250 lifts the sheet over both
    // pages.
    g.pose().translate(x0 + RUECKEN_X, 0, 0);
    g.pose().scale(sx, 1, 1);
    g.pose().translate(-(x0 + RUECKEN_X), 0, 250);
    // Das Papier unter der Seite.
    int px = x - PAPIER_RAND;
    int py = y0 + SEITE_Y - PAPIER_RAND;
    // The paper extends PAPIER_RAND past the page on every side: 148 + 16 by 168 + 16.
    g.blit(textur, px, py, PAPIER_U, PAPIER_V, SEITE_B + 2 * PAPIER_RAND, SEITE_H + 2 * PAPIER_RAND, TEX_B, TEX_H);
    zeichneSeite(g, index, x);
    // The narrower the sheet, the darker it gets. At sx 0.5 the shade alpha is 45; at full width
    // it is 0.
    int alpha = (int) ((1f - sx) * 90f);
    g.fill(px, py, px + SEITE_B + 2 * PAPIER_RAND, py + SEITE_H + 2 * PAPIER_RAND, alpha << 24);
    g.pose().popPose();
}

/** Zeichnet eine Seite samt Nummer; Seiten außerhalb des Buchs bleiben leer. */
private void zeichneSeite(GuiGraphics g, int index, int x) {
    if (index < 0 || index >= seiten.size()) return;
    SeiteDaten seite = seiten.get(index);
    int y = y0 + SEITE_Y;
    if (seite.titel) {
        zeichneTitel(g, x, y);
    } else {
        for (Bloecke.Block block : seite.bloecke) {
            block.zeichne(this, g, x, y);
            y += block.hoehe();
        }
    }
    // Die Seitennummer unten an der Außenkante der Seite.
    String nummer = String.valueOf(index + 1);
    int nb = font.width(nummer);
    // Even indices are left pages, so the number sits at the outer edge.
    boolean links = index % 2 == 0;
    int nx = links ? x + 4 : x + SEITE_B - nb - 4;
    int ny = y0 + SEITE_Y + SEITE_H + 6;
    g.drawString(font, nummer, nx, ny, 0x7F6E58, false);
}

/**
 * Die Vignette der Titelseite: eine eigene, falls das Buch eine hat, sonst die gemeinsame.
 */
private ResourceLocation vignette() {
    ResourceLocation eigene = FyrMod.id("textures/buch/skizzen/vignette_" + buch.id() + ".png");
    return Minecraft.getInstance().getResourceManager().getResource(eigene).isPresent()
            ? eigene : VIGNETTE;
}

/**
 * Die Titelseite: vergrößerter Titel, Vignette, Zierlinie und Untertitel.
 */
private void zeichneTitel(GuiGraphics g, int x, int y) {
    // Der Titel, anderthalbfach und mittig auf der Seite.
    Component titel = Component.translatable(buch.titel());
    g.pose().pushPose();
    g.pose().translate(x + SEITE_B / 2f, y + 34, 0);
    g.pose().scale(1.5f, 1.5f, 1f);
    // Centred in scaled space about the translated midpoint.
    g.drawString(font, titel, -font.width(titel) / 2, 0, 0x3B2A1E, false);
    g.pose().popPose();

    // Die Vignette unter dem Titel.
    g.blit(vignette(), x + 50,
            y + 58, 0, 0, 48, 24, 48, 24);

    // Zierlinie
    g.fill(x + 34, y + 90, x + SEITE_B - 34, y + 91, 0xFFB9A98A);

    if (buch.untertitel() != null) {
        int zy = y + 100;
        for (FormattedCharSequence zeile : font.split(Component.translatable(buch.untertitel())
                .withStyle(ChatFormatting.ITALIC), SEITE_B - 16)) {
            g.drawString(font, zeile, x + (SEITE_B - font.width(zeile)) / 2, zy, 0x7F6E58, false);
            zy += 10;
        }
    }

}

/** Die x-Lage eines Knopfes; die Leiste steht mittig unter dem Rücken. */
private int knopfX(int welcher) {
    // 3 × 24 + 2 × 3 = 78 px. The bar starts 39 px left of the spine, and each button sits 27 px
    // further on.
    int gesamt = KNOEPFE * KNOPF_B + (KNOEPFE - 1) * KNOPF_LUECKE;
    int links = x0 + RUECKEN_X - gesamt / 2;
    return links + welcher * (KNOPF_B + KNOPF_LUECKE);
}

/** Das Blatt, auf dem das Kapitel der aufgeschlagenen Seiten beginnt — oder -1. */
private int kapitelBlatt() {
    if (blattVon >= 0) return -1;
    // The left page decides if it carries a chapter; the right page counts only when the left has
    // none.
    for (int index : new int[]{blatt * 2, blatt * 2 + 1}) {
        if (index >= seiten.size() || seiten.get(index).kapitel == null) continue;
        Integer idx = start.get(seiten.get(index).kapitel);
        // −1 when the chapter start is unknown or already on this spread, which disables the
        // chapter button.
        return idx == null || idx / 2 == blatt ? -1 : idx / 2;
    }
    return -1;
}

// --- die Knopfleiste unter dem Buch ---

private int knopfY() {
    return y0 + HOEHE + 5;
}

/**
 * Welcher Knopf unter dem Mauszeiger steht, oder -1.
 */
private int ueberKnopf(double mx, double my) {
    if (my < knopfY() || my > knopfY() + KNOPF_H) return -1;
    for (int i = 0; i < KNOEPFE; i++)
        if (mx >= knopfX(i) && mx <= knopfX(i) + KNOPF_B) return i;
    return -1;
}

/**
 * Ob der Knopf etwas auslöst: der Inhalt nicht auf dem ersten Blatt, das Kapitel nur
 * außerhalb seines Anfangs, zurück nur mit Verlauf; während des Blätterns keiner.
 */
private boolean knopfAktiv(int welcher) {
    return switch (welcher) {
        case 0 -> blattVon < 0 && blatt != 0;
        // kapitelBlatt already returns −1 during a turn.
        case 1 -> kapitelBlatt() >= 0;
        default -> blattVon < 0 && !verlauf.isEmpty();
    };
}

private void zeichneKnoepfe(GuiGraphics g) {
    int unterMaus = ueberKnopf(mausX, mausY);
    for (int i = 0; i < KNOEPFE; i++) {
        int x = knopfX(i);
        int y = knopfY();
        int b = KNOPF_B;
        boolean aktiv = knopfAktiv(i);
        boolean hell = aktiv && unterMaus == i;

        // Glasfläche mit abgeschnittenen Ecken, heller unter der Maus.
        int glas = hell ? GLAS_HELL : GLAS;
        // The top and bottom rows are inset by 1 px, which cuts the corners.
        g.fill(x + 1, y, x + b - 1, y + 1, glas);
        g.fill(x, y + 1, x + b, y + KNOPF_H - 1, glas);
        g.fill(x + 1, y + KNOPF_H - 1, x + b - 1, y + KNOPF_H, glas);
        // Hellere Oberkante.
        g.fill(x + 1, y, x + b - 1, y + 1, hell ? GLAS_KANTE_HELL : GLAS_KANTE);

        int farbe = !aktiv ? GLAS_SCHRIFT_MATT : hell ? GLAS_SCHRIFT_HELL : GLAS_SCHRIFT;

        // Inhalt: drei Striche
        if (i == 0) {
            int lx = x + (b - 8) / 2, ly = y + 4;
            g.fill(lx, ly, lx + 8, ly + 1, farbe);
            g.fill(lx, ly + 3, lx + 8, ly + 4, farbe);
            g.fill(lx, ly + 6, lx + 8, ly + 7, farbe);
            if (hell) g.renderTooltip(font, Component.translatable("buch.fyr.zum_inhalt"), mausX, mausY);
        } else if (i == 1) {
            // Kapitel: Pfeil nach links vor einem senkrechten Strich
            int lx = x + (b - 8) / 2, ly = y + 4;
            g.fill(lx + 7, ly, lx + 8, ly + 7, farbe);
            for (int d = 0; d < 4; d++) {
                g.fill(lx + 3 - d, ly + d, lx + 4 - d, ly + d + 1, farbe);
                g.fill(lx + 3 - d, ly + 6 - d, lx + 4 - d, ly + 7 - d, farbe);
            }
            g.fill(lx + 1, ly + 3, lx + 7, ly + 4, farbe);
            if (hell) g.renderTooltip(font, Component.translatable("buch.fyr.zum_kapitel"), mausX, mausY);
        } else {
            // Zurück: Pfeil nach links
            int lx = x + (b - 8) / 2, ly = y + 4;
            for (int d = 0; d < 4; d++) {
                g.fill(lx + 3 - d, ly + d, lx + 4 - d, ly + d + 1, farbe);
                g.fill(lx + 3 - d, ly + 6 - d, lx + 4 - d, ly + 7 - d, farbe);
            }
            g.fill(lx + 1, ly + 3, lx + 8, ly + 4, farbe);
            if (hell) g.renderTooltip(font, Component.translatable("buch.fyr.zurueck"), mausX, mausY);
        }
    }
}

/** Der Tooltip am Ende des Bildflusses, damit er über der gefüllten Seite steht. */
private void zeichneTooltips(GuiGraphics g) {
    // Obenliegender Eintrag zuerst.
    for (int i = zonen.size() - 1; i >= 0; i--) {
        Zone z = zonen.get(i);
        // Only zones with a stack or text show a tooltip. The last one registered lies on top and
        // wins, and at most one is drawn.
        if (z.stack == null && z.text == null || !z.trifft(mausX, mausY)) continue;
        if (z.stack != null) g.renderTooltip(font, z.stack, mausX, mausY);
        else g.renderTooltip(font, z.text, mausX, mausY);
        return;
    }
}

// --- Bloecke.Kontext -------------------------------------------------------

@Override
public Font font() {
    return font;
}

/** Der Zeilenfaktor; hier immer 1. */
@Override
public float naechsteZeile() {
    return 1f;
}

/**
 * Merkt ein Feld, über dem der Gegenstand als Tooltip erscheint.
 */
@Override
public void tooltip(int x0, int y0, int x1, int y1, ItemStack stack) {
    zonen.add(new Zone(x0, y0, x1, y1, stack, null, null, null, 1f));
}

/** Ein Hinweis statt eines Gegenstands. */
@Override
public void tooltip(int x0, int y0, int x1, int y1, Component text) {
    zonen.add(new Zone(x0, y0, x1, y1, null, text, null, null, 1f));
}

/**
 * Ob die Maus über dem Feld steht; während des Blätterns nie.
 */
@Override
public boolean maus(int x0, int y0, int x1, int y1) {
    // Never true during a turn, so no hover shows on moving pages.
    return blattVon < 0 && mausX >= x0 && mausX <= x1 && mausY >= y0 && mausY <= y1;
}

/** Ist das, worüber die Maus steht, ein Klickpunkt — für den Zeiger-Wechsel. */
private boolean klickbaresUnterMaus() {
    int leiste = ueberKnopf(mausX, mausY);
    if (leiste >= 0) return knopfAktiv(leiste);
    if (blattVon >= 0 || schliesstSeit >= 0) return false;
    for (Zone z : zonen) {
        if (!z.trifft(mausX, mausY)) continue;
        if (z.aktion != null) return true;
        if (z.zeile != null) {
            Style stil = font.getSplitter()
                    .componentStyleAtWidth(z.zeile, (int) ((mausX - z.x0) / z.skala));
            if (stil != null && stil.getClickEvent() != null) return true;
        }
    }
    return false;
}

/** Wechselt den Systemzeiger zur Hand, wenn etwas Klickbares unter der Maus liegt. */
private void zeigeHand(boolean hand) {
    // GLFW is called only when the state changes. The cursor is created once and kept for all
    // screens, and 0 restores the default arrow.
    if (hand == zeigtHand) return;
    zeigtHand = hand;
    if (hand && handZeiger == 0)
        handZeiger = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
    GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().getWindow(),
            hand ? handZeiger : 0L);
}

/** Die Hand hat nichts mehr im Fenster — den Pfeil wiederherstellen. */
@Override
public void removed() {
    super.removed();
    // The arrow is restored when the screen goes, or the hand would stay outside the book.
    zeigeHand(false);
}

/**
 * Ein Feld, das beim Klick die Aktion ausführt. Die Aktion wird erst beim Klick
 * ausgewertet, nicht beim Aufbau.
 */
@Override
public void klick(int x0, int y0, int x1, int y1, Runnable aktion) {
    zonen.add(new Zone(x0, y0, x1, y1, null, null, aktion, null, 1f));
}

/**
 * Merkt eine Zeile, in die Maus klicken darf. Welches Wort aber getroffen ist, steht
 * erst zur Laufzeit fest — also die Zeile nur merken, und den Klick hinterher dort
 * suchen, wo die Maus zeigt.
 */
@Override
public void textzeile(int x0, int y0, int x1, int y1, FormattedCharSequence text, float skala) {
    zonen.add(new Zone(x0, y0, x1, y1, null, null, null, text, skala));
}

/** Schlägt den Eintrag oder das Kapitel mit diesem Schlüssel auf und merkt die Stelle für zurück. */
@Override
public void springe(String eintrag) {
    // Entry keys are tried first, then chapter keys, so a link may name either one. An unknown key
    // does nothing.
    Integer idx = start.get("e:" + eintrag);
    if (idx == null) idx = start.get("k:" + eintrag);
    if (idx != null) blaettere(idx / 2, true);
}

/**
 * Springt an einen Einstieg (Schlüssel {@code k:<kapitel>} oder {@code inhalt}).
 */
private void gehe(String key) {
    Integer idx = start.get(key);
    if (idx != null) blaettere(idx / 2, true);
}

/** Die Welt des Clients. */
@Override
@Nullable
public Level level() {
    return Minecraft.getInstance().level;
}

/**
 * Blättert dorthin. {@code merken} legt das jetzige Blatt für {@code zurück} ab.
 */
private void blaettere(int ziel, boolean merken) {
    // Clamps to the first and last spreads. Nothing happens during a turn or when the target is
    // the current spread.
    ziel = Mth.clamp(ziel, 0, blaetter() - 1);
    if (blattVon >= 0 || ziel == blatt) return;
    // Only jumps are recorded for back; single page steps are not.
    if (merken) verlauf.push(blatt);
    blattVon = blatt;
    blattNach = ziel;
    blaetterStart = Util.getMillis();
    if (Config.BUCH_KLANG.get()) klang(SoundEvents.BOOK_PAGE_TURN, 1f, 1f);
}

private void zurueck() {
    if (!verlauf.isEmpty()) blaettere(verlauf.pop(), false);
}

private static void klang(SoundEvent klang, float laut, float hoehe) {
    // forUI takes pitch before volume, hence the order here.
    Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(klang, hoehe, laut));
}

@Override
public boolean keyPressed(int taste, int scan, int modifikatoren) {
    // Ein fokussiertes Element bekommt die Taste zuerst.
    if (getFocused() != null && getFocused().keyPressed(taste, scan, modifikatoren)) return true;
    if (taste == GLFW.GLFW_KEY_ESCAPE) {
        // Escape starts the closing animation instead of closing at once.
        onClose();
        return true;
    }
    if (taste == GLFW.GLFW_KEY_RIGHT || taste == GLFW.GLFW_KEY_PAGE_DOWN || taste == GLFW.GLFW_KEY_SPACE) {
        blaettere(blatt + 1, false);
        return true;
    }
    if (taste == GLFW.GLFW_KEY_LEFT || taste == GLFW.GLFW_KEY_PAGE_UP) {
        blaettere(blatt - 1, false);
        return true;
    }
    return super.keyPressed(taste, scan, modifikatoren);
}

@Override
public boolean mouseScrolled(double mx, double my, double dx, double dy) {
    // Scrolling down (negative dy) turns forward.
    blaettere(dy < 0 ? blatt + 1 : blatt - 1, false);
    return true;
}

@Override
public boolean mouseClicked(double mx, double my, int knopf) {
    // Clicks are swallowed while the book closes and until it is fully open.
    if (schliesstSeit >= 0) return true;
    // Erst wenn das Buch ganz aufgeschlagen ist, nimmt es Klicks an.
    if (Util.getMillis() - geoeffnetSeit < OEFFNEN_MS) return true;
    if (knopf == 1) {
        zurueck();
        return true;
    }
    // Only the left button goes further, and the right button means back.
    if (knopf != 0) return super.mouseClicked(mx, my, knopf);
    // Waehrend eines Umblaetterns zaehlt kein Klick.
    if (blattVon >= 0) return true;
    // Knöpfe zuerst.
    int leiste = ueberKnopf(mx, my);
    if (leiste == 0) {
        // Zum Inhalt.
        if (knopfAktiv(0)) blaettere(0, true);
        return true;
    }
    if (leiste == 1) {
        int ziel = kapitelBlatt();
        if (ziel >= 0) blaettere(ziel, true);
        return true;
    }
    if (leiste == 2) {
        zurueck();
        return true;
    }
    // Zuletzt gezeichnete Zone zuerst: sie liegt oben.
    for (int i = zonen.size() - 1; i >= 0; i--) {
        Zone z = zonen.get(i);
        if (z.trifft(mx, my)) {
            if (z.aktion != null) {
                z.aktion.run();
                return true;
            }
            if (z.zeile != null) {
                Style stil = font.getSplitter()
                        .componentStyleAtWidth(z.zeile, (int) ((mx - z.x0) / z.skala));
                if (stil != null && stil.getClickEvent() != null
                        && stil.getClickEvent().getAction() == ClickEvent.Action.CHANGE_PAGE) {
                    springe(stil.getClickEvent().getValue());
                    return true;
                }
            }
        }
    }
    // Ein Klick auf die rechte Hälfte blättert vor, auf die linke zurück.
    if (my >= y0 && my <= y0 + HOEHE) {
        // The right half includes the spine column; the left half stops just before it.
        if (mx >= x0 + RUECKEN_X && mx <= x0 + BREITE) { blaettere(blatt + 1, false); return true; }
        if (mx >= x0 && mx < x0 + RUECKEN_X) { blaettere(blatt - 1, false); return true; }
    }
    return super.mouseClicked(mx, my, knopf);
}

@Override
public void onClose() {
    if (schliesstSeit >= 0) return;
    // Closing starts only once. render then calls beende after SCHLIESSEN_MS.
    schliesstSeit = Util.getMillis();
    klang(SoundEvents.BOOK_PUT, 0.5F, 0.8F);
}

/** Das Buch ist ganz zu: Lesestand abgeben und das Fenster schließen. */
private void beende() {
    // Mitten im Blättern gilt das Ziel des Umblätterns als Lesezeichen.
    BuchClient.schliesse(buch.id(), gelesenJetzt, blattVon >= 0 ? blattNach : blatt);
    // beende is reached only from render once the close animation has finished.
    Minecraft.getInstance().setScreen(null);
}

@Override
public boolean isPauseScreen() {
    return false;
}
}
