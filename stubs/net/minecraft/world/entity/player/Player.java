// Plain stand-in for Minecraft's Player, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected int containerCounter;
    private CompoundTag shoulderEntityLeft = new CompoundTag();
    private CompoundTag shoulderEntityRight = new CompoundTag();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, level == null || !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        // Reads instabuild here, while the game's asks the player's game mode.
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Whether the player may build with the stack there: a player who may build may; item predicates aren't here. */
    public boolean mayUseItemAt(BlockPos pos, Direction facing, ItemStack stack) {
        return abilities.mayBuild;
    }

    public boolean hasPermissions(int level) {
        // Always false here; the game's checks the player's permission level.
        return false;
    }

    public double blockInteractionRange() {
        // Fixed here, while the game's reads the block interaction range attribute, which starts
        // at 4.5.
        return 4.5;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** As the game's: the player's own sound goes through its level, told who plays it. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    public void awardStat(Stat<?> stat) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Invulnerability stops every source here, while the game's lets through sources that
        // bypass invulnerability.
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    // Equipment lives in the inventory: the selected hotbar slot, armor and offhand.

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    /** The item cooldowns and the carried stacks tick; the game's step that throws shoulder entities off (a fall, water, flight, sleep, powder snow, as PlayerSchulterMixin names them); the items the player touches are picked up. */
    @Override
    public void aiStep() {
        super.aiStep();
        cooldowns.tick();
        if (level() == null) return;
        inventory.tick();
        if (level().isClientSide) return;
        if (fallDistance > 0.5F || isInWater() || abilities.flying || isSleeping() || isInPowderSnow) removeEntitiesOnShoulder();
        if (isDeadOrDying() || isSpectator()) return;
        // Only item entities are touched here; the game's touches every entity in this box,
        // experience orbs among them.
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            item.playerTouch(this);
        }
    }

    /** The ammunition for a bow or crossbow: held, else the first in the inventory; a creative player always has an arrow. */
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem shooting)) return ItemStack.EMPTY;
        ItemStack held = ProjectileWeaponItem.getHeldProjectile(this, shooting.getAllSupportedProjectiles());
        if (!held.isEmpty()) return held;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (shooting.getAllSupportedProjectiles().test(inventory.getItem(slot))) return inventory.getItem(slot);
        }
        return hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // dropAround is ignored and the item gets no speed here, while the game's scatters it or
        // throws it where the player looks.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (captureDrops() != null) captureDrops().add(item);
        else if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    /** On death the inventory falls out. */
    @Override
    protected void dropEquipment() {
        // Keep-inventory and curses of vanishing are ignored here, unlike the game's.
        for (java.util.List<ItemStack> part : java.util.List.of(inventory.items, inventory.armor, inventory.offhand)) {
            for (int i = 0; i < part.size(); i++) {
                if (!part.get(i).isEmpty()) drop(part.get(i), true, false);
                part.set(i, ItemStack.EMPTY);
            }
        }
    }

    // Menus

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider);
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return openMenu(provider);
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }

    // Shoulder entities, kept as their saved tags

    public CompoundTag getShoulderEntityLeft() {
        return shoulderEntityLeft;
    }

    public CompoundTag getShoulderEntityRight() {
        return shoulderEntityRight;
    }

    public boolean setEntityOnShoulder(CompoundTag tag) {
        // Powder snow doesn't refuse a perch here as it does in the game.
        if (isPassenger() || !onGround() || isInWater()) return false;
        if (shoulderEntityLeft.isEmpty()) {
            shoulderEntityLeft = tag;
            return true;
        }
        if (shoulderEntityRight.isEmpty()) {
            shoulderEntityRight = tag;
            return true;
        }
        return false;
    }

    protected void removeEntitiesOnShoulder() {
        // Entities come off at once here, while the game's keeps them on for a short while after
        // they perch.
        respawnEntityOnShoulder(shoulderEntityLeft);
        shoulderEntityLeft = new CompoundTag();
        respawnEntityOnShoulder(shoulderEntityRight);
        shoulderEntityRight = new CompoundTag();
    }

    private void respawnEntityOnShoulder(CompoundTag tag) {
        if (level() == null || level().isClientSide || tag.isEmpty()) return;
        EntityType.create(tag, level()).ifPresent(entity -> {
            entity.setPos(getX(), getY() + 0.7, getZ());
            level().addFreshEntity(entity);
        });
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the shoulder tags are kept here; the game's also saves and reads the inventory,
        // abilities, food data and selected slot.
        if (!shoulderEntityLeft.isEmpty()) tag.put("ShoulderEntityLeft", shoulderEntityLeft);
        if (!shoulderEntityRight.isEmpty()) tag.put("ShoulderEntityRight", shoulderEntityRight);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        shoulderEntityLeft = tag.getCompound("ShoulderEntityLeft");
        shoulderEntityRight = tag.getCompound("ShoulderEntityRight");
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_NOW,
        NOT_SAFE
    }
}
