package com.norvifen.ritual;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/** Mondphase, die ein Ritual verlangt. */
enum Mondphase {
    EGAL(-1),
    VOLLMOND(0),   // Mondphase 0 = Vollmond
    /**
     * NEUMOND uses moon phase 4.
     */
    NEUMOND(4);

    private final int phase;

    Mondphase(int phase) {
        this.phase = phase;
    }

    public boolean passt(Level level) {
        // EGAL is checked first, so its -1 is never compared with the moon phase.
        return this == EGAL || level.getMoonPhase() == phase;
    }

    /** Kennzeichen der Phase oder null bei EGAL. */
    @Nullable
    public String zeichen() {
        return switch (this) {
            case VOLLMOND -> "vollmond";
            case NEUMOND -> "neumond";
            default -> null;
        };
    }
}
