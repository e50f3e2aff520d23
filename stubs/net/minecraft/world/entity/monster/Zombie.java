// Plain stand-in for Minecraft's Zombie, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Zombie with attribute values and flags only; unlike Minecraft's, it never burns in daylight or
 * turns into a drowned in water.
 */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    protected boolean convertsInWater() {
        return true;
    }

    protected boolean isSunSensitive() {
        return true;
    }

    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }
}
