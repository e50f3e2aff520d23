/*
 * Shows the room number and owner of the targeted non-blank mirror in the action bar, reading the
 * owner from the block entity of its lower half.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Zeigt beim Anvisieren eines nicht blanken Spiegels dessen Raumnummer und
 * Besitzer in der Aktionsleiste.
 */
public final class Spiegelhinweis {
    private Spiegelhinweis() {}

    public static void zeige(Minecraft mc) {
        if (mc.player == null || mc.level == null || !(mc.hitResult instanceof BlockHitResult treffer)) return;
        BlockState zustand = mc.level.getBlockState(treffer.getBlockPos());
        if (!(zustand.getBlock() instanceof SpiegelBlock spiegel) || spiegel.art() == SpiegelBlock.Art.BLANK) return;

        BlockPos unten = SpiegelBlock.untereHaelfte(zustand, treffer.getBlockPos());
        // Aiming at either half works because the position is mapped to the lower one; an empty
        // owner means no message.
        if (!(mc.level.getBlockEntity(unten) instanceof SpiegelBlockEntity be) || be.besitzer().isEmpty()) return;

        // Room 0 is shown as 1; true sends the text to the action bar instead of chat.
        mc.player.displayClientMessage(Component.translatable("fyr.spiegel.hinweis",
            zustand.getValue(SpiegelBlock.RAUM) + 1, be.besitzer()), true);
    }
}
