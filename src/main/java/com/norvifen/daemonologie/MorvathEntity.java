/*
 * Implements a summoned hostile demon that trades lessons for a Hexenherz. rufe places and hides
 * her, starts her appearance countdown and targets the summoner; from then on tick() drives every
 * timer. When the summoner hands over a heart, mobInteract unlocks the next Lehre in enum order,
 * calms her and starts a departure countdown that ends in geht(). The synced AKTION value links
 * the server-side gestures to the client animation: 1 means teach, 2 mutate, 3 attack and 0 none.
 * Between gestures she fights in melee and sends vines; she also leaves after GEDULD ticks without
 * a target.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.netzwerk.LehrgespraechPaket;

import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Morvath: ein gerufener Dämon, der gegen ein Hexenherz seine Lehren der Reihe nach
 * freischaltet. Sie kämpft im Nahkampf und schickt Dornranken nach ihrem Ziel.
 * GeckoLib animiert Idle/Walk immer, TEACH/MUTATE/ATTACK als eigenen Controller-Track.
 */
public class MorvathEntity extends Monster implements Lehrmeister, GeoEntity {

    // Maße und Kampfwerte
    public static final float BREITE = 1.1F;
    public static final float HOEHE = 2.6F;
    public static final double LEBEN = 80.0D;
    public static final double SCHADEN = 9.0D;

    // Dauer der Lehr-Geste in Ticks.
    public static final int LEHR_TICKS = 76;
    // Dauer der Wandlungs-Geste in Ticks.
    public static final int WANDEL_TICKS = 64;
    // Dauer der Schlag-Geste in Ticks.
    public static final int HIEB_TICKS = 32;
    // So viele Ticks ohne Ziel, dann geht sie.
    public static final int GEDULD = 6000;

    /**
     * Written only by the server, in rufe, mobInteract and doHurtTarget, and read on the client by
     * the aktion controller. tick() sets it back to 0 only once lehrt, wandelt and hiebt have all
     * reached zero.
     */
    private static final EntityDataAccessor<Integer> AKTION =
            SynchedEntityData.defineId(MorvathEntity.class, EntityDataSerializers.INT);

    /**
     * IDLE and WALK loop on the movement controller, while TEACH, MUTATE and ATTACK play once on
     * the action controller.
     */
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.morvath.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.morvath.walk");
    private static final RawAnimation TEACH =
            RawAnimation.begin().thenPlay("animation.morvath.teach");
    private static final RawAnimation MUTATE =
            RawAnimation.begin().thenPlay("animation.morvath.mutate");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.morvath.attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Restdauer der Lehr-Geste; 0, wenn ruhig. */
    private int lehrt;
    /** Restdauer der Wandlungs-Geste; 0, wenn ruhig. */
    private int wandelt;
    /** Restdauer der Schlag-Geste; 0, wenn ruhig. */
    private int hiebt;

    /** Dauer ihres Essens in Ticks. */
    private static final int ESSEN_TICKS = 26;
    /**
     * Counts down from ESSEN_TICKS; tick() plays chewing sounds at 20, 14 and 8 and a burp at 1.
     */
    private int essen;

    /** Nach dem Lehren bleibt sie noch so lange stehen, dann geht sie. */
    private static final int ABSCHIED_TICKS = 160;
    /**
     * Set only when teaching succeeds; when tick() decrements it to zero, she leaves. While it is
     * above zero, she sends no vines.
     */
    private int abschied;
    /** Ticks ohne Ziel. */
    private int leer;
    /** Der Spieler, dem ihr Auftritt angesagt wird. */
    @Nullable
    private ServerPlayer ansager;
    /** Restdauer ihres Auftritts. */
    private int auftrittUhr;

    /** Wer sie gerufen hat; nur er kann mit ihr handeln. */
    @Nullable
    private UUID rufer;

    /** Ticks zwischen zwei Rankenangriffen. */
    private static final int RANKEN_PAUSE = 100;
    /** Größte Entfernung zum Ziel, auf die sie Ranken schickt. */
    private static final double RANKEN_WEITE = 8.0D;
    /**
     * After each vine attack it is set to RANKEN_PAUSE, and it must count down to 0 before the
     * next one, so attacks come at least 101 ticks apart. If the conditions fail while it is 0, it
     * stays 0 and she attacks as soon as they hold.
     */
    private int rankenPause;

    public MorvathEntity(EntityType<? extends MorvathEntity> art, Level welt) {
        super(art, welt);
    }

    /**
     * Starts from the base monster attributes; the knockback resistance of 0.9 cancels most
     * knockback.
     */
    public static AttributeSupplier.Builder eigenschaften() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, LEBEN)
                .add(Attributes.ATTACK_DAMAGE, SCHADEN)
                .add(Attributes.MOVEMENT_SPEED, 0.26D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The accessor must be defined here with its default 0 before any get or set on
        // entityData.
        builder.define(AKTION, 0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: floating first, then melee with 1.0 speed, which keeps
        // chasing without sight. Among targets, whoever hurt her comes before the nearest visible
        // player.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ── Ruf ──

    /**
     * Beschwört Morvath auf das Mal, dem Rufer zugewandt, und nimmt den Rufer ins Ziel.
     */
    public static MorvathEntity rufe(ServerLevel welt, BlockPos mal, ServerPlayer wer) {
        MorvathEntity er = new MorvathEntity(FyrMod.MORVATH.get(), welt);
        // Centred on the block, with a yaw of the player's yaw plus 180 so that she faces the
        // caller.
        er.moveTo(mal.getX() + 0.5D, mal.getY(), mal.getZ() + 0.5D, wer.getYRot() + 180f, 0f);
        // Binds trading to this player; see mobInteract.
        er.rufer = wer.getUUID();
        // bis zum Auftritt versteckt
        Auftritt.verstecke(er);
        // verstecke runs before addFreshEntity, so she is already in that state when she enters
        // the world.
        welt.addFreshEntity(er);
        // Auftritt.laufe counts this down each tick from DAUER and announces her to ansager.
        er.auftrittUhr = Auftritt.DAUER;
        er.setTarget(wer);
        // On arrival she plays the mutate gesture for WANDEL_TICKS (64) ticks, with AKTION 2.
        er.wandelt = WANDEL_TICKS;
        er.entityData.set(AKTION, 2);
        welt.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                er.getX(), er.getY() + 1.2D, er.getZ(), 60, 0.6D, 1.2D, 0.6D, 0.02D);
        welt.sendParticles(ParticleTypes.LARGE_SMOKE,
                er.getX(), er.getY() + 1.0D, er.getZ(), 40, 0.5D, 1.0D, 0.5D, 0.02D);
        welt.playSound(null, mal, SoundEvents.AZALEA_PLACE,
                SoundSource.HOSTILE, 1.2F, 0.5F);

        er.ansager = wer;
        return er;
    }

    // ─── Die Lehren, in dieser Reihenfolge freigeschaltet ───

    public enum Lehre {
        /**
         * Declaration order is the unlock order, because naechste walks values() from the start.
         */
        WANDLUNG("mutation_wandlung"),
        DORNMAUL("mutation_dornmaul"),
        CREEPLING("mutation_creepling");

        private final String advancement;
        Lehre(String advancement) { this.advancement = advancement; }

        public String advancement() { return advancement; }

        public String kennung() { return advancement; }

        /**
         * Translation keys, for example WANDLUNG gives "fyr.morvath.mutation_wandlung" and
         * "fyr.morvath.name.mutation_wandlung".
         */
        public String schluessel() { return "fyr.morvath." + advancement; }

        public String anzeige() { return "fyr.morvath.name." + advancement; }
    }

    /** Die nächste noch unbekannte Lehre des Spielers — null, wenn er alle kennt. */
    @Nullable
    public static Lehre naechste(ServerPlayer spieler) {
        for (Lehre l : Lehre.values()) {
            // Returns the first lesson not yet earned. For example, a player holding only
            // mutation_wandlung gets DORNMAUL.
            if (!Fortschritt.hat(spieler, l.advancement())) return l;
        }
        return null;
    }

    // ─── Lehren gegen ein Hexenherz ───

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // The client only reports success; all the logic runs on the server.
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (!(spieler instanceof ServerPlayer wer)) return InteractionResult.sidedSuccess(false);
        // Only the stored summoner may trade. If rufer is null, because none was saved, any player
        // may.
        if (rufer != null && !rufer.equals(wer.getUUID())) return InteractionResult.PASS;

        Lehre lehre = naechste(wer);
        if (lehre == null) {   // alle Lehren bekannt: sie greift an
            // With every lesson known, a heart is not even asked for; she turns hostile.
            setTarget(wer);
            FyrMod.fluestere(wer, Component.translatable("fyr.morvath.nichts_mehr"));
            return InteractionResult.CONSUME;
        }
        ItemStack inHand = spieler.getItemInHand(hand);
        if (!inHand.is(FyrMod.HEXENHERZ.get())) {   // ihr Preis: ein Hexenherz
            FyrMod.fluestere(wer, Component.translatable("fyr.morvath.erst_das_herz"));
            return InteractionResult.CONSUME;
        }
        // sie frisst das Herz und schaltet die nächste Lehre frei
        inHand.shrink(1);
        iss();
        FyrMod.schalteFrei(wer, lehre.advancement());
        // Clearing the last attacker as well keeps HurtByTargetGoal from picking the player up
        // again at once.
        setTarget(null);   // sie lässt vom Spieler ab
        setLastHurtByMob(null);
        // For LEHR_TICKS (76) ticks she shows the teach gesture, and tick() sends no vines.
        lehrt = LEHR_TICKS;
        entityData.set(AKTION, 1);

        // Checked after the unlock, so the last lesson gives "fertig" and any earlier one gives
        // "weiter".
        oeffneGespraech(wer, naechste(wer) == null
                ? "fyr.morvath.rede.fertig" : "fyr.morvath.rede.weiter");
        // Starts the ABSCHIED_TICKS (160) countdown; when it ends, tick() calls geht().
        abschied = ABSCHIED_TICKS;   // danach geht sie
        return InteractionResult.CONSUME;
    }

    /** Sie beginnt das Hexenherz zu essen — Geräusch und Partikel; das Kauen läuft in tick() weiter. */
    private void iss() {
        essen = ESSEN_TICKS;
        if (level() instanceof ServerLevel z) {
            z.playSound(null, blockPosition(), SoundEvents.GENERIC_EAT,
                    SoundSource.HOSTILE, 1.2F, 0.5F);
            z.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 1.5D, getZ(), 12, 0.2D, 0.2D, 0.2D, 0.02D);
        }
    }

    /** Öffnet beim Spieler das Lehrgespräch, sofern sein Client das Paket empfangen kann. */
    private void oeffneGespraech(ServerPlayer wer, String rede) {
        if (!FyrMod.erreichbar(wer, LehrgespraechPaket.TYP)) return;
        // The packet carries her entity id and the speech key, with an empty list of choices.
        PacketDistributor.sendToPlayer(wer,
                new LehrgespraechPaket(getId(), List.of(), true, rede));
    }

    /**
     * Rejects every choice sent back from the conversation.
     */
    @Override public boolean nimmWahl(ServerPlayer wer, String lehre) { return false; }   // sie lässt keine Wahl

    @Override
    public void tick() {
        super.tick();
        // Ranken: nicht beim Lehren oder Abschied, danach eine Pause
        if (rankenPause > 0) {
            // The cooldown counts down first; only once it is 0 is an attack tried.
            rankenPause--;
        } else if (lehrt == 0 && abschied == 0 && getTarget() != null && getTarget().isAlive()) {
            // schickeRanken may return early when the target is out of range, but the pause below
            // is reset either way.
            schickeRanken();
            rankenPause = RANKEN_PAUSE;
        }
        // Gesten ablaufen lassen; sind alle vorbei, endet die Aktion
        if (lehrt > 0) lehrt--;
        if (wandelt > 0) wandelt--;
        if (hiebt > 0) hiebt--;
        // Only the server writes synced data; the client's own counters just run alongside.
        if (!level().isClientSide && lehrt == 0 && wandelt == 0 && hiebt == 0 && entityData.get(AKTION) != 0) entityData.set(AKTION, 0);
        // Auftritt.laufe returns the next value of the timer, and that value is stored back.
        auftrittUhr = Auftritt.laufe(this, auftrittUhr, Auftritt.MORVATH,
                ansager, "fyr.morvath.kommt");
        // Essen: ein paarmal schmatzen, zuletzt rülpsen
        if (essen > 0) {
            essen--;
            if (level() instanceof ServerLevel z) {
                // The check comes after the decrement: starting from 26, the chewing sounds fall
                // on the 6th, 12th and 18th tick and the burp on the 25th.
                if (essen == 20 || essen == 14 || essen == 8) {
                    z.playSound(null, blockPosition(), SoundEvents.GENERIC_EAT,
                            SoundSource.HOSTILE, 1.3F, 0.4F);
                    z.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 1.5D, getZ(), 8, 0.25D, 0.15D, 0.25D, 0.03D);
                }
                if (essen == 1) z.playSound(null, blockPosition(), SoundEvents.PLAYER_BURP,
                        SoundSource.HOSTILE, 0.8F, 0.4F);
            }
        }
        // Abschiedsfrist abgelaufen: sie geht
        if (abschied > 0 && --abschied == 0) {
            geht();
        }
        if (!level().isClientSide) {
            // zu lange ohne Ziel: sie geht
            leer = getTarget() == null ? leer + 1 : 0;
            if (leer > GEDULD) geht();
        }
    }

    /** Sie verschwindet in einer Sporenwolke. */
    private void geht() {
        if (level() instanceof ServerLevel z) {
            z.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, getX(), getY() + 1.2D, getZ(),
                    40, 0.5D, 1.0D, 0.5D, 0.02D);
        }
        // Plays before discard(), while she is still in the world.
        playSound(SoundEvents.AZALEA_BREAK, 1.0F, 0.5F);
        discard();
    }

    // ─── Schlag + Ranken; Tod → Dämonenherz + Hörner ───

    @Override
    public boolean doHurtTarget(Entity ziel) {
        boolean getroffen = super.doHurtTarget(ziel);
        if (getroffen) {
            // The gesture and its effects happen only when the hit landed.
            hiebt = HIEB_TICKS;
            entityData.set(AKTION, 3);
            if (ziel instanceof LivingEntity lebend) {
                // die Wunde verlangsamt und verwirrt
                lebend.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                lebend.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
                if (level() instanceof ServerLevel z) {
                    z.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                            lebend.getX(), lebend.getY() + 1.0D, lebend.getZ(), 12, 0.3D, 0.5D, 0.3D, 0.01D);
                }
            }
        }
        return getroffen;
    }

    /**
     * Dornranken zum Ziel, höchstens RANKEN_WEITE entfernt: 3 Schaden und
     * Langsamkeit IV für 3 s.
     */
    private void schickeRanken() {
        if (!(level() instanceof ServerLevel z) || getTarget() == null) return;
        LivingEntity ziel = getTarget();
        // Compares squared distances to avoid a square root: 7 blocks (49) is within 64, but 9
        // blocks (81) is not.
        if (distanceToSqr(ziel) > RANKEN_WEITE * RANKEN_WEITE) return;
        double dx = ziel.getX() - getX();
        double dz = ziel.getZ() - getZ();
        // Partikelspur vom Standort zum Ziel
        for (int i = 0; i <= 10; i++) {
            double t = i / 10.0;
            z.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                    getX() + dx * t, getY() + 0.2D, getZ() + dz * t, 2, 0.1D, 0.1D, 0.1D, 0.01D);
        }
        z.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                ziel.getX(), ziel.getY() + 0.3D, ziel.getZ(), 30, 0.4D, 0.6D, 0.4D, 0.02D);
        z.playSound(null, ziel.blockPosition(), SoundEvents.AZALEA_PLACE,
                SoundSource.HOSTILE, 1.2F, 0.5F);
        // Amplifier 3 means Slowness IV; 60 ticks is 3 s.
        ziel.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
        ziel.hurt(damageSources().mobAttack(this), 3.0F);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel welt, DamageSource quelle, boolean vonSpieler) {
        super.dropCustomDeathLoot(welt, quelle, vonSpieler);
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHERZ.get()));   // ihr eigenes Herz
        // nextInt(2) gives 0 or 1, so the stack holds 1 or 2 horns.
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHORN.get(), 1 + random.nextInt(2)));   // 1–2 Hörner
    }

    @Override public boolean fireImmune() { return true; }

    // ─── Stimme ───

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.AZALEA_STEP; }
    @Override protected SoundEvent getHurtSound(DamageSource quelle) { return SoundEvents.RAVAGER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }

    // ─── Speichern ───

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Each key is written only when set. On load, a missing "Abschied" reads as 0 and a
        // missing "Rufer" as null.
        if (rufer != null) tag.putUUID("Rufer", rufer);
        if (abschied > 0) tag.putInt("Abschied", abschied);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        rufer = tag.hasUUID("Rufer") ? tag.getUUID("Rufer") : null;
        abschied = tag.getInt("Abschied");
    }

    // ─── GeckoLib ───

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // Movement blends over 4 ticks; gestures use 0 ticks so that they start at once.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::bewegung));
        steuerung.add(new AnimationController<>(this, "aktion", 0, this::aktion));
    }

    private PlayState bewegung(AnimationState<MorvathEntity> zustand) {
        return zustand.setAndContinue(zustand.isMoving() ? WALK : IDLE);
    }

    private PlayState aktion(AnimationState<MorvathEntity> zustand) {
        // When AKTION is 0, STOP halts the action track and leaves only the movement animation.
        return switch (entityData.get(AKTION)) {
            case 1 -> zustand.setAndContinue(TEACH);
            case 2 -> zustand.setAndContinue(MUTATE);
            case 3 -> zustand.setAndContinue(ATTACK);
            default -> PlayState.STOP;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
