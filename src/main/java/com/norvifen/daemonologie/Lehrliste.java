package com.norvifen.daemonologie;

import java.util.ArrayList;
import java.util.List;

/**
 * Einträge aus Wert und Sprachschlüssel in einem String, getrennt durch STRICH. Fehlt der Strich, ist der
 * Eintrag selbst Wert und Anzeige.
 */
public final class Lehrliste {

    private static final char STRICH = '|';

    private Lehrliste() {}

    /** Verbindet Wert und Sprachschlüssel zu einem Eintrag. */
    public static String eintrag(String wert, String sprachschluessel) {
        // Example: ("a", "x.y") gives "a|x.y". Only the first STRICH splits, so a value must not
        // contain one.
        return wert + STRICH + sprachschluessel;
    }

    /** Der Wert aus einem Eintrag. */
    public static String wert(String eintrag) {
        int i = eintrag.indexOf(STRICH);
        // Example: "a|b|c" gives wert "a" and anzeige "b|c"; "a" alone gives "a" for both.
        return i < 0 ? eintrag : eintrag.substring(0, i);
    }

    /** Der Anzeigeteil eines Eintrags — ohne Strich der ganze Eintrag. */
    public static String anzeige(String eintrag) {
        int i = eintrag.indexOf(STRICH);
        return i < 0 ? eintrag : eintrag.substring(i + 1);
    }

    /** Ob ein Eintrag mit diesem Wert in der Liste steht. */
    public static boolean hat(List<String> liste, String wert) {
        for (String e : liste) {
            // Compares only the value part; the display key is ignored.
            if (wert(e).equals(wert)) {
                return true;
            }
        }
        return false;
    }

    /** Die Werte aller Einträge. */
    public static List<String> werte(List<String> liste) {
        List<String> raus = new ArrayList<>();
        for (String e : liste) {
            raus.add(wert(e));
        }
        return raus;
    }
}
