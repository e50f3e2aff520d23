// Plain stand-in for Minecraft's FormattedCharSink, which can't be had here: only what Fyr uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
