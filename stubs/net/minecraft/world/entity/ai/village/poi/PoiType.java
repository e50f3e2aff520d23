// Plain stand-in for Minecraft's PoiType, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(int maxTickets, int validRange) {
}
