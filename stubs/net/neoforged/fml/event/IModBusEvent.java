// Plain stand-in for FML's IModBusEvent marker, which can't be had here: only what Fyr uses.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
