// Plain stand-in for Minecraft's BowItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }
}
