/*
 * Shows one dialogue turn: a title, the translated speech typed out at two characters per tick,
 * and below it one button per answer. A leading "*" marks the opening paragraph as a stage
 * direction drawn in grey. A left click while typing completes the text. A click on an answer
 * sends the choice to the server and blocks further choices until wechsle loads the next turn; if
 * the answer has no follow-up, the screen closes instead. Both init and wechsle go through
 * ladeZug, which splits the lines, counts the characters and places the buttons.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.daemonologie.Gespraech;
import com.norvifen.netzwerk.GespraechAntwortPaket;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** Der Dialog — die Rede wird Zeichen fuer Zeichen geschrieben, darunter stehen die Antworten als
 *  Knoepfe. **/
public class GespraechScreen extends Screen {

    private static final int BREITE = 300;
    /** Zeichen je Spieltick. **/
    private static final float TEMPO = 2.0F;
    private static final int RAND = 16;
    private static final int KNOPF_BREITE = 220;
    private static final int KNOPF_HOEHE = 20;
    private static final int KNOPF_ABSTAND = 5;

    /**
     * The entity id; GespraechEmpfang compares it to reuse an open screen, and it is sent back
     * with each answer.
     */
    private final int wesen;
    private final Gespraech gespraech;
    /**
     * The turn name is replaced by wechsle and sent with each answer.
     */
    private String zugName;

    private Gespraech.Zug zug;
    private List<FormattedCharSequence> rede = List.of();
    /**
     * The opening time drives the fade-in in render.
     */
    private final long geoeffnetUm = Util.getMillis();
    private int knopfOben;
    private int ueberKnopf = -1;
    /**
     * The number of characters revealed so far; it grows each tick without limit and is compared
     * against zeichenImZug.
     */
    private float geschrieben;
    private int zeichenImZug;
    /** Wie viele Zeilen vorn zur Regieanweisung gehoeren. **/
    private int regieZeilen;
    /**
     * This is true from sending an answer until wechsle, and it hides and blocks the buttons
     * meanwhile.
     */
    private boolean wartet;

    public GespraechScreen(int wesen, Gespraech gespraech, String zugName) {
        super(Component.translatable(gespraech.titel()));
        this.wesen = wesen;
        this.gespraech = gespraech;
        this.zugName = zugName;
    }

    public int wesen() {
        return wesen;
    }

    @Override
    protected void init() {
        // Screen runs init again on resize, so the layout follows the new height, but typing also
        // restarts from zero.
        ladeZug();
    }

    /** Wechselt im offenen Dialog zum naechsten Zug. **/
    public void wechsle(String zugName) {
        this.zugName = zugName;
        // Clearing the flag lets the new turn's buttons be clicked.
        this.wartet = false;
        ladeZug();
        // Ein leiser Ton zum Zugwechsel.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(FyrMod.FAE_STIMME.get(), 0.6F, 0.55F);
        }
    }

    private void ladeZug() {
        // An unknown turn name gives a null zug, which means empty text and no buttons.
        zug = gespraech.zug(zugName);
        // Language.getOrDefault returns the key itself when there is no translation.
        String roh = zug == null ? "" : Language.getInstance().getOrDefault(zug.text());
        boolean mitRegie = roh.startsWith("*");
        // The marker is removed, so it is neither drawn nor counted.
        if (mitRegie) roh = roh.substring(1);
        rede = font.split(Component.literal(roh), BREITE - RAND * 2);
        // Die Regieanweisung reicht bis zum ersten Leerabsatz, sonst ueber den ganzen Text.
        regieZeilen = 0;
        if (mitRegie) {
            // For "Er schweigt.\n\nHallo" the direction is "Er schweigt.", counted in wrapped
            // lines. A "\n\n" at index 0 is not taken as a break, so the whole text turns grey.
            int absatz = roh.indexOf("\n\n");
            String regie = absatz > 0 ? roh.substring(0, absatz) : roh;
            regieZeilen = font.split(Component.literal(regie), BREITE - RAND * 2).size();
        }
        int hoehe = rede.size() * (font.lineHeight + 3);
        // The buttons start 22 below the centred text: for 4 lines with lineHeight 9, hoehe is 48
        // and knopfOben is height/2 + 46.
        knopfOben = height / 2 + hoehe / 2 + 22;
        geschrieben = 0;
        zeichenImZug = 0;
        // The glyphs are counted through accept, so the total matches what zeichnenBis can draw;
        // line breaks removed by split do not count.
        for (var zeile : rede) {
            int[] zaehler = {0};
            zeile.accept((i, stil, glyph) -> {
                zaehler[0]++;
                return true;
            });
            zeichenImZug += zaehler[0];
        }
    }

    private boolean ausgeschrieben() {
        return geschrieben >= zeichenImZug;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // At 20 ticks per second this reveals 40 characters a second.
        geschrieben += TEMPO;
    }

    private int knopfX() {
        return width / 2 - KNOPF_BREITE / 2;
    }

    private int knopfY(int i) {
        return knopfOben + i * (KNOPF_HOEHE + KNOPF_ABSTAND);
    }

    /**
     * Returns the index of the answer button under the mouse, or -1 when there is none or no turn
     * is loaded.
     */
    private int knopfUnterMaus(int mausX, int mausY) {
        if (zug == null) return -1;
        for (int i = 0; i < zug.antworten().size(); i++) {
            if (mausX >= knopfX() && mausX < knopfX() + KNOPF_BREITE
                    && mausY >= knopfY(i) && mausY < knopfY(i) + KNOPF_HOEHE) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics grafik, int mausX, int mausY, float partialTick) {
        // Abdunkeln und weich einblenden.
        float eingeblendet = Math.min(1.0F, (Util.getMillis() - geoeffnetUm) / 240.0F);
        // A smoothstep over 240 ms; the content stays hidden until it reaches 0.35, about 96 ms
        // after opening.
        float weich = eingeblendet * eingeblendet * (3 - 2 * eingeblendet);
        grafik.fill(0, 0, width, height, ((int) (weich * 0xD8) << 24) | 0x0C0608);
        if (weich < 0.35F) return;

        int zeilenHoehe = font.lineHeight + 3;
        int hoehe = rede.size() * zeilenHoehe;
        int mx = width / 2;
        int oben = height / 2 - hoehe / 2 - 30;
        int links = mx - BREITE / 2;

        // Titel und Trennlinie.
        Component titel = Component.translatable(gespraech.titel());
        grafik.drawString(font, titel, mx - font.width(titel) / 2, oben, 0xD8905A, false);
        grafik.fill(links + RAND, oben + 13, links + BREITE - RAND, oben + 14, 0x70A0603A);

        // Die Rede kommt Zeichen fuer Zeichen, je Zeile gekuerzt; die Regiezeilen vorn sind grau.
        int uebrig = (int) geschrieben;
        int y = oben + 24;
        int nummer = 0;
        for (FormattedCharSequence zeile : rede) {
            if (uebrig <= 0) break;
            int ton = nummer < regieZeilen ? 0x8A7E7A : 0xEDE0D6;
            uebrig -= zeichnenBis(grafik, zeile, links + RAND, y, ton, uebrig);
            y += zeilenHoehe;
            nummer++;
        }

        // While typing, a hint is shown where the buttons will appear.
        if (!ausgeschrieben()) {
            Component weiter = Component.translatable("fyr.fae.ausreden");
            grafik.drawString(font, weiter, mx - font.width(weiter) / 2, knopfOben + 6, 0x5A4A46, false);
            return;
        }
        if (wartet) return;
        if (zug == null) return;
        ueberKnopf = knopfUnterMaus(mausX, mausY);
        for (int i = 0; i < zug.antworten().size(); i++) {
            knopf(grafik, knopfY(i),
                    Component.translatable(zug.antworten().get(i).text()),
                    ueberKnopf == i);
        }
    }

    /** Zeichnet eine Zeile, aber nur die ersten {@code hoechstens} Zeichen, und gibt zurueck, wie viele
     *  gezeichnet wurden. **/
    private int zeichnenBis(GuiGraphics grafik, FormattedCharSequence zeile, int x, int y, int farbe, int hoechstens) {
        int[] zaehler = {0};
        // The wrapped sequence stops iterating once hoechstens glyphs have passed, because
        // returning false ends accept.
        FormattedCharSequence stueck = sink -> zeile.accept((i, stil, glyph) -> {
            if (zaehler[0] >= hoechstens) return false;
            zaehler[0]++;
            return sink.accept(i, stil, glyph);
        });
        grafik.drawString(font, stueck, x, y, farbe, false);
        return zaehler[0];
    }

    private void knopf(GuiGraphics grafik, int y, Component text, boolean aktiv) {
        int x = knopfX();
        grafik.fill(x, y, x + KNOPF_BREITE, y + KNOPF_HOEHE, aktiv ? 0xE03A2020 : 0xB0201212);
        int saum = aktiv ? 0xFFD8905A : 0x60A0603A;
        grafik.fill(x, y, x + KNOPF_BREITE, y + 1, saum);
        grafik.fill(x, y + KNOPF_HOEHE - 1, x + KNOPF_BREITE, y + KNOPF_HOEHE, saum);
        grafik.fill(x, y, x + 1, y + KNOPF_HOEHE, saum);
        grafik.fill(x + KNOPF_BREITE - 1, y, x + KNOPF_BREITE, y + KNOPF_HOEHE, saum);
        grafik.drawString(font, text, x + (KNOPF_BREITE - font.width(text)) / 2, y + (KNOPF_HOEHE - font.lineHeight) / 2 + 1,
                aktiv ? 0xFFF4E8 : 0x9A8E80, false);
    }

    @Override
    public boolean mouseClicked(double mausX, double mausY, int taste) {
        // Clicks with other mouse buttons get the default handling.
        if (taste != 0) return super.mouseClicked(mausX, mausY, taste);
        if (!ausgeschrieben()) {
            // Der erste Klick schreibt die Rede ganz aus.
            geschrieben = zeichenImZug;
            return true;
        }
        if (wartet || zug == null) return true;
        int i = knopfUnterMaus((int) mausX, (int) mausY);
        // Clicks outside the answer buttons get the default handling.
        if (i < 0) return super.mouseClicked(mausX, mausY, taste);
        // The flag is set before sending, so a second click cannot send another answer.
        wartet = true;
        PacketDistributor.sendToServer(new GespraechAntwortPaket(wesen, zugName, i));
        var antwort = zug.antworten().get(i);
        // Ohne Folgezug endet das Gespraech.
        if (antwort.weiter() == null) onClose();
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
}
