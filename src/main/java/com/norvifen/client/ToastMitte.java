package com.norvifen.client;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Zeigt Grimoire-Toasts mittig am oberen Bildschirmrand: sie fahren von oben
 * herein, bleiben stehen und fahren wieder hinaus. Mehrere Toasts laufen
 * nacheinander durch.
 */
public final class ToastMitte {
    private ToastMitte() {}

    private static final long EINBLENDEN = 400;
    private static final long AUSBLENDEN = 600;
    /**
     * Scaled by the notification display time option: 1.5 gives 9000 ms, and 10000 ms in total
     * with the slides.
     */
    private static final long STANDZEIT = 6000;     // vor Skalierung mit der Anzeigedauer-Einstellung
    /** Abstand des voll eingeblendeten Toasts vom oberen Rand. */
    private static final int RUHEHOEHE = 12;

    /**
     * ArrayDeque is not synchronized, so reihe, zeichne and leere must all be called from the same
     * thread.
     */
    private static final Deque<GrimoireToast> WARTESCHLANGE = new ArrayDeque<>();
    private static @Nullable GrimoireToast aktuell;
    private static long begonnen;

    public static void reihe(GrimoireToast toast) {
        WARTESCHLANGE.addLast(toast);
    }

    public static void zeichne(GuiGraphics grafik, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        long jetzt = Util.getMillis();

        if (aktuell == null) {
            if (WARTESCHLANGE.isEmpty()) return;
            aktuell = WARTESCHLANGE.pollFirst();
            // The clock starts at the first draw, not at enqueue, so waiting toasts keep their
            // full time.
            begonnen = jetzt;
        }
        long alter = jetzt - begonnen;
        long standzeit = (long) (STANDZEIT * minecraft.options.notificationDisplayTime().get());
        long gesamt = EINBLENDEN + standzeit + AUSBLENDEN;
        // The next toast is taken from the queue on the following frame.
        if (alter >= gesamt) {
            aktuell = null;
            return;
        }

        // Fortschritt der Bewegung: rein, stehen, raus. Geglättet, Standzeit mit 1.
        float fortschritt;
        if (alter < EINBLENDEN) fortschritt = alter / (float) EINBLENDEN;
        else if (alter > EINBLENDEN + standzeit) fortschritt = 1.0F - (alter - EINBLENDEN - standzeit) / (float) AUSBLENDEN;
        else fortschritt = 1.0F;
        fortschritt = Mth.clamp(fortschritt, 0.0F, 1.0F);
        float weich = fortschritt * fortschritt * (3.0F - 2.0F * fortschritt);

        int breite = aktuell.width();
        int hoehe = aktuell.height();
        int x = (grafik.guiWidth() - breite) / 2;
        // Von ganz oberhalb des Bildschirms bis RUHEHOEHE Pixel unter den oberen Rand.
        int y = Math.round(-hoehe + weich * (hoehe + RUHEHOEHE));

        // Dunkles Band hinter dem Toast, das mit der Einblendung kräftiger wird.
        int schatten = Math.round(weich * 70.0F) << 24;
        if (schatten != 0) {
            grafik.fill(0, y - 6, grafik.guiWidth(), y + hoehe + 6, schatten);
        }

        grafik.pose().pushPose();
        // A z of 800 lifts the toast in front of GUI content drawn at lower depth.
        grafik.pose().translate(x, y, 800.0F);
        // The toast receives the elapsed milliseconds since this toast started.
        aktuell.render(grafik, minecraft.getToasts(), alter);
        grafik.pose().popPose();
    }

    public static void leere() {
        WARTESCHLANGE.clear();
        aktuell = null;
    }
}
