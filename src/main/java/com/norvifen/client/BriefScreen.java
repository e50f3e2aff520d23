package com.norvifen.client;

import com.norvifen.netzwerk.BriefFertigPaket;
import com.norvifen.post.BriefMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Der Brief-Bildschirm —
 * das Blatt entfaltet sich beim Öffnen von oben nach unten (ease-out).
 *
 * <p>Erst wenn es ganz entfaltet ist, werden Kopf, Text und der
 * Fertig-Knopf gezeigt. Ein Klick auf den Knopf sendet
 * {@link BriefFertigPaket} an den Server. Der Kopf nennt den Absender
 * und, wo beide bekannt sind, die Stationen; darunter steht der
 * umbrochene Text.
 */
public class BriefScreen extends AbstractContainerScreen<BriefMenu> {

    private static final ResourceLocation BILD =
            ResourceLocation.fromNamespaceAndPath("fyr", "textures/gui/brief.png");

    private static final int BLATT_X = 10;
    private static final int BLATT_Y = 16;
    private static final int BLATT_B = 156;     // nutzbare Breite des Blattes
    private static final int SCHRIFT_X = 18;
    /** Oberkante des Brieftextes, unter Absender und Strecke. */
    private static final int SCHRIFT_Y = 46;
    private static final int SCHRIFT_B = 140;   // Textbreite des Brieffelds
    private static final int ZEILE_H = 10;
    /** Höchstzahl gezeigter Textzeilen. */
    private static final int BRIEFZEILEN = 4;

    // Der Fertig-Knopf.
    private static final int FERTIG_X = 108;
    private static final int FERTIG_Y = 112;
    private static final int FERTIG_B = 56;
    private static final int FERTIG_H = 18;

    /** Dauer des Entfaltens in Ticks. */
    private static final int ENTFALTEN = 7;

    private static final int TINTE = 0xFF2E2A3E;       // Schrift
    private static final int TINTE_BLASS = 0xFF7A6E62; // Strecke
    private static final int SIEGEL = 0xFF8C3026;      // Knopffarbe

    /** Ticks seit dem Öffnen des Briefes. */
    private int alter = 0;
    /** Der umbrochene Wortlaut — festgestellt, wenn die Schrift vorliegt. */
    private List<String> zeilen = List.of();

    public BriefScreen(BriefMenu menu, Inventory inventar, Component titel) {
        super(menu, inventar, titel);
        this.imageWidth = 176;
        this.imageHeight = 228;
        // 228 − 94 = 134.
        this.inventoryLabelY = imageHeight - 94;
        this.titleLabelY = 4;
    }

    @Override
    protected void init() {
        super.init();
        // init() runs again when the window is resized, so the wrapping is rebuilt with the
        // current font.
        zeilen = umbrich(menu.text(), SCHRIFT_B);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        alter++;
    }

    /** Stärke des Entfaltens, 0..1. */
    private float entfaltung() {
        float t = Math.min(1f, alter / (float) ENTFALTEN);
        // Ease-out 1 − (1 − t)². At alter 3, t ≈ 0.43 gives about 0.67; from alter 7 on, the value
        // is 1. It moves in whole ticks, because partialTick is not used.
        return 1f - (1f - t) * (1f - t); // ease-out
    }

    @Override
    public void render(GuiGraphics grafik, int mausX, int mausY, float partialTick) {
        super.render(grafik, mausX, mausY, partialTick);
        // Called after super.render() so that tooltips lie on top of everything else.
        renderTooltip(grafik, mausX, mausY);
    }

    @Override
    protected void renderBg(GuiGraphics grafik, float partialTick, int mausX, int mausY) {
        float auf = entfaltung();
        // Gezeichnet wird nur der schon entfaltete obere Teil, leicht versetzt.
        int hoehe = (int) (imageHeight * auf);
        // At 0.67 the sheet is 152 of 228 pixels tall and shifted 9 pixels right, sliding into
        // place as it opens.
        int rand = (int) ((1f - auf) * 30f);
        // The scissor hides the part not yet unfolded. It is switched off again before the button
        // is drawn, so the button is never clipped.
        grafik.enableScissor(this.leftPos, this.topPos, this.leftPos + imageWidth, this.topPos + hoehe);
        grafik.blit(BILD, this.leftPos + rand, this.topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        grafik.disableScissor();
        if (auf < 1f) {
            return; // der Knopf erscheint erst, wenn der Brief entfaltet ist.
        }
        zeichneKnopf(grafik, mausX, mausY);
    }

    /** Der Fertig-Knopf, heller unter der Maus. */
    private void zeichneKnopf(GuiGraphics grafik, int mausX, int mausY) {
        int x = this.leftPos + FERTIG_X;
        int y = this.topPos + FERTIG_Y;
        boolean drauf = ueberKnopf(mausX, mausY);
        grafik.fill(x, y, x + FERTIG_B, y + FERTIG_H, 0xFF5E1E18); // Rand
        grafik.fill(x + 1, y + 1, x + FERTIG_B - 1, y + FERTIG_H - 1,
                drauf ? 0xFFA33A2E : SIEGEL); // Fläche
        grafik.fill(x + 1, y + 1, x + FERTIG_B - 1, y + 2, drauf ? 0xFFC75446 : 0xFFB0433A); // Lichtkante
        Component wort = Component.translatable("fyr.brief.fertig");
        grafik.drawString(this.font, wort, x + (FERTIG_B - this.font.width(wort)) / 2, y + 5, 0xFFF0E0C8, false);
    }

    private boolean ueberKnopf(int mausX, int mausY) {
        int x = this.leftPos + FERTIG_X;
        int y = this.topPos + FERTIG_Y;
        // The bounds are half-open: x from 108 up to, but not including, 164 relative to leftPos.
        return mausX >= x && mausX < x + FERTIG_B && mausY >= y && mausY < y + FERTIG_H;
    }

    @Override
    protected void renderLabels(GuiGraphics grafik, int mausX, int mausY) {
        // This uses the same threshold as renderBg, so header, text and button appear together.
        if (entfaltung() < 1f) {
            return;
        }
        // Der Kopf: wer hat geschrieben …
        String von = menu.absender().isEmpty() ? "?" : menu.absender();
        grafik.drawString(this.font, Component.translatable("fyr.brief.von", von),
                SCHRIFT_X, SCHRIFT_Y - 22, TINTE, false);
        // … und die Strecke (nur, wo beide Stationen bekannt sind).
        if (!menu.vonStation().isEmpty() && !menu.anStation().isEmpty()) {
            grafik.drawString(this.font, Component.translatable("fyr.brief.weg",
                            menu.vonStation(), menu.anStation()),
                    SCHRIFT_X, SCHRIFT_Y - 12, TINTE_BLASS, false);
        }
        // … dann der Wortlaut, Zeile für Zeile.
        for (int i = 0; i < zeilen.size() && i < BRIEFZEILEN; i++) {
            grafik.drawString(this.font, zeilen.get(i), SCHRIFT_X, SCHRIFT_Y + i * ZEILE_H, TINTE, false);
        }
        grafik.drawString(this.font, playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0xFF6B5B45, false);
    }

    /** Umbrechen an Wortgrenzen; zu lange Wörter werden zerteilt. */
    private List<String> umbrich(String was, int breite) {
        List<String> raus = new ArrayList<>();
        if (was.isEmpty()) {
            return raus;
        }
        StringBuilder zeile = new StringBuilder();
        // The limit −1 keeps empty pieces, so double spaces survive as extra spaces in a line.
        for (String wort : was.split(" ", -1)) {
            String versuch = zeile.length() == 0 ? wort : zeile + " " + wort;
            if (this.font.width(versuch) <= breite) {
                zeile = new StringBuilder(versuch);
                continue;
            }
            if (zeile.length() > 0) {
                raus.add(zeile.toString());
                zeile = new StringBuilder();
            }
            StringBuilder teil = new StringBuilder();
            for (char c : wort.toCharArray()) {
                if (this.font.width(teil.toString() + c) > breite) {
                    raus.add(teil.toString());
                    teil = new StringBuilder();
                }
                teil.append(c);
            }
            // The last piece of a split word starts the next line, so the following words can
            // still join it.
            zeile = teil;
        }
        if (zeile.length() > 0) {
            raus.add(zeile.toString());
        }
        return raus;
    }

    @Override
    public boolean mouseClicked(double mausX, double mausY, int knopf) {
        if (entfaltung() >= 1f && ueberKnopf((int) mausX, (int) mausY)) {
            PacketDistributor.sendToServer(new BriefFertigPaket());
            if (minecraft != null) {
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
            }
            // Returning true consumes the click, so the container below does not also handle it.
            return true;
        }
        return super.mouseClicked(mausX, mausY, knopf);
    }
}
