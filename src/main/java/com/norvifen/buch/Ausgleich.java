package com.norvifen.buch;

import java.util.function.IntUnaryOperator;

/**
 * Verdichtet den Satz eines Buches in Stufen, damit es mit möglichst wenigen Seiten auskommt.
 */
public final class Ausgleich {

    /** Anzahl der Stufen (0 … 3). */
    public static final int STUFEN = 4;

    public static final int SEITE_H = 168;

    private Ausgleich() {}

    /** Ab Stufe 2 stehen die Zeilen um eins enger. */
    public static int zeilenhoehe(int stufe, int gewohnt) {
        return stufe >= 2 ? gewohnt - 1 : gewohnt;
    }

    /** Der Abstand zwischen Absätzen je Stufe. */
    public static int absatzluecke(int stufe) {
        // The gap is 7 at stage 0, 4 at stages 1 and 2, and 3 at stage 3.
        return stufe >= 3 ? 3 : stufe >= 1 ? 4 : 7;
    }

    /** Ab Stufe 3 wird der Ritualfuß halbiert. */
    public static int ritualfuss(int stufe, int gewohnt) {
        // Integer division rounds down, so 7 becomes 3.
        return stufe >= 3 ? gewohnt / 2 : gewohnt;
    }

    /**
     * Wählt die Stufe mit den wenigsten Seiten; bei Gleichstand bleibt die niedrigere. Sobald
     * eine Stufe mit höchstens einer Seite auskommt, wird nicht weiter gesucht.
     */
    public static int stufe(IntUnaryOperator seitenzahl) {
        int beste = 0;
        int wenigste = Integer.MAX_VALUE;
        for (int s = 0; s < STUFEN; s++) {
            int n = seitenzahl.applyAsInt(s);
            if (n < wenigste) {
                wenigste = n;
                beste = s;
            }
            // An earlier count of 1 or less would already have ended the loop, so this stage is
            // the best. Higher stages are not tried.
            if (n <= 1) break;
        }
        return beste;
    }
}
