// Plain stand-in for Minecraft's PoiManager, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** The points of interest are the level's blocks whose states a registered PoiType holds. */
public class PoiManager {
    private final LevelReader level;

    public PoiManager(LevelReader level) {
        this.level = level;
    }

    /** Those within the distance (a sphere) whose type passes; every point counts as free or taken alike. */
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance,
                                        Occupancy occupancy) {
        List<PoiRecord> found = new ArrayList<>();
        for (int dx = -distance; dx <= distance; dx++) {
            for (int dy = -distance; dy <= distance; dy++) {
                for (int dz = -distance; dz <= distance; dz++) {
                    if (dx * dx + dy * dy + dz * dz > distance * distance) continue;
                    BlockPos at = pos.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(at);
                    if (state.isAir()) continue;
                    Optional<Holder<PoiType>> type = PoiTypes.forState(state);
                    if (type.isPresent() && typePredicate.test(type.get())) found.add(new PoiRecord(at, type.get()));
                }
            }
        }
        return found.stream();
    }

    public enum Occupancy {
        ANY
    }
}
