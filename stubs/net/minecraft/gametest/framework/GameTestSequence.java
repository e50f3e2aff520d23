// Plain stand-in for Minecraft's GameTestSequence, which can't be had here: only what Fyr uses. It keeps its steps; running them needs the real game.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final List<Runnable> steps = new ArrayList<>();

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(condition);
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(action);
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(action);
        return this;
    }

    public void thenSucceed() {
    }
}
