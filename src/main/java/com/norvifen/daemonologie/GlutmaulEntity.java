/*
 * A tamable, fire-immune hellhound mob with GeckoLib animations, called by rufe in packs that
 * arrive through a timed entrance. While the entrance timer runs, tick only advances it. At its
 * howl point the first hound whispers the pack size to the caller, and afterwards bite and howl
 * countdowns drive the action animations. Three synced flags carry state to the clients: whether
 * it was called, whether it was nourished and whether it is hunting. mobInteract ties the items
 * together: a demon heart boosts the hound once, a human heart tames only a called wild hound, and
 * meat heals.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GLUTMAUL - Höllenhund.
 *
 * Wird im Rudel gerufen; ein gerufener, wilder Hund lässt sich mit einem
 * Menschenherz zähmen. Ein Daemonenherz stärkt ihn dauerhaft, Fleisch heilt ihn.
 */
public class GlutmaulEntity extends TamableAnimal implements GeoEntity {

    public static final float BREITE = 0.8f;
    public static final float HOEHE = 1.4f;
    /** Faktor, um den ein Daemonenherz Leben, Schaden, Tempo und Größe hebt. */
    public static final double HERZ_FAKTOR = 1.5;

    public static final double LEBEN_WILD = 30.0;
    /**
     * Taming sets the maximum health base to this value, or to 40 × 1.5 = 60 when already
     * nourished. The result is the same in either order: nourish while wild gives 30 → 45 and then
     * taming sets 60; tame first gives 40 and nourishing then gives 60.
     */
    public static final double LEBEN_GEZAEHMT = 40.0;
    public static final double SCHADEN = 5.0;
    public static final double TEMPO = 0.32;
    /** Heilung pro gefüttertem Stück Fleisch. */
    public static final float FLEISCH_HEILT = 4.0f;

    /**
     * Set only by rufe; a hound without it refuses a human heart. It is saved as "Gerufen".
     */
    private static final EntityDataAccessor<Boolean> GERUFEN =
            SynchedEntityData.defineId(GlutmaulEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set once by naehre and used as the guard against a second boost. It also decides which tamed
     * health value zaehme uses.
     */
    private static final EntityDataAccessor<Boolean> GENAEHRT =
            SynchedEntityData.defineId(GlutmaulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Gesetzt, solange er ein lebendes Ziel jagt. */
    private static final EntityDataAccessor<Boolean> GLUEHT =
            SynchedEntityData.defineId(GlutmaulEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Idle, walk, run, sit and sleep loop; bite and howl play once and are picked by the action
     * controller only while their countdowns are above zero.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.hellhound.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.hellhound.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.hellhound.run");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.hellhound.bite");
    private static final RawAnimation HOWL = RawAnimation.begin().thenPlay("animation.hellhound.roar");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("animation.hellhound.sit");
    private static final RawAnimation SLEEP = RawAnimation.begin().thenLoop("animation.hellhound.sleep");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Restdauer des Auftritts in Ticks; gezeigt wird er nur vom ersten Tier des Rudels. */
    private int auftrittUhr;
    /**
     * True only for the hound at index 0 in rufe; the others run Auftritt.halteStill for the same
     * duration.
     */
    private boolean zeigtAuftritt;

    /**
     * Set only on the first hound of a called pack and cleared after the whisper, so the pack size
     * is reported once. It is not saved.
     */
    @Nullable
    private ServerPlayer heultBeiRiss;
    /**
     * Remaining bite animation ticks. On the server doHurtTarget sets it, and on clients the
     * entity event sets it; tick counts it down on both sides.
     */
    private int bissTicks;
    private int heulTicks;

    /**
     * Bounds are inclusive: rufe computes 2 + nextInt(3), which yields 2, 3 or 4 hounds.
     */
    public static final int RUDEL_KLEINST = 2;
    public static final int RUDEL_GROESST = 4;
    public static final int BISS_TICKS = 12;
    /** The entity event by which the server starts the bite on the clients. */
    private static final byte BISS_EREIGNIS = 4;
    public static final int HEUL_TICKS = 52;

    public GlutmaulEntity(EntityType<? extends GlutmaulEntity> art, Level welt) {
        super(art, welt);
        setTame(false, false);
    }

    /**
     * The hound starts with the wild health value. Taming and nourishing later rewrite the base
     * values of these attributes directly.
     */
    public static AttributeSupplier.Builder eigenschaften() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, LEBEN_WILD)
                .add(Attributes.ATTACK_DAMAGE, SCHADEN)
                .add(Attributes.MOVEMENT_SPEED, TEMPO)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
        // All three flags default to false and must be defined here before entityData can read or
        // set them.
        super.defineSynchedData(daten);
        daten.define(GERUFEN, false);
        daten.define(GENAEHRT, false);
        daten.define(GLUEHT, false);
    }

    /**
     * Ruft ein Rudel von zwei bis vier Glutmäulern, im Kreis um den Riss verteilt.
     * Alle greifen den Rufer an; das erste Tier meldet ihm beim Heulen die Rudelgröße.
     */
    public static List<GlutmaulEntity> rufe(ServerLevel welt, BlockPos mal, ServerPlayer wer) {
        int wieviele = RUDEL_KLEINST + welt.random.nextInt(RUDEL_GROESST - RUDEL_KLEINST + 1);
        List<GlutmaulEntity> rudel = new ArrayList<>();
        for (int i = 0; i < wieviele; i++) {
            GlutmaulEntity hund = new GlutmaulEntity(FyrMod.GLUTMAUL.get(), welt);
            // The hounds are spaced evenly on a circle of radius 1.5 around the block centre; with
            // three hounds the angles are 0, 120 and 240 degrees. Each yaw is the angle in degrees
            // plus 90.
            double winkel = 2 * Math.PI / wieviele * i;
            hund.moveTo(mal.getX() + 0.5 + Math.cos(winkel) * 1.5, mal.getY(),
                    mal.getZ() + 0.5 + Math.sin(winkel) * 1.5, (float) Math.toDegrees(winkel) + 90f, 0f);
            hund.setzeGerufen(true);
            hund.auftrittUhr = Auftritt.DAUER;
            hund.zeigtAuftritt = i == 0;   // nur das erste Tier zeigt den Auftritt, die anderen halten still
            // The hound is hidden and given its entrance timer before it is added to the level.
            Auftritt.verstecke(hund);
            welt.addFreshEntity(hund);
            // Every hound starts hunting the caller; taming later clears this target.
            hund.setTarget(wer);
            rudel.add(hund);
        }
        if (!rudel.isEmpty()) {
            rudel.get(0).heultBeiRiss = wer;  // die Rudelgröße wird erst beim Heulen gemeldet
        }
        return rudel;
    }

    /**
     * Counts every hellhound within 8 blocks of this one, including itself and any tamed or
     * unrelated hounds, so the number can differ from the size rufe chose.
     */
    private int zaehleRudel() {
        return level().getEntitiesOfClass(GlutmaulEntity.class, getBoundingBox().inflate(8.0)).size();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: sitting on order outranks attacking, and attacking
        // outranks following the owner.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.1, 10.0f, 2.0f));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Picks players as targets only when greiftAn allows it.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                this::greiftAn));
    }

    private boolean greiftAn(LivingEntity wer) {
        // Only wild hounds seek players, and never players in creative mode.
        return !isTame() && !(wer instanceof Player spieler && spieler.isCreative());
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        if (stack.is(FyrMod.DAEMONENHERZ.get())) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            // A demon heart works on any hound, owned or not, but a second heart is refused and
            // not consumed.
            if (istGenaehrt()) {
                spieler.displayClientMessage(Component.translatable("fyr.glutmaul.schon_genaehrt"), true);
                return InteractionResult.CONSUME;
            }
            naehre();
            stack.consume(1, spieler);
            return InteractionResult.CONSUME;
        }
        if (stack.is(FyrMod.MENSCHENHERZ.get()) && !isTame()) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            // A wild hound that was not called keeps the heart and only shows a message.
            if (!istGerufen()) {
                spieler.displayClientMessage(Component.translatable("fyr.glutmaul.nicht_gerufen"), true);
                return InteractionResult.CONSUME;
            }
            stack.consume(1, spieler);
            zaehme(spieler);
            return InteractionResult.CONSUME;
        }
        // At full health meat is not eaten here and falls through to the inherited handling.
        if (istFleisch(stack) && getHealth() < getMaxHealth()) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            stack.consume(1, spieler);
            heal(FLEISCH_HEILT);
            playSound(SoundEvents.GENERIC_EAT, 1.0f, 1.0f);
            return InteractionResult.CONSUME;
        }
        if (isTame() && isOwnedBy(spieler)) {
            if (stack.isEmpty()) {
                if (!level().isClientSide) {
                    // Clearing the target stops a hound that was just ordered to sit from
                    // continuing a fight.
                    setOrderedToSit(!isOrderedToSit());
                    setTarget(null);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        return super.mobInteract(spieler, hand);
    }

    /** Die Fleischsorten, die ihn heilen und als Futter gelten. */
    public static boolean istFleisch(ItemStack stack) {
        return stack.is(Items.ROTTEN_FLESH) || stack.is(Items.BEEF) || stack.is(Items.COOKED_BEEF)
                || stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.MUTTON) || stack.is(Items.COOKED_MUTTON)
                || stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN)
                || stack.is(Items.RABBIT) || stack.is(Items.COOKED_RABBIT);
    }

    private void zaehme(Player spieler) {
        // After taming, the code clears the target and the last attacker because a called hound
        // was set to hunt its caller. Without this it could keep attacking its new owner.
        tame(spieler);
        setOrderedToSit(false);
        setTarget(null);
        setLastHurtByMob(null);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(istGenaehrt() ? LEBEN_GEZAEHMT * HERZ_FAKTOR : LEBEN_GEZAEHMT);
        // Heals to the new maximum, since changing the base value alone leaves the current health
        // where it was.
        setHealth(getMaxHealth());
        if (level() instanceof ServerLevel welt) {
            welt.broadcastEntityEvent(this, (byte) 7);
        }
    }

    /**
     * The boost applies once. It multiplies maximum health, damage, speed and scale by
     * HERZ_FAKTOR; for example damage goes 5 → 7.5 and speed 0.32 → 0.48. refreshDimensions makes
     * the hitbox follow the new scale.
     */
    public void naehre() {
        if (istGenaehrt()) return;
        entityData.set(GENAEHRT, true);
        hebe(Attributes.MAX_HEALTH);
        hebe(Attributes.ATTACK_DAMAGE);
        hebe(Attributes.MOVEMENT_SPEED);
        AttributeInstance groesse = getAttribute(Attributes.SCALE);
        if (groesse != null) {
            groesse.setBaseValue(groesse.getBaseValue() * HERZ_FAKTOR);
        }
        refreshDimensions();
        setHealth(getMaxHealth());
        if (level() instanceof ServerLevel welt) {
            welt.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight() * 0.5, getZ(), 40,
                    0.4, 0.4, 0.4, 0.05);
        }
        playSound(SoundEvents.BLAZE_SHOOT, 1.0f, 0.6f);
    }

    /**
     * Missing attributes are skipped rather than failing.
     */
    private void hebe(Holder<Attribute> was) {
        AttributeInstance wert = getAttribute(was);
        if (wert != null) {
            wert.setBaseValue(wert.getBaseValue() * HERZ_FAKTOR);
        }
    }

    public boolean istGerufen() {
        return entityData.get(GERUFEN);
    }

    public void setzeGerufen(boolean wert) {
        entityData.set(GERUFEN, wert);
    }

    public boolean istGenaehrt() {
        return entityData.get(GENAEHRT);
    }

    public boolean glueht() {
        return entityData.get(GLUEHT);
    }

    @Override
    public void tick() {
        super.tick();
        // Every hound of a pack reaches the howl tick and howls. Only the one holding heultBeiRiss
        // whispers the count, and it counts the hounds near itself at that moment.
        if (auftrittUhr > 0) {
            int vorher = auftrittUhr;
            auftrittUhr = zeigtAuftritt ? Auftritt.laufe(this, auftrittUhr, Auftritt.GLUTMAUL)
                    : Auftritt.halteStill(this, auftrittUhr);
            // 90 Ticks nach Beginn des Auftritts heult das Rudel, und der Rufer erfährt die Rudelgröße
            if (vorher > 0 && Auftritt.DAUER - auftrittUhr == Auftritt.RISS) {
                heule();
                if (level() instanceof ServerLevel welt) {
                    welt.playSound(null, blockPosition(), SoundEvents.WOLF_HOWL,
                            SoundSource.HOSTILE, 1.0f, 0.5f);
                }
                if (heultBeiRiss != null) {
                    FyrMod.fluestere(heultBeiRiss, Component.translatable("fyr.glutmaul.rudel_kommt",
                            zaehleRudel()));
                    heultBeiRiss = null;
                }
            }
            // While the entrance runs, the countdowns and the glow update are held.
            if (auftrittUhr > 0) return;   // während des Auftritts nichts weiter
        }
        if (bissTicks > 0) bissTicks--;
        if (heulTicks > 0) heulTicks--;
        if (!level().isClientSide) {
            // Glühen während der Jagd, vom Server an die Clients verteilt
            boolean jagt = getTarget() != null && getTarget().isAlive();
            // The flag is only written when it changes, so it is not sent to clients every tick.
            if (jagt != glueht()) entityData.set(GLUEHT, jagt);
        }
    }

    @Override
    public boolean doHurtTarget(Entity ziel) {
        // A missed or blocked attack starts no bite animation.
        boolean getroffen = super.doHurtTarget(ziel);
        // The bite animation plays only when the attack actually hit. The timer is set on the
        // server, and the event starts it on the clients.
        if (getroffen) {
            bissTicks = BISS_TICKS;
            level().broadcastEntityEvent(this, BISS_EREIGNIS);
        }
        return getroffen;
    }

    @Override
    public void handleEntityEvent(byte ereignis) {
        // Other event bytes go to the parent, so inherited events keep working.
        if (ereignis == BISS_EREIGNIS) {
            bissTicks = BISS_TICKS;
        } else {
            super.handleEntityEvent(ereignis);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel welt, DamageSource quelle, boolean vomSpieler) {
        // Every death drops a demon horn in addition to the inherited drops.
        super.dropCustomDeathLoot(welt, quelle, vomSpieler);
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHORN.get()));
    }

    public void heule() {
        // A howl that is already running is not restarted.
        if (heulTicks <= 0) heulTicks = HEUL_TICKS;
    }

    /** Höllenhunde brennen nicht. */
    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WOLF_GROWL;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource quelle) {
        return SoundEvents.WOLF_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WOLF_DEATH;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel welt, AgeableMob anderer) {
        // Returning null means a pair of these hounds never produces offspring.
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same meat list decides both healing and what the inherited animal logic treats as
        // food.
        return istFleisch(stack);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the called and nourished flags are stored. The glow is recomputed from the target
        // each tick; the entrance timer and heultBeiRiss are not kept.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Gerufen", istGerufen());
        tag.putBoolean("Genaehrt", istGenaehrt());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Boosted attribute values are not reapplied here; only the flags are restored.
        entityData.set(GERUFEN, tag.getBoolean("Gerufen"));
        entityData.set(GENAEHRT, tag.getBoolean("Genaehrt"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // Movement blends over 4 ticks, and the action controller switches instantly so bite and
        // howl start at once.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::bewegung));
        steuerung.add(new AnimationController<>(this, "aktion", 0, this::aktion));
    }

    private PlayState bewegung(AnimationState<GlutmaulEntity> zustand) {
        // The sit order lives only on the server; the sitting pose reaches the clients.
        if (isInSittingPose()) {
            // A sitting hound shows the sleep pose at night and the sit pose otherwise.
            return zustand.setAndContinue(level().isNight() ? SLEEP : SIT);
        }
        if (!zustand.isMoving()) {
            return zustand.setAndContinue(IDLE);
        }
        // Moving with a target selects the run loop instead of the walk.
        return zustand.setAndContinue(getTarget() != null ? RUN : WALK);
    }

    private PlayState aktion(AnimationState<GlutmaulEntity> zustand) {
        // A bite outranks a howl, and when neither countdown runs the action controller stops.
        if (bissTicks > 0) {
            return zustand.setAndContinue(BITE);
        }
        if (heulTicks > 0) {
            return zustand.setAndContinue(HOWL);
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
