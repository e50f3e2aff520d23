package com.norvifen.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Blendet Sprüche über der Schnellleiste ein, lässt sie stehen und blendet sie wieder aus. Höchstens drei
 *  Sprüche warten in der Schlange. **/
public final class Fluestern {
    private static final long EINBLENDEN = 300;
    private static final long AUSBLENDEN = 700;
    private static final int BREITE = 300;
    private static final int SCHLANGE_HOECHSTENS = 3;

    private static final Deque<Component> WARTESCHLANGE = new ArrayDeque<>();
    private static List<FormattedCharSequence> zeilen = List.of();
    private static Component laufender;
    private static long begonnen;
    private static long standzeit;

    private Fluestern() {}

    /** Zeigt einen Spruch oder reiht ihn ein. Derselbe Spruch wie der laufende oder der zuletzt wartende wird verworfen. **/
    public static void zeige(Component text) {
        // The display counts as busy while lines are shown; laufender alone is not checked.
        if (!zeilen.isEmpty()) {
            // Only the running spruch and the newest waiting one are compared, so a duplicate
            // further back in the queue is still added.
            if (text.equals(laufender) || text.equals(WARTESCHLANGE.peekLast())) return;
            // When the queue is full, the newest waiting spruch is dropped, so the earliest queued
            // ones keep their place.
            if (WARTESCHLANGE.size() >= SCHLANGE_HOECHSTENS) WARTESCHLANGE.pollLast();
            WARTESCHLANGE.addLast(text);
            kuerzeAb();
        } else {
            beginne(text);
        }
    }

    /** Wartet ein weiterer Spruch, beginnt der laufende sofort auszublenden. **/
    private static void kuerzeAb() {
        long jetzt = Util.getMillis();
        long alter = jetzt - begonnen;
        long bisAusblenden = EINBLENDEN + standzeit;
        // Moving begonnen back makes the age exactly fade-in plus hold, so fade-out starts now.
        // Example: standzeit 3400 and age 1000 give begonnen = now − 3700. A spruch already fading
        // keeps its progress.
        if (alter < bisAusblenden) begonnen = jetzt - bisAusblenden;
    }

    private static void beginne(Component text) {
        Minecraft mc = Minecraft.getInstance();
        laufender = text;
        zeilen = mc.font.split(text, BREITE);
        begonnen = Util.getMillis();
        // Hold time grows with the line count. Two lines give 2700 + 1400 = 4100 ms, so 5100 ms in
        // all with the fades.
        standzeit = 2700 + zeilen.size() * 700L;
    }

    /** Rückt die Kette weiter; ist ein Spruch ausgeblendet, steigt der nächste herauf. **/
    public static void tick() {
        if (zeilen.isEmpty()) return;
        long alter = Util.getMillis() - begonnen;
        // The next spruch starts only here, so queued ones advance only as fast as tick is called.
        if (alter >= EINBLENDEN + standzeit + AUSBLENDEN) {
            zeilen = List.of();
            laufender = null;
            Component naechster = WARTESCHLANGE.pollFirst();
            if (naechster != null) beginne(naechster);
        }
    }

    public static void zeichne(GuiGraphics grafik) {
        if (zeilen.isEmpty()) return;
        long jetzt = Util.getMillis();
        long alter = jetzt - begonnen;
        long gesamt = EINBLENDEN + standzeit + AUSBLENDEN;
        // Drawing stops at the end of the lifetime even if tick has not cleared the lines yet.
        if (alter >= gesamt) return;

        float sichtbar;
        if (alter < EINBLENDEN) {
            sichtbar = alter / (float) EINBLENDEN;
        } else if (alter > EINBLENDEN + standzeit) {
            sichtbar = 1 - (alter - EINBLENDEN - standzeit) / (float) AUSBLENDEN;
        } else {
            sichtbar = 1;
        }
        // Keeps the alpha below within 0..255. Full visibility gives 0xFF000000.
        sichtbar = Mth.clamp(sichtbar, 0, 1);

        Minecraft mc = Minecraft.getInstance();
        int zeilenHoehe = mc.font.lineHeight + 3;
        int block = zeilen.size() * zeilenHoehe;
        // The bottom of the block stays 78 pixels above the lower edge, so more lines grow it
        // upward.
        int y = grafik.guiHeight() - 78 - block;
        int alpha = Mth.floor(sichtbar * 255) << 24;
        int rand = 6;
        int breiteste = 0;
        for (FormattedCharSequence zeile : zeilen) breiteste = Math.max(breiteste, mc.font.width(zeile));
        int x0 = (grafik.guiWidth() - breiteste) / 2;
        // The box is centred on the widest line; "- 3" drops the gap under the last line. Its
        // alpha peaks at 130 of 255.
        grafik.fill(x0 - rand, y - rand, x0 + breiteste + rand, y + block + rand - 3,
                (Mth.floor(sichtbar * 130) << 24) | 0x1A1410);

        // The font draws alpha below 4 as opaque, so nearly invisible text is not drawn at all.
        if ((alpha & 0xFC000000) == 0) return;
        int i = 0;
        for (FormattedCharSequence zeile : zeilen) {
            // Each line is centred on its own width, not on the box.
            int zx = (grafik.guiWidth() - mc.font.width(zeile)) / 2;
            grafik.drawString(mc.font, zeile, zx, y + i * zeilenHoehe, 0xE8DCC0 | alpha, false);
            i++;
        }
    }

    /** Fügt die Teile, getrennt durch Zeilenumbrüche, zu einem einzigen Spruch. **/
    public static Component verbinde(List<Component> teile) {
        // The loop runs over a copy of the list; an empty list yields an empty component.
        List<Component> alle = new ArrayList<>(teile);
        Component gesamt = Component.empty();
        for (int i = 0; i < alle.size(); i++) {
            // copy() gives a mutable component to append to, so gesamt itself is never changed in
            // place.
            if (i > 0) gesamt = gesamt.copy().append(Component.literal("\n"));
            gesamt = gesamt.copy().append(alle.get(i));
        }
        return gesamt;
    }

    /** Leert Schlange und laufenden Spruch. **/
    public static void leere() {
        WARTESCHLANGE.clear();
        zeilen = List.of();
        laufender = null;
    }

    /** Wie viele Sprüche noch warten. **/
    public static int wartend() {
        return WARTESCHLANGE.size();
    }

    /** Der gerade fliegende Spruch oder null. **/
    public static Component laufenderText() {
        // Returns null once the lines are cleared, even between tick and the next spruch.
        return zeilen.isEmpty() ? null : laufender;
    }
}
