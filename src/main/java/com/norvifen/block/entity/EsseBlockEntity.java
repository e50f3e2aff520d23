/*
 * Block entity for a two-slot smelting block. tick advances a progress counter only while beseelt
 * is set and the input slot holds an item with a smelting recipe whose result fits the output
 * slot; after SCHMELZZEIT ticks it uses up one input item and adds the result to the output. The
 * slots in inhalt are shared by tick, the Container methods, the menu from createMenu and
 * save/load. setzeBeseelt is the only method here that calls sync; tick only marks the entity
 * changed.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.gui.EsseMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Esse als kleiner Schmelzofen.
 *
 * Solange sie beseelt ist, schmilzt sie das Rohe im Eingangsplatz nach den
 * Schmelzrezepten und legt das Ergebnis in den Ausgangsplatz.
 */
public class EsseBlockEntity extends SyncbarBlockEntity implements Container, MenuProvider {

    /** So viele Ticks, bis das Rohe zubereitet ist. */
    public static final int SCHMELZZEIT = 250;

    /**
     * Indices into inhalt. passtHinein rejects the output slot, so only the input slot accepts
     * items through that check.
     */
    public static final int PLATZ_EIN = 0;
    public static final int PLATZ_AUS = 1;

    /**
     * Empty slots hold ItemStack.EMPTY, never null.
     */
    private final NonNullList<ItemStack> inhalt = NonNullList.withSize(2, ItemStack.EMPTY);
    /**
     * Ticks spent on the current input item, from 0 up to SCHMELZZEIT. It is reset whenever the
     * block is not beseelt or the input cannot be smelted.
     */
    private int fortschritt;
    private boolean beseelt;

    public EsseBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.ESSE_BE.get(), pos, zustand);
    }

    public boolean beseelt() {
        return beseelt;
    }

    public void setzeBeseelt(boolean wert) {
        this.beseelt = wert;
        setChanged();
        // Den neuen Zustand auch an die Clients weitergeben.
        sync();
    }

    /** Wie weit ist das Rohe bereits zubereitet? 0..1 — fuer die Anzeige. */
    public float fortschritt() {
        // For example, a progress of 125 gives 125/250 = 0.5. An empty input shows 0 even if the
        // counter has not been reset yet, and the min caps the value at 1.
        return inhalt.get(PLATZ_EIN).isEmpty() ? 0f
                : Math.min(1f, (float) fortschritt / SCHMELZZEIT);
    }

    /**
     * Ein Tick der Esse: sie schmilzt, solange sie beseelt ist und das
     * Ergebnis in den Ausgangsplatz passt.
     */
    public static void tick(Level level, BlockPos pos, BlockState zustand, EsseBlockEntity esse) {
        if (!esse.beseelt) {
            // Ohne Feuer geht der bisherige Fortschritt verloren.
            if (esse.fortschritt != 0) {
                esse.fortschritt = 0;
                esse.setChanged();
            }
            return;
        }

        ItemStack ein = esse.inhalt.get(PLATZ_EIN);
        // Both an empty input and an input without a recipe discard progress, so swapping the
        // input item restarts the count.
        if (ein.isEmpty() || esse.ergebnisFuer(level, ein).isEmpty()) {
            if (esse.fortschritt != 0) {
                esse.fortschritt = 0;
                esse.setChanged();
            }
            return;
        }

        ItemStack ergebnis = esse.ergebnisFuer(level, ein);
        // An occupied output must hold the same item with the same components, with room for the
        // result. With a 64-item stack limit, 63 in the output plus 1 fits, but 64 plus 1 waits.
        ItemStack aus = esse.inhalt.get(PLATZ_AUS);
        // Passt das Ergebnis nicht in den Ausgangsplatz, so wartet die Zubereitung.
        if (!aus.isEmpty()
                && (!ItemStack.isSameItemSameComponents(aus, ergebnis)
                        || aus.getCount() + ergebnis.getCount() > aus.getMaxStackSize())) {
            // Progress is kept while the output is full, so smelting resumes where it stopped once
            // space is freed.
            return;
        }

        esse.fortschritt++;
        // At 250 the counter goes back to 0 and exactly one input item is consumed, however large
        // the stack is.
        if (esse.fortschritt >= SCHMELZZEIT) {
            esse.fortschritt = 0;
            ein.shrink(1);
            if (aus.isEmpty()) {
                // Copied so that the later grow on the output slot never modifies the stack
                // returned by the recipe.
                esse.inhalt.set(PLATZ_AUS, ergebnis.copy());
            } else {
                aus.grow(ergebnis.getCount());
            }
            // Leises Zischen, wenn ein Stueck fertig ist.
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.3F, 1.6F);
        }
        // Runs on every tick that advanced progress, so the changed progress is saved.
        esse.setChanged();
    }

    /**
     * Das Schmelzergebnis fuer den Stapel, oder leer, wenn es kein
     * Schmelzrezept dafuer gibt.
     */
    private ItemStack ergebnisFuer(Level level, ItemStack stack) {
        // Skips the recipe lookup for empty stacks.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Looks up a smelting recipe for the single stack and returns its result item, or empty if
        // none matches.
        return level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                .map(r -> r.value().getResultItem(level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    // ---------------------------------------------------------------------
    // Container
    // ---------------------------------------------------------------------

    /** Nur in den Eingangsplatz, und nur, was sich schmelzen laesst. */
    public boolean passtHinein(int platz, ItemStack stack, Level level) {
        // setItem does not consult this check, so it only applies where callers use it.
        if (platz == PLATZ_AUS) {
            return false;
        }
        return !ergebnisFuer(level, stack).isEmpty();
    }

    @Override
    public int getContainerSize() {
        return inhalt.size();
    }

    @Override
    public boolean isEmpty() {
        return inhalt.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int platz) {
        return inhalt.get(platz);
    }

    @Override
    public ItemStack removeItem(int platz, int wie_viele) {
        // Splits up to wie_viele items off the slot and marks the entity changed.
        ItemStack raus = ContainerHelper.removeItem(inhalt, platz, wie_viele);
        setChanged();
        return raus;
    }

    @Override
    public ItemStack removeItemNoUpdate(int platz) {
        // Takes the whole stack without calling setChanged.
        return ContainerHelper.takeItem(inhalt, platz);
    }

    @Override
    public void setItem(int platz, ItemStack stack) {
        inhalt.set(platz, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player spieler) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the block centre,
        // and this entity must still be the one at its position.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && spieler.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    @Override
    public void clearContent() {
        // Only empties the slots; fortschritt and beseelt stay as they are.
        inhalt.clear();
    }

    /** Wirft den gesamten Inhalt an der gegebenen Stelle aus. */
    public void schuetteAus(Level level, BlockPos pos) {
        Containers.dropContents(level, pos, inhalt);
    }

    // ---------------------------------------------------------------------
    // Menue
    // ---------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fyr.essstein");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int nummer, Inventory tasche, Player spieler) {
        // The menu receives this container and its position.
        return new EsseMenu(nummer, tasche, this, worldPosition);
    }

    // ---------------------------------------------------------------------
    // Speichern
    // ---------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider hat) {
        // Saves the slots, the progress and the beseelt flag under separate keys.
        super.saveAdditional(tag, hat);
        ContainerHelper.saveAllItems(tag, inhalt, hat);
        tag.putInt("Fortschritt", fortschritt);
        tag.putBoolean("Beseelt", beseelt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider hat) {
        super.loadAdditional(tag, hat);
        // Cleared first so that slots missing from the tag end up empty rather than keeping old
        // stacks.
        inhalt.clear();
        ContainerHelper.loadAllItems(tag, inhalt, hat);
        // A missing key reads as 0 or false, so an untouched block starts idle.
        fortschritt = tag.getInt("Fortschritt");
        beseelt = tag.getBoolean("Beseelt");
    }
}
