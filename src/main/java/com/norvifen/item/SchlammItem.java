/*
 * Lets the item act as a weak bone meal. On a plant that accepts bone meal, the server grows it
 * with chance WIRKT and shows particles only when it grows. It plays a mud sound and takes one
 * item either way. Any other block passes the use on.
 */
package com.norvifen.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Schlamm, was von einem verdorbenen Sud bleibt: wirkt auf Pflanzen wie
 * schwaches Knochenmehl, das nur manchmal anschlägt.
 */
public class SchlammItem extends Item {

    /** Jeder zweite Versuch lässt die Pflanze wachsen. */
    private static final float WIRKT = 0.5F;

    public SchlammItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Level level = kontext.getLevel();
        BlockPos pos = kontext.getClickedPos();
        BlockState zustand = level.getBlockState(pos);
        // Both sides run this check, so client and server agree on PASS for a block that cannot
        // grow.
        if (!(zustand.getBlock() instanceof BonemealableBlock pflanze)
                || !pflanze.isValidBonemealTarget(level, pos, zustand)) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel welt) {
            // nextFloat lies in [0, 1). With WIRKT at 0.5, a roll of 0.3 grows the plant and a
            // roll of 0.7 does not.
            if (welt.random.nextFloat() < WIRKT) {
                pflanze.performBonemeal(welt, welt.random, pos, zustand);
                welt.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        6, 0.3, 0.3, 0.3, 0.02);
            }
            welt.playSound(null, pos, SoundEvents.MUD_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
            // Used up whether it took or not.
            Player spieler = kontext.getPlayer();
            // A null player still costs one item. Only a player with infinite materials keeps it.
            if (spieler == null || !spieler.hasInfiniteMaterials()) {
                kontext.getItemInHand().shrink(1);
            }
        }
        // The client reports success without acting, so the hand swings while the server decides
        // the outcome.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
