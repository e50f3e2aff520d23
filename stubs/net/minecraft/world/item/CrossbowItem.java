// Plain stand-in for Minecraft's CrossbowItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
