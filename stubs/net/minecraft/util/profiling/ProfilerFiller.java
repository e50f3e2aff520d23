// Plain stand-in for Minecraft's ProfilerFiller, which can't be had here: only what Fyr uses.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }
}
