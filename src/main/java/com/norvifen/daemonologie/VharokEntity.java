package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * <b>Vharok</b> – ein per Ritual gerufener Dämon mit GeckoLib-Animationen.
 *
 * <p>Beim Ruf ({@link #rufe}) brüllt er zunächst und greift dann den Rufer an.
 * Liegt Salz in der Nähe, rennt er es an und bricht den Bann ({@link #brichDenBann});
 * das kostet ihn Lebenskraft, höchstens bis auf {@link #BANN_GRENZE} seines Maximums.
 * Findet er lange kein Ziel, verschwindet er ({@link #geht}).
 */
public class VharokEntity extends Monster implements GeoEntity {

    /** Ticks nach einem gebrochenen Bann, bevor er erneut Salz anrennt. */
    public static final int BANN_PAUSE = 300;

    /**
     * Anteil der Lebenskraft, unter den ihn ein Bannbruch nicht drückt; darunter
     * rennt er kein Salz mehr an.
     */
    public static final float BANN_GRENZE = 0.5f;

    /** Ticks ohne Ziel, bis er verschwindet. */
    private static final int GEDULD = 6000;

    /** Dauer des Brüllens beim Auftritt. */
    public static final int BRUELL_TICKS = 48;

    /** Wie lange die Hieb-Animation steht. */
    public static final int HIEB_TICKS = 28;

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.vharok.idle");
    /**
     * WALK and IDLE loop. ATTACK and ROAR play once per set.
     */
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.vharok.walk");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.vharok.attack");
    private static final RawAnimation ROAR =
            RawAnimation.begin().thenPlay("animation.vharok.roar");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Ticks ohne Ziel. */
    private int ohneZiel;

    /** Verbleibende Ticks des Brüllens; währenddessen steht er still. */
    private int bruellt;

    /** Der Spieler, der ihn gerufen hat. */
    @Nullable
    private ServerPlayer ansager;

    /** Verbleibende Ticks des Auftritts. */
    private int auftrittUhr;

    /** Ticks bis zum nächsten möglichen Anlauf auf Salz. */
    private int bannPause;

    /** Der Salzblock, den er gerade anrennt (vgl. {@link WandererEntity}). */
    @Nullable
    private BlockPos rammziel;

    /** Verbleibende Ticks der Hieb-Animation. */
    private int hiebZeit;

    /** Synchronisierte Aktion für die Animationen. */
    private static final EntityDataAccessor<Integer> AKTION =
            SynchedEntityData.defineId(VharokEntity.class, EntityDataSerializers.INT);

    public static final int BRUCH_WEITE = 3;

    /** 0 = keine, 1 = Brüllen, 2 = Hieb. */
    private int aktionsNummer() {
        // AKTION is synced entity data, so the client-side animation controllers read the value
        // set on the server.
        return entityData.get(AKTION);
    }

    /** Brüllt er gerade? */
    public boolean bruellt() {
        return aktionsNummer() == 1;
    }

    /** Schlägt er gerade zu? */
    public boolean schlaegt() {
        return aktionsNummer() == 2;
    }

    public VharokEntity(EntityType<? extends VharokEntity> typ, Level welt) {
        super(typ, welt);
        // Kein Despawn.
        setPersistenceRequired();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder eigenschaften() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                // Überschreitet anderthalb Blöcke
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AKTION, 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // Movement blends over 4 ticks. The action controller switches at once so roar and strike
        // start without delay.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::bewegung));
        steuerung.add(new AnimationController<>(this, "aktion", 0, this::aktion));
    }

    private PlayState bewegung(AnimationState<VharokEntity> zustand) {
        // Während des Brüllens steht er
        if (aktionsNummer() == 1) {
            // While roaring, the body shows IDLE even if he is still sliding.
            return zustand.setAndContinue(IDLE);
        }
        return zustand.isMoving() ? zustand.setAndContinue(WALK) : zustand.setAndContinue(IDLE);
    }

    private PlayState aktion(AnimationState<VharokEntity> zustand) {
        return switch (aktionsNummer()) {
            case 1 -> zustand.setAndContinue(ROAR);
            case 2 -> zustand.setAndContinue(ATTACK);
            // With no action the action controller stops and leaves only the movement animation.
            default -> PlayState.STOP;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---- Der Ruf ----

    /**
     * Ruft Vharok am Ritualmal, dem Rufenden zugewandt: er erscheint verborgen,
     * brüllt und nimmt den Rufer als Ziel.
     */
    public static VharokEntity rufe(ServerLevel level, BlockPos mal, ServerPlayer wer) {
        VharokEntity vharok = new VharokEntity(FyrMod.VHAROK.get(), level);
        // He stands at the middle of the mark, facing the caller, whose yaw is turned by 180°.
        vharok.moveTo(mal.getX() + 0.5, mal.getY(),
                mal.getZ() + 0.5, wer.getYRot() + 180.0f, 0f);
        Auftritt.verstecke(vharok);
        level.addFreshEntity(vharok);
        // While Auftritt.laufeKrieger returns a positive value, tick does nothing else. The roar
        // countdown, salt checks and the no-target counter wait until then.
        vharok.auftrittUhr = Auftritt.DAUER;
        // Der Rufer ist sein erstes Ziel
        vharok.setTarget(wer);
        vharok.bruellt = BRUELL_TICKS;
        // Starts the roar animation. It is reset to 0 in tick when bruellt reaches 0.
        vharok.entityData.set(AKTION, 1);
        level.sendParticles(ParticleTypes.FLAME, vharok.getX(), vharok.getY() + 1.0,
                vharok.getZ(), 80, 0.8, 1.4, 0.8, 0.05);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, vharok.getX(), vharok.getY() + 1.0,
                vharok.getZ(), 50, 0.8, 1.4, 0.8, 0.03);
        level.playSound(null, mal, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.9f, 0.45f);
        // Used by the first Auftritt.laufeKrieger calls in tick.
        vharok.ansager = wer;
        return vharok;
    }

    // ---- Der Bann ----

    /** Das aktuelle Rammziel, für Prüfungen. */
    @Nullable
    public BlockPos rammzielFuerProbe() {
        return rammziel;
    }

    /** Nimmt das nächste Salz als Ziel und stürmt los. */
    private void nimmAnlauf() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos nah = Salzbann.naechstesSalz(level, blockPosition());
        if (nah == null) {
            return;
        }
        rammziel = nah;
        // Charges at 1.4, faster than the 1.0 of the melee goal.
        getNavigation().moveTo(nah.getX() + 0.5, nah.getY(), nah.getZ() + 0.5, 1.4D);
        level.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    /** Ist er dem Salz nah genug, bricht er den Bann. */
    private void stuermeWeiter() {
        if (rammziel == null || !(level() instanceof ServerLevel level)) {
            return;
        }
        // Das Salz ist schon fort: Ziel aufgeben
        if (!level.getBlockState(rammziel).is(FyrMod.SALZLINIE.get())) {
            rammziel = null;
            return;
        }
        // He breaks when within 3 blocks of the block's middle (9 squared). The move is reissued
        // only when navigation is done, so the path is not rebuilt every tick.
        if (rammziel.distToCenterSqr(position()) > 3.0 * 3.0) {
            if (getNavigation().isDone()) {
                getNavigation().moveTo(rammziel.getX() + 0.5, rammziel.getY(), rammziel.getZ() + 0.5, 1.4D);
            }
            return;
        }
        // rammziel is still set here so brichDenBann centres on the impact point. It is cleared
        // afterwards.
        brichDenBann();
        rammziel = null;
    }

    /**
     * Zerstört die Salzlinie im Umkreis von drei Blöcken um die Anprallstelle
     * ({@link Salzbann}). Hat er etwas zerbrochen, verliert er die Hälfte seiner
     * Lebenskraft (höchstens bis {@link #BANN_GRENZE}) und pausiert {@link #BANN_PAUSE} Ticks.
     */
    private void brichDenBann() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Um die Stelle des Anpralls, sonst um ihn selbst
        BlockPos stelle = rammziel != null ? rammziel : blockPosition();
        int zerbrochen = 0;
        // Scans a 7×5×7 box around the point. The distance test below trims it to a sphere of
        // radius 3.
        for (BlockPos ort : BlockPos.betweenClosed(stelle.offset(-BRUCH_WEITE, -2, -BRUCH_WEITE),
                stelle.offset(BRUCH_WEITE, 2, BRUCH_WEITE))) {
            if (!level.getBlockState(ort).is(FyrMod.SALZLINIE.get())) {
                continue;
            }
            if (ort.distSqr(stelle) > 9.0) {
                continue; // nur innerhalb von drei Blöcken
            }
            level.destroyBlock(ort, false); // zersplittern, nicht in die Tasche
            level.sendParticles(ParticleTypes.FIREWORK, ort.getX() + 0.5,
                    ort.getY() + 0.3, ort.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.08);
            zerbrochen++;
        }
        // Nothing broken: no pause and no health cost, so a new charge can start at the next
        // 20-tick check.
        if (zerbrochen == 0) {
            return;
        }
        bannPause = BANN_PAUSE;
        // With 120 max health the floor is 60. At 100 health half would be 50, so he keeps 60. The
        // result never goes below the floor by the break, and never rises above his current health.
        float grenze = getMaxHealth() * BANN_GRENZE;
        float neu = getHealth() - getHealth() / 2.0f;
        setHealth(Math.min(getHealth(), Math.max(grenze, neu)));
        level.sendParticles(ParticleTypes.FLASH, getX(), getY() + 1.5, getZ(), 3, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.HOSTILE, 1.2f, 0.6f);
        level.playSound(null, blockPosition(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.HOSTILE, 1.0f, 0.5f);
        // Players within 32 blocks (1024 squared) are told.
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(this) < 32 * 32) {
                FyrMod.fluestere(p, Component.translatable("fyr.vharok.bricht"));
            }
        }
    }

    // ---- Ziele und Wut ----

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));

        // Lower numbers win. Revenge comes first, then players, then the villager and golem goal
        // below.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Greift auch Dorfbewohner und Eisengolems an
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                w -> !(w instanceof VharokEntity) && !(w instanceof WandererEntity)
                        && !(w instanceof Player)
                        && !w.getType().is(EntityTypeTags.UNDEAD)
                        && (w instanceof Villager || w instanceof IronGolem)));
    }

    /** Hieb mit Rückstoß und Feuer. */
    @Override
    public boolean doHurtTarget(Entity ziel) {
        // hiebZeit and the strike animation start even on a miss.
        boolean traf = super.doHurtTarget(ziel);
        if (!level().isClientSide) {
            hiebZeit = HIEB_TICKS;
            if (bruellt <= 0) {
                // Das Brüllen hat Vorrang vor der Hieb-Animation
                entityData.set(AKTION, 2);
            }
        }
        if (traf && ziel instanceof LivingEntity opfer) {
            // Ein Stoß wirft – und brennt.
            Vec3 von = ziel.position().subtract(position());
            // Horizontal distance, kept at least 0.01 so overlapping positions do not divide by
            // zero. With an offset of (3, 4), l is 5 and the push is (0.9, 0.5, 1.2).
            double l = Math.max(0.01, Math.sqrt(von.x * von.x + von.z * von.z));
            opfer.push(von.x / l * 1.5, 0.5, von.z / l * 1.5);
            opfer.igniteForSeconds(3);
        }
        return traf;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // Während des Auftritts geschieht sonst nichts
        auftrittUhr = Auftritt.laufeKrieger(this, auftrittUhr, ansager, "fyr.vharok.kommt");
        if (auftrittUhr > 0) {
            return;
        }
        // The pause counts down only after the appearance, 300 ticks per break.
        if (bannPause > 0) {
            bannPause--;
        }
        if (rammziel != null) {
            stuermeWeiter();
        } else if (tickCount % 20 == 0 && bannPause <= 0
                && getHealth() > getMaxHealth() * BANN_GRENZE
                && Salzbann.naechstesSalz(level(), blockPosition()) != null) {
            nimmAnlauf();
        }
        if (bruellt > 0) {
            bruellt--;
            // Beim Brüllen steht er still
            getNavigation().stop();
            // Only horizontal speed is removed, so gravity still acts. A charge stopped here
            // resumes via isDone in stuermeWeiter.
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
            if (bruellt == 0) {
                entityData.set(AKTION, 0);
            }
        } else if (hiebZeit > 0 && --hiebZeit == 0) {
            // Hieb-Animation vorbei
            entityData.set(AKTION, 0);
        }
        // Any target resets the count. 6000 ticks without one make him leave.
        if (getTarget() != null) {
            ohneZiel = 0;
        } else if (++ohneZiel > GEDULD) {
            // Zu lange ohne Ziel: er verschwindet
            geht();
        }
    }

    /** Verschwindet mit Rauch und Zischen. */
    public void geht() {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 40, 0.6, 1.0, 0.6, 0.03);
            level.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.7f, 0.6f);
        }
        // discard removes him without death, so no loot drops.
        discard();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource quelle, boolean vomSpieler) {
        super.dropCustomDeathLoot(level, quelle, vomSpieler);
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHERZ.get(), 2));
        // One or two horns, because nextInt(2) gives 0 or 1.
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHORN.get(), 1 + random.nextInt(2)));
    }

    // ---- Verhalten ----

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    @Override
    protected float getSoundVolume() {
        return 0.9f;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.HOGLIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource quelle) {
        return SoundEvents.HOGLIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HOGLIN_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only ohneZiel is saved. Roar, strike, pause, appearance, charge target and caller start
        // empty after loading.
        tag.putInt("OhneZiel", ohneZiel);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ohneZiel = tag.getInt("OhneZiel");
        // Aktion nach dem Laden zurücksetzen
        entityData.set(AKTION, 0);
    }
}
