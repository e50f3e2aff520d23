// Plain stand-in for NeoForge's NeoForge class, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** The game bus: a real bus from the served bus library, which takes no mod-bus events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(eventType -> {
        if (IModBusEvent.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException(eventType.getName() + " is a mod-bus event, not one of the game bus");
        }
    }).build();

    private NeoForge() {
    }
}
