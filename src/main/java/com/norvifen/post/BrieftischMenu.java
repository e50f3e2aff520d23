/*
 * Builds the desk menu from seven desk slots and then the 27 main-inventory and 9 hotbar slots. On
 * the server the desk slots sit on the block entity; on the client they sit on an empty seven-slot
 * container that the menu's slot sync fills. Desk slots ask the container's canPlaceItem before
 * taking items and hold at most four per stack. Sealing with versiegle only goes ahead when the
 * menu holds the real block entity and the writer is near it. Shift-click sends inventory stacks
 * to slots 0–2 first, then 3–5, and never to the compartment.
 */
package com.norvifen.post;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BrieftischBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Pultmenü mit sieben Plätzen über dem Spielerinventar; der letzte Platz ist
 * das Fach.
 */
public class BrieftischMenu extends AbstractContainerMenu {

    public static final int FACH_X = 186;
    public static final int FACH_Y = 74;
    /** Die sieben Pultplätze in Textur-Koordinaten, der letzte ist das Fach. */
    public static final int[][] PLAETZE = {
            {8, 76}, {30, 76}, {52, 76},
            {98, 76}, {120, 76}, {142, 76},
            {FACH_X, FACH_Y},
    };

    private final Container pult;
    private final BlockPos pos;

    /** Client-Konstruktor, der Block kommt als Position mit. */
    public BrieftischMenu(int id, Inventory inventar, RegistryFriendlyByteBuf buf) {
        // Only the block position is read from the buffer; the item contents come later through
        // slot synchronisation.
        this(id, inventar, new SimpleContainer(7), buf.readBlockPos());
    }

    /** Server-Konstruktor. */
    public BrieftischMenu(int id, Inventory inventar, BrieftischBlockEntity pult) {
        this(id, inventar, pult, pult.getBlockPos());
    }

    private BrieftischMenu(int id, Inventory inventar, Container pult, BlockPos pos) {
        super(FyrMod.BRIEFTISCH_MENU.get(), id);
        this.pult = pult;
        this.pos = pos;

        // Slot index i uses row i of PLAETZE, so index 6 is the compartment at FACH_X, FACH_Y.
        for (int i = 0; i < PLAETZE.length; i++) {
            final int platz = i;
            addSlot(new Slot(pult, i, PLAETZE[i][0], PLAETZE[i][1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return pult.canPlaceItem(platz, stack);
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    // A full stack of 64 is capped here, so one desk slot holds at most 4 of it.
                    return Math.min(super.getMaxStackSize(stack), 4);
                }
            });
        }

        // Spielerinventar darunter.
        for (int reihe = 0; reihe < 3; reihe++) {
            for (int spalte = 0; spalte < 9; spalte++) {
                addSlot(new Slot(inventar, spalte + reihe * 9 + 9,
                        8 + spalte * 18, 132 + reihe * 18));
            }
        }
        for (int spalte = 0; spalte < 9; spalte++) {
            addSlot(new Slot(inventar, spalte, 8 + spalte * 18, 190));
        }
    }

    public BlockPos pos() {
        return pos;
    }

    /** Versiegelt den Brief am Pult, wenn der Schreiber nah genug ist. */
    public boolean versiegle(ServerPlayer schreiber, String text) {
        // On the client pult is a SimpleContainer, so the check fails and the call returns false.
        if (pult instanceof BrieftischBlockEntity be && be.nah(schreiber)) {
            return be.versiegle(schreiber, text);
        }
        return false;
    }

    @Override
    public boolean stillValid(Player spieler) {
        return pult.stillValid(spieler);
    }

    @Override
    public ItemStack quickMoveStack(Player spieler, int index) {
        ItemStack kopie = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return kopie;
        }
        ItemStack stack = slot.getItem();
        kopie = stack.copy();
        int pultPlaetze = PLAETZE.length;
        // Menu indices 0–6 are desk slots; everything from 7 on is the player inventory.
        if (index >= pultPlaetze) {
            // Aus dem Inventar ins Pult: zuerst Platz 0 bis 2, sonst 3 bis 5.
            boolean gelegt = false;
            // The loop stops at the first slot that takes any items, so a leftover remainder stays
            // in the inventory slot.
            for (int platz : new int[]{0, 1, 2}) {
                if (pult.canPlaceItem(platz, stack)
                        && moveItemStackTo(stack, platz, platz + 1, false)) {
                    gelegt = true;
                    break;
                }
            }
            // The end index is exclusive, so 3 to 6 means slots 3–5 and the compartment is
            // skipped.
            if (!gelegt && !moveItemStackTo(stack, 3,
                    pultPlaetze - 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, pultPlaetze, this.slots.size(), true)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return kopie;
    }
}
