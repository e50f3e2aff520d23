// Plain stand-in for Mojang's VertexFormat, which can't be had here: only what Fyr uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {

    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
