/*
 * Draws the forge's container screen entirely from filled rectangles rather than a texture.
 * renderBg lays down the stone frame, the slot wells, the fire field and the progress arrow.
 * renderLabels adds the titles and, while the menu reports no fire, a centred hint. Every
 * coordinate is an offset from leftPos/topPos, which the base screen derives from imageWidth and
 * imageHeight, so the constructor fixes those sizes first. Fire and arrow read menu.brennt() and
 * menu.fortschritt() on every frame, so they follow the menu's state without any copy kept here.
 */
package com.norvifen.client;

import com.norvifen.gui.EsseMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Bildschirm der Esse: Steinrahmen mit gefassten Feldern, die Glut
 * als Pixelfeuer und ein Pfeil als Fortschrittsanzeige.
 */
public class EsseScreen extends AbstractContainerScreen<EsseMenu> {

    // Schmiede-Palette: Stein, Glut, Metall.
    private static final int STEIN = 0xFF2B2622, STEIN_HELL = 0xFF3C352E, STEIN_DUNKEL = 0xFF191512;
    private static final int FUGE = 0xFF211D19, FASSUNG = 0xFF14110F, FASSUNG_GRUND = 0xFF241F1B;
    private static final int GLUT_RAND = 0xFF15110E, GLUT_KALT = 0xFF241C18;
    private static final int GLUT_SCHWELEND = 0xFF8A2E12, GLUT_HEISS = 0xFFC4471C, GLUT_KERN = 0xFFF0903A;
    private static final int PFEIL_LEER = 0xFF1C1815, PFEIL_VOLL = 0xFFD8B36A;

    // Feuer-Feld (Pixel relativ zur linken oberen Ecke der GUI).
    private static final int GLUT_B = 14, GLUT_H = 14, GLUT_X = 57, GLUT_Y = 38;
    // Fortschritts-Pfeil.
    private static final int PFEIL_X = 79, PFEIL_Y = 34, PFEIL_B = 24, PFEIL_H = 17;

    /**
     * Sizes the panel at 176 by 166 and puts the inventory label 94 pixels above the bottom, at y
     * 72, which is 12 pixels above the first inventory row at 84.
     */
    public EsseScreen(EsseMenu menu, Inventory tasche, Component titel) {
        super(menu, tasche, titel);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = this.imageHeight - 94;
        this.titleLabelY = 6;
    }

    @Override
    public void render(GuiGraphics grafik, int mausX, int mausY, float partialTick) {
        super.render(grafik, mausX, mausY, partialTick);
        // super.render draws the background, slots and labels, so the tooltip drawn afterwards
        // lands on top of all of them.
        this.renderTooltip(grafik, mausX, mausY);
    }

    @Override
    protected void renderBg(GuiGraphics grafik, float partialTick, int mausX, int mausY) {
        zeichneRahmen(grafik);
        // Zwei gefasste Felder für die Slots der Esse.
        zeichneFassung(grafik, 56, 17);
        zeichneFassung(grafik, 116, 35);
        // Fire and arrow come after the wells so they are painted over the plain stone.
        zeichneGlut(grafik);
        zeichnePfeil(grafik);
    }

    /**
     * Das Feld als großes Stück gefügten Steins: heller Rand oben
     * und links, dunkler Rand unten und rechts, dazu eine Fuge.
     */
    private void zeichneRahmen(GuiGraphics grafik) {
        // The whole panel is filled first and the one-pixel edges are drawn over it; the dark
        // right and bottom edges come last, so the top-right and bottom-left corner pixels end up
        // dark.
        int x = this.leftPos, y = this.topPos;
        grafik.fill(x, y, x + this.imageWidth, y + this.imageHeight, STEIN);
        grafik.fill(x, y, x + this.imageWidth, y + 1, STEIN_HELL);
        grafik.fill(x, y, x + 1, y + this.imageHeight, STEIN_HELL);
        grafik.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, STEIN_DUNKEL);
        grafik.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, STEIN_DUNKEL);
        // Fuge über dem Spielerinventar.
        int fuge = y + this.imageHeight - 96;
        grafik.fill(x + 4, fuge, x + this.imageWidth - 4, fuge + 1, FUGE);
        grafik.fill(x + 4, fuge + 1, x + this.imageWidth - 4, fuge + 2, STEIN_HELL);
        // Die gefassten Felder von Spielerinventar und Hotbar.
        for (int reihe = 0; reihe < 3; reihe++) {
            for (int spalte = 0; spalte < 9; spalte++) {
                zeichneFassung(grafik, 8 + spalte * 18, 84 + reihe * 18);
            }
        }
        for (int spalte = 0; spalte < 9; spalte++) {
            zeichneFassung(grafik, 8 + spalte * 18, 142);
        }
    }

    private void zeichneFassung(GuiGraphics grafik, int px, int py) {
        // Shifting by one makes the 18x18 well surround a 16x16 slot: a dark outer ring, a darker
        // floor, a dark inner top line as shadow and a light bottom line as a lit lip.
        int x = this.leftPos + px - 1, y = this.topPos + py - 1;
        grafik.fill(x, y, x + 18, y + 18, FASSUNG);
        grafik.fill(x + 1, y + 1, x + 17, y + 17, FASSUNG_GRUND);
        grafik.fill(x + 1, y + 1, x + 17, y + 2, FASSUNG);
        grafik.fill(x + 1, y + 16, x + 17, y + 17, STEIN_HELL);
    }

    /**
     * Das Feuer als Pixelfeuer: ein zackiger Glut-Kreis mit drei
     * Farbzonen (Schwelrot → Orange → Kern), nur gezeichnet,
     * solange die Esse brennt.
     */
    private void zeichneGlut(GuiGraphics grafik) {
        int x = this.leftPos + GLUT_X, y = this.topPos + GLUT_Y;
        // Border and cold coals are drawn even when the forge is unlit, so the field stays
        // visible; the early return leaves only these two.
        grafik.fill(x - 1, y - 1, x + GLUT_B + 1, y + GLUT_H + 1, GLUT_RAND);
        grafik.fill(x, y, x + GLUT_B, y + GLUT_H, GLUT_KALT);
        if (!this.menu.brennt()) return;
        // For a 14-pixel field mitte is 6.5, so dx and dy run from -1 to 1 and r is the distance
        // from the centre in units of the half width.
        float mitte = (GLUT_B - 1) / 2f;
        for (int px = 0; px < GLUT_B; px++) {
            for (int py = 0; py < GLUT_H; py++) {
                float dx = (px - mitte) / mitte, dy = (py - mitte) / mitte;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                // Ränder zackig machen — Handarbeit, kein Mathe-Kreis.
                r += 0.12f * (float) Math.sin(px * 1.7 + py * 2.3);
                if (r > 0.92f) continue;
                // At the centre pixel (6,6) the raw r is about 0.11 and the sine term pulls it
                // near 0, so it falls well inside the core zone below 0.34.
                int farbe = r > 0.62f ? GLUT_SCHWELEND : r > 0.34f ? GLUT_HEISS : GLUT_KERN;
                grafik.fill(x + px, y + py, x + px + 1, y + py + 1, farbe);
            }
        }
    }

    /**
     * Der Fortschritt als Pfeil aus Schaft und Spitze, der sich von
     * links nach rechts füllt.
     */
    private void zeichnePfeil(GuiGraphics grafik) {
        int x = this.leftPos + PFEIL_X, y = this.topPos + PFEIL_Y;
        // The shaft takes the first 17 columns and the head the last 7; the shaft is 5 pixels
        // tall, so schaftY = y + (17 - 5) / 2 = y + 6.
        int spitze = 7, laenge = PFEIL_B - spitze, schaft = 5;
        int schaftY = y + (PFEIL_H - schaft) / 2;
        // voll counts filled columns: progress 0.5 gives round(12) = 12; a value of 1 or more
        // fills all 24, since i never reaches voll.
        int voll = Math.round(PFEIL_B * this.menu.fortschritt());
        for (int i = 0; i < PFEIL_B; i++) {
            int oben, unten;
            if (i < laenge) {
                oben = schaftY; unten = schaftY + schaft;
            } else {
                // Each head column loses one pixel at top and bottom: column 17 spans the full 17
                // pixels, column 23 spans y+6 to y+11, matching the shaft height of 5.
                int rest = i - laenge;
                oben = y + rest; unten = y + PFEIL_H - rest;
                if (unten <= oben) continue;
            }
            grafik.fill(x + i, oben, x + i + 1, unten, i < voll ? PFEIL_VOLL : PFEIL_LEER);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics grafik, int mausX, int mausY) {
        grafik.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFD8C8A8, false);
        grafik.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFD8C8A8, false);
        // The hint is centred horizontally at y 58, below the fire field, which ends with its
        // border at 53.
        if (!this.menu.brennt()) {
            Component hinweis = Component.translatable("fyr.esse.braucht_glutling");
            grafik.drawString(this.font, hinweis, (this.imageWidth - this.font.width(hinweis)) / 2, 58, 0xFF8A7A66, false);
        }
    }
}
