package com.norvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.entity.KoboldEntity;
import com.norvifen.netzwerk.AugenPaket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Die /fyr-Befehle, wie ein Spieler oder die Konsole sie eintippt. */
class BefehleTest {

    /** Tippt die Zeile als dieser Spieler mit dieser Berechtigungsstufe und gibt die Antwort zurück. */
    private static String befehl(ServerPlayer spieler, int stufe, String zeile) {
        StringBuilder antwort = new StringBuilder();
        CommandSourceStack quelle = new CommandSourceStack(m -> antwort.append(m.getString()).append('\n'),
                spieler.serverLevel(), stufe, Pruefstand.server(), spieler);
        Pruefstand.server().getCommands().performPrefixedCommand(quelle, zeile);
        return antwort.toString();
    }

    /** Ein Spieler, bei dem jeder Fortschritt, den /fyr kennt, gesetzt ist. */
    private static ServerPlayer vollerSpieler() {
        ServerPlayer s = Pruefstand.spieler(Pruefstand.platz());
        s.setData(FyrMod.ATT_MILCH, 2);
        s.setData(FyrMod.ATT_BROT, 1);
        s.setData(FyrMod.ATT_VERTRAUEN, 3);
        s.setData(FyrMod.ATT_NADEL, true);
        s.setData(FyrMod.ATT_PAKT, true);
        s.setData(FyrMod.ATT_STEINKREIS, true);
        s.setData(FyrMod.ATT_LEKTION, 2);
        s.setData(FyrMod.ATT_AUGEN, true);
        s.setData(FyrMod.ATT_ZEICHEN, 3);
        s.setData(FyrMod.ATT_RITUALE, true);
        return s;
    }

    /** Welche der Werte wieder auf Anfang stehen. */
    private static Set<String> aufAnfang(ServerPlayer s) {
        Set<String> n = new TreeSet<>();
        if (s.getData(FyrMod.ATT_MILCH) == 0) n.add("milch");
        if (s.getData(FyrMod.ATT_BROT) == 0) n.add("brot");
        if (s.getData(FyrMod.ATT_VERTRAUEN) == 0) n.add("vertrauen");
        if (!s.getData(FyrMod.ATT_NADEL)) n.add("nadel");
        if (!s.getData(FyrMod.ATT_PAKT)) n.add("pakt");
        if (!s.getData(FyrMod.ATT_STEINKREIS)) n.add("steinkreis");
        if (s.getData(FyrMod.ATT_LEKTION) == 0) n.add("lektion");
        if (!s.getData(FyrMod.ATT_AUGEN)) n.add("augen");
        if (s.getData(FyrMod.ATT_ZEICHEN) == 0) n.add("zeichen");
        if (!s.getData(FyrMod.ATT_RITUALE)) n.add("rituale");
        return n;
    }

    /** /fyr stand zeigt die Werte des Spielers und, solange der Wink aussteht, ob ein eigener Kobold in 12 Blöcken ist. */
    @Test
    void standZeigtDenFortschrittDesSpielers() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz);
        spieler.setData(FyrMod.ATT_MILCH, 2);
        spieler.setData(FyrMod.ATT_LEKTION, 3);
        spieler.setData(FyrMod.ATT_PAKT, true);
        String antwort = befehl(spieler, 4, "/fyr stand");
        assertTrue(antwort.contains("Milchgaben: 2\n") && antwort.contains("Pakt: ja\n")
                && antwort.contains("Lektionen: 3 von 4\n") && antwort.contains("Ritualmagie: nein\n"), antwort);
        assertTrue(antwort.contains("Vertrauter in Reichweite: nein\n") && antwort.contains("Im Steinkreis: nein\n"), antwort);

        KoboldEntity kobold = FyrMod.KOBOLD.get().create(Pruefstand.welt());
        kobold.tame(spieler);
        kobold.moveTo(platz.getX() + 3.5, platz.getY(), platz.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(kobold);
        assertTrue(befehl(spieler, 4, "/fyr stand").contains("Vertrauter in Reichweite: ja\n"));

        spieler.setData(FyrMod.ATT_STEINKREIS, true);
        assertFalse(befehl(spieler, 4, "/fyr stand").contains("Im Steinkreis"));
    }

    /** Jedes /fyr zuruecksetzen setzt genau seine Werte auf Anfang, lässt die übrigen stehen, sagt es und meldet die Augen neu. */
    @Test
    void zuruecksetzenTrifftGenauSeineWerte() {
        Map<String, List<String>> faelle = Map.of(
                "steinkreis", List.of("Der Wink im Steinkreis steht wieder aus.", "steinkreis"),
                "lektionen", List.of("Die Lektionen der Fae stehen wieder aus.", "augen lektion"),
                "rituale", List.of("Ihr Buch ist wieder ungelesen.", "rituale"),
                "kobold", List.of("Der Weg zum Kobold beginnt von vorn.", "brot milch nadel pakt steinkreis vertrauen"),
                "alles", List.of("Alles auf Anfang.", "augen brot lektion milch nadel pakt rituale steinkreis vertrauen zeichen"));
        faelle.forEach((was, erwartet) -> {
            ServerPlayer spieler = vollerSpieler();
            ServerPlayer nachbar = Pruefstand.spieler(Pruefstand.platz());
            assertEquals(erwartet.get(0), befehl(spieler, 4, "/fyr zuruecksetzen " + was).strip(), was);
            assertEquals(erwartet.get(1), String.join(" ", aufAnfang(spieler)), was);
            // Alle Spieler der Welt erfahren, dass seine Augen nicht mehr leuchten.
            assertEquals(erwartet.get(1).contains("augen"), PacketDistributor.sent().stream().anyMatch(g -> g.target() == nachbar
                    && g.payload() instanceof AugenPaket a && !a.traeger().contains(spieler.getUUID())), was);
        });
    }

    /** /fyr braucht Stufe 2; von der Konsole (kein Spieler) scheitert jeder Befehl, ohne etwas zu ändern. */
    @Test
    void ohneRechteOderOhneSpielerGehtNichts() {
        ServerPlayer spieler = vollerSpieler();
        befehl(spieler, 1, "/fyr zuruecksetzen alles");
        assertEquals(Set.of(), aufAnfang(spieler));

        CommandSourceStack konsole = Pruefstand.server().createCommandSourceStack();
        assertEquals(0, Pruefstand.server().getCommands().performPrefixedCommand(konsole, "/fyr stand"));
        assertEquals(0, Pruefstand.server().getCommands().performPrefixedCommand(konsole, "/fyr zuruecksetzen alles"));
        assertEquals(Set.of(), aufAnfang(spieler));
    }

    /** /fyr setze mit einer Schablone, die es nicht gibt, meldet das und setzt nichts (Schablonen fehlen hier). */
    @Test
    void setzeOhneSchabloneMeldetSie() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(platz);
        assertEquals("Keine Schablone: fyr:steinkreis", befehl(spieler, 4, "/fyr setze fyr:steinkreis").strip());
        assertTrue(Pruefstand.welt().getBlockState(platz).isAir());
    }
}
