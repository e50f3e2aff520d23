package com.norvifen.daemonologie;

import net.minecraft.server.level.ServerPlayer;

/**
 * Etwas, das einem Spieler eine Wahl abnehmen kann.
 */
public interface Lehrmeister {

    /**
     * Nimmt die Wahl des Spielers entgegen.
     */
    boolean nimmWahl(ServerPlayer wer, String wahl);
}
