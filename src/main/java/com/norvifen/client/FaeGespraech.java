package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.netzwerk.FaePaket;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Dialogue screen with the fae.
 *
 * The text of each move comes from the language file and appears a few
 * characters per tick. Earlier moves offer a single button to go on; the last
 * move asks yes or no, and the answer is sent to the server.
 */
public class FaeGespraech extends Screen {

    private static final int BREITE = 300;
    private static final float TEMPO = 2.0F;
    private static final int RAND = 16;
    private static final int KNOPF_BREITE = 118;
    private static final int KNOPF_HOEHE = 22;

    private final int fae;
    private final int lektion;

    private List<FormattedCharSequence> rede = List.of();
    private final long geoeffnetUm = Util.getMillis();
    private int knopfOben;
    private int linkerKnopf;
    private int rechterKnopf;
    private int ueberKnopf = -1;

    private int zug;
    private int zuege;
    private float geschrieben;
    private int zeichenImZug;

    /** how many lines at the start of the move are stage direction rather than
     * speech; marked by a leading '*' in the text and ending at the first blank line. */
    private int regieZeilen;

    public FaeGespraech(int fae, int lektion) {
        super(Component.translatable("entity.fyr.fae"));
        this.fae = fae;
        this.lektion = lektion;
    }

    @Override
    protected void init() {
        this.zuege = zaehleZuege();
        // Running init again, as a resize does, reloads the current move and restarts its typing.
        ladeZug();
        this.linkerKnopf = width / 2 - KNOPF_BREITE - 6;
        this.rechterKnopf = width / 2 + 6;
    }

    /** How many moves this dialog has, counted from the language file itself
     * (at most 12, at least 1). */
    private int zaehleZuege() {
        int n = 0;
        // Moves are numbered from 0 without gaps. The first missing key ends the count, so any
        // later keys are never shown.
        while (n < 12 && vorhanden("fyr.fae.rede." + lektion + "." + n)) {
            n++;
        }
        // Even with no key at all there is one move, showing whatever getOrDefault returns for the
        // missing key.
        return Math.max(1, n);
    }

    private boolean vorhanden(String schluessel) {
        return Language.getInstance().has(schluessel);
    }

    private void ladeZug() {
        String roh = Language.getInstance().getOrDefault(
            "fyr.fae.rede." + lektion + "." + zug);
        boolean mitRegie = roh.startsWith("*");
        if (mitRegie) {
            roh = roh.substring(1);
        }
        // The wrap width leaves 16 pixels of margin on each side of the 300-pixel panel, matching
        // RAND at the left edge where the text is drawn.
        this.rede = font.split(Component.literal(roh), BREITE - 32);
        this.regieZeilen = 0;
        if (mitRegie) {
            // A blank line ends the stage direction. If there is none, or the text starts with one
            // (index 0), the whole move counts as stage direction.
            int absatz = roh.indexOf("\n\n");
            String regie = absatz > 0 ? roh.substring(0, absatz) : roh;
            // The lead-in is wrapped on its own, so its line count marks how many of the first
            // lines of rede render in the dimmer colour.
            this.regieZeilen = font.split(Component.literal(regie), BREITE - 32).size();
        }
        int hoehe = rede.size() * (font.lineHeight + 3);
        // The text starts at height/2 - hoehe/2 + 24 and ends near height/2 + hoehe/2, so the
        // buttons sit a few pixels below the last line.
        this.knopfOben = height / 2 + hoehe / 2 + KNOPF_HOEHE;
        this.geschrieben = 0;
        this.zeichenImZug = 0;
        // This counts glyphs the same way zeichnenBis does, so ausgeschrieben() turns true exactly
        // when the last glyph is on screen.
        for (FormattedCharSequence zeile : rede) {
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

    private boolean letzterZug() {
        return zug >= zuege - 1;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the dialogue is open.
        return false;
    }

    private boolean ueber(int x, int mausX, int mausY) {
        return mausX >= x && mausX < x + KNOPF_BREITE
            && mausY >= knopfOben && mausY < knopfOben + KNOPF_HOEHE;
    }

    @Override
    public void tick() {
        // At 20 ticks a second this writes 40 characters a second.
        geschrieben += TEMPO;
    }

    @Override
    public void render(GuiGraphics grafik, int mausX, int mausY, float partialTick) {
        // background fades in over 240 ms
        long seit = Util.getMillis() - geoeffnetUm;
        // Smoothstep reaches 0.35 at about t = 0.4, so the text appears after roughly 96 ms.
        float eingeblendet = Math.min(1.0F, seit / 240.0F);
        // smoothstep easing
        eingeblendet = eingeblendet * eingeblendet * (3 - 2 * eingeblendet);
        // Alpha climbs to 0xD0, so the world stays faintly visible behind the dialogue.
        grafik.fill(0, 0, width, height, ((int) (eingeblendet * 0xD0) << 24) | 0x0A0710);
        if (eingeblendet < 0.35F) {
            return; // too faint yet to draw the text
        }

        int zeilenHoehe = font.lineHeight + 3;
        int hoehe = rede.size() * zeilenHoehe;
        int mx = width / 2;
        int oben = height / 2 - hoehe / 2 - 30;
        int links = mx - BREITE / 2;

        // title and divider line
        Component titel = Component.translatable("entity.fyr.fae");
        grafik.drawString(font, titel, mx - font.width(titel) / 2, oben, 0xC9A8E4, false);
        grafik.fill(links + RAND, oben + 13, links + BREITE - RAND, oben + 14, 0x70A184C4);

        // only as many characters as have been written so far
        int uebrig = (int) geschrieben;
        int y = oben + 24;
        int nummer = 0;
        for (FormattedCharSequence zeile : rede) {
            if (uebrig <= 0) {
                break;
            }
            int ton = regie(nummer) ? 0x8A8296 : 0xEDE6DC;
            uebrig -= zeichnenBis(grafik, zeile, links + RAND, y, ton, uebrig);
            y += zeilenHoehe;
            nummer++;
        }

        if (!ausgeschrieben()) {
            // hint shown while the text is still appearing
            Component weiter = Component.translatable("fyr.fae.ausreden");
            grafik.drawString(font, weiter, mx - font.width(weiter) / 2,
                knopfOben + 6, 0x5A5060, false);
            return;
        }

        if (!letzterZug()) {
            // This x centres the single button. For width 400, linkerKnopf is 76, and 76 + 59 + 6
            // = 141 = 200 - 59.
            ueberKnopf = ueber(linkerKnopf + KNOPF_BREITE / 2 + 6, mausX, mausY) ? 0 : -1;
            knopf(grafik, linkerKnopf + KNOPF_BREITE / 2 + 6,
                Component.translatable("fyr.fae.weiter." + lektion), ueberKnopf == 0, 0x8E7CA8);
            return;
        }

        ueberKnopf = ueber(linkerKnopf, mausX, mausY) ? 0
            : ueber(rechterKnopf, mausX, mausY) ? 1 : -1;
        knopf(grafik, linkerKnopf,
            Component.translatable("fyr.fae.ja." + lektion), ueberKnopf == 0, 0xC9A8E4);
        knopf(grafik, rechterKnopf,
            Component.translatable("fyr.fae.nein." + lektion), ueberKnopf == 1, 0xA89A88);
    }

    private boolean regie(int zeile) {
        return zeile < regieZeilen;
    }

    /**
     * Draws a line but will not draw past {@code hoechstens} characters.
     * @return how many were drawn.
     */
    private int zeichnenBis(GuiGraphics grafik, FormattedCharSequence zeile,
                            int x, int y, int farbe, int hoechstens) {
        // wrap the line in a sequence that stops after hoechstens characters
        // and counts what it passed on.
        int[] zaehler = {0};
        // The lambda cannot assign a captured local, so the count lives in a one-element array.
        // Returning false stops the visit at the limit.
        FormattedCharSequence stueck = sink -> zeile.accept((i, stil, glyph) -> {
            if (zaehler[0] >= hoechstens) {
                return false;
            }
            zaehler[0]++;
            return sink.accept(i, stil, glyph);
        });
        grafik.drawString(font, stueck, x, y, farbe, false);
        return zaehler[0];
    }

    private void knopf(GuiGraphics grafik, int x, Component text, boolean aktiv, int farbe) {
        int y = knopfOben;
        grafik.fill(x, y, x + KNOPF_BREITE, y + KNOPF_HOEHE,
            aktiv ? 0xE0332840 : 0xB01A1524);
        int saum = aktiv ? (0xFF000000 | farbe) : 0x60806C98;
        grafik.fill(x, y, x + KNOPF_BREITE, y + 1, saum);
        grafik.fill(x, y + KNOPF_HOEHE - 1, x + KNOPF_BREITE, y + KNOPF_HOEHE, saum);
        grafik.fill(x, y, x + 1, y + KNOPF_HOEHE, saum);
        grafik.fill(x + KNOPF_BREITE - 1, y, x + KNOPF_BREITE, y + KNOPF_HOEHE, saum);

        int breite = font.width(text);
        grafik.drawString(font, text, x + (KNOPF_BREITE - breite) / 2,
            y + (KNOPF_HOEHE - font.lineHeight) / 2 + 1,
            aktiv ? 0xFFF4E8 : 0x9A8E80, false);
    }

    @Override
    public boolean mouseClicked(double mausX, double mausY, int taste) {
        // Only the left mouse button advances or answers. Other buttons go to the default
        // handling.
        if (taste != 0) {
            return super.mouseClicked(mausX, mausY, taste);
        }
        // a click while the text is still appearing shows it all at once
        if (!ausgeschrieben()) {
            // The first click only finishes the text. Buttons react to the next click.
            geschrieben = zeichenImZug;
            return true;
        }
        if (!letzterZug()) {
            if (ueber(linkerKnopf + KNOPF_BREITE / 2 + 6, (int) mausX, (int) mausY)) {
                zug++;
                ladeZug();
                hoerZu();
            }
            return true;
        }
        if (ueber(linkerKnopf, (int) mausX, (int) mausY)) {
            antworte(true);
            return true;
        }
        if (ueber(rechterKnopf, (int) mausX, (int) mausY)) {
            antworte(false);
            return true;
        }
        return super.mouseClicked(mausX, mausY, taste);
    }

    private void hoerZu() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // pitch drops a little with each move
            mc.player.playSound(FyrMod.FAE_STIMME.get(), 0.7F, 1.05F - zug * 0.05F);
        }
    }

    private void antworte(boolean zuhoeren) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F,
                zuhoeren ? 1.1F : 0.8F);
        }
        // The packet is sent before the screen closes, so every way of answering reaches the
        // server exactly once.
        PacketDistributor.sendToServer(new FaePaket(fae, zuhoeren));
        onClose();
    }

    @Override
    public boolean keyPressed(int taste, int scancode, int modifikatoren) {
        // Escape counts as answering no
        if (taste == 256) {
            antworte(false);
            return true;
        }
        return super.keyPressed(taste, scancode, modifikatoren);
    }
}
