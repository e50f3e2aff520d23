/*
 * Makes arrow ammunition whose projectiles carry the FyrMod.ATT_SILBERN attachment set to true.
 * Both ways ArrowItem builds a projectile are covered: createArrow for a living shooter and
 * asProjectile for a position and direction. Everything else about the arrow is left to ArrowItem.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Silberpfeil: ein normaler Pfeil, dessen Geschoss das Attribut
 * {@link com.norvifen.FyrMod#ATT_SILBERN} trägt.
 */
public class SilberpfeilItem extends ArrowItem {

    public SilberpfeilItem(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // The super call builds the ordinary arrow, so damage, pickup and weapon handling stay
        // those of ArrowItem. Only the flag is added before the arrow goes back to the caller.
        AbstractArrow pfeil = super.createArrow(level, ammo, shooter, weapon);
        pfeil.setData(FyrMod.ATT_SILBERN, true);
        return pfeil;
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // This path has no shooter, so without setting the flag here too such arrows would lack
        // the silver attachment.
        Projectile pfeil = super.asProjectile(level, pos, stack, direction);
        pfeil.setData(FyrMod.ATT_SILBERN, true); // auch aus dem Spender geschossene Pfeile
        return pfeil;
    }
}
