package com.norvifen.entity;

import com.norvifen.FyrMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Wann der Hexenjäger kommt.
 *
 * <p>Nachts wird für Hexen regelmäßig gewürfelt, ob ein Trupp gerufen wird.</p>
 */
@EventBusSubscriber(modid = "fyr")
public final class Jaegerwache {

    private Jaegerwache() {
    }

    /** Tage Ruhe, bevor der Jäger wieder kommen darf. */
    public static final int RUHETAGE = 3;

    /** Alle zehn Sekunden ein Würfelwurf. */
    public static final int TAKT = 200;

    /** Mit welchem Nenner gewürfelt wird: pro Prüfung 1/40. */
    public static final int WUERFEL = 40;

    /**
     * Kommen darf der Jäger nur zu einer Hexe, nachts, nicht im Kreativ- oder
     * Zuschauermodus und nicht öfter als alle drei Tage.
     */
    public static boolean darfKommen(ServerPlayer spieler, long heute) {
        if (!FyrMod.istHexe(spieler)) {
            return false;
        }
        if (spieler.level().isDay() || spieler.isCreative() || spieler.isSpectator()) {
            return false;
        }
        long zuletzt = spieler.getData(FyrMod.ATT_JAEGER_TAG);
        // Example: called on day 5, he may come again from day 8 on.
        return heute - zuletzt >= RUHETAGE;
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer spieler)) {
            return;
        }
        // Each player is checked on their own tick count, once every 200 ticks.
        if (spieler.tickCount % TAKT != 0 || !(spieler.level() instanceof ServerLevel level)) {
            return;
        }
        // The day number is derived from the time of day in 24000-tick days.
        long heute = level.getDayTime() / 24000L;
        if (!darfKommen(spieler, heute)) {
            return;
        }
        // A 1-in-40 chance per check averages one troop per 8000 ticks of night.
        if (level.random.nextInt(WUERFEL) != 0) {
            return;
        }
        // Kein neuer Trupp, solange Jäger außerhalb eines Lagers in der Nähe sind.
        if (!level.getEntitiesOfClass(HexenjaegerEntity.class,
                spieler.getBoundingBox().inflate(64), j -> !j.imLager()).isEmpty()) {
            return;
        }
        // The day is recorded only if at least one hunter appeared. A troop that could not be
        // placed may be tried again at the next check.
        if (HexenjaegerEntity.rufeTrupp(level, spieler) > 0) {
            spieler.setData(FyrMod.ATT_JAEGER_TAG, heute);
            FyrMod.fluestere(spieler, Component.translatable("fyr.jaeger.kommen"));
        }
    }
}
