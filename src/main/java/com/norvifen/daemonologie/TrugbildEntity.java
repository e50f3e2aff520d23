package com.norvifen.daemonologie;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Ein Trugbild: ein Wesen, das nur seinem Opfer erscheint — fuer alle anderen ist es unsichtbar.
 * Es jagt sein Opfer, verpufft bei der Beruehrung und nach {@link #LEBT} Ticks, und nichts kann
 * ihm schaden.
 */
public class TrugbildEntity extends Zombie {
    /**
     * Synced to clients because isInvisibleTo is also checked there and needs the victim.
     */
    private static final EntityDataAccessor<Optional<UUID>> OPFER =
            SynchedEntityData.defineId(TrugbildEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Wie lange das Trugbild durchhaelt, in Ticks (30 Sekunden). */
    public static final int LEBT = 600;

    /** Verbleibende Lebenszeit dieses Trugbilds, in Ticks. */
    private int rest = LEBT;

    public TrugbildEntity(EntityType<? extends TrugbildEntity> type, Level level) {
        super(type, level);
        // The flag hides it from everyone; isInvisibleTo lifts it for the victim only.
        this.setInvisible(true);
        this.setSilent(true);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // A reinforcement chance of 0 stops the zombie logic from calling in more zombies.
        return Zombie.createAttributes()
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OPFER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        // Replaces the zombie goals without calling super, so its only target is the one tick
        // sets.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new ZombieAttackGoal(this, 1.0, false));
    }

    public void setzeOpfer(ServerPlayer opfer) {
        entityData.set(OPFER, Optional.of(opfer.getUUID()));
    }

    @Nullable
    public UUID opfer() {
        return entityData.get(OPFER).orElse(null);
    }

    /** Nur sein Opfer sieht es; fuer jeden anderen ist es unsichtbar. */
    @Override
    public boolean isInvisibleTo(Player spieler) {
        // With no victim set, equals(null) is false and nobody sees it.
        return !spieler.getUUID().equals(opfer());
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime and targeting run only on the server.
        if (level().isClientSide) return;
        // A victim who is offline or in another level counts as gone. The decrement comes before
        // the test, so starting at 600 it vanishes on the 600th server tick, 30 seconds at 20
        // ticks per second.
        ServerPlayer opfer = opfer() != null && level() instanceof ServerLevel sw
                ? sw.getServer().getPlayerList().getPlayer(opfer()) : null;
        // Nur solange sein Opfer in derselben Welt ist und die Zeit nicht abgelaufen ist;
        // sonst verpufft es.
        if (opfer == null || opfer.level() != level() || --rest <= 0) {
            verpuffe();
            return;
        }
        // Re-applied every tick, so no other target sticks.
        if (getTarget() != opfer) setTarget(opfer);
    }

    /** Statt zuzuschlagen verpufft es. */
    @Override
    public boolean doHurtTarget(Entity ziel) {
        // Reaching the victim ends it without dealing damage.
        verpuffe();
        return false;
    }

    /** Nichts kann ihm schaden; trifft es sein Opfer, verpufft es. */
    @Override
    public boolean hurt(DamageSource quelle, float betrag) {
        if (level().isClientSide || isRemoved()) return false;
        // Every hit returns false; only a hit from its own victim makes it vanish.
        if (quelle.getEntity() instanceof ServerPlayer p && p.getUUID().equals(opfer())) verpuffe();
        return false;
    }

    /** Es kann keinen Schaden nehmen. */
    @Override
    public boolean isInvulnerableTo(DamageSource quelle) {
        return true;
    }

    /** Loest sich auf: eine Rauchwolke und ein Geraeusch, beides nur fuer sein Opfer, dann fort. */
    public void verpuffe() {
        if (level() instanceof ServerLevel sw) {
            ServerPlayer opfer = opfer() == null ? null : sw.getServer().getPlayerList().getPlayer(opfer());
            if (opfer != null) {
                // This overload sends the particles to the victim alone, and only he hears
                // playNotifySound.
                sw.sendParticles(opfer, ParticleTypes.POOF, false, getX(), getY() + 0.8, getZ(), 15, 0.3, 0.4, 0.3, 0.02);
                opfer.playNotifySound(SoundEvents.ZOMBIE_INFECT, SoundSource.HOSTILE, 0.6F, 0.5F);
            }
        }
        discard();
    }

    /** In der Sonne verglueht es nie. */
    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    /** Wird im Wasser nicht zum Ertrunkenen. */
    @Override
    protected boolean convertsInWater() {
        return false;
    }

    /** Verschwindet nicht, nur weil niemand in der Naehe ist. */
    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    /** Keine Beute. */
    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    /** Keine Erfahrung — keine echte Kreatur, kein echter Tod. */
    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    /** Haelt niemanden vom Schlafen ab. */
    @Override
    public boolean isPreventingPlayerRest(Player spieler) {
        return false;
    }

    /** Kein Koerper — nichts kann es verschieben. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID opfer = opfer();
        if (opfer != null) tag.putUUID("Opfer", opfer);
        // Rest is saved so a reload resumes the countdown; a missing value restarts at LEBT.
        tag.putInt("Rest", rest);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(OPFER, tag.hasUUID("Opfer") ? Optional.of(tag.getUUID("Opfer")) : Optional.empty());
        rest = tag.contains("Rest") ? tag.getInt("Rest") : LEBT;
        setInvisible(true); // die Unsichtbarkeit gilt fuer alle, ausser dem Opfer selbst
    }

    public static EntityType.Builder<TrugbildEntity> bauer() {
        return EntityType.Builder.of(TrugbildEntity::new, MobCategory.MISC)
                .sized(0.6F, 1.95F)
                .clientTrackingRange(10);
    }
}
