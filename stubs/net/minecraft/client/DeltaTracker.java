// Plain stand-in for Minecraft's DeltaTracker, which can't be had here: only what Fyr uses.
package net.minecraft.client;

public interface DeltaTracker {

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
