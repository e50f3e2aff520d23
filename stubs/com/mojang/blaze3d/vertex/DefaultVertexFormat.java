// Plain stand-in for Mojang's DefaultVertexFormat, which can't be had here: only what Fyr uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {

    public static final VertexFormat NEW_ENTITY = new VertexFormat();
}
