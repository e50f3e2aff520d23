/*
 * Keeps the spirit kind as a serialized name in the stack's custom data component. fuelle writes
 * it only into an empty jar, geist reads it back, and gefuellt, the name, the tooltip, the glint
 * and throwing all branch on what geist returns. Throwing plays a sound on both sides, spawns a
 * GeistwurfEntity carrying a one-item copy on the server only, then uses up one jar unless the
 * player has instabuild.
 */
package com.norvifen.item;

import com.norvifen.entity.GeistwurfEntity;
import com.norvifen.geist.Geistart;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * # Das Kristallglas
 *
 * Ein Glas, das einen Geist aufnehmen kann; die Art des Geistes steht in den
 * eigenen Daten des Stapels.  Ein gefülltes Glas mit wurffähigem Geist wird beim
 * Benutzen als {@link GeistwurfEntity} geworfen, alle anderen lassen sich nicht
 * werfen.
 */
public class KristallglasItem extends Item {

    private static final String GEIST = "Geist";

    public KristallglasItem(Properties eigenschaften) {
        super(eigenschaften);
    }

    /** Legt einen Geist ins Glas, wenn es leer ist. */
    public static boolean fuelle(ItemStack stack, @Nullable Geistart art) {
        if (art == null || gefuellt(stack)) {
            return false;
        }
        CompoundTag tag = new CompoundTag();
        // The stored value is the serialized name, so it must be something Geistart.ausNamen in
        // geist can map back to a kind.
        tag.putString(GEIST, art.getSerializedName());
        // A fresh CustomData holding only this key is set, so any other custom data already on the
        // stack is replaced.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }

    public static void leere(ItemStack stack) {
        // Removes the whole component rather than just the key, so emptying also drops any other
        // custom data on the stack.
        stack.remove(DataComponents.CUSTOM_DATA);
    }

    @Nullable
    public static Geistart geist(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return null;
        }
        // gefuellt treats a null result here as empty, so custom data whose name ausNamen does not
        // resolve counts as an empty jar.
        return Geistart.ausNamen(daten.copyTag().getString(GEIST));
    }

    public static boolean gefuellt(ItemStack stack) {
        return geist(stack) != null;
    }

    @Override
    public Component getName(ItemStack stack) {
        Geistart art = geist(stack);
        if (art == null) {
            return super.getName(stack);
        }
        return Component.translatable("item.fyr.kristallglas.gefuellt", Component.translatable(art.uebersetzungsSchluessel()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flagge) {
        Geistart art = geist(stack);
        if (art == null) {
            zeilen.add(Component.translatable("fyr.kristallglas.leer").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        zeilen.add(Component.translatable(
                        art.wirfbar() ? "fyr.kristallglas.wirfbar" : "fyr.kristallglas.nicht_wirfbar")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return gefuellt(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        Geistart art = geist(hat);
        if (art == null) {
            // Pass, not fail, on an empty jar, so the use is not consumed as a refusal.
            return InteractionResultHolder.pass(hat);
        }
        if (!art.wirfbar()) {
            // The message is sent only on the server so it appears once, while fail is returned on
            // both sides.
            if (!level.isClientSide()) {
                spieler.displayClientMessage(
                        Component.translatable("fyr.kristallglas.zu_schade", Component.translatable(art.uebersetzungsSchluessel())),
                        true);
            }
            return InteractionResultHolder.fail(hat);
        }

        level.playSound(
                null,
                spieler.getX(),
                spieler.getY(),
                spieler.getZ(),
                SoundEvents.SPLASH_POTION_THROW,
                SoundSource.PLAYERS,
                0.5f,
                0.9f);
        if (!level.isClientSide()) {
            // The copy of count one carries the spirit data into the projectile and stays
            // independent of the shrink applied to the held stack below.
            GeistwurfEntity wurf = new GeistwurfEntity(level, spieler, hat.copyWithCount(1));
            // The -20 roll offset tilts the throw upward, with velocity 0.7 and inaccuracy 1.0.
            wurf.shootFromRotation(spieler, spieler.getXRot(), spieler.getYRot(), -20.0f, 0.7f, 1.0f);
            level.addFreshEntity(wurf);
        }
        spieler.awardStat(Stats.ITEM_USED.get(this));
        // Players with instabuild, such as in creative mode, keep the jar.
        if (!spieler.getAbilities().instabuild) {
            hat.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(hat, level.isClientSide());
    }
}
