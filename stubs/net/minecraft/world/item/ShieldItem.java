// Plain stand-in for Minecraft's ShieldItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
