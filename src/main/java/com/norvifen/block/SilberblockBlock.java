/*
 * Deals one point of magic damage to living undead entities each time stepOn reports them on this
 * block. Smoke particles appear only on the server, and only when the hit was accepted.
 */
package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Silberblock: fügt Untoten, die darauf treten, Magieschaden zu.
 */
public class SilberblockBlock extends Block {

    public SilberblockBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    public void stepOn(Level world, BlockPos pos, BlockState zustand, Entity wesen) {
        // The conditions short-circuit in order. Only undead-tagged living entities are hurt, and
        // smoke follows only if hurt returned true and the level is a ServerLevel. A hit that is
        // rejected, for example during damage immunity, therefore shows no smoke.
        if (wesen instanceof LivingEntity lebend
                && lebend.getType().is(EntityTypeTags.UNDEAD)
                && lebend.hurt(world.damageSources().magic(), 1.0F)
                && world instanceof ServerLevel welt) {
            // Etwas Rauch zeigt den Treffer an.
            welt.sendParticles(ParticleTypes.SMOKE, lebend.getX(),
                    pos.getY() + 1.05, lebend.getZ(), 3, 0.2, 0.02, 0.2, 0.01);
        }
        // Called in every case, so the default step behaviour of Block still runs after the damage
        // check.
        super.stepOn(world, pos, zustand, wesen);
    }
}
