package com.norvifen.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Eine Puppe, die wie die {@link SpurnadelItem} an einen Träger gebunden werden kann.
 * Gebunden leuchtet sie.
 */
public class PuppeItem extends Item {

    public PuppeItem(Properties props) {
        super(props);
    }

    /** Der Träger, an den diese Puppe gebunden ist — oder {@code null}, solange sie frei ist. */
    @Nullable
    public static UUID traeger(ItemStack stack) {
        // A doll stores its binding the same way as a tracking needle, so both reading and binding
        // go through SpurnadelItem.
        return SpurnadelItem.spur(stack);
    }

    public static boolean gebunden(ItemStack stack) {
        return SpurnadelItem.gebunden(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flagge) {
        String name = SpurnadelItem.spurName(stack);
        // No tooltip line while the stored name is empty.
        if (!name.isEmpty()) {
            zeilen.add(Component.translatable("fyr.puppe.gebunden", name).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return gebunden(stack);
    }

    /**
     * Im Kreativmodus bindet Benutzen mit Shift eine freie Puppe an den Spieler selbst.
     *
     * @return ob sie gebunden wurde.
     */
    public static boolean bindeImKreativ(Player spieler, ItemStack stack) {
        // Needs the instabuild ability, sneaking and a free doll; a doll that is already bound is
        // never rebound here.
        if (!spieler.getAbilities().instabuild || !spieler.isShiftKeyDown() || gebunden(stack)) return false;
        SpurnadelItem.bindeSpur(stack, spieler.getUUID(), spieler.getName().getString());
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level welt, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        if (bindeImKreativ(spieler, stack)) {
            // Both sides report success; any other use falls through to the default item
            // behaviour.
            return InteractionResultHolder.sidedSuccess(stack, welt.isClientSide());
        }
        return super.use(welt, spieler, hand);
    }
}
