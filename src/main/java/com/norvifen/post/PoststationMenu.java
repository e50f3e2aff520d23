package com.norvifen.post;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.netzwerk.PostPaket;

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
 * Menü der Poststation: zwei Reiter über dem Spielerinventar, der Eingang mit 9 Plätzen
 * und der Versand mit 5 Plätzen. Beide nehmen nur Briefe an.
 */
public class PoststationMenu extends AbstractContainerMenu {

    /** Die beiden Reiter des Fensters. */
    public static final int REITER_EINGANG = 0;
    public static final int REITER_VERSAND = 1;

    // -------------------------------------------------------------------
    // Koordinaten der Plätze im Fenster.
    // -------------------------------------------------------------------
    /** Erster Platz des Eingangs. */
    public static final int EINGANG_X = 8;
    public static final int EINGANG_Y = 70;
    /** Erster Platz des Versands. */
    public static final int AUSGANG_X = 8;
    public static final int AUSGANG_Y = 38;
    /** Oberkante von Hauptinventar und Hotbar. */
    public static final int INVENTAR_Y = 180;

    private final Container station;
    private final BlockPos pos;
    /** Wird über {@link #setzeStand} ersetzt. */
    private PostStand stand;

    /** Welcher Reiter oben liegt: Eingang oder Versand. */
    public int reiter = REITER_EINGANG;

    /**
     * Clientseite: liest Position und Stand aus dem Paket; der Behälter ist nur ein Platzhalter
     * mit 14 Plätzen.
     */
    public PoststationMenu(int id, Inventory inventar, RegistryFriendlyByteBuf feld) {
        // The 14-slot placeholder matches the station's slot count, so container slots 0 to 13
        // line up with the server. The position is read before the state, so the sender must write
        // them in that order.
        this(id, inventar, new net.minecraft.world.SimpleContainer(14), feld.readBlockPos(), PostStand.lies(feld));
    }

    /** Serverseite, mit dem Kasten selbst. */
    public PoststationMenu(int id, Inventory inventar, BriefkastenBlockEntity station, PostStand stand) {
        this(id, inventar, station, station.getBlockPos(), stand);
    }

    private PoststationMenu(int id, Inventory inventar, Container station, BlockPos pos, PostStand stand) {
        super(FyrMod.POSTSTATION_MENU.get(), id);
        this.station = station;
        this.pos = pos;
        this.stand = stand;

        // -------------------------------------------------------------------
        // Behälterplätze 0 bis 13: 9 Eingang, danach 5 Versand.
        // -------------------------------------------------------------------
        for (int i = 0; i < 9; i++) addSlot(new ReiterSlot(station, 0 + i, EINGANG_X + i * 18, EINGANG_Y, REITER_EINGANG));
        // Shipping uses container indices 9 to 13. quickMoveStack relies on this range and on the
        // total of 14.
        for (int i = 0; i < 5; i++) addSlot(new ReiterSlot(station, 9 + i, AUSGANG_X + i * 18, AUSGANG_Y, REITER_VERSAND));

        // Hauptinventar und Hotbar des Spielers.
        for (int reihe = 0; reihe < 3; reihe++)
            for (int spalte = 0; spalte < 9; spalte++)
                addSlot(new Slot(inventar, spalte + reihe * 9 + 9, 8 + spalte * 18, INVENTAR_Y + reihe * 18));
        // Inventory indices 0 to 8 are the hotbar and 9 to 35 the main rows. In the menu they
        // become slots 41 to 49 and 14 to 40. The hotbar sits 58 pixels down: three rows of 18
        // plus a 4-pixel gap.
        for (int spalte = 0; spalte < 9; spalte++)
            addSlot(new Slot(inventar, spalte, 8 + spalte * 18, INVENTAR_Y + 58));
    }

    /** Nimmt nur Briefe an und ist nur auf seinem Reiter aktiv. */
    private class ReiterSlot extends Slot {
        private final int reiter;
        ReiterSlot(Container container, int platz, int x, int y, int reiter) {
            super(container, platz, x, y);
            this.reiter = reiter;
        }
        @Override
        public boolean isActive() { return PoststationMenu.this.reiter == reiter; }
        @Override
        public boolean mayPlace(ItemStack stack) { return stack.is(FyrMod.BRIEF.get()); }
    }

    /** Position des Kastens. */
    public BlockPos pos() { return pos; }

    /** Der zuletzt bekannte Stand. */
    public PostStand stand() { return stand; }

    /** Hält einen neuen Stand fest. */
    public void setzeStand(PostStand neu) { this.stand = neu; }

    /** Führt einen Befehl des Fensters am Kasten aus, solange der Spieler ihn noch erreicht. */
    public void bearbeite(ServerPlayer wer, PostPaket paket) {
        // On the client the station is a SimpleContainer, so nothing runs there. The reach check
        // is repeated for every command.
        if (station instanceof BriefkastenBlockEntity be && be.stillValid(wer))
            be.bearbeite(wer, paket);
    }

    @Override
    public boolean stillValid(Player spieler) { return station.stillValid(spieler); }

    // -----------------------------------------------------------------------
    // Shift-Klick: aus dem Kasten ins Spielerinventar, Briefe aus dem Inventar
    // in den Versand.
    // -----------------------------------------------------------------------
    @Override
    public ItemStack quickMoveStack(Player spieler, int index) {
        ItemStack kopie = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return kopie;
        ItemStack stack = slot.getItem();
        kopie = stack.copy();
        // Must equal the container's slot count (9 + 5). Higher indices belong to the player.
        int plaetze = 14;
        if (index < plaetze) {
            // Reverse order fills from the last menu slot, so the hotbar comes before the main
            // rows.
            if (!moveItemStackTo(stack, plaetze, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!stack.is(FyrMod.BRIEF.get()) || !moveItemStackTo(stack, 9, 14, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is set to EMPTY explicitly. A partly moved stack only marks the slot
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // A non-empty result makes the caller repeat the shift-click. EMPTY ends it.
        return kopie;
    }
}
