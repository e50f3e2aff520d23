/*
 * Client-side screen for the writing-desk menu. Each frame it reads slots 0 to 2 and slot 6 of the
 * menu to choose between a ruled sheet and a bare desk that names the first missing requirement.
 * The letter text lives only in this screen. Clicking the sheet turns on a writing mode in which
 * typed characters and a few keys edit the text, and containerTick drops that mode as soon as the
 * requirements fail. Clicking the seal, when allowed, sends the text to the server in a BriefPaket
 * and clears it; umbrich wraps text for both sheet and desk.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.netzwerk.BriefPaket;
import com.norvifen.post.BrieftischMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** Das Brieftisch-Buch. Fehlen Feder, Tinte oder Papier, oder ist das Fach
 *  voll, liegt nur ein leeres Pult da; sonst ein Blatt zum Beschreiben.
 *  Leere Werkzeugplätze zeigen ihr Ding blass als Vorlage. Klick aufs Blatt
 *  schreibt, Klick aufs Siegel versendet den Brief. */
public class BrieftischScreen extends AbstractContainerScreen<BrieftischMenu> {

    private static final ResourceLocation BILD = ResourceLocation.fromNamespaceAndPath("fyr", "textures/gui/brieftisch.png");

    // Das Blatt im Buch, relativ zur Ecke des Fensters.
    private static final int BLATT_X = 12, BLATT_Y = 20, BLATT_B = 152, SCHRIFT_B = 140;
    /**
     * Four ruled rows of 10 pixels fit in the 46-pixel sheet; only this many wrapped lines are
     * shown at once.
     */
    private static final int ZEILE_H = 10, ZEILEN = 4, BLATT_H = 46;
    // Das Siegel im unteren Streifen.
    private static final int SIEGEL_X = 12, SIEGEL_Y = 100, SIEGEL_B = 96, SIEGEL_H = 18;

    private static final int TINTE = 0xFF2E2A3E;
    private static final int TINTE_BLASS = 0xFF6A6076;
    private static final int PAPIER_LINIE = 0xFFBEAE88;

    /**
     * Menu slot indices that get a faint template while empty; the order must match the vorlage
     * array in zeichneVorlagen.
     */
    private static final int[] WERKZEUG = {0, 1, 2}; // Feder, Tinte, Papier

    /**
     * Letter text, held only in this screen until sealed; input caps it at 92 characters.
     */
    private String text = "";
    /**
     * Counts client ticks and drives the cursor blink.
     */
    private int blinken = 0;
    /**
     * True while keystrokes go into the text instead of the container screen.
     */
    private boolean schreibt = false;

    public BrieftischScreen(BrieftischMenu menu, Inventory inventar, Component titel) {
        super(menu, inventar, titel);
        this.imageWidth = 176;
        this.imageHeight = 214;
        // The player inventory label sits 94 pixels above the bottom, here at y 120.
        this.inventoryLabelY = this.imageHeight - 94;
        this.titleLabelY = 6;
    }

    /**
     * Ready means feather, ink sac and paper in slots 0, 1 and 2, with slot 6 empty; drawing the
     * sheet and entering writing mode both depend on it.
     */
    private boolean bereit() {
        return liegt(0, FyrMod.RABENFEDER.get()) && liegt(1, Items.INK_SAC)
                && liegt(2, Items.PAPER) && menu.slots.get(6).getItem().isEmpty();
    }

    private boolean liegt(int platz, Item was) {
        var stapel = menu.slots.get(platz).getItem();
        return stapel.is(was) && !stapel.isEmpty();
    }

    /**
     * Checks run in a fixed order, so only the first unmet requirement is named, and a filled slot
     * 6 wins over any missing tool. Returns an empty component when nothing is missing.
     */
    private Component fehlt() {
        if (!menu.slots.get(6).getItem().isEmpty()) return Component.translatable("fyr.brieftisch.fach_voll");
        if (!liegt(0, FyrMod.RABENFEDER.get())) return Component.translatable("fyr.brieftisch.keine_feder");
        if (!liegt(1, Items.INK_SAC)) return Component.translatable("fyr.brieftisch.keine_tinte");
        if (!liegt(2, Items.PAPER)) return Component.translatable("fyr.brieftisch.kein_papier");
        return Component.empty();
    }

    /**
     * Sealing needs readiness plus something to send: non-blank text or any item in slots 3 to 5.
     * Text made only of spaces counts as nothing.
     */
    private boolean darfSiegeln() {
        if (!bereit()) return false;
        if (!text.isBlank()) return true;
        for (int i = 0; i < 3; i++) {
            if (!menu.slots.get(3 + i).getItem().isEmpty()) return true;
        }
        return false;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        blinken++;
        // Ends writing mode in the same tick a tool is removed or slot 6 fills, so keys stop being
        // swallowed.
        if (!bereit()) schreibt = false;
    }

    @Override
    public void render(GuiGraphics grafik, int mausX, int mausY, float partialTick) {
        super.render(grafik, mausX, mausY, partialTick);
        // Tooltips come last so they draw over everything super.render drew.
        renderTooltip(grafik, mausX, mausY);
    }

    @Override
    protected void renderBg(GuiGraphics grafik, float partialTick, int mausX, int mausY) {
        grafik.blit(BILD, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        zeichneAusleger(grafik);
        // Templates and the seal are drawn after the sheet or desk so they stay on top.
        if (bereit()) zeichneBlatt(grafik);
        else zeichneLeeresPult(grafik);
        zeichneVorlagen(grafik);
        zeichneSiegel(grafik, mausX, mausY);
    }

    /** Das leere Pult, darauf steht, was noch fehlt. */
    private void zeichneLeeresPult(GuiGraphics grafik) {
        int x = leftPos + BLATT_X;
        int y = topPos + BLATT_Y;
        grafik.fill(x, y, x + BLATT_B, y + BLATT_H, 0xFF4A3B2C);
        grafik.fill(x, y, x + BLATT_B, y + 1, 0xFF3A2E22);
        grafik.fill(x, y + BLATT_H - 1, x + BLATT_B, y + BLATT_H, 0xFF63503C);

        var was = fehlt();
        if (was.getString().isEmpty()) return; // alles da
        var zeilen = umbrich(was.getString(), SCHRIFT_B);
        // Centres the block of lines vertically: two lines give an offset of (46 - 20) / 2 = 13
        // pixels.
        int hoch = y + (BLATT_H - zeilen.size() * ZEILE_H) / 2;
        for (int i = 0; i < zeilen.size(); i++) {
            var zeile = zeilen.get(i);
            grafik.drawString(font, zeile, x + (BLATT_B - font.width(zeile)) / 2,
                    hoch + i * ZEILE_H, 0xFFB9A180, false);
        }
    }

    /** Der Ausleger rechts neben dem Buch. */
    private void zeichneAusleger(GuiGraphics grafik) {
        int x = leftPos + BrieftischMenu.FACH_X, y = topPos + BrieftischMenu.FACH_Y;
        // The arm runs from just inside the window's right edge out past the compartment slot at
        // FACH_X, FACH_Y.
        grafik.fill(leftPos + imageWidth - 3, y - 5, x + 22, y + 23, 0xFF6B563E);
        grafik.fill(leftPos + imageWidth - 3, y - 5, x + 22, y - 4, 0xFF8A7255);
        grafik.fill(leftPos + imageWidth - 3, y + 22, x + 22, y + 23, 0xFF4A3B2C);
        grafik.fill(x + 21, y - 5, x + 22, y + 23, 0xFF4A3B2C);
        // A one-pixel frame around a 16x16 well drawn at the compartment slot position.
        grafik.fill(x - 1, y - 1, x + 17, y + 17, 0xFF3A2E22);
        grafik.fill(x, y, x + 16, y + 16, 0xFF5A4832);
        grafik.fill(x, y, x + 16, y + 1, 0xFF302518);
        grafik.fill(x, y + 15, x + 16, y + 16, 0xFF7A6349);
    }

    /* ------------------------------------------------------------------
     * Was auf dem Pult schwebt.
     * ------------------------------------------------------------------ */

    private void zeichneVorlagen(GuiGraphics grafik) {
        var vorlage = new ItemStack[] {
                new ItemStack(FyrMod.RABENFEDER.get()), new ItemStack(Items.INK_SAC), new ItemStack(Items.PAPER)
        };
        for (int i = 0; i < WERKZEUG.length; i++) {
            var platz = menu.slots.get(WERKZEUG[i]);
            // Only empty tool slots get a template; a filled slot shows its real item.
            if (!platz.getItem().isEmpty()) continue;
            int x = leftPos + platz.x, y = topPos + platz.y;
            grafik.pose().pushPose();
            // Lifting in z draws the template over the slot background, and alpha 0.28 makes it
            // faint. The colour is reset to opaque before popPose so later drawing is unaffected.
            grafik.pose().translate(0, 0, 100);
            grafik.setColor(1, 1, 1, 0.28f);
            grafik.renderItem(vorlage[i], x, y);
            grafik.setColor(1, 1, 1, 1);
            grafik.pose().popPose();
        }
    }

    private void zeichneBlatt(GuiGraphics grafik) {
        int x = leftPos + BLATT_X, y = topPos + BLATT_Y;
        // Linien aufs Papier.
        for (int i = 0; i < ZEILEN; i++) {
            // Each rule sits 2 pixels above the bottom of its 10-pixel row.
            int ly = y + i * ZEILE_H + ZEILE_H - 2;
            grafik.fill(x + 2, ly, x + BLATT_B - 2, ly + 1, PAPIER_LINIE);
        }

        var zeilen = umbrich(text, SCHRIFT_B);
        // The placeholder shows only with no text and writing off, so clicking the sheet hides it
        // even before a key is typed.
        boolean leer = text.isEmpty() && !schreibt;
        if (leer) {
            grafik.drawString(font, Component.translatable("fyr.brieftisch.blatt"),
                    x + 4, y + 3, TINTE_BLASS, false);
            return;
        }

        // Die letzten ZEILEN Zeilen, die da sind — sonst läuft der Tisch über.
        int erste = Math.max(0, zeilen.size() - ZEILEN);
        for (int i = erste; i < zeilen.size(); i++) {
            grafik.drawString(font, zeilen.get(i), x + 4, y + 3 + (i - erste) * ZEILE_H, TINTE, false);
        }
        // blinken grows by one per tick, so the cursor is on for 6 ticks and off for 6.
        if (schreibt && (blinken / 6) % 2 == 0) {
            String letzte = zeilen.isEmpty() ? "" : zeilen.get(zeilen.size() - 1);
            // The cursor goes right after the last wrapped line, which is also the last row drawn.
            int cx = x + 4 + font.width(letzte);
            int cy = y + 3 + (Math.min(zeilen.size(), ZEILEN) - 1) * ZEILE_H;
            if (zeilen.isEmpty()) cy = y + 3;
            grafik.fill(cx, cy - 1, cx + 1, cy + 8, TINTE);
        }
    }

    private void zeichneSiegel(GuiGraphics grafik, int mausX, int mausY) {
        int x = leftPos + SIEGEL_X, y = topPos + SIEGEL_Y;
        boolean darf = darfSiegeln();
        // Highlighting under the mouse happens only when sealing is allowed; a disabled seal looks
        // the same when hovered.
        boolean drauf = darf && ueberSiegel(mausX, mausY);
        int wachs = darf ? (drauf ? 0xFFA33A2E : 0xFF8C3026) : 0xFF6B5B50;
        int rand = darf ? 0xFF5E1E18 : 0xFF4A403A;
        int licht = darf ? (drauf ? 0xFFC75446 : 0xFFB0433A) : 0xFF7D6C60;
        grafik.fill(x, y, x + SIEGEL_B, y + SIEGEL_H, rand);
        grafik.fill(x + 1, y + 1, x + SIEGEL_B - 1, y + SIEGEL_H - 1, wachs);
        grafik.fill(x + 1, y + 1, x + SIEGEL_B - 1, y + 2, licht);
        grafik.fill(x + 1, y + SIEGEL_H - 2, x + SIEGEL_B - 1, y + SIEGEL_H - 1, rand);
        var wort = Component.translatable("fyr.brieftisch.versiegeln");
        grafik.drawString(font, wort, x + (SIEGEL_B - font.width(wort)) / 2, y + 5,
                darf ? 0xFFF0E0C8 : 0xFFA89888, false);
    }

    private boolean ueberSiegel(int mausX, int mausY) {
        int x = leftPos + SIEGEL_X, y = topPos + SIEGEL_Y;
        // Half-open bounds: x runs from SIEGEL_X up to, but not including, SIEGEL_X + 96.
        return mausX >= x && mausX < x + SIEGEL_B && mausY >= y && mausY < y + SIEGEL_H;
    }

    @Override
    protected void renderLabels(GuiGraphics grafik, int mausX, int mausY) {
        // Replaces the default labels so both draw in one fixed colour without shadow.
        grafik.drawString(font, title, titleLabelX, titleLabelY, 0xFFE8DCC0, false);
        grafik.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE8DCC0, false);
    }

    /** Bricht Text wortweise auf die Breite der Zeile; zu lange Wörter
     *  werden Zeichen für Zeichen geteilt. */
    private List<String> umbrich(String was, int breite) {
        List<String> raus = new ArrayList<>();
        StringBuilder zeile = new StringBuilder();
        // Limit -1 keeps trailing empty pieces, so a trailing space survives: "ab " splits into
        // "ab" and "", the line becomes "ab ", and the cursor sits after the space.
        for (String wort : was.split(" ", -1)) {
            String versuch = zeile.length() == 0 ? wort : zeile + " " + wort;
            if (font.width(versuch) <= breite) {
                zeile = new StringBuilder(versuch);
                continue;
            }
            // A word that does not fit first flushes the current line and is then cut character by
            // character. Its last piece stays open, so following words may join it.
            if (zeile.length() > 0) { raus.add(zeile.toString()); zeile = new StringBuilder(); }
            StringBuilder teil = new StringBuilder();
            for (char c : wort.toCharArray()) {
                if (font.width(teil.toString() + c) > breite) { raus.add(teil.toString()); teil = new StringBuilder(); }
                teil.append(c);
            }
            zeile = teil;
        }
        // The open line is always added, so the result never is empty; empty text yields one empty
        // line.
        raus.add(zeile.toString());
        return raus;
    }

    /* ------------------------------------------------------------------
     * Eingabe
     * ------------------------------------------------------------------ */

    @Override
    public boolean mouseClicked(double mausX, double mausY, int knopf) {
        // A click on the seal is consumed even when sealing is not allowed, so it never reaches
        // the slots.
        if (ueberSiegel((int) mausX, (int) mausY)) {
            if (darfSiegeln()) {
                PacketDistributor.sendToServer(new BriefPaket(text));
                // Only the local text and writing mode are reset here; the slots are left as they
                // are.
                text = "";
                schreibt = false;
                if (minecraft != null) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
                }
            }
            return true;
        }
        int bx = leftPos + BLATT_X, by = topPos + BLATT_Y;
        // Uses the same half-open test as the seal, over the sheet area; writing turns on only if
        // the desk is ready.
        if (mausX >= bx && mausX < bx + BLATT_B && mausY >= by && mausY < by + BLATT_H) {
            schreibt = bereit();
            return true;
        }
        // Any other click ends writing mode before the container handles it.
        schreibt = false;
        return super.mouseClicked(mausX, mausY, knopf);
    }

    @Override
    public boolean keyPressed(int taste, int scan, int modifikatoren) {
        // While writing, every key is consumed, so none reaches the container screen's own key
        // handling.
        if (schreibt) {
            switch (taste) {
                // One code deletes the last character and one ends writing mode. Two others append
                // a space, because the text is a single line that umbrich wraps, and they obey the
                // same 92-character cap.
                case 259 -> { if (!text.isEmpty()) text = text.substring(0, text.length() - 1); return true; }
                case 256 -> { schreibt = false; return true; }
                case 257, 335 -> { if (text.length() < 92) text = text + " "; return true; }
                default -> { return true; }
            }
        }
        return super.keyPressed(taste, scan, modifikatoren);
    }

    @Override
    public boolean charTyped(char zeichen, int modifikatoren) {
        // Characters below the space are control characters; they are passed on rather than
        // inserted.
        if (schreibt && zeichen >= ' ') {
            if (text.length() < 92) text = text + zeichen;
            return true;
        }
        return super.charTyped(zeichen, modifikatoren);
    }
}
