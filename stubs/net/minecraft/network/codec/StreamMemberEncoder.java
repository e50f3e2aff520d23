// Plain stand-in for Minecraft's StreamMemberEncoder, which can't be had here: only what Fyr uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
