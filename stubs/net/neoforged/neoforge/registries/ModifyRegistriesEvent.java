// Plain stand-in for NeoForge's ModifyRegistriesEvent, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModifyRegistriesEvent extends Event implements IModBusEvent {
}
