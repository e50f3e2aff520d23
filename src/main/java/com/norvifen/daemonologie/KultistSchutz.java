package com.norvifen.daemonologie;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Verhindert, dass ein Kultist ins Ziel genommen wird, solange sein Ruf nicht vollendet ist.
 */
@EventBusSubscriber(modid = "fyr")
public final class KultistSchutz {

    private KultistSchutz() {}

    /** Bricht jeden Zielwechsel auf einen unversehrten Kultisten ab. */
    @SubscribeEvent
    public static void keinZiel(LivingChangeTargetEvent event) {
        // Cancelling keeps each mob's current target. After vollende, unversehrt is false and
        // targeting works again.
        if (event.getNewAboutToBeSetTarget() instanceof KultistEntity kultist && kultist.unversehrt()) {
            event.setCanceled(true);
        }
    }
}
