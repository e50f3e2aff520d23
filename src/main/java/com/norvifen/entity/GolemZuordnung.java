package com.norvifen.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Kistenzuordnung: Schleichklick auf einen Kistenhalter-Golem, dann
 * innerhalb der Frist einen Behälter anklicken – der Golem wird ihm
 * zugeordnet, sofern er noch lebt und nahe genug steht.
 */
@EventBusSubscriber(modid = "fyr")
public final class GolemZuordnung {

    private GolemZuordnung() {}

    /** Frist nach dem Anstoß, in Spielticks. */
    public static final int FRIST = 20 * 30;
    /** Wie weit die gemeinte Kiste vom Golem entfernt stehen darf. */
    public static final double WEITE = 24.0;

    /**
     * Ein Golem, dem sich eine Kiste zuordnen lässt; liefert die
     * Rückmeldung an den Spieler.
     */
    public interface Kistenhalter {
        Component ordneZu(BlockPos kistenKennung);
    }

    /**
     * bis is the last game time at which a click still counts.
     */
    private record Wartet(UUID golem, long bis) {}

    /**
     * Keyed by player: one pending assignment per player. A new beginne() replaces the old one.
     */
    private static final Map<UUID, Wartet> WARTEN = new ConcurrentHashMap<>();

    /** Startet die Zuordnung: der nächste Rechtsklick des Spielers auf einen
     *  Behälter innerhalb der Frist gilt diesem Golem. */
    public static void beginne(ServerPlayer spieler, GolemEntity golem) {
        WARTEN.put(spieler.getUUID(), new Wartet(golem.getUUID(),
                spieler.level().getGameTime() + FRIST));
        spieler.displayClientMessage(Component.translatable("fyr.golem.zuordnen"), true);
    }

    @SubscribeEvent
    public static void kisteAngeklickt(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side clicks are handled.
        if (!(event.getEntity() instanceof ServerPlayer spieler)) return;
        if (!(spieler.level() instanceof ServerLevel welt)) return;
        Wartet w = WARTEN.get(spieler.getUUID());
        if (w == null) return;
        // Still valid at exactly bis. Once expired the entry is dropped and the click goes ahead
        // normally.
        if (welt.getGameTime() > w.bis()) { WARTEN.remove(spieler.getUUID()); return; }
        BlockPos wo = event.getPos();
        if (GolemKisten.oeffne(welt, wo) == null) return; // kein Behälter – die Zuordnung bleibt offen
        // Removed before assigning, so one assignment needs one sneak-click.
        WARTEN.remove(spieler.getUUID());
        // Cancelling stops the chest from opening, and SUCCESS consumes the click.
        event.setCanceled(true); // die Kiste öffnet sich dabei nicht
        event.setCancellationResult(InteractionResult.SUCCESS);
        spieler.displayClientMessage(ordneZu(welt, w.golem(), wo), true);
    }

    /**
     * Ordnet den Golem der angeklickten Kiste zu, sofern er noch lebt, ein
     * Kistenhalter ist und die Kiste nahe genug steht.
     */
    public static Component ordneZu(ServerLevel welt, UUID golemId, BlockPos kiste) {
        // The golem is looked up only in the clicked level. In another dimension, dead or not a
        // Kistenhalter, it counts as gone.
        if (!(welt.getEntity(golemId) instanceof GolemEntity golem)
                || !(golem instanceof Kistenhalter halter) || !golem.isAlive())
            return Component.translatable("fyr.golem.zuordnen.fort");
        // Distance to the block centre, squared: 24² = 576.
        if (golem.distanceToSqr(kiste.getX() + 0.5, kiste.getY() + 0.5,
                kiste.getZ() + 0.5) > WEITE * WEITE)
            return Component.translatable("fyr.golem.zuordnen.zu_weit");
        // Passes the normalised id, so both halves of a double chest assign the same.
        return halter.ordneZu(GolemKisten.kennung(welt, kiste));
    }
}
