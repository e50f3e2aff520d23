// Plain stand-in for Minecraft's TickTask, which can't be had here: only what Fyr uses.
package net.minecraft.server;

/** A task told to the server; the tick count at which it was told isn't needed here, where told tasks run after the tick. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
