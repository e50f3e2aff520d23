package com.norvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Die /fyr-Befehle, wie ein Spieler sie eintippt (C1, C3–C7). */
class BefehleTest {

    @Test
    void standZeigtDenFortschritt() {
        String antwort = Pruefstand.fyr().runCommand("/fyr stand");
        assertTrue(antwort.contains("Lektionen: 0 von 4"), antwort);
        assertTrue(antwort.contains("Im Steinkreis"), antwort);
    }

    @Test
    void zuruecksetzenAllesLoeschtRitualmagie() {
        ServerPlayer spieler = Pruefstand.fyr().getPlayer();
        spieler.setData(FyrMod.ATT_RITUALE, true);
        String antwort = Pruefstand.fyr().runCommand("/fyr zuruecksetzen alles");
        assertEquals("Alles auf Anfang.", antwort.strip());
        assertEquals(false, spieler.getData(FyrMod.ATT_RITUALE));
    }
}
