// Plain stand-in for FML's FMLCommonSetupEvent, which can't be had here: only what Fyr uses.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
