/*
 * Makes a right-clicked grimoire item open the Patchouli book "fyr:grimoire" for the player. An
 * unidentified copy first swaps itself in hand for a fresh stack of the registered FyrMod.GRIMOIRE
 * item, then opens the same book.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Das Grimoire — der Einstiegspunkt in die Welt der Magie.
 *
 * Rechtsklick öffnet das Patchouli-Buch. Ein noch nicht identifiziertes
 * Exemplar wandelt sich dabei lautlos in das echte Grimoire um.
 */
public class GrimoireItem extends Item {

    public static final ResourceLocation BOOK_ID =
            ResourceLocation.fromNamespaceAndPath("fyr", "grimoire");

    /**
     * False marks the unidentified variant that converts itself on use; true is the real grimoire,
     * which only opens the book.
     */
    private final boolean identified;

    public GrimoireItem(boolean identified, Item.Properties properties) {
        super(properties);
        this.identified = identified;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // This runs on both sides, and the new stack has a count of one, so a held stack of
        // several unidentified copies becomes a single grimoire.
        if (!identified) {
            held = new ItemStack(FyrMod.GRIMOIRE.get());
            player.setItemInHand(hand, held);
        }
        // The book GUI is only opened for the server-side player.
        if (player instanceof ServerPlayer serverPlayer) {
            PatchouliAPI.get().openBookGUI(serverPlayer, BOOK_ID);
        }
        // Returns the replacement stack when a conversion happened, otherwise the stack that was
        // already held.
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide());
    }
}
