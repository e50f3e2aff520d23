// Plain stand-in for Minecraft's Fluid, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    private final boolean empty;
    private FluidState defaultState;

    public Fluid(boolean empty) {
        this.empty = empty;
    }

    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this, !empty, empty ? 0 : 8);
        return defaultState;
    }

    public boolean isEmpty() {
        return empty;
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }
}
