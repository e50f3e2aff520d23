// Plain stand-in for Minecraft's PoiTypes, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The points of interest of the stand-in's blocks: a bell is a meeting point. */
public class PoiTypes {
    public static final ResourceKey<PoiType> MEETING =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "meeting"));

    static {
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, MEETING,
                new PoiType(Set.copyOf(Blocks.BELL.getStateDefinition().getPossibleStates()), 32, 6));
    }

    /** The type whose states hold this one. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.holders().filter(h -> h.value().is(state)).map(h -> (Holder<PoiType>) h).findFirst();
    }
}
