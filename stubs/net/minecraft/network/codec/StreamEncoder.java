// Plain stand-in for Minecraft's StreamEncoder, which can't be had here: only what Fyr uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
