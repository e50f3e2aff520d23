// Plain stand-in for Mojang's brigadier Message, which can't be had here: only what Fyr uses.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
