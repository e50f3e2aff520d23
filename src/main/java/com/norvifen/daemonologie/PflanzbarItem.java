package com.norvifen.daemonologie;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ein Item, das sich auf einen Block setzen lässt. Was dabei entsteht, bestimmt der übergebene
 * {@code setze}-Handler; das Item selbst prüft nur den Platz, zeigt Partikel, spielt den Klang
 * und verbraucht sich.
 */
public class PflanzbarItem extends Item {

    /** Nur auf Erdboden pflanzbar? */
    private final boolean nurErde;

    /** Ort und Spieler einer Pflanzung, wie sie an den {@code setze}-Handler geht. */
    public record Pflanzung(BlockPos wo, ServerPlayer wer) {
    }

    private final BiConsumer<ServerLevel, Pflanzung> setze;

    public PflanzbarItem(Properties properties, boolean nurErde,
                         BiConsumer<ServerLevel, Pflanzung> setze) {
        super(properties);
        this.nurErde = nurErde;
        this.setze = setze;
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        BlockPos boden = kontext.getClickedPos();
        // The plant goes into the block beyond the clicked face. Clicking the top of a block at y
        // 64 targets y 65.
        BlockPos wo = boden.relative(kontext.getClickedFace());
        BlockState grund = kontext.getLevel().getBlockState(boden);

        // Wenn verlangt, nur auf Erdboden; der Platz davor muss frei sein.
        boolean brachfeld = grund.is(Blocks.GRASS_BLOCK) || grund.is(Blocks.DIRT) || grund.is(Blocks.PODZOL)
                || grund.is(Blocks.COARSE_DIRT) || grund.is(Blocks.ROOTED_DIRT) || grund.is(Blocks.MOSS_BLOCK)
                || grund.is(Blocks.FARMLAND) || grund.is(Blocks.MUD);
        // With nurErde false, any clicked block serves as ground, and only the free space is
        // checked.
        if (nurErde && !brachfeld) return InteractionResult.PASS;
        // PASS leaves the click to other handling when the item cannot be placed.
        if (!kontext.getLevel().getBlockState(wo).isAir()) return InteractionResult.PASS;

        // On the client, or without a ServerPlayer, nothing is placed or used up. SUCCESS only
        // lets the hand swing.
        if (kontext.getLevel() instanceof ServerLevel level && kontext.getPlayer() instanceof ServerPlayer wer) {
            setze.accept(level, new Pflanzung(wo, wer));

            level.sendParticles(ParticleTypes.COMPOSTER,
                    wo.getX() + 0.5, wo.getY() + 0.2, wo.getZ() + 0.5, 10, 0.3, 0.1, 0.3, 0.02);
            level.playSound(null, wo, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1f, 0.8f);

            ItemStack stack = kontext.getItemInHand();
            // Players with infinite materials keep the item.
            if (!wer.hasInfiniteMaterials()) stack.shrink(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }
}
