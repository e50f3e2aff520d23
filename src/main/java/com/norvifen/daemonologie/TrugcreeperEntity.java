package com.norvifen.daemonologie;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Ein Creeper, der nur fuer sein Opfer existiert. Alle anderen sehen
 * ihn nicht, das Opfer sieht ihn. Er verfolgt das Opfer, bis er es
 * erreicht, zu zuenden beginnt, das Opfer die Welt verlaesst oder
 * seine Lebensdauer abgelaufen ist; dann verpufft er ohne Explosion.
 */
public class TrugcreeperEntity extends Creeper {
    /**
     * This is synced so that clients can evaluate isInvisibleTo for their own player.
     */
    private static final EntityDataAccessor<Optional<UUID>> OPFER =
            SynchedEntityData.defineId(TrugcreeperEntity.class,
                    EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Lebensdauer in Takten (30 Sekunden).
     */
    public static final int LEBT = 600;

    private int rest = LEBT;

    public TrugcreeperEntity(EntityType<? extends TrugcreeperEntity> typ,
                             Level welt) {
        super(typ, welt);
        setInvisible(true); // fuer alle ausser dem Opfer
        setSilent(true);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        return Creeper.createAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    public static net.minecraft.world.entity.EntityType.Builder<
            TrugcreeperEntity> bauer() {
        return net.minecraft.world.entity.EntityType.Builder
                .of(TrugcreeperEntity::new,
                        net.minecraft.world.entity.MobCategory.MONSTER)
                .sized(0.6F, 1.7F).clientTrackingRange(10);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
        super.defineSynchedData(daten);
        daten.define(OPFER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
    }

    /**
     * Call this before the first server tick. While OPFER is empty, tick finds no target and the
     * creeper vanishes at once.
     */
    public void setzeOpfer(ServerPlayer wer) {
        entityData.set(OPFER, Optional.of(wer.getUUID()));
    }

    @Nullable
    public UUID opfer() {
        return entityData.get(OPFER).orElse(null);
    }

    @Override
    public boolean isInvisibleTo(Player wer) {
        // With no victim set, equals(null) is false, so the creeper is invisible to every player.
        return !wer.getUUID().equals(opfer()); // nur das Opfer sieht ihn
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // This runs before targeting so that a started swell is cut off and never reaches an
        // explosion.
        if (getSwellDir() > 0 || isIgnited()) {
            setSwellDir(-1); // nie zuenden
            verpuffe();
            return;
        }

        UUID opfer = opfer();
        ServerPlayer ziel = opfer == null || !(level()
                instanceof ServerLevel welt) ? null
                : welt.getServer().getPlayerList().getPlayer(opfer);
        // The decrement only runs once the victim is found in the same level. With LEBT at 600 and
        // 20 ticks per second, the creeper vanishes after about 30 seconds.
        if (ziel == null || ziel.level() != level()
                || --rest <= 0) {
            verpuffe();
            return;
        }
        // The target is set only when it changes, so the attack goal is not reset every tick.
        if (getTarget() != ziel) setTarget(ziel); // Opfer verfolgen
    }

    /** Erreicht er sein Ziel, verpufft er statt anzugreifen. */
    @Override
    public boolean doHurtTarget(Entity ziel) {
        verpuffe();
        return false; // kein Schaden, er verpufft nur
    }

    /**
     * Nimmt nie Schaden. Trifft ihn das Opfer, verpufft er.
     */
    @Override
    public boolean hurt(DamageSource quelle, float menge) {
        // The isRemoved check keeps a second hit from running verpuffe on an entity that is
        // already discarded.
        if (!level().isClientSide && !isRemoved()) {
            if (quelle.getEntity() instanceof ServerPlayer wer
                    && wer.getUUID().equals(opfer())) {
                verpuffe();
            }
        }
        return false; // kein Schaden
    }

    @Override
    public boolean isInvulnerableTo(DamageSource quelle) {
        return true; // gegen alles unverwundbar
    }

    /** Poof-Partikel und Geraeusch nur fuer das Opfer, dann wird er entfernt. */
    public void verpuffe() {
        if (level() instanceof ServerLevel welt) {
            UUID opfer = opfer();
            // If the victim has logged out, there are no particles or sound, only the discard.
            ServerPlayer ziel = opfer == null ? null
                    : welt.getServer().getPlayerList().getPlayer(opfer);
            if (ziel != null) {
                // Passing the player sends the particles to that player alone.
                welt.sendParticles(ziel, ParticleTypes.POOF, false,
                        getX(), getY() + 0.8, getZ(), 15, 0.3, 0.4, 0.3,
                        0.02);
                ziel.playNotifySound(SoundEvents.CREEPER_HURT,
                        net.minecraft.sounds.SoundSource.HOSTILE,
                        0.6F, 0.6F);
            }
        }
        discard();
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel welt,
                                    DamageSource quelle) {
        // kein Schiesspulver, keine Scheibe, nichts
    }

    @Override
    public boolean removeWhenFarAway(double abstand) {
        // The lifetime limit in tick still bounds how long the creeper exists.
        return false; // wird nicht wegen Entfernung entfernt
    }

}
