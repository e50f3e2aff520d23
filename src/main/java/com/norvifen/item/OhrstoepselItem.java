package com.norvifen.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ohrstöpsel: auf dem Kopf getragen, schützen sie vor dem Schrei der Alraune
 * (siehe {@link com.norvifen.block.AlrauneBlock#traegtOhrstoepsel}).
 */
public class OhrstoepselItem extends Item implements Equipable {

    public OhrstoepselItem(Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        // Only the head slot protects.
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        // Right-click puts them in, swapping with whatever is on the head.
        return swapWithEquipmentSlot(this, level, spieler, hand);
    }
}
