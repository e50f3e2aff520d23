package com.norvifen.post;

import com.norvifen.FyrMod;
import com.norvifen.item.BriefItem;

import java.util.List;

import net.minecraft.core.HolderLookup;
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
 * Menü zum Lesen eines Briefs: drei gesperrte Beilagenplätze über dem
 * Spielerinventar. Sobald der Spieler es schließt, ist der Brief
 * aufgebraucht und die Beilagen landen in den Taschen.
 */
public class BriefMenu extends AbstractContainerMenu {

    /** Drei Beilagenplätze über dem Inventar. */
    public static final int BEILAGEN = 3;
    /** Linker Slot der Beilagenreihe. */
    public static final int BEILAGE_X = 55;
    public static final int BEILAGE_Y = 88;
    public static final int BEILAGE_ABSTAND = 22;

    private final Container beilagen;
    /** Der Brief in der Hand; auf dem Client leer. */
    private final ItemStack brief;
    private final String text;
    private final String absender;
    private final String vonStation;
    private final String anStation;
    private boolean erledigt = false;

    /** Client-Konstruktor, liest alles, was der Server geschrieben hat. */
    public BriefMenu(int id, Inventory inventar, RegistryFriendlyByteBuf buf) {
        // The read order is fixed: text, sender, from-station, to-station, then the attachments.
        // The client gets an empty letter, so fertig never shrinks anything there.
        this(id, inventar, ItemStack.EMPTY, buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readUtf(), leseBeilagen(buf));
    }

    private static Container leseBeilagen(RegistryFriendlyByteBuf buf) {
        SimpleContainer container = new SimpleContainer(BEILAGEN);
        int n = buf.readVarInt();
        // Reads at most three stacks. A count of zero or less leaves every place empty.
        for (int i = 0; i < n && i < BEILAGEN; i++) {
            container.setItem(i, ItemStack.STREAM_CODEC.decode(buf));
        }
        return container;
    }

    /** Server-Konstruktor. */
    public BriefMenu(int id, Inventory inventar, ItemStack brief, HolderLookup.Provider registries) {
        this(id, inventar, brief, BriefItem.text(brief), BriefItem.absender(brief),
                BriefItem.vonName(brief), BriefItem.anName(brief), ausBrief(brief, registries));
    }

    private static Container ausBrief(ItemStack brief, HolderLookup.Provider registries) {
        SimpleContainer container = new SimpleContainer(BEILAGEN);
        List<ItemStack> anhang = BriefItem.anhang(brief, registries);
        // Only the first three attachments get a place. Any further ones are neither shown nor
        // handed out by fertig.
        for (int i = 0; i < anhang.size() && i < BEILAGEN; i++) {
            container.setItem(i, anhang.get(i));
        }
        return container;
    }

    private BriefMenu(int id, Inventory inventar, ItemStack brief, String text, String absender,
                      String vonStation, String anStation, Container beilagen) {
        super(FyrMod.BRIEF_MENU.get(), id);
        this.brief = brief;
        this.text = text;
        this.absender = absender;
        this.vonStation = vonStation;
        this.anStation = anStation;
        this.beilagen = beilagen;
        // Beilagenplätze, gesperrt: hinein kommen sie nur durch Lesen.
        for (int i = 0; i < BEILAGEN; i++) {
            // Places sit at x 55, 77 and 99 on row y 88.
            addSlot(new Slot(beilagen, i, BEILAGE_X + i * BEILAGE_ABSTAND, BEILAGE_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Spielerinventar.
        for (int reihe = 0; reihe < 3; reihe++) {
            for (int spalte = 0; spalte < 9; spalte++) {
                // Menu indices 0 to 2 are the attachments, 3 to 29 the main inventory (inventory 9
                // to 35) and 30 to 38 the hotbar (inventory 0 to 8). quickMoveStack relies on this
                // order.
                addSlot(inventarSlot(inventar, spalte + reihe * 9 + 9, 8 + spalte * 18, 146 + reihe * 18));
            }
        }
        for (int spalte = 0; spalte < 9; spalte++) {
            addSlot(inventarSlot(inventar, spalte, 8 + spalte * 18, 204));
        }
    }

    /** Inventarplatz, aus dem sich der gerade gelesene Brief nicht herausnehmen lässt. */
    private Slot inventarSlot(Inventory inventar, int index, int x, int y) {
        return new Slot(inventar, index, x, y) {
            @Override
            public boolean mayPickup(Player spieler) {
                return getItem() != brief;
            }
        };
    }

    public String text() {
        return text;
    }

    public String absender() {
        return absender;
    }

    public String vonStation() {
        return vonStation;
    }

    public String anStation() {
        return anStation;
    }

    /** Ob irgendein Beilagenplatz belegt ist. */
    public boolean hatBeilagen() {
        for (int i = 0; i < BEILAGEN; i++) {
            if (!beilagen.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lesen beendet Brief: Beilagen landen in den Taschen und der Brief wird
     * einmal verbraucht. Idempotent, das Schließen des Menüs wiederholt es
     * gefahrlos.
     */
    public void fertig(ServerPlayer leser) {
        if (erledigt) {
            return;
        }
        // This is set before any work, because closeContainer below calls removed, which must then
        // skip a second run.
        erledigt = true;
        // Zuerst die Beilagen einsammeln, dann genau einen Brief verbrauchen.
        for (int i = 0; i < BEILAGEN; i++) {
            ItemStack stack = beilagen.getItem(i);
            if (!stack.isEmpty()) {
                // The copy goes to the player and the place is emptied, so nothing can be handed
                // out twice.
                FyrMod.gib(leser, stack.copy());
                beilagen.setItem(i, ItemStack.EMPTY);
            }
        }
        // The letter stack from the hand shrinks directly. Players with infinite materials keep
        // their letter.
        if (!brief.isEmpty() && !leser.hasInfiniteMaterials()) {
            brief.shrink(1);
        }
        leser.closeContainer();
    }

    @Override
    public void removed(Player spieler) {
        super.removed(spieler);
        // Falls fertig schon lief, ist diese Runde schon erledigt.
        if (!erledigt && spieler instanceof ServerPlayer leser) {
            fertig(leser);
        }
    }

    /** Kein Block, keine Reichweite, der Brief hängt an der Hand. */
    @Override
    public boolean stillValid(Player spieler) {
        return true;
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
        // Shift-click from the inventory never moves anything into the locked places.
        if (index < BEILAGEN) {
            // Aus den Beilagenslots nur ins Inventar.
            if (!this.moveItemStackTo(stack, BEILAGEN, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return kopie;
        }
        // In die gesperrten Beilagenplätze lässt sich nichts legen.
        return ItemStack.EMPTY;
    }
}
