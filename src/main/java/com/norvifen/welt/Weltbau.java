/*
 * Registers the structure types of namespace fyr through a NeoForge deferred register, which melde
 * attaches to an event bus; EBENER_BRUNNEN resolves only after that registration.
 */
package com.norvifen.welt;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Meldet die eigenen Strukturarten bei NeoForge an. */
public final class Weltbau
{
	public static final DeferredRegister<StructureType<?>> STRUKTURARTEN =
			DeferredRegister.create(Registries.STRUCTURE_TYPE, "fyr");

	/**
	 * StructureType only has to supply a codec, so the lambda returns EbenerBrunnen.CODEC.
	 */
	public static final DeferredHolder<StructureType<?>, StructureType<EbenerBrunnen>> EBENER_BRUNNEN =
			STRUKTURARTEN.register("ebener_brunnen", () -> () -> EbenerBrunnen.CODEC);

	private Weltbau()
	{
	}

	public static void melde(IEventBus bus)
	{
		STRUKTURARTEN.register(bus);
	}
}
