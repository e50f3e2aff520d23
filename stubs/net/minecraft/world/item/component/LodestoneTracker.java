// Plain stand-in for Minecraft's LodestoneTracker, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.GlobalPos;

public record LodestoneTracker(Optional<GlobalPos> target, boolean tracked) {
}
