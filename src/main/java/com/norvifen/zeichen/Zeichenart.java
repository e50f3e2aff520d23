/*
 * Enum of the five kinds, each with a serialized name and a colour value; the name is used as the
 * serialized form and also builds the translation key and the advancement path, so renaming it
 * changes all three.
 */
package com.norvifen.zeichen;

import net.minecraft.util.StringRepresentable;

/** Die fuenf Zeichenarten. */
public enum Zeichenart implements StringRepresentable {

    KOCH("koch", 0xC97A2C),
    WURF("wurf", 0x8FA8C4),
    SAMMEL("sammel", 0xC9973F),
    FESSEL("fessel", 0x7A8F62),
    LICHT("licht", 0xD9C46A);

    private final String name;
    private final int farbe;

    Zeichenart(String name, int farbe) {
        this.name = name;
        this.farbe = farbe;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int farbe() {
        return farbe;
    }

    public String uebersetzungsSchluessel() {
        return "fyr.zeichen." + name;
    }

    /** Advancement-Pfad dieser Art. */
    public String advancement() {
        return "zeichen_" + name;
    }

    /** Naechste Zeichenart im Kreislauf. */
    public Zeichenart naechstes() {
        // Wraps around by declaration order: LICHT has ordinal 4, and (4 + 1) % 5 = 0 gives KOCH.
        return values()[(ordinal() + 1) % values().length];
    }
}
