// Plain stand-in for Minecraft's CommonComponents, which can't be had here: only what Fyr uses.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component EMPTY = Component.empty();

    private CommonComponents() {
    }
}
