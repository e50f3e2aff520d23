/*
 * Defines a small, short-lived monster that runs at the nearest living target and explodes. It
 * ignores other creeplings, Dornmäuler, its planter, spectators and creative players. Within
 * PLATZWEITE, the chase goal lights a fuse stored in synced entity data. The server tick counts
 * that fuse down to an explosion that destroys no blocks. If the fuse is never lit, the lifetime
 * counter rest runs out after LEBT ticks and it vanishes quietly. Clients read the synced fuse
 * through blaehung to draw the swelling, and a GeckoLib controller loops the walk animation.
 */
package com.norvifen.daemonologie;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;

public class CreeplingEntity extends Monster implements GeoEntity {

	private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache cache = software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
	private static final software.bernie.geckolib.animation.RawAnimation WALK = software.bernie.geckolib.animation.RawAnimation.begin().thenLoop("animation.creepling.walk");
	/**
	 * A single controller, with a 5-tick transition, always plays the looping walk animation, even
	 * when the creepling stands still.
	 */
	@Override public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar steuerung) { steuerung.add(new software.bernie.geckolib.animation.AnimationController<>(this, "bewegung", 5, zustand -> zustand.setAndContinue(WALK))); }
	@Override public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

	/** Verbleibende Zündticks; 0 heißt: nicht gezündet. */
	private static final EntityDataAccessor<Integer> ZUENDET = SynchedEntityData.defineId(CreeplingEntity.class, EntityDataSerializers.INT);
	/** Lebensdauer in Ticks, bevor er ohne Ziel zerfällt. */
	public static final int LEBT = 20 * 30;
	/** Abstand, ab dem gezündet wird. */
	public static final double PLATZWEITE = 1.6;
	/** Explosionsstärke. */
	public static final float STAERKE = 1.6f;
	/** Zünddauer in Ticks. */
	private static final int LUNTE = 12;

	/**
	 * When null, nobody is exempt from being targeted.
	 */
	@Nullable
	private UUID pflanzer;
	/**
	 * Counts down only while the fuse is unlit; the value is saved and restored with the entity.
	 */
	private int rest = LEBT;

	public CreeplingEntity(EntityType<? extends CreeplingEntity> type, Level level) {
		super(type, level);
		// Distance-based despawning is off, so it disappears only by exploding, decaying or dying.
		setPersistenceRequired();
	}

	public static AttributeSupplier.Builder eigenschaften() {
		// 4 health, high speed, and a follow range matching the 16-block search in erstbeste.
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 4.0)
				.add(Attributes.MOVEMENT_SPEED, 0.36)
				.add(Attributes.FOLLOW_RANGE, 16.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// 0 means unlit; the goal sets LUNTE and the server tick counts it down.
		builder.define(ZUENDET, 0);
	}

	/** Der Pflanzer wird vom Creepling nie angegriffen. */
	public void setzePflanzer(ServerPlayer wer) { this.pflanzer = wer.getUUID(); }

	@Nullable
	public UUID pflanzer() { return pflanzer; }

	/** Aufblähen während der Zündung, von 0 bis 1. */
	public float blaehung(float partialTick) {
		// While lit, the fuse goes from 12 toward 1. At 12 with partialTick 0 this gives 0; at 6
		// with partialTick 0.5 it gives 6.5/12 ≈ 0.54; at 1 with partialTick 1 it gives 1, capped
		// by min.
		int zuendung = entityData.get(ZUENDET);
		return zuendung <= 0 ? 0f : Math.min(1f, (LUNTE - zuendung + partialTick) / (float) LUNTE);
	}

	@Override
	protected void registerGoals() {
		// FloatGoal at priority 0 keeps it afloat in water while the chase goal runs at priority
		// 1.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new RennUndPlatz());
	}

	/** Nächstes lebendes Ziel, ohne Creeplinge, Dornmäuler, den Pflanzer, Zuschauer und Kreativspieler. */
	@Nullable
	private LivingEntity erstbeste() {
		// Searches a box grown by 16 blocks on each side, a cube rather than a sphere, and keeps
		// only candidates passing every exclusion.
		List<LivingEntity> nahe = level().getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(16.0),
				kandidat -> kandidat != this && kandidat.isAlive()
						&& !(kandidat instanceof CreeplingEntity) && !(kandidat instanceof DornmaulEntity)
						&& (pflanzer == null || !pflanzer.equals(kandidat.getUUID()))
						&& !(kandidat instanceof Player person && (person.isSpectator() || person.getAbilities().instabuild)));
		LivingEntity nah = null;
		double abstand = Double.MAX_VALUE;
		// Picks the smallest squared distance; on a tie the first candidate found wins, and an
		// empty list gives null.
		for (LivingEntity kandidat : nahe) {
			double distanz = distanceToSqr(kandidat);
			if (distanz < abstand) { abstand = distanz; nah = kandidat; }
		}
		return nah;
	}

	/** Rennt zum nächsten Ziel und zündet in dessen Nähe. */
	private class RennUndPlatz extends Goal {

		@Nullable
		private LivingEntity ziel;
		/**
		 * Starts at 0, so the first tick plans a path at once; after that, every 5 ticks.
		 */
		private int takt;

		RennUndPlatz() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

		@Override
		public boolean canUse() {
			ziel = erstbeste();
			return ziel != null;
		}

		@Override
		public boolean canContinueToUse() {
			// Only checks that the target is alive, so a target that moves away or turns spectator
			// stays the target.
			return ziel != null && ziel.isAlive();
		}

		@Override
		public boolean requiresUpdateEveryTick() { return true; }

		@Override
		public void tick() {
			if (ziel == null) return;
			getLookControl().setLookAt(ziel, 30f, 30f);
			if (--takt <= 0) {
				takt = 5;
				getNavigation().moveTo(ziel, 1.25D);
			}
			// Nah genug: Lunte anzünden.
			if (entityData.get(ZUENDET) == 0 && distanceToSqr(ziel) < PLATZWEITE * PLATZWEITE) {
				entityData.set(ZUENDET, LUNTE);
				playSound(SoundEvents.CREEPER_PRIMED, 1.0f, 1.6f);
			}
		}
	}

	@Override
	public void tick() {
		super.tick();
		// The fuse and lifetime count down only on the server; clients just see the synced fuse
		// value.
		if (level().isClientSide) return;
		int zuendung = entityData.get(ZUENDET);
		if (zuendung > 0) {
			// The fuse is lowered by one each tick and explodes on the tick it reads 1, so it
			// never returns to 0. The return skips the lifetime countdown while lit.
			if (zuendung == 1) platze(); else entityData.set(ZUENDET, zuendung - 1);
			return;
		}
		// LEBT is 600 ticks, 30 seconds, counted only while unlit.
		if (--rest <= 0) zerfalle();   // Lebensdauer abgelaufen, ohne zu zünden.
	}

	/** Explodiert ohne Blockschaden und verschwindet. */
	public void platze() {
		if (level() instanceof ServerLevel welt) {
			// ExplosionInteraction.NONE damages entities but breaks no blocks; the creepling
			// itself is the explosion's source.
			welt.explode(this, getX(), getY(), getZ(), STAERKE, Level.ExplosionInteraction.NONE);
			welt.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(), 1, 0.0, 0.0, 0.0, 0.0);
		}
		// Removed with discard rather than killed, so no death handling runs.
		discard();
	}

	/** Verschwindet friedlich. */
	private void zerfalle() {
		if (level() instanceof ServerLevel welt) {
			// Composter particles and a grass sound set this quiet vanishing apart from the
			// explosion.
			welt.sendParticles(ParticleTypes.COMPOSTER, getX(), getY() + 0.3, getZ(), 8, 0.2, 0.2, 0.2, 0.02);
			welt.playSound(null, blockPosition(), SoundEvents.GRASS_BREAK, SoundSource.NEUTRAL, 0.6f, 1.4f);
		}
		discard();
	}

	/** Keine Beute, keine Erfahrung. */
	@Override public boolean removeWhenFarAway(double entfernung) { return false; }
	@Override protected boolean shouldDropLoot() { return false; }
	@Override public boolean shouldDropExperience() { return false; }
	/**
	 * Returning null gives it no ambient sound.
	 */
	@Override protected SoundEvent getAmbientSound() { return null; }
	@Override protected SoundEvent getHurtSound(DamageSource quelle) { return SoundEvents.GRASS_BREAK; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.CROP_BREAK; }

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// The planter is written only when set; the fuse is not saved, so after a reload it starts
		// unlit.
		if (pflanzer != null) tag.putUUID("Pflanzer", pflanzer);
		tag.putInt("Rest", rest);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		pflanzer = tag.hasUUID("Pflanzer") ? tag.getUUID("Pflanzer") : null;
		// Missing keys fall back to no planter and a full LEBT lifetime.
		rest = tag.contains("Rest") ? tag.getInt("Rest") : LEBT;
	}
}
