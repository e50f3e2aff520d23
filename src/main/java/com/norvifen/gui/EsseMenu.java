/*
 * Builds the container menu for the Esse block. Menu slot 0 takes input and slot 1 only gives
 * output; they are followed by 27 main-inventory slots and 9 hotbar slots of the player. The
 * server constructor wraps the real block entity and exposes its progress and burning state
 * through EsseDaten. The client constructor uses an empty two-slot container and plain data slots,
 * and reads the block position from the opening packet. addDataSlots carries the two values to the
 * client, so fortschritt() and brennt() there reflect the server. quickMoveStack moves stacks
 * between the Esse slots and the player inventory.
 */
package com.norvifen.gui;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.EsseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Das Menü der Esse: ein Slot hinein, ein Slot heraus, der eigene
 * Inventarabschnitt darunter.
 */
public class EsseMenu extends AbstractContainerMenu {

    /** Positionen des Hinein- und des Herausschlitzes. */
    public static final int EIN_X = 56;
    public static final int EIN_Y = 17;
    public static final int AUS_X = 116;
    public static final int AUS_Y = 35;

    /** Zahl der Daten-Slots für Fortschritt und Brennen. */
    public static final int DATEN = 2;
    /**
     * Indices into the data slots; EsseDaten.get and the screen queries below must agree on them.
     */
    public static final int DATEN_FORTSCHRITT = 0;
    public static final int DATEN_BRENNT = 1;

    /**
     * On the server this is the real EsseBlockEntity; on the client it is a placeholder
     * SimpleContainer of size 2. Both slot definitions and stillValid go through it.
     */
    private final Container esse;
    /**
     * On the server an EsseDaten reading live from the block entity; on the client a
     * SimpleContainerData that receives the synced values.
     */
    private final ContainerData daten;
    private final BlockPos pos;

    /** Auf dem Client: ohne echte Esse, nur mit Platzhaltern. */
    public EsseMenu(int nummer, Inventory tasche, RegistryFriendlyByteBuf puffer) {
        // The block position is the only value read from the packet buffer, so the server must
        // write it when opening the menu.
        this(nummer, tasche, new SimpleContainer(2),
                new SimpleContainerData(DATEN), puffer.readBlockPos());
    }

    /** Auf dem Server: mit der echten Esse. */
    public EsseMenu(int nummer, Inventory tasche, EsseBlockEntity be, BlockPos pos) {
        this(nummer, tasche, be, new EsseDaten(be), pos);
    }

    private EsseMenu(int nummer, Inventory tasche, Container esse,
                     ContainerData daten, BlockPos pos) {
        // Client and server build the same slot layout here, so slot indices line up on both
        // sides.
        super(FyrMod.ESSE_MENU.get(), nummer);
        this.esse = esse;
        this.daten = daten;
        this.pos = pos;

        // Hinein: nur, was die Esse annimmt
        addSlot(new Slot(esse, 0, EIN_X, EIN_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only a real EsseBlockEntity with a level can refuse a stack. On the client's
                // placeholder container, or while the level is null, any stack is allowed.
                if (esse instanceof EsseBlockEntity be && be.getLevel() != null
                        && !be.passtHinein(0, stack, be.getLevel())) {
                    return false;
                }
                return true;
            }
        });

        // Heraus: nie etwas hineinlegen
        addSlot(new Slot(esse, 1, AUS_X, AUS_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // This slot only gives items out. quickMoveStack never targets index 1 either, so
                // shift-clicking cannot fill it.
                return false;
            }
        });

        // These are the player's main rows, inventory indices 9 to 35, spaced 18 pixels apart. For
        // example, row 1, column 2 gives inventory index 20 at (44, 102). They become menu slots 2
        // to 28.
        for (int reihe = 0; reihe < 3; reihe++) {
            for (int spalte = 0; spalte < 9; spalte++) {
                addSlot(new Slot(tasche, spalte + reihe * 9 + 9,
                        8 + spalte * 18, 84 + reihe * 18));
            }
        }
        // The hotbar's inventory indices 0 to 8 become menu slots 29 to 37, in one row at y 142.
        for (int spalte = 0; spalte < 9; spalte++) {
            addSlot(new Slot(tasche, spalte, 8 + spalte * 18, 142));
        }

        // Registers the DATEN values so the server's progress and burning state are sent into the
        // client menu's SimpleContainerData.
        addDataSlots(daten);
    }

    // ==================================================================
    // Abfragen für den Schirm
    // ==================================================================

    /** Fortschritt 0..1, gelesen aus den Daten-Slots. */
    public float fortschritt() {
        int wert = daten.get(DATEN_FORTSCHRITT);
        // The synced value is progress scaled by 250, so dividing restores 0 to 1. For example,
        // 125 gives 0.5, anything above 250 gives 1, and 0 or less gives 0.
        return wert <= 0 ? 0 : Math.min(1, wert / 250f);
    }

    /** Ob die Esse gerade brennt (für die Flamme). */
    public boolean brennt() {
        // Any non-zero value counts as burning; EsseDaten only sends 1 or 0.
        return daten.get(DATEN_BRENNT) != 0;
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public ItemStack quickMoveStack(Player spieler, int platz) {
        // Returns the stack as it was before moving, or EMPTY when nothing could move, which ends
        // the shift-click.
        Slot quelle = slots.get(platz);
        if (!quelle.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = quelle.getItem();
        ItemStack vorher = stack.copy();

        // Stacks from the Esse slots go into player slots 2 and up. With reverse set to true the
        // fill starts at the last slot, so the hotbar is filled first.
        if (platz < 2) {
            if (!moveItemStackTo(stack, 2, slots.size(), true)) return ItemStack.EMPTY;
            // Gets both the after and the before stack, so the slot can account for how many items
            // left it.
            quelle.onQuickCraft(stack, vorher);
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            // nur in den Hineinschlitz
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared explicitly; otherwise setChanged marks the remainder
        // as modified.
        if (stack.isEmpty()) quelle.set(ItemStack.EMPTY);
        else quelle.setChanged();
        return vorher;
    }

    @Override
    public boolean stillValid(Player spieler) {
        // Delegates to the container: the block entity on the server, the placeholder on the
        // client.
        return esse.stillValid(spieler);
    }

    /** Fortschritt und Brennen der Esse als ContainerData. */
    private static class EsseDaten implements ContainerData {
        /**
         * Nothing is cached here; every get reads the block entity again.
         */
        private final EsseBlockEntity be;

        EsseDaten(EsseBlockEntity be) {
            this.be = be;
        }

        @Override
        public int get(int i) {
            return switch (i) {
                // Progress is scaled by 250 and truncated to an int for syncing. For example, 0.5
                // becomes 125, which fortschritt() turns back into 0.5.
                case DATEN_FORTSCHRITT -> (int) (be.fortschritt() * 250f);
                case DATEN_BRENNT -> be.beseelt() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int wert) {
            // nur Lesen – die Esse bestimmt, nicht der Bildschirm
        }

        @Override
        public int getCount() {
            return DATEN;
        }
    }
}
