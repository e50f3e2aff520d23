// Plain stand-in for Minecraft's ItemEntity, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Dropped item that counts down its pickup delay and age each tick and is removed once its stack
 * is empty; unlike Minecraft's, it never despawns with age, merges or moves on its own.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    @Nullable
    private Entity thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Nullable
    public Entity getOwner() {
        return thrower;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        this.age = -32768;
    }

    public int getAge() {
        return age;
    }

    /**
     * A player touching the item takes what fits once the delay is over; then ItemEntityPickupEvent.Post with what
     * was taken, while the item shows what is left. An item taken whole is then removed and keeps showing the
     * stack that was taken.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide || hasPickUpDelay() || item.isEmpty()) return;
        ItemStack taken = item.copy();
        player.getInventory().add(item);
        taken.shrink(item.getCount());
        if (taken.isEmpty()) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, taken));
        if (item.isEmpty()) {
            discard();
            item.setCount(taken.getCount());
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (age != -32768) age++;
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getShort("Age");
        this.pickupDelay = tag.getShort("PickupDelay");
        // A missing or unreadable item leaves an empty stack that stays until the next tick
        // removes it; Minecraft removes such an item while loading.
        this.item = tag.contains("Item") ? ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
    }
}
