/*
 * Runes that store a clicked block position and its dimension in the stack's custom data. useOn
 * binds the rune on the server through binde. ort returns the stored position only when asked from
 * the same dimension, while gebunden only checks that a position is stored. inDerHand and the
 * glint build on gebunden, and the tooltip shows the stored coordinates and dimension whichever
 * dimension the player is in.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Die Ortsrune: merkt sich den angeklickten Block samt seiner Dimension.
 */
public class OrtsruneItem extends Item {

    /**
     * ORT holds the position packed into one long by BlockPos.asLong and unpacked by BlockPos.of;
     * WELT holds the dimension's resource location as text.
     */
    private static final String ORT = "fyr_ort";
    private static final String WELT = "fyr_welt";

    public OrtsruneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Only a ServerPlayer binds, so the client side falls through to sidedSuccess; any clicked
        // block is accepted, and an already bound rune is simply rebound.
        if (context.getPlayer() instanceof ServerPlayer spieler) {
            ItemStack stack = context.getItemInHand();
            BlockPos ziel = context.getClickedPos();
            binde(stack, ziel, level);
            level.playSound(null, ziel, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
            spieler.displayClientMessage(Component.translatable("fyr.ortsrune.gebunden",
                    ziel.getX(), ziel.getY(), ziel.getZ()), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    public static void binde(ItemStack stack, BlockPos ziel, Level level) {
        CompoundTag tag = new CompoundTag();
        tag.putLong(ORT, ziel.asLong());
        tag.putString(WELT, level.dimension().location().toString());
        // The whole custom-data component is replaced with a fresh tag, so an earlier binding and
        // any other custom-data keys on the stack are dropped.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Der gemerkte Ort — oder {@code null}, wenn die Rune leer oder von anderswo ist. */
    @Nullable
    public static BlockPos ort(ItemStack stack, Level level) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return null;
        }
        CompoundTag tag = daten.copyTag();
        if (!tag.contains(ORT)) {
            return null;
        }
        // Orte gelten nur in der Dimension, in der sie gebunden wurden.
        if (!tag.getString(WELT).equals(level.dimension().location().toString())) {
            return null;
        }
        // Unpacks the long written by binde back into the same x, y and z.
        return BlockPos.of(tag.getLong(ORT));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> zeilen,
                                TooltipFlag flag) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return;
        }
        CompoundTag tag = daten.copyTag();
        if (!tag.contains(ORT)) {
            return;
        }
        // Coordinates are listed even when the rune was bound in another dimension, where ort
        // would return null.
        BlockPos ort = BlockPos.of(tag.getLong(ORT));
        zeilen.add(Component.translatable("fyr.ortsrune.zeigt", ort.getX(), ort.getY(), ort.getZ())
                .withStyle(ChatFormatting.GRAY));
        // Zeigt auch die Dimension, in der die Rune gebunden wurde.
        String welt = tag.getString(WELT);
        if (!welt.isEmpty()) {
            zeilen.add(Component.literal(welt).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Ist die Rune an einen Ort gebunden? */
    public static boolean gebunden(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // Only the presence of ORT counts, not the dimension, so a rune bound elsewhere still
        // glints and is still returned by inDerHand although ort gives null for it.
        return daten != null && daten.copyTag().contains(ORT);
    }

    /**
     * Die gebundene Ortsrune, die der Spieler gerade in einer Hand hält — {@code null},
     * wenn er keine hält.
     */
    @Nullable
    public static ItemStack inDerHand(Player spieler) {
        // Hands are checked in enum order, main hand before off hand, so a bound rune in the main
        // hand wins when both hands hold one.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = spieler.getItemInHand(hand);
            if (stack.is(FyrMod.ORTSRUNE.get()) && gebunden(stack)) {
                return stack;
            }
        }
        return null;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Nur eine gebundene Rune glänzt.
        return gebunden(stack);
    }
}
