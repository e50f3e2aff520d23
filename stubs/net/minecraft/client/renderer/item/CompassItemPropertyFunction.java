// Plain stand-in for Minecraft's CompassItemPropertyFunction, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget target;

    public CompassItemPropertyFunction(CompassTarget target) {
        this.target = target;
    }

    /** The turn from the holder's facing to the target, as the game's needle (without its wobble): 0 facing it, 0.5 facing away; 0 without a target in this level. */
    @Override
    public float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        GlobalPos pos = level == null || entity == null ? null : target.getPos(level, stack, entity);
        if (pos == null || !pos.dimension().equals(level.dimension())) return 0.0F;
        double toTarget = Math.atan2(pos.pos().getZ() + 0.5 - entity.getZ(), pos.pos().getX() + 0.5 - entity.getX()) / (2 * Math.PI);
        // Facing yaw 0 looks along +z, a quarter turn from +x.
        double turn = toTarget - (entity.getYRot() / 360.0 + 0.25);
        return (float) (turn - Math.floor(turn));
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
