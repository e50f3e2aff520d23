// Plain stand-in for Minecraft's DisplayInfo, which can't be had here: only what Fyr uses.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, Component description) {
    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }
}
