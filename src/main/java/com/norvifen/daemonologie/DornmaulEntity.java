/*
 * A stationary plant monster that stays hidden until a living, non-excluded entity comes within
 * five blocks of its box, then surfaces, turns toward its target, bites it with poison and
 * retracts after a quiet spell. The server-side tick drives a phase machine whose phase is stored
 * as an enum ordinal in synced entity data, and the client reads that value to pick the GeckoLib
 * animation and to spawn particles. Timed phases count down zustandTicks before tick may switch
 * phases, while the Zuschnappen goal acts only while the plant stands up and is the only code that
 * moves it into BEISST. The planter's UUID keeps the planter from being targeted, suppresses the
 * seed drop and experience, and is saved to NBT together with the phase.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.EnumSet;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Das Dornmaul: eine Pflanze, die aus dem Boden auftaucht, sobald jemand in Sicht ist, nahe Ziele beisst und sich
 * wieder in die Erde zurueckzieht, wenn eine Weile niemand mehr da ist.
 */
public class DornmaulEntity extends Monster implements GeoEntity {

    /** Wie weit es hinaussieht, um aufzuwachen. */
    public static final double SICHT_WEITE = 5.0;

    /** Bis zu welchem Abstand es zuschnappt. */
    public static final double BISS_WEITE = 2.0;

    /** Wie lange ein Biss dauert. */
    public static final int BISS_TICKS = 21;

    /** Wie lange das Auftauchen dauert – in dem es noch nicht kaut. */
    public static final int AUFTAUCH_TICKS = 28;

    /** Wie lange das Hinabfahren dauert – bis das Dornmaul wieder verschwunden ist. */
    public static final int EINZIEH_TICKS = 24;

    /** Wie lange es vergeblich wartet, bevor es sich wieder einzieht. */
    public static final int RUHE_TICKS = 20;

    /** Wartezeit zwischen zwei Bissen. */
    private static final int BISS_PAUSE = 25;

    /** Wie weit es sich pro Tick zum Ziel dreht. */
    private static final float DREH_SCHRITT = 30.0f;

    /** Bis zu dieser Winkelabweichung schnappt das Maul zu. */
    private static final float ZIEL_WINKEL = 8.0f;

    /**
     * Die Phasen des Lebens – die Reihenfolge zaehlt, denn sie werden per Ordinal gespeichert und synchronisiert.
     */
    public enum Lage {
        /**
         * VERSTECKT and WARTEND have duration zero, so they never expire on their own; tick leaves
         * them only when its switch sees a waking or a quiet condition.
         */
        VERSTECKT(0),
        AUFTAUCHEN(AUFTAUCH_TICKS),
        WARTEND(0),
        BEISST(BISS_TICKS),
        EINZIEHEN(EINZIEH_TICKS);

        /**
         * setzeLage copies this into zustandTicks whenever the phase changes.
         */
        final int dauer;

        Lage(int dauer) {
            this.dauer = dauer;
        }
    }

    /**
     * Cached once so lage() does not build a new array on every call; its indices match the
     * ordinals written into ZUSTAND.
     */
    private static final Lage[] LAGEN = Lage.values();

    /** Die Lage als Zahl: an ihr haengt die ganze Animation. */
    private static final EntityDataAccessor<Integer> ZUSTAND = SynchedEntityData.defineId(DornmaulEntity.class,
            EntityDataSerializers.INT);

    /** Ob es eingepflanzt wurde. */
    private static final EntityDataAccessor<Boolean> WURZELT = SynchedEntityData.defineId(DornmaulEntity.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * Remaining ticks of the current timed phase, counted only on the server; it is not saved, and
     * a loaded entity starts with zero.
     */
    private int zustandTicks;
    /** Ticks, seit niemand mehr in Sicht war. */
    private int stillSeit;
    /**
     * Ticks until another bite is allowed; a bite sets it to BISS_PAUSE, and Zuschnappen.start
     * clears it.
     */
    private int bissPause;

    /**
     * Null marks a wild plant; otherwise it holds the UUID of the player passed to pflanze or read
     * from NBT.
     */
    @Nullable
    private UUID pflanzer;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.dornmaul.idle");
    private static final RawAnimation EMERGE = RawAnimation.begin().thenPlay("animation.dornmaul.emerge");
    private static final RawAnimation HIDE = RawAnimation.begin().thenPlay("animation.dornmaul.hide");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.dornmaul.bite");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DornmaulEntity(EntityType<? extends DornmaulEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the plant from despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // Zero movement speed and full knockback resistance keep it in place, alongside tick
        // zeroing horizontal motion.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh entity starts hidden and not rooted.
        builder.define(ZUSTAND, Lage.VERSTECKT.ordinal());
        builder.define(WURZELT, false);
    }

    @Override
    protected void registerGoals() {
        // The only movement-side goal; it does the turning and biting once a target has been
        // chosen.
        this.goalSelector.addGoal(1, new Zuschnappen());
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets are picked every few ticks among visible living entities that pass darf, so the
        // planter, spectators, creative players and its own kinds are never chosen; reach is
        // checked later by Zuschnappen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true,
                false, this::darf));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Zustand & synchrone Animation
    // ---------------------------------------------------------------------------------------------------------

    public Lage lage() {
        int wert = entityData.get(ZUSTAND);
        // The clamp keeps a bad synced or loaded value from throwing: 7 maps to EINZIEHEN and -1
        // to VERSTECKT.
        return LAGEN[Mth.clamp(wert, 0, LAGEN.length - 1)];
    }

    /** Setzt Lage und ihre Dauer. */
    private void setzeLage(Lage neu) {
        // Setting the current phase again must not restart its timer; without this, calling
        // AUFTAUCHEN twice would reset the 28-tick countdown.
        if (lage() == neu) {
            return;
        }
        entityData.set(ZUSTAND, neu.ordinal());
        this.zustandTicks = neu.dauer;
    }

    public boolean versteckt() {
        return lage() == Lage.VERSTECKT;
    }

    public boolean stehtOben() {
        Lage jetzt = lage();
        return jetzt == Lage.WARTEND || jetzt == Lage.BEISST;
    }

    public boolean beisstGerade() {
        return lage() == Lage.BEISST;
    }

    public boolean wurzelt() {
        return entityData.get(WURZELT);
    }

    @Nullable
    public UUID pflanzer() {
        return pflanzer;
    }

    /** Markiert es als von diesem Spieler gepflanzt. */
    public void pflanze(ServerPlayer wer) {
        // Sets both the planter and the rooted flag, so the target filter, loot and experience all
        // treat the plant as owned.
        this.pflanzer = wer.getUUID();
        entityData.set(WURZELT, true);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Testhilfen
    // ---------------------------------------------------------------------------------------------------------

    public void wurzleFuerProbe() {
        // Marks it rooted without a planter, so it still drops seeds and experience like a wild
        // plant.
        entityData.set(WURZELT, true);
    }

    /** Passt das Ziel ins Maul? */
    public boolean kannBeissen(LivingEntity wesen) {
        return inBissweite(wesen);
    }

    public void setzeLageFuerProbe(Lage neu) {
        setzeLage(neu);
    }

    public int restTicks() {
        return zustandTicks;
    }

    /** Ein Tick des Schnappens, ohne den Goal-Selector. */
    public void goalTickFuerProbe() {
        // A fresh goal instance each call means start() never runs, so bissPause is not cleared
        // here; tick runs only when canUse would allow it.
        Zuschnappen goal = new Zuschnappen();
        if (goal.canUse()) {
            goal.tick();
        }
    }

    public void loescheBisspauseFuerProbe() {
        this.bissPause = 0;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Freund oder Feind
    // ---------------------------------------------------------------------------------------------------------

    /** Wer es aufwecken kann: alle ausser Dornmaulen, Creeplingen und Zuschauern. */
    private boolean weckt(LivingEntity wesen) {
        // Unlike darf, this does not exclude creative players or the planter, so they wake the
        // plant even though it never attacks them.
        if (wesen instanceof DornmaulEntity || wesen instanceof CreeplingEntity) {
            return false;
        }
        return !(wesen instanceof Player spieler) || !spieler.isSpectator();
    }

    /**
     * Wen es angreifen darf: keine Dornmaule, Creeplinge, Zuschauer oder Kreativspieler und nicht den eigenen
     * Pflanzer.
     */
    private boolean darf(LivingEntity wesen) {
        if (wesen instanceof DornmaulEntity || wesen instanceof CreeplingEntity) {
            return false;
        }
        // Zuschauer und Kreativspieler bleiben verschont.
        if (wesen instanceof Player spieler && (spieler.isSpectator() || spieler.getAbilities().instabuild)) {
            return false;
        }
        // Anyone else passes, including every entity when the plant has no planter.
        return pflanzer == null || !pflanzer.equals(wesen.getUUID());
    }

    private boolean jemandInSicht() {
        // The search box is the plant's own box grown by SICHT_WEITE on every side, filtered by
        // weckt, and any living match is enough.
        for (LivingEntity wer : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SICHT_WEITE), this::weckt)) {
            if (wer.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Ob der Abstand zwischen den Boxen kleiner als die Bissweite ist. */
    private boolean inBissweite(LivingEntity wesen) {
        AABB meine = getBoundingBox();
        AABB seine = wesen.getBoundingBox();
        // Each axis yields the gap between the two boxes, or zero where they overlap. For example,
        // if my maxX is 10.5 and the target's minX is 12.0, dx is 1.5; with dy and dz zero, 2.25
        // is below 4, so it is in reach, while a gap of exactly 2.0 gives 4 and is not.
        double dx = Math.max(0, Math.max(meine.minX - seine.maxX, seine.minX - meine.maxX));
        double dy = Math.max(0, Math.max(meine.minY - seine.maxY, seine.minY - meine.maxY));
        double dz = Math.max(0, Math.max(meine.minZ - seine.maxZ, seine.minZ - meine.maxZ));
        return dx * dx + dy * dy + dz * dz < BISS_WEITE * BISS_WEITE;
    }

    /** Etwas groessere Reichweite fuer den Biss. */
    @Override
    protected AABB getAttackBoundingBox() {
        // Grows the box by 1.4 horizontally and 0.6 vertically, so the bite reaches further than
        // the small body.
        return getBoundingBox().inflate(1.4, 0.6, 1.4);
    }

    // ---------------------------------------------------------------------------------------------------------
    // GeckoLib
    // ---------------------------------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // Zero transition ticks switch animations at once, and waehle chooses the animation purely
        // from the synced phase.
        steuerung.add(new AnimationController<>(this, "bewegung", 0, this::waehle));
    }

    private PlayState waehle(AnimationState<DornmaulEntity> zustand) {
        // Both VERSTECKT and EINZIEHEN use the same HIDE animation, so only the three standing or
        // surfacing phases have their own.
        return switch (lage()) {
            case VERSTECKT -> zustand.setAndContinue(HIDE);
            case AUFTAUCHEN -> zustand.setAndContinue(EMERGE);
            case WARTEND -> zustand.setAndContinue(IDLE);
            case BEISST -> zustand.setAndContinue(BITE);
            case EINZIEHEN -> zustand.setAndContinue(HIDE);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Drehen: schrittweise zum Ziel
    // ---------------------------------------------------------------------------------------------------------

    /** Der Kopf dreht sich nicht eigenstaendig. */
    @Override
    public int getMaxHeadYRot() {
        // With no independent head turn, dreheZu alone sets the facing, writing body and head yaw
        // together.
        return 0;
    }

    @Override
    public int getHeadRotSpeed() {
        return 0;
    }

    private static float drehSanft(float von, float nach, float schritt) {
        // wrapDegrees takes the shortest way around before clamping. From 170 toward -170 the raw
        // difference is -340, which wraps to 20, so the result is 190, not a turn of 340 the long
        // way.
        return von + Mth.clamp(Mth.wrapDegrees(nach - von), -schritt, schritt);
    }

    /** Dreht den ganzen Körper ein Stueck Richtung Ziel. Meldet, ob es genau genug zielt, um zuzuschnappen. */
    private boolean dreheZu(LivingEntity ziel) {
        double dx = ziel.getX() - getX();
        double dz = ziel.getZ() - getZ();
        // Minecraft-Gierwinkel 0° zeigt nach +Z.
        float soll = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90.0f;
        float neu = drehSanft(getYRot(), soll, DREH_SCHRITT);
        setYRot(neu);
        this.yBodyRot = neu;
        this.yHeadRot = neu;
        // The previous-tick copies are set equal as well, so body, head and yaw all agree on the
        // new angle.
        this.yRotO = neu;
        this.yBodyRotO = neu;
        this.yHeadRotO = neu;
        // Example: with a target 45 degrees off, the first tick turns 30 and leaves 15, which is
        // more than 8, so there is no bite; the second tick closes the gap and aiming succeeds.
        return Math.abs(Mth.degreesDifference(neu, soll)) <= ZIEL_WINKEL;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only adds decoration; phase changes, timers and sight checks run on the
        // server, and the client learns the phase through ZUSTAND.
        if (level().isClientSide) {
            // Gelegentliche Partikel, solange es wartend oben steht.
            if (lage() == Lage.WARTEND && random.nextInt(40) == 0) {
                level().addParticle(ParticleTypes.HAPPY_VILLAGER, getRandomX(0.6), getY() + 0.3, getRandomZ(0.6),
                        0.0, 0.0, 0.0);
            }
            return;
        }
        // Nur die senkrechte Bewegung bleibt erhalten.
        setDeltaMovement(getDeltaMovement().multiply(0.0, 1.0, 0.0));
        // The countdown runs before the phase switch. AUFTAUCHEN is set to 28, and on the 28th
        // following tick the counter reaches zero and the same tick moves the plant to WARTEND.
        if (zustandTicks > 0) {
            zustandTicks--;
        }
        if (bissPause > 0) {
            bissPause--;
        }
        boolean wach = jemandInSicht();
        // Counted every tick, even during timed phases, so quiet time already builds up while the
        // plant is biting or surfacing.
        stillSeit = wach ? 0 : stillSeit + 1;
        // Timed phases are never cut short, so a bite always plays its full 21 ticks before the
        // plant returns to waiting.
        if (zustandTicks > 0) {
            return;
        }
        switch (lage()) {
            case VERSTECKT:
                if (wach) {
                    setzeLage(Lage.AUFTAUCHEN);
                }
                break;
            case AUFTAUCHEN:
                setzeLage(Lage.WARTEND);
                break;
            case WARTEND:
                // Retracts after 20 consecutive ticks with nobody in sight; clearing the target
                // first makes the goal's canUse fail.
                if (stillSeit >= RUHE_TICKS) {
                    setTarget(null);
                    setzeLage(Lage.EINZIEHEN);
                }
                break;
            case BEISST:
                // The bite phase lasts 21 ticks, but bissPause is 25, so the next bite comes at
                // least 25 ticks after the previous one even though the plant waits again after
                // 21.
                setzeLage(Lage.WARTEND);
                break;
            case EINZIEHEN:
                setzeLage(Lage.VERSTECKT);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Das Goal: zuschnappen
    // ---------------------------------------------------------------------------------------------------------

    private class Zuschnappen extends Goal {

        Zuschnappen() {
            // The LOOK flag keeps other look-control goals from running while this one turns the
            // body.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only a plant standing up may aim or bite; surfacing, retracting or hidden plants
            // ignore their target.
            if (lage() != Lage.WARTEND && lage() != Lage.BEISST) {
                return false;
            }
            LivingEntity ziel = getTarget();
            return ziel != null && ziel.isAlive() && darf(ziel) && inBissweite(ziel);
        }

        @Override
        public boolean canContinueToUse() {
            // Re-checked every tick, so the goal stops as soon as the target leaves reach, dies,
            // becomes exempt or the plant starts retracting.
            return canUse();
        }

        @Override
        public void start() {
            // A new engagement may bite as soon as aiming succeeds, without waiting out an older
            // pause.
            bissPause = 0;
        }

        @Override
        public void tick() {
            LivingEntity ziel = getTarget();
            if (ziel == null) {
                return;
            }
            boolean zielt = dreheZu(ziel);
            // All three must hold: aimed within ZIEL_WINKEL, standing in WARTEND rather than
            // mid-bite, and the pause run out.
            if (zielt && lage() == Lage.WARTEND && bissPause <= 0) {
                setzeLage(Lage.BEISST);
                bissPause = BISS_PAUSE;
                // Reach was already checked through inBissweite in canUse, so the hit is dealt
                // directly here.
                doHurtTarget(ziel);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity ziel) {
        // Poison is added only when the hit landed and the target is living, with this plant
        // recorded as the effect's source.
        boolean traf = super.doHurtTarget(ziel);
        if (traf && ziel instanceof LivingEntity lebend) {
            // Drei Sekunden Gift.
            lebend.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), this);
        }
        return traf;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource quelle) {
        // Versteckt ist es unverwundbar, ausser fuer Kreativspieler und Schaden, der Unverwundbarkeit umgeht.
        if (versteckt() && !quelle.isCreativePlayer() && !quelle.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        return super.isInvulnerableTo(quelle);
    }

    @Override
    public boolean isPushable() {
        return false; // Es steckt im Boden.
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        // A plant never despawns because of distance to players.
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource quelle, boolean vomSpieler) {
        super.dropCustomDeathLoot(level, quelle, vomSpieler);
        // Wild plants add seeds on top of the normal loot.
        if (pflanzer == null) {
            // Nur wilde Dornmaule lassen Samen fallen.
            spawnAtLocation(new ItemStack(FyrMod.DORNMAUL_SAMEN.get()));
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        return true;
    }

    @Override
    public boolean shouldDropExperience() {
        // Only wild plants grant experience, matching the seed drop rule.
        return pflanzer == null;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Sounds
    // ---------------------------------------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource quelle) {
        return SoundEvents.GRASS_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CROP_BREAK;
    }

    // ---------------------------------------------------------------------------------------------------------
    // NBT
    // ---------------------------------------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (pflanzer != null) {
            // Written only when set; reading uses hasUUID to restore null for wild plants.
            tag.putUUID("Pflanzer", pflanzer);
        }
        tag.putBoolean("Wurzelt", wurzelt());
        // The raw ordinal is saved, so reordering Lage would change what old saves load as.
        tag.putInt("Lage", entityData.get(ZUSTAND));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        pflanzer = tag.hasUUID("Pflanzer") ? tag.getUUID("Pflanzer") : null;
        entityData.set(WURZELT, tag.getBoolean("Wurzelt"));
        if (tag.contains("Lage")) {
            // The loaded phase is clamped, and its timer starts at zero, so a plant saved
            // mid-AUFTAUCHEN becomes WARTEND on its first server tick after loading.
            entityData.set(ZUSTAND, Mth.clamp(tag.getInt("Lage"), 0, LAGEN.length - 1));
            this.zustandTicks = 0;
        }
    }
}
