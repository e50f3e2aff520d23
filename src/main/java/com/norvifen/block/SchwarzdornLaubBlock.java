package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Das Laub des Schwarzdorns: bremst lebende Wesen und sticht sie, wenn sie sich hindurchbewegen.
 */
public class SchwarzdornLaubBlock extends LeavesBlock {

    public SchwarzdornLaubBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    protected void entityInside(BlockState state, Level world, BlockPos pos, Entity wesen) {
        // The braking applies on both sides and the stinging only on the server, both only to living entities.
        if (!(wesen instanceof LivingEntity)) {
            return;
        }

        // Bremst wie Gestrüpp.
        wesen.makeStuckInBlock(state, new Vec3(0.85, 0.9, 0.85));

        if (world.isClientSide) {
            return;
        }

        // Wer stillsteht, wird nicht gestochen.
        if (wesen.xOld == wesen.getX() && wesen.zOld == wesen.getZ()) {
            return;
        }

        // Nur spürbare waagerechte Bewegung sticht.
        if (Math.abs(wesen.getX() - wesen.xOld) < 0.003 && Math.abs(wesen.getZ() - wesen.zOld) < 0.003) {
            return;
        }

        // This is reached only after a move of at least 0.003 on x or z since the last tick.
        // Standing still or only moving up and down does not sting. The hit is one point of damage
        // using the sweet berry bush damage source.
        wesen.hurt(world.damageSources().sweetBerryBush(), 1.0F);
    }
}
