/*
 * Client screen that reveals a translated speech at a rate tied to wall-clock time since
 * construction. It then offers one button per entry in lehren, or a single farewell button when
 * nachLektion is set. init wraps the speech and fixes the vertical layout, render draws the
 * visible characters and records the hovered button in ueberKnopf, and mouseClicked acts on that
 * value. A click before the text is complete only skips to the end. Choosing a teaching sends a
 * LehrwahlPaket with wesen and the value from Lehrliste.wert, plays a chime and closes.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.Lehrliste;
import com.norvifen.netzwerk.LehrwahlPaket;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** Die Lehrtafel: die Rede des Wesens, Zeichen für Zeichen geschrieben,
 *  darunter die Wahl der Lehre — oder, nach einer Lektion, nur noch
 *  Abschied. Die Wahl geht als LehrwahlPaket an den Server. */
public class Daemonengespraech extends Screen {

    /**
     * Window width; the speech wraps to 320 - 2 * 18 = 284 pixels.
     */
    private static final int BREITE = 320;
    /** Zeichen je Tick (50 ms). */
    private static final float TEMPO = 1.6f;
    private static final int RAND = 18;
    private static final int KNOPF_HOEHE = 22;
    private static final int KNOPF_LUECKE = 5;
    private static final int ZEILE = 12;

    private static final int GRUND = 0xF2140A0A;
    private static final int SAUM = 0xFF8A2318;
    private static final int SAUM_LEISE = 0x707A2A20;
    private static final int REDE = 0xE8D8CC;
    private static final int REGIE = 0x96786E;
    private static final int KNOPF_GRUND = 0xC01E1010;
    private static final int KNOPF_GRUND_AN = 0xE04A1810;
    private static final int KNOPF_SAUM_AN = 0xFFC4553A;
    private static final int KNOPF_SAUM = 0x606A3028;
    private static final int KNOPF_TEXT = 0xC8B0A4;
    private static final int KNOPF_TEXT_AN = 0xFFE4D0;

    /**
     * Only passed back unchanged in the LehrwahlPaket.
     */
    private final int wesen;
    /**
     * Entries are never shown directly; Lehrliste maps each to a translation key and to the value
     * sent.
     */
    private final List<String> lehren;
    private final boolean nachLektion;
    private final String redeSchluessel;

    private List<FormattedCharSequence> rede = List.of();
    private int zeichenGesamt;
    /**
     * Set at construction, not in init, so a resize that reruns init does not restart the reveal.
     */
    private final long geoeffnetUm = Util.getMillis();

    /** Oberkante des ersten Knopfs — danach stehen die Knöpfe staffelweise. */
    private int knopfOben;
    private int fensterOben;
    /** Der Knopf, über dem die Maus steht (-1 keiner, -2 Abschied). */
    private int ueberKnopf = -1;
    private static final int ABSCHLUSS = -2;
    /** Zeitversatz in Millisekunden; nach dem Vorspulen steht der Text ganz da. */
    private long vorgespult;

    public Daemonengespraech(int wesen, List<String> lehren, boolean nachLektion, String redeSchluessel) {
        super(Component.translatable("fyr.gespraech.titel"));
        this.wesen = wesen;
        this.lehren = lehren;
        this.nachLektion = nachLektion;
        this.redeSchluessel = redeSchluessel;
    }

    @Override
    protected void init() {
        var text = Component.translatable(redeSchluessel);
        // Wrapping needs the screen's font and width, so it happens here; init runs again on
        // resize and recomputes the layout.
        this.rede = font.split(text, BREITE - 2 * RAND);
        this.zeichenGesamt = 0;
        for (var zeile : rede) zeichenGesamt += laenge(zeile);

        // Example: 3 lines and 2 buttons give 14 + 36 + 10 + 2 * 27 + 12 = 126 pixels, which
        // fensterOben centres.
        int hoehe = 14 + rede.size() * ZEILE + 10 + knopfZahl() * (KNOPF_HOEHE + KNOPF_LUECKE) + 12;
        this.fensterOben = (height - hoehe) / 2;
        this.knopfOben = fensterOben + 14 + rede.size() * ZEILE + 10;
    }

    /**
     * At least one row is reserved even when lehren is empty, though then no button is drawn.
     */
    private int knopfZahl() { return nachLektion ? 1 : Math.max(1, lehren.size()); }

    private static int laenge(FormattedCharSequence zeile) {
        int[] n = {0};
        // Counts glyphs by visiting each one; the one-element array lets the lambda change the
        // count.
        zeile.accept((i, stil, glyph) -> { n[0]++; return true; });
        return n[0];
    }

    private boolean ausgeschrieben() { return geschriebene() >= zeichenGesamt; }

    private int geschriebene() {
        long seit = Util.getMillis() - geoeffnetUm - vorgespult;
        // Example: 1000 ms after opening gives 1000 / 50 * 1.6 = 32 characters.
        return (int) (seit / 50f * TEMPO);
    }

    /**
     * A negative offset adds time. For 100 characters it is -(101 / 1.6 * 50) = -3156 ms, so
     * geschriebene returns 100 even with no elapsed time, and the text counts as finished.
     */
    private void spuleVor() { vorgespult = -(long) ((zeichenGesamt + 1) / TEMPO * 50f); }

    @Override
    public void render(GuiGraphics g, int mausX, int mausY, float teil) {
        int x = (width - BREITE) / 2;
        int unten = knopfOben + knopfZahl() * (KNOPF_HOEHE + KNOPF_LUECKE) + 8;
        g.fill(x - 2, fensterOben - 2, x + BREITE + 2, unten + 2, GRUND);
        g.fill(x - 2, fensterOben - 2, x + BREITE + 2, fensterOben - 1, SAUM);
        g.fill(x - 2, unten + 1, x + BREITE + 2, unten + 2, SAUM);
        g.fill(x - 2, fensterOben - 1, x - 1, unten + 1, SAUM_LEISE);
        g.fill(x + BREITE + 1, fensterOben - 1, x + BREITE + 2, unten + 1, SAUM_LEISE);

        // Die Rede, Zeile für Zeile, so weit sie schon geschrieben ist.
        int uebrig = geschriebene();
        int zeile = fensterOben + 10;
        int nummer = 0;
        for (var reine : rede) {
            // Stops once the budget is used up; a partly drawn line takes whatever remains.
            if (uebrig <= 0) break;
            // Only the first wrapped line uses REGIE; all later lines use REDE.
            int ton = nummer == 0 ? REGIE : REDE;
            uebrig -= schreibe(g, reine, x + RAND, zeile, ton, uebrig);
            zeile += ZEILE;
            nummer++;
        }

        // Reset every frame so a click acts only on a button drawn under the mouse in the latest
        // frame; while text is still appearing, no button exists and it stays -1.
        ueberKnopf = -1;
        if (!ausgeschrieben()) {
            var weiter = Component.translatable("fyr.gespraech.ueberspringen");
            g.drawString(font, weiter, x + Math.max(RAND, (BREITE - font.width(weiter)) / 2),
                    knopfOben + (KNOPF_HOEHE - font.lineHeight) / 2 + 1, 0x6A4038, false);
            super.render(g, mausX, mausY, teil);
            return;
        }

        if (nachLektion) {
            boolean drueber = mausX >= x + RAND && mausX <= x + BREITE - RAND && mausY >= knopfOben && mausY <= knopfOben + KNOPF_HOEHE;
            ueberKnopf = drueber ? ABSCHLUSS : -1;
            knopf(g, x + RAND, knopfOben, BREITE - 2 * RAND, Component.translatable("fyr.gespraech.genug"), drueber);
            super.render(g, mausX, mausY, teil);
            return;
        }

        for (int i = 0; i < lehren.size(); i++) {
            int ky = knopfOben + i * (KNOPF_HOEHE + KNOPF_LUECKE);
            // Bounds are inclusive at both ends; the 5-pixel gap keeps neighbouring ranges apart.
            boolean drueber = mausX >= x + RAND && mausX <= x + BREITE - RAND && mausY >= ky && mausY <= ky + KNOPF_HOEHE;
            if (drueber) ueberKnopf = i;
            knopf(g, x + RAND, ky, BREITE - 2 * RAND, lehrenName(i), drueber);
        }
        super.render(g, mausX, mausY, teil);
    }

    private Component lehrenName(int i) { return Component.translatable(Lehrliste.anzeige(lehren.get(i))); }

    private String lehrenWert(int i) { return Lehrliste.wert(lehren.get(i)); }

    private void knopf(GuiGraphics g, int x, int y, int breite, Component text, boolean aktiv) {
        g.fill(x, y, x + breite, y + KNOPF_HOEHE, aktiv ? KNOPF_GRUND_AN : KNOPF_GRUND);
        int saum = aktiv ? KNOPF_SAUM_AN : KNOPF_SAUM;
        g.fill(x, y, x + breite, y + 1, saum);
        g.fill(x, y + KNOPF_HOEHE - 1, x + breite, y + KNOPF_HOEHE, saum);
        g.fill(x, y, x + 1, y + KNOPF_HOEHE, saum);
        g.fill(x + breite - 1, y, x + breite, y + KNOPF_HOEHE, saum);
        g.drawString(font, text, x + (breite - font.width(text)) / 2,
                y + (KNOPF_HOEHE - font.lineHeight) / 2 + 1, aktiv ? KNOPF_TEXT_AN : KNOPF_TEXT, false);
    }

    /** Zeichnet höchstens {@code hoechstens} Zeichen; gibt die gezeichneten
     *  zurück, damit der Aufrufer mitzählt. */
    private int schreibe(GuiGraphics g, FormattedCharSequence zeile, int x, int y, int farbe, int hoechstens) {
        int[] zaehler = {0};
        // Wraps the line so accept forwards at most hoechstens glyphs; returning false ends the
        // visit and cuts the line midway.
        FormattedCharSequence stueck = sink -> zeile.accept((i, stil, glyph) -> {
            if (zaehler[0] >= hoechstens) return false;
            zaehler[0]++;
            return sink.accept(i, stil, glyph);
        });
        g.drawString(font, stueck, x, y, farbe, false);
        // Number of glyphs forwarded, which render subtracts from its budget.
        return zaehler[0];
    }

    @Override
    public void renderBackground(GuiGraphics g, int mausX, int mausY, float teil) {
        // Kein abgedunkelter Hintergrund; die Welt bleibt sichtbar.
    }

    @Override
    public boolean mouseClicked(double mausX, double mausY, int taste) {
        if (taste != 0) return super.mouseClicked(mausX, mausY, taste);
        // The first click during the reveal only completes the text; a second click is needed to
        // choose.
        if (!ausgeschrieben()) { spuleVor(); return true; }
        if (ueberKnopf == ABSCHLUSS) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f));
            onClose();
            return true;
        }
        // The range check excludes -1 and any index past the end of lehren.
        if (ueberKnopf >= 0 && ueberKnopf < lehren.size()) {
            PacketDistributor.sendToServer(new LehrwahlPaket(wesen, lehrenWert(ueberKnopf)));
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f));
            onClose();
            return true;
        }
        return super.mouseClicked(mausX, mausY, taste);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
