// Plain stand-in for Minecraft's CommandSource, which can't be had here: only what Fyr uses.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever a command's messages go to. */
@FunctionalInterface
public interface CommandSource {
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }
}
