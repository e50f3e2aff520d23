// Plain stand-in for Minecraft's Monster, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

/**
 * Hostile mob base that gives 5 experience; unlike Minecraft's, it does not weigh walk targets by
 * darkness or make idle time grow faster in light.
 */
public class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    public boolean isPreventingPlayerRest(Player player) {
        return true;
    }

    /** For a bow or crossbow the held ammunition, else a plain arrow. */
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem shooting)) return ItemStack.EMPTY;
        ItemStack held = ProjectileWeaponItem.getHeldProjectile(this, shooting.getAllSupportedProjectiles());
        return held.isEmpty() ? new ItemStack(Items.ARROW) : held;
    }
}
