// Plain stand-in for Minecraft's StreamDecoder, which can't be had here: only what Fyr uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
