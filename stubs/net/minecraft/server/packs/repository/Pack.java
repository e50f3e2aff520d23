// Plain stand-in for Minecraft's Pack, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.repository;

public class Pack {
    private final String id;

    public Pack(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public enum Position {
        TOP,
        BOTTOM
    }
}
