// Plain stand-in for FML's FMLClientSetupEvent, which can't be had here: only what Fyr uses.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
