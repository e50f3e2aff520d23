// Plain stand-in for Minecraft's Inventory, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's stacks: 36 main slots (0-8 the hotbar), then 4 armor slots and the offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Each carried stack's inventoryTick, as the player's step runs it. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int slot = 0; slot < list.size(); slot++) {
                ItemStack stack = list.get(slot);
                // Only a main-slot stack is told it is selected here, while the game's passes the
                // same flag for any compartment's slot whose index equals selected, armor and
                // offhand included.
                if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, slot, list == items && slot == selected);
            }
        }
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Puts the stack into matching stacks, then into free slots; what fits leaves the given stack. */
    public boolean add(ItemStack stack) {
        // Gives false whenever anything is left, even after part of it moved; the game's gives
        // true once any part moved, tries the selected and offhand stacks before the others, and
        // empties what is left for a player with infinite materials.
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack here : list) {
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
            }
        }
        return false;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> predicate) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack here : list) {
                if (predicate.test(here)) return true;
            }
        }
        return false;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public boolean isEmpty() {
        return !hasAnyMatching(stack -> !stack.isEmpty());
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack here = getItem(slot);
        return here.isEmpty() || count <= 0 ? ItemStack.EMPTY : here.split(count);
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return here;
    }

    /**
     * An empty body here, where the game's counts each change.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        // Always true here; the game's refuses when its own player is removed or the given player
        // is more than 8 blocks away.
        return true;
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }
}
