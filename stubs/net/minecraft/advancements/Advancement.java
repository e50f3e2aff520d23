// Plain stand-in for Minecraft's Advancement, which can't be had here: only what Fyr uses (parent, display, criteria).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display,
                          AdvancementRequirements requirements) {
}
