// Plain stand-in for Minecraft's LivingEntity, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Keeps health, attributes, effects, equipment and item use for living entities, drives them from
 * tick and posts NeoForge events along the way. In this stub, damage ignores armor, absorption and
 * invulnerability time, and death removes the entity at once, unlike Minecraft.
 */
public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Brain<?> brain = new Brain<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private int airSupply = 300;
    protected boolean dead;
    protected int noActionTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private InteractionHand usedItemHand;
    private int useItemRemaining;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // Attributes and health

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No LivingHealEvent is posted here, unlike NeoForge, whose heal lets listeners change or
        // cancel the amount.
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** Living entities can be aimed at while they are in the level. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isBaby() {
        return false;
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    /** Full daylight where the eyes see open sky by day, else dark: no lighting engine here. */
    public float getLightLevelDependentMagicValue() {
        if (level() == null || !level().isDay()) return 0.0F;
        return level().canSeeSky(BlockPos.containing(getX(), getEyeY(), getZ())) ? 1.0F : 0.0F;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // Damage and death

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level() == null || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        // There is no shield block before the damage and no totem check before death in this stub,
        // unlike Minecraft.
        actuallyHurt(source, amount);
        // A hit from an entity pushes away from it.
        Entity hitter = source.getDirectEntity();
        if (hitter != null && hitter != this) knockback(0.4, hitter.getX() - getX(), hitter.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || amount <= 0.0F) return;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, amount));
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        this.dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        // The entity is removed at once, whereas Minecraft keeps a dead entity for a short death
        // animation before removing it.
        remove(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** The death drops are gathered and handed to LivingDropsEvent; those it leaves are added to the level. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Here "recently hit" means the killer is a player. Minecraft instead uses the time since
        // a player last hurt the entity, and it also drops experience, which this stub never does.
        boolean recentlyHit = source.getEntity() instanceof Player;
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops(drops);
        if (shouldDropLoot()) {
            dropFromLootTable(level, source);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source) {
        ResourceKey<LootTable> key = getDefaultLootTable();
        if (key == null) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        // Loot is rolled with empty parameters, so conditions on the killer, the entity or the
        // damage source can't see them. Minecraft uses the entity parameter set and falls back to
        // the type's default table, while getDefaultLootTable here gives none.
        table.getRandomItems(new LootParams.Builder(level).create(LootContextParamSets.EMPTY)).forEach(this::spawnAtLocation);
    }

    @Nullable
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return null;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitByPlayer) {
    }

    protected void dropEquipment() {
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    public boolean shouldDropExperience() {
        return false;
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        // Knockback resistance is not applied here, unlike Minecraft, which scales the strength by
        // one minus that attribute.
        if (strength <= 0.0) return;
        this.hasImpulse = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    /** A block ray from eye to eye meets no block (fluids let it pass), within 128 blocks in the same level. */
    public boolean hasLineOfSight(Entity other) {
        Vec3 eyes = getEyePosition();
        Vec3 others = other.getEyePosition();
        return other.level() == level() && eyes.distanceTo(others) <= 128.0 && level().clip(new ClipContext(eyes, others,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && player.getAbilities().invulnerable);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = tickCount;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        // No sound in this stub, whereas Minecraft gives the generic hurt and death sounds.
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    // Effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // A weaker or shorter effect is simply dropped, whereas Minecraft keeps it hidden under
        // the stronger one and resumes it later.
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration())) {
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
            activeEffects.put(effect.getEffect(), effect);
            if (old != null) removeEffectModifiers(old);
            addEffectModifiers(effect);
            return true;
        }
        return false;
    }

    /** The effect's attribute modifiers, their amounts times the level (amplifier + 1). */
    private void addEffectModifiers(MobEffectInstance effect) {
        effect.getEffect().value().getAttributeModifiers().forEach((attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance == null) return;
            instance.removeModifier(modifier.id());
            instance.addPermanentModifier(new AttributeModifier(modifier.id(),
                    modifier.amount() * (effect.getAmplifier() + 1), modifier.operation()));
        });
    }

    private void removeEffectModifiers(MobEffectInstance effect) {
        effect.getEffect().value().getAttributeModifiers().forEach((attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) instance.removeModifier(modifier.id());
        });
    }

    /** Each effect's tick; an effect that ends is removed after MobEffectEvent.Expired. */
    protected void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            if (effect.tick(this) || activeEffects.get(effect.getEffect()) != effect) continue;
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
            if (activeEffects.remove(effect.getEffect(), effect)) removeEffectModifiers(effect);
        }
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted, unlike NeoForge, where listeners can cancel the
        // removal.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) removeEffectModifiers(removed);
        return removed != null;
    }

    /** NeoForge's: ends each effect that this cure cures. */
    public boolean removeEffectsCuredBy(EffectCure cure) {
        boolean removed = false;
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            if (effect.getCures().contains(cure)) removed |= removeEffect(effect.getEffect());
        }
        return removed;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) armor.add(getItemBySlot(slot));
        }
        return armor;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        // Always the main hand, unlike Minecraft, which picks an armor slot for wearable items.
        return EquipmentSlot.MAINHAND;
    }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    public void swing(InteractionHand hand) {
    }

    public void startUsingItem(InteractionHand hand) {
        if (isUsingItem()) return;
        this.usedItemHand = hand;
        // No LivingEntityUseItemEvent.Start is posted, unlike NeoForge, where it can cancel the
        // use or change its duration.
        this.useItemRemaining = getItemInHand(hand).getUseDuration(this);
    }

    /** Posts LivingEntityUseItemEvent.Tick with the ticks left and counts the use down; at its end the item finishes and Finish may change the result. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // The item in hand is not checked against the one that started the use, unlike Minecraft,
        // which stops the use if it changed.
        useItemRemaining = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, getItemInHand(getUsedItemHand()), useItemRemaining)).getDuration();
        if (--useItemRemaining > 0) return;
        InteractionHand hand = getUsedItemHand();
        ItemStack used = getItemInHand(hand).copy();
        ItemStack result = getItemInHand(hand).finishUsingItem(level(), this);
        stopUsingItem();
        setItemInHand(hand, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result)).getResultStack());
    }

    public boolean isUsingItem() {
        return usedItemHand != null;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? getItemInHand(usedItemHand).getUseDuration(this) - useItemRemaining : 0;
    }

    /** Letting go of the use key: the item is told the ticks that were left, then the use ends. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            ItemStack used = getItemInHand(usedItemHand);
            used.getItem().releaseUsing(used, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.usedItemHand = null;
        this.useItemRemaining = 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
    }

    // Movement hooks

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void aiStep() {
        if (level() != null && !level().isClientSide && !isDeadOrDying()) serverAiStep();
    }

    protected void serverAiStep() {
    }

    public void travel(Vec3 input) {
    }

    public boolean canSprint() {
        return false;
    }

    protected float getFlyingSpeed() {
        return 0.02F;
    }

    public void calculateEntityAnimation(boolean flying) {
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player player) {
        return 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        updatingUsingItem();
        this.yBodyRotO = yBodyRot;
        this.yHeadRotO = yHeadRot;
        aiStep();
    }

    // Saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only health and attribute base values are saved, in a compound keyed by attribute id.
        // Minecraft instead stores the attributes with their modifiers in a list and also saves
        // active effects.
        tag.putFloat("Health", getHealth());
        CompoundTag bases = new CompoundTag();
        for (Map.Entry<Holder<Attribute>, AttributeInstance> e : attributes.getInstances().entrySet()) {
            ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(e.getKey().value());
            if (key != null) bases.putDouble(key.toString(), e.getValue().getBaseValue());
        }
        tag.put("attributes", bases);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = tag.getCompound("attributes");
        for (String key : bases.getAllKeys()) {
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(key));
            if (attribute == null) continue;
            AttributeInstance instance = getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance != null) instance.setBaseValue(bases.getDouble(key));
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
