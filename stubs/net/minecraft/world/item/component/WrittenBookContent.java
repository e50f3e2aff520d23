// Plain stand-in for Minecraft's WrittenBookContent, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record WrittenBookContent(String title, String author, int generation, List<Page> pages, boolean resolved) {
    /** One page: its raw text (the stand-in keeps no filtered variant). */
    public record Page(Component raw) {
    }
}
