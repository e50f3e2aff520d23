// Plain stand-in for Minecraft's ResourceLocationException, which can't be had here: only what Fyr uses.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
