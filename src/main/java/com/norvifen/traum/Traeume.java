package com.norvifen.traum;

import com.norvifen.FyrMod;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Träume, die dem Spieler zugeflüstert werden: jeder besondere Traum einmal, sonst ein
 * zufälliger Füllsatz.
 */
public final class Traeume {
    private Traeume() {}

    /** Ein Traum mit der Bedingung, unter der er ansteht. */
    public record Traum(String id, Predicate<ServerPlayer> bedingung) {
        /**
         * This advancement marks a dream as dreamt, and naechster skips it afterwards.
         */
        public String advancement() { return "traum_" + id; }
        public String schluessel() { return "fyr.traum." + id; }
    }

    /** Die Reihenfolge bestimmt den Vorrang. */
    public static final List<Traum> ALLE = List.of(
            new Traum("apfel", p -> FyrMod.hatErreicht(p, "werkstatt")),
            new Traum("lachen", p -> !FyrMod.hatErreicht(p, "lektion_0")),
            new Traum("vorhang", p -> FyrMod.hatErreicht(p, "schleierblick")),
            new Traum("kleinen", p -> FyrMod.hatErreicht(p, "praesenz")),
            new Traum("armbrust", p -> FyrMod.istHexe(p)
                    && (long) p.getData(FyrMod.ATT_JAEGER_TAG) < 0),
            new Traum("baum", p -> true),
            new Traum("turm", p -> FyrMod.hatErreicht(p, "ritualmagie")),
            new Traum("unten", p -> FyrMod.hatErreicht(p, "lektion_3")));

    public static final int FUELLSAETZE = 5;

    /** Der erste noch nicht geträumte Traum, dessen Bedingung erfüllt ist. */
    public static Optional<Traum> naechster(ServerPlayer spieler) {
        for (Traum t : ALLE)
            if (!FyrMod.hatErreicht(spieler, t.advancement()) && t.bedingung().test(spieler))
                return Optional.of(t);
        return Optional.empty();
    }

    /** Flüstert dem Spieler den nächsten Traum zu und schaltet ihn frei, sonst einen Füllsatz. */
    public static void traeume(ServerPlayer spieler) {
        var traum = naechster(spieler);
        String schluessel = traum.map(Traum::schluessel)
                .orElse("fyr.traum." + (1 + spieler.getRandom().nextInt(FUELLSAETZE)));
        FyrMod.fluestere(spieler, Component.translatable(schluessel)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // The dream is unlocked after the whisper, so it is not chosen again next time.
        traum.ifPresent(t -> FyrMod.schalteFrei(spieler, t.advancement()));
    }
}
