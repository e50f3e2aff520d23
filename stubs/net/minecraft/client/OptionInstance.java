// Plain stand-in for Minecraft's OptionInstance, which can't be had here: only what Fyr uses. It holds its value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
