package com.norvifen.geist;

import net.minecraft.util.StringRepresentable;

/**
 * Die vier Geistarten, jede mit eigenem Namen und eigener Farbe.
 */
public enum Geistart implements StringRepresentable {
    WINDLING("windling", 0x8FA8C4),
    NIXE("nixe", 0x3F6F8A),
    GLUTLING("glutling", 0xC4491F),
    ANIMAGEIST("animageist", 0x5E8B3A);

    private final String name;
    private final int farbe;

    Geistart(String name, int farbe) {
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

    /** Übersetzungsschlüssel für den Geistnamen: {@code fyr.geist.<name>}. */
    public String uebersetzungsSchluessel() {
        return "fyr.geist." + name;
    }

    /** Alle Arten außer dem Animageist lassen sich werfen. */
    public boolean wirfbar() {
        return this != ANIMAGEIST;
    }

    /** Findet die Art zu ihrem serialisierten Namen; {@code null} bei unbekanntem. */
    public static Geistart ausNamen(String name) {
        for (Geistart art : values()) {
            if (art.name.equals(name)) return art;
        }
        return null;
    }
}
