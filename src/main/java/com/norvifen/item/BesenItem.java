package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.entity.BesenEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Besen.
 *
 * <p>Ein beseelter Besen lässt sich besteigen und wird dabei zum
 * Besen-Wesen. Jeder Besen fegt Kreidezeichen schnell weg.</p>
 */
public class BesenItem extends Item {

    /** Wie schnell der Besen Kreidezeichen wegfegt. */
    private static final float TEMPO = 24f;

    public BesenItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);

        // Nur der beseelte fliegt – der gewöhnliche bleibt ein Besenstiel.
        if (!BesenEntity.traegt(stack) || spieler.isPassenger()) {
            return InteractionResultHolder.pass(stack);
        }
        // The client only reports success. The entity is spawned on the server alone.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // Das Wesen wird aus dem Besen geboren: es bekommt seine Beseelung mit.
        BesenEntity besen = new BesenEntity(FyrMod.BESEN_WESEN.get(), level);
        besen.setPos(spieler.getX(), spieler.getY(), spieler.getZ());
        besen.setYRot(spieler.getYRot());
        // The ensoulment is handed over before the hand is cleared.
        besen.setzeBesen(stack);
        level.addFreshEntity(besen);

        // Erst den Besen aus der Hand, dann aufsitzen – steigt er nicht auf,
        // ist er nicht verschwunden.
        spieler.setItemInHand(hand, ItemStack.EMPTY);
        // If mounting fails, the stack goes back into the hand and the fresh entity is removed, so
        // no riderless broom remains.
        if (!spieler.startRiding(besen)) {
            spieler.setItemInHand(hand, stack);
            besen.discard();
            return InteractionResultHolder.pass(stack);
        }

        level.playSound(null, spieler.blockPosition(),
                SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.5f, 1.2f);
        // The hand was already emptied above, so the empty stack is reported.
        return InteractionResultHolder.consume(ItemStack.EMPTY);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext kontext,
                                List<Component> zeilen, TooltipFlag flagge) {
        if (BesenEntity.traegt(stack)) {
            zeilen.add(Component.translatable("fyr.besen.beseelt")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // ==================================================================
    // Kreide ist Feind
    // ==================================================================

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return istKreide(state) ? TEMPO : 1.0f;
    }

    /** Die Zeichen, die in dieser Welt aus Kreide gemacht werden. */
    private static boolean istKreide(BlockState state) {
        // Only these four blocks get the fast break speed and cost durability. A new chalk block
        // has to be added here.
        return state.is(FyrMod.RITUALZEICHEN.get())
                || state.is(FyrMod.RITUALMAL.get())
                || state.is(FyrMod.KOBOLDZEICHEN.get())
                || state.is(FyrMod.KREIDEZEICHEN.get());
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state,
                             BlockPos pos, LivingEntity traeger) {
        // Breaking any other block costs no durability.
        if (istKreide(state)) {
            // Fegen nutzt die Borsten ab.
            stack.hurtAndBreak(1, traeger, EquipmentSlot.MAINHAND);
            if (!level.isClientSide) {
                level.playSound(null, pos, SoundEvents.GRASS_BREAK,
                        SoundSource.BLOCKS, 0.5f, 1.4f);
            }
        }
        // Returning true lets the game count the item as used.
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack besen, ItemStack material) {
        // Repariert wird mit Stöcken.
        return material.is(Items.STICK);
    }
}
