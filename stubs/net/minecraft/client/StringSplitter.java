// Plain stand-in for Minecraft's StringSplitter, which can't be had here: only what Fyr uses. Text has no width here.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {

    @Nullable
    public Style componentStyleAtWidth(FormattedCharSequence text, int width) {
        return null;
    }
}
