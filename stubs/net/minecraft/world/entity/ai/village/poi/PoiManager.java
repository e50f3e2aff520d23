// Plain stand-in for Minecraft's PoiManager, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** No points of interest are tracked here: every search finds nothing. */
public class PoiManager {
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance,
                                        Occupancy occupancy) {
        return Stream.empty();
    }

    public enum Occupancy {
        ANY
    }
}
