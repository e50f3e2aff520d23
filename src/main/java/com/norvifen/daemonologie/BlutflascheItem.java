/*
 * Implements a drinkable flask that gives resistance, strength and fire resistance, then applies
 * delayed aftereffects. It stores the game time at which the aftereffects are due in a per-player
 * attachment. When use finishes on the server, the flask applies its effects through trinke, uses
 * up one flask and hands back a glass bottle. A player tick handler checks the stored time once
 * per second through nachwehen; when that time has passed, it applies nausea, poison and weakness
 * and resets the time to 0. Both trinke overloads are static, so DaemonenherzItem reuses the same
 * effects with its own duration.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fyr")
public class BlutflascheItem extends Item {

	/** Wirkdauer in Ticks (eine Minute). */
	public static final int WIRKT = 20 * 60;
	/** Dauer der Nachwehen in Ticks. */
	public static final int NACHWEHEN = 20 * 10;

	/** Spielzeit, zu der die Nachwehen fällig werden. 0 heißt: keine fällig. */
	public static final Supplier<AttachmentType<Long>> ATT_NACHWEHEN = FyrMod.ATTACHMENTS.register("blut_nachwehen", () ->
			AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());

	public BlutflascheItem(Properties eigenschaften) {
		super(eigenschaften);
	}

	/**
	 * Drinking takes 32 ticks; finishUsingItem runs only once they have passed.
	 */
	@Override
	public int getUseDuration(ItemStack stack, LivingEntity wer) { return 32; }
	@Override
	public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
		// Starts the drink animation at once; the actual effect comes later in finishUsingItem.
		return ItemUtils.startUsingInstantly(level, spieler, hand);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity wer) {
		// Only a server-side player gets the effects; any other living entity gets the stack back
		// unchanged and no bottle.
		if (!level.isClientSide && wer instanceof ServerPlayer spieler) {
			trinke(spieler);
			// With infinite materials the stack is not shrunk, so it never empties and the bottle
			// is handed over through FyrMod.gib.
			if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
			// If the last flask is used up, the empty bottle is returned and takes its place in
			// the hand; otherwise, for example 3 flasks becoming 2, the bottle goes through
			// FyrMod.gib and the shrunken stack stays.
			if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
			FyrMod.gib(spieler, new ItemStack(Items.GLASS_BOTTLE));
		}
		return stack;
	}

	/**
	 * Uses the flask's own duration WIRKT, 1200 ticks.
	 */
	public static void trinke(ServerPlayer spieler) { trinke(spieler, WIRKT); }

	/** Gibt die Stärkung für die angegebene Dauer und merkt vor, wann die Nachwehen fällig werden. */
	public static void trinke(ServerPlayer spieler, int wielange) {
		spieler.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, wielange, 0));
		spieler.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, wielange, 0));
		spieler.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, wielange, 0));
		// Overwrites any pending due time. Drinking at game time 1000 sets 2200; drinking again at
		// 2000 moves it to 3200, so only one set of aftereffects follows.
		spieler.setData(ATT_NACHWEHEN, spieler.level().getGameTime() + wielange);
		spieler.level().playSound(null, spieler.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 0.5f, 0.6f);
	}

	/** Löst die Nachwehen aus, sobald sie fällig sind. Gibt zurück, ob sie ausgelöst wurden. */
	public static boolean nachwehen(ServerPlayer spieler) {
		long faellig = spieler.getData(ATT_NACHWEHEN);
		// A due time of 0 means nothing is pending. The >= check still fires when the
		// once-per-second check arrives a few ticks late.
		if (faellig > 0 && spieler.level().getGameTime() >= faellig) {
			// Resetting to 0 before applying the effects makes them fire only once per drink.
			spieler.setData(ATT_NACHWEHEN, 0L);
			spieler.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NACHWEHEN, 0));
			spieler.addEffect(new MobEffectInstance(MobEffects.POISON, NACHWEHEN, 0));
			spieler.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, NACHWEHEN, 0));
			FyrMod.fluestere(spieler, Component.translatable("fyr.blutflasche.nachwehen"));
			return true;
		}
		return false;
	}

	@SubscribeEvent
	static void beimTick(PlayerTickEvent.Post event) {
		// The check runs only every 20 ticks of the player's own tickCount, so aftereffects can
		// start up to 19 ticks after the due time. Players without the attachment are skipped.
		if (event.getEntity() instanceof ServerPlayer spieler && spieler.tickCount % 20 == 0 && spieler.hasData(ATT_NACHWEHEN)) {
			nachwehen(spieler);
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flag) {
		// Adds the same dark-red hint line whatever the stack or tooltip flag.
		zeilen.add(Component.translatable("fyr.blutflasche.hinweis").withStyle(ChatFormatting.DARK_RED));
	}
}
