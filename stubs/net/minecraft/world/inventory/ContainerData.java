// Plain stand-in for Minecraft's ContainerData, which can't be had here: only what Fyr uses.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
