/*
 * Spawns and runs a hostile mob that copies one player's name and gear and fights only that
 * player. erscheine builds the clone and stores the player's UUID in a synched data slot. opfer()
 * turns that UUID back into an online ServerPlayer on each call, for the NurIhn target goal and
 * for die. canAttack refuses every other entity. tick removes the clone by day unless the
 * spiegelkampf flag is set, and only with that flag does its death report a win through
 * Spiegelwelt.gewonnen. The UUID and the flag are both written to and read back from save data.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Der Klon eines Spielers: trägt dessen Namen und Ausrüstung und greift nur ihn an. Außerhalb eines
 * {@code spiegelkampf} verschwindet er bei Tag.
 */
public class KlonEntity extends Monster implements Hautwesen {

    /**
     * UUID of the copied player, sent to clients. It stays empty until erscheine or
     * readAdditionalSaveData sets it.
     */
    private static final EntityDataAccessor<Optional<UUID>> HAUT = SynchedEntityData.defineId(
            KlonEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Im Spiegelkampf verschwindet er nicht bei Tag, und sein Tod zählt als Sieg des Spielers. */
    private boolean spiegelkampf;

    /** Markiert diesen Klon als Spiegelkampf-Gegner (wird gespeichert). */
    public void setzeSpiegelkampf(boolean ja) {
        // Not synced; only the server-side paths in tick and die read it, and the save methods
        // persist it.
        spiegelkampf = ja;
    }

    public boolean istSpiegelkampf() {
        return spiegelkampf;
    }

    public KlonEntity(EntityType<? extends KlonEntity> typ, Level level) {
        super(typ, level);
        // Together with removeWhenFarAway returning false, this stops distance despawning; the
        // daylight check in tick can still remove the clone.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder eigenschaften() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    /**
     * Erzeugt einen Klon des Spielers an der angegebenen Stelle: mit dessen Namen, einer Kopie seiner
     * Ausrüstung (ohne Nebenhand) und einem Fünftel seiner maximalen Gesundheit.
     */
    public static KlonEntity erscheine(ServerLevel level, ServerPlayer wer, double x, double y, double z) {
        KlonEntity klon = new KlonEntity(FyrMod.KLON.get(), level);
        // The yaw is random in [0, 360) and the pitch is level.
        klon.moveTo(x, y, z, level.random.nextFloat() * 360f, 0f);
        klon.entityData.set(HAUT, Optional.of(wer.getUUID()));
        klon.setCustomName(wer.getName());
        klon.setCustomNameVisible(false);

        // Er trägt, was der Spieler trägt — die Nebenhand bleibt leer.
        for (EquipmentSlot platz : EquipmentSlot.values()) {
            ItemStack stueck = wer.getItemBySlot(platz);
            // Every slot is visited, armor included; empty stacks and the offhand are skipped.
            if (!stueck.isEmpty() && platz != EquipmentSlot.OFFHAND) {
                // A one-item copy leaves the player's own stack untouched.
                klon.setItemSlot(platz, stueck.copyWithCount(1));
                klon.setDropChance(platz, 0f); // die kopierte Ausrüstung fällt nie
            }
        }

        // Ein Fünftel der maximalen Gesundheit des Spielers, mindestens 2.
        double fuenftel = Math.max(2.0, wer.getMaxHealth() * 0.2);
        // The base value must be set before setHealth, because setHealth clamps to the current max
        // health. For example, a player with 20 max health gives 4.0, and one with 5 gives 1.0,
        // which is raised to 2.0.
        klon.getAttribute(Attributes.MAX_HEALTH).setBaseValue(fuenftel);
        klon.setHealth((float) fuenftel);

        // The clone enters the world before the smoke, sound and whisper announce it.
        level.addFreshEntity(klon);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 30, 0.3, 0.6, 0.3, 0.02);
        level.playSound(null, klon.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.5F, 0.5F);
        FyrMod.fluestere(wer, Component.translatable("fyr.fluch.spiegel.kommt"));
        return klon;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HAUT, Optional.empty());
    }

    @Override
    public Optional<UUID> haut() {
        return entityData.get(HAUT);
    }

    /** Der Spieler, dessen Haut er trägt — nur serverseitig und nur, wenn er online ist. */
    @Nullable
    private ServerPlayer opfer() {
        UUID wen = haut().orElse(null);
        // Returns null on the client, when no UUID is stored, or when that player is not online.
        return wen != null && level() instanceof ServerLevel s ? s.getServer().getPlayerList().getPlayer(wen) : null;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new Nahkampf());
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        targetSelector.addGoal(1, new NurIhn());
    }

    /** Nahkampf, der beim Beenden ein noch lebendes Ziel beibehält. */
    private class Nahkampf extends MeleeAttackGoal {
        Nahkampf() {
            super(KlonEntity.this, 1.1, true);
        }

        @Override
        public void stop() {
            // super.stop() may clear the mob's target, so the target is read first and restored
            // afterwards if it is still alive.
            LivingEntity ziel = getTarget();
            super.stop();
            if (ziel != null && ziel.isAlive()) {
                setTarget(ziel);
            }
        }
    }

    /** Nimmt nur seinen eigenen Spieler ins Ziel, solange dieser in derselben Welt und in Reichweite ist. */
    private class NurIhn extends TargetGoal {
        NurIhn() {
            super(KlonEntity.this, false);
            // Only the TARGET flag is claimed, so this goal does not compete with the movement
            // goals.
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            ServerPlayer wer = opfer();
            // 1600 is 40 squared, matching the 40-block FOLLOW_RANGE. Creative and spectator
            // players, other dimensions and greater distances are all rejected.
            return wer != null && wer.isAlive() && !wer.isSpectator() && !wer.getAbilities().instabuild
                    && wer.level() == level() && distanceToSqr(wer) < 1600.0;
        }

        @Override
        public void start() {
            // The player is looked up again rather than cached from canUse; the result is stored
            // in targetMob before super.start() runs.
            targetMob = opfer();
            setTarget(targetMob);
            super.start();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // This runs on the server only. The tickCount > 20 check keeps a clone from vanishing
        // during its first second after spawning.
        if (!level().isClientSide && level() instanceof ServerLevel s) {
            // Bei Tag verschwindet er — außer im Spiegelkampf.
            if (!spiegelkampf && s.isDay() && tickCount > 20) {
                verschwinde();
            }
        }
    }

    public void verschwinde() {
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 20, 0.3, 0.5, 0.3, 0.02);
        }
        discard();
    }

    @Override
    public void die(DamageSource quelle) {
        // Vanilla death handling runs first, and the win is reported after it.
        super.die(quelle);
        // Fällt er im Spiegelkampf, hat sein Spieler gewonnen.
        if (spiegelkampf && !level().isClientSide) {
            ServerPlayer wer = opfer();
            if (wer != null) {
                // If the player is offline at this moment, no win is recorded.
                Spiegelwelt.gewonnen(wer);
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public boolean canAttack(LivingEntity ziel) {
        // With no stored UUID, orElse(null) makes equals return false, so the clone can attack no
        // one. Otherwise only its own player passes, and only if the vanilla checks also allow it.
        return ziel instanceof Player p && p.getUUID().equals(haut().orElse(null))
                && super.canAttack(ziel);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The key is left out when there is no UUID, which readAdditionalSaveData reads back as
        // empty.
        haut().ifPresent(h -> tag.putUUID("Haut", h));
        tag.putBoolean("Spiegelkampf", spiegelkampf);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(HAUT, tag.hasUUID("Haut") ? Optional.of(tag.getUUID("Haut")) : Optional.empty());
        // A missing key reads as false, so older saves load as normal clones.
        spiegelkampf = tag.getBoolean("Spiegelkampf");
    }
}
