// Plain stand-in for Minecraft's TridentItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
