// Plain stand-in for Minecraft's AxeItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
