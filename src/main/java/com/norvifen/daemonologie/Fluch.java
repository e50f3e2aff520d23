package com.norvifen.daemonologie;

import javax.annotation.Nullable;

/**
 * Die Fluch-Familien.
 */
public enum Fluch {

    /**
     * Arguments are the lowercase key, the price, and whether a demon heart is needed.
     */
    HUNGER("hunger", 1, false),

    KRAEHEN("kraehen", 1, false),

    SCHWERE("schwere", 2, false),

    WAHNSINN("wahnsinn", 2, false),

    SPIEGEL("spiegel", 1, true);

    /**
     * This is distinct from Enum.name(): getName() returns "hunger", not "HUNGER".
     */
    private final String name;
    private final int preis;
    private final boolean daemonenherz;

    Fluch(String name, int preis, boolean daemonenherz) {
        this.name = name;
        this.preis = preis;
        this.daemonenherz = daemonenherz;
    }

    /** Der Preis des Fluchs. */
    public int preis() {
        return preis;
    }

    /** Ob der Fluch ein Daemonenherz verlangt. */
    public boolean willDaemonenherz() {
        return daemonenherz;
    }

    /** Der Advancement-Name zu diesem Fluch. */
    public String advancement() {
        // For example, "fluch_hunger".
        return "fluch_" + name;
    }

    public String getName() {
        return name;
    }

    /** Der Uebersetzungsschluessel. */
    public String schluessel() {
        return "fyr.fluch." + name;
    }

    /** Findet den Fluch zum Namen, sonst null. */
    @Nullable
    public static Fluch vonName(String name) {
        // The match is an exact, case-sensitive comparison on the lowercase key, so "HUNGER"
        // yields null.
        for (Fluch f : values()) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }
}
