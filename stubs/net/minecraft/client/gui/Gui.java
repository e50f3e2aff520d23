// Plain stand-in for Minecraft's Gui (the in-game HUD), which can't be had here: only what Fyr uses (the two fields are read by reflection).
package net.minecraft.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    @Nullable private Component overlayMessageString;
    private int overlayMessageTime;
    private boolean animateOverlayMessageColor;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessageString = message;
        this.overlayMessageTime = 60;
        this.animateOverlayMessageColor = animateColor;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
