// Plain stand-in for Minecraft's MobEffectUtil, which can't be had here: only what Fyr uses.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    /** The remaining time as m:ss (h:mm:ss from an hour on). */
    public static Component formatDuration(MobEffectInstance effect, float durationFactor, float ticksPerSecond) {
        if (effect.isInfiniteDuration()) return Component.translatable("effect.duration.infinite");
        int seconds = (int) Math.floor(effect.getDuration() * durationFactor / ticksPerSecond);
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        String text = hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
        return Component.literal(text);
    }
}
