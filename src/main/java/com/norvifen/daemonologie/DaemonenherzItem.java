/*
 * Implements an eatable heart that, after 48 ticks of eating, applies the same effects and delayed
 * aftereffects as BlutflascheItem through its static trinke, for WIRKT = 1800 ticks instead of
 * 1200. It uses up one heart unless the player has infinite materials, and unlike the flask it
 * gives no container back.
 */
package com.norvifen.daemonologie;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class DaemonenherzItem extends Item {

	/** Wirkdauer in Ticks. */
	public static final int WIRKT = 20 * 90;
	/**
	 * Eating takes 48 ticks, half again as long as drinking the flask.
	 */
	private static final int KAUEN = 48;

	public DaemonenherzItem(Properties eigenschaften) {
		super(eigenschaften);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity wer) { return KAUEN; }
	@Override
	public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
		return ItemUtils.startUsingInstantly(level, spieler, hand);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity wer) {
		if (!level.isClientSide && wer instanceof ServerPlayer spieler) {
			// Sets the aftereffect time to now + 1800 and replaces any time still pending from a
			// flask.
			BlutflascheItem.trinke(spieler, WIRKT);
			if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
		}
		// Returns the shrunken stack itself; when it is empty the hand ends up empty, with no
		// bottle.
		return stack;
	}
}
