// Plain stand-in for Minecraft's TickTask, which can't be had here: only what Fyr uses.
package net.minecraft.server;

/** A task told to the server, with the tick count at which it was told. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
