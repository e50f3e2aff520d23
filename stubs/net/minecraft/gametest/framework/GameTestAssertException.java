// Plain stand-in for Minecraft's GameTestAssertException, which can't be had here: only what Fyr uses.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {

    public GameTestAssertException(String message) {
        super(message);
    }
}
