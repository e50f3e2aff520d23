/*
 * A hostile mob that a player calls up at an altar through rufe and that either teaches that
 * player a lesson or turns on them. rufe starts a synced AUFTRITT countdown: while it runs, tick
 * plays staged fog and sound effects and keeps her still and invulnerable, and the client fades in
 * its own dust from auftrittFortschritt. Interacting afterwards sends FaeOeffnenPaket to the
 * stored player; unterrichte then records the next lesson on that player and leaves, or calls
 * erzuerne. Once angered, tick drives blinks and a repeating cycle of GRIFF, WURF and TRUGBILDER
 * moves, and dropCustomDeathLoot chooses between dust, a scroll and the book handed over through
 * the altar.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.netzwerk.FaeOeffnenPaket;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * DIE FAE — sie lehrt ihren Gläubiger am Altar eine Lektion nach der anderen.
 *
 * Nach der letzten Lektion fordert sie den Kampf auf Leben und Tod —
 * und wer sie dann besiegt, erhält über den Altar ihr Buch.
 */
public class FaeEntity extends Monster {

    /** Grauviolett — wie Geisterlicht durch Morgennebel. */
    public static final Vector3f SCHLEIER = new Vector3f(0.62f, 0.42f, 0.78f);

    /** Verbleibende Auftritt-Ticks — wächst aus dem Nebel (Server & Client). */
    private static final EntityDataAccessor<Integer> AUFTRITT =
        SynchedEntityData.defineId(FaeEntity.class, EntityDataSerializers.INT);

    /**
     * Synced angered flag, so the client sees it too; it is set by erzuerne, directly on spawned
     * images, and on load, and it gates the target goal and the ambient sound.
     */
    private static final EntityDataAccessor<Boolean> ERZUERNT =
        SynchedEntityData.defineId(FaeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * UUID of the one player she serves; gehoertZu compares against it, and the target goal only
     * ever picks this player.
     */
    @Nullable
    private UUID glaeubiger;
    /**
     * Altar position, set only by rufe; while it is null a kill never reaches uebergebeRolle.
     */
    @Nullable
    private BlockPos altarOrt;
    /**
     * True only after erzuerne(true), which is the lesson-3 fight; it gates the book hand-over and
     * is saved.
     */
    private boolean letzteLektion;
    private int lektion;
    /**
     * Set when an entrance for lesson 4 or higher ends and the stored player cannot be found; tick
     * then polls for that player every 20 ticks.
     */
    private boolean wartetAufGlaeubiger;
    /** Abklingzeit des Blinzelns — im Nahkampf springt sie weg. */
    private int blinzelCooldown = 60;
    /**
     * Marks one of the 1-health images made by stelleTrugbilder: images never blink, run no moves
     * and drop nothing.
     */
    private boolean istTrugbild = false;
    /** Ein geladenes Trugbild gehört zu keiner laufenden Runde mehr. */
    private boolean trugbildGeladen;

    /** Die Kampfzüge der Fae. */
    private enum Kampfzug { RUHIG, GRIFF, WURF, TRUGBILDER }
    /**
     * Current move in the cycle; RUHIG is only the starting value, and beginneNaechstenZug never
     * returns to it.
     */
    private Kampfzug zug = Kampfzug.RUHIG;
    /**
     * Ticks left of the running move; while this is above zero, fuehreKampfzug spends each tick on
     * that move.
     */
    private int zugRest;
    /**
     * Rest before the next move starts; it only drains during combat ticks with a living target,
     * so the first GRIFF comes 60 such ticks after she is angered.
     */
    private int zugPause = 60;
    /** Die Trugbilder der aktuellen Runde. */
    private final java.util.List<FaeEntity> trugbilder = new java.util.ArrayList<>();
    private int wurfCooldown = 30;

    /** Wie lange der Auftritt dauert (Ticks). */
    private static final int AUFTRITT_DAUER = 185;
    /** Ab hier verdichtet sich der Nebel zur Gestalt. */
    private static final int DURCHTRITT = 165;
    /** Innerhalb dieses Abstands zu einem Spieler verschwindet sie nicht. */
    private static final double BLEIBT_BEI = 48.0;

    /**
     * Base stats for the normal form; erzuerne(true) later raises health to 70 and damage to 7,
     * and stelleTrugbilder cuts an image's health to 1.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 50.0)
            .add(Attributes.MOVEMENT_SPEED, 0.28)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.FOLLOW_RANGE, 128.0);
    }

    /**
     * setPersistenceRequired marks every instance, images included, so checkDespawn returns before
     * its own removal branch except on peaceful.
     */
    public FaeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Sie verschwindet nicht von selbst.
        this.setPersistenceRequired();
    }

    /**
     * Both accessors must be defined here before entityData.get or set can use them; an entity
     * starts calm, with no entrance running.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ERZUERNT, false);
        builder.define(AUFTRITT, 0);
    }

    /**
     * The countdown lives in synced data, so writes on the server reach the client, which computes
     * auftrittFortschritt from it.
     */
    private int auftritt() { return entityData.get(AUFTRITT); }
    private void setzeAuftritt(int wert) { entityData.set(AUFTRITT, wert); }

    @Override
    protected void registerGoals() {
        // Priority-1 melee; the true argument keeps it chasing a target it cannot see. tick stops
        // navigation in every state except combat, so it only moves her once she is angered.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(
            this, Player.class, 16.0f));
        // Erzürnt sucht sie sich ihr Opfer — aber nur ihren Gläubiger.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
            this, Player.class, 10, true, false, this::gehoertZuLebend) {
            // The anonymous subclass adds the angered check, so the goal never picks a target
            // while she is calm; the predicate limits it to the stored player, and she must be
            // able to see that player.
            @Override
            public boolean canUse() {
                return erzuernt() && super.canUse();
            }
        });
    }

    /** Ruft die Fae am Altar zu einer Lektion herbei. */
    public static FaeEntity rufe(ServerLevel level, ServerPlayer spieler,
                                 BlockPos altar, int lektion) {
        // Returns null when the entity type yields no instance, so callers must handle null.
        FaeEntity fae = FyrMod.FAE.get().create(level);
        if (fae == null) return null;
        // She stands centred on the block two above the altar, and yaw plus 180 turns her opposite
        // to the player's facing, so she faces a player who is looking at her.
        Vec3 ort = Vec3.atBottomCenterOf(altar.above(2));
        fae.moveTo(ort.x, ort.y, ort.z, spieler.getYRot() + 180f, 0f);
        fae.glaeubiger = spieler.getUUID();
        fae.altarOrt = altar.immutable();
        fae.lektion = lektion;
        // The countdown starts at 185 and invulnerability is set before addFreshEntity, so her
        // first tick already runs the entrance at t = 0; tick lifts invulnerability when the count
        // reaches 0.
        fae.setzeAuftritt(AUFTRITT_DAUER);
        fae.setInvulnerable(true);
        level.addFreshEntity(fae);
        return fae;
    }

    /** Ruft die Fae ungeladen herbei: ohne Auftritt, sofort erzürnt
     *  und auf den Spieler angesetzt. */
    public static FaeEntity rufeUngeladen(ServerLevel level, ServerPlayer spieler, BlockPos ort) {
        // Unlike rufe, this stores no altarOrt and leaves lektion at 0, so a kill never hands out
        // the book. The target is set before erzuerne, so the combat branch has a victim on the
        // next tick.
        FaeEntity fae = FyrMod.FAE.get().create(level);
        if (fae == null) return null;
        // She appears one block above ort, not two as in rufe.
        Vec3 platz = Vec3.atBottomCenterOf(ort.above());
        fae.moveTo(platz.x, platz.y, platz.z, spieler.getYRot() + 180f, 0f);
        fae.glaeubiger = spieler.getUUID();
        fae.setzeAuftritt(0);
        level.addFreshEntity(fae);
        fae.setTarget(spieler);
        fae.erzuerne(false);
        return fae;
    }

    /** Nebelwolke und Klang beim Erscheinen oder Verschwinden. */
    private static void erscheinung(ServerLevel level, Vec3 ort) {
        // Shared by appearing, leaving, blinking and image removal: a dust burst around chest
        // height, soul particles and a low-pitched summon sound.
        level.sendParticles(new DustParticleOptions(SCHLEIER, 2.2f),
            ort.x, ort.y + 1.2, ort.z, 40, 0.6, 1.0, 0.6, 0.02);
        level.sendParticles(ParticleTypes.SOUL, ort.x, ort.y + 0.5, ort.z,
            20, 0.5, 0.5, 0.5, 0.02);
        level.playSound(null, BlockPos.containing(ort), SoundEvents.EVOKER_PREPARE_SUMMON,
            SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    /** Der Auftritt: Schwelle öffnet sich, Nebel schrumpft zur Gestalt. */
    private void auftrittTick(ServerLevel level) {
        // t counts up while the synced counter runs down: rufe sets 185, so the first call sees t
        // = 0. The last call, with one tick left, sees t = 184, and tick then decrements the count
        // to 0.
        int t = AUFTRITT_DAUER - auftritt();
        double mx = getX(), my = getY(), mz = getZ();

        if (t == 1) {
            level.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.HOSTILE, 0.35f, 0.35f);
        }

        // Phase 1 — der Nebel sammelt sich.
        if (t < DURCHTRITT) {
            // eng rises from 0 to just under 1. The ring shrinks from radius 7.0 at t = 0 to about
            // 2.67 at t = 110, while the arm count grows from 3 to 5 (3 + (int)(0.667 × 3)); it
            // never exceeds 5 because eng stays below 1.
            double eng = t / (double) DURCHTRITT; // 0 → 1
            double weite = 6.5 * (1.0 - eng) + 0.5;
            int arme = 3 + (int) (eng * 3);
            for (int i = 0; i < arme; i++) {
                // t * 0.09 turns the arms a little each tick, and i spaces them evenly around the
                // circle.
                double winkel = t * 0.09 + i * (Math.PI * 2 / arme);
                level.sendParticles(new DustParticleOptions(SCHLEIER, 1.0f + (float) eng * 0.8f),
                    mx + Math.cos(winkel) * weite, my + 0.1 + eng * 0.5, mz + Math.sin(winkel) * weite,
                    1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // Phase 2 — der Nebel steigt auf und nimmt Gestalt an.
        if (t >= 30 && t < DURCHTRITT && t % 3 == 0) {
            // Runs only every third tick from 30 to 164; eng again runs from 0 to just under 1,
            // lifting the cloud to about 1.8 blocks and widening its spread.
            double eng = (t - 30) / (double) (DURCHTRITT - 30);
            level.sendParticles(new DustParticleOptions(SCHLEIER, 1.2f + (float) eng),
                mx, my + eng * 1.8, mz, 2, 0.25 + eng * 0.15, 0.2, 0.25 + eng * 0.15, 0.012);
        }
        if (t == 30) {
            level.playSound(null, blockPosition(), SoundEvents.PORTAL_TRIGGER,
                SoundSource.HOSTILE, 0.7f, 0.4f);
        }

        // Phase 3 — Seelenfunken steigen auf.
        if (t >= 75 && t < DURCHTRITT && t % 4 == 0) {
            level.sendParticles(ParticleTypes.SOUL, mx, my + 0.3, mz, 1, 0.35, 0.3, 0.35, 0.025);
        }
        if (t == 75) {
            level.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.HOSTILE, 1.1f, 0.4f);
        }

        // Phase 4 — der Nebel zieht sich eng um sie zusammen.
        if (t >= DURCHTRITT - 20 && t < DURCHTRITT) {
            // From t = 145 to 164, rest falls from 1.0 to 0.05, so the random points close in from
            // 2.2 blocks to 0.11 blocks around her.
            double rest = (DURCHTRITT - t) / 20.0;
            for (int i = 0; i < 4; i++) {
                double winkel = random.nextDouble() * Math.PI * 2;
                double weite = rest * 2.2;
                level.sendParticles(new DustParticleOptions(SCHLEIER, 1.6f),
                    mx + Math.cos(winkel) * weite, my + 0.4 + random.nextDouble() * 1.4,
                    mz + Math.sin(winkel) * weite, 1, 0, 0, 0, 0);
            }
        }
        if (t == DURCHTRITT - 20) {
            level.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                SoundSource.HOSTILE, 1.2f, 0.45f);
        }

        // Phase 5 — Gestalt, begleitet von ihrer Stimme.
        if (t == DURCHTRITT) {
            // t = 165 is the single tick on which the form completes, so the big burst and the
            // three sounds play once.
            level.sendParticles(new DustParticleOptions(SCHLEIER, 3.0f),
                mx, my + 1.3, mz, 90, 0.7, 1.2, 0.7, 0.2);
            level.sendParticles(ParticleTypes.SOUL, mx, my + 1.0, mz, 35, 0.6, 0.9, 0.6, 0.1);
            level.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.HOSTILE, 1.7f, 0.5f);
            level.playSound(null, blockPosition(), SoundEvents.DEEPSLATE_BREAK,
                SoundSource.HOSTILE, 1.3f, 0.4f);
            level.playSound(null, blockPosition(), FyrMod.FAE_STIMME.get(),
                SoundSource.HOSTILE, 1.1f, 0.75f);
        }

        // Der Schleier haftet noch ein wenig, dann löst er sich.
        if (t > DURCHTRITT && t % 2 == 0) {
            // From t = 166 up to the last entrance tick, t = 184, two motes appear every other
            // tick.
            level.sendParticles(new DustParticleOptions(SCHLEIER, 1.1f), mx, my + 1.4, mz,
                2, 0.45, 0.7, 0.45, 0.02);
        }
    }

    public boolean erzuernt() { return entityData.get(ERZUERNT); }

    /** Wie weit der Auftritt gediehen ist, 0 = Nebel, 1 = Gestalt. */
    public float auftrittFortschritt() {
        // With no entrance left the form counts as complete. Otherwise the value stays 0 up to t =
        // 165 and then climbs by 1/20 per tick: t = 175 gives 0.5, and t = 184 gives 0.95 before
        // the countdown ends and 1 is returned.
        if (auftritt() <= 0) return 1f;
        int t = AUFTRITT_DAUER - auftritt();
        if (t < DURCHTRITT) return 0f;
        return (t - DURCHTRITT) / 20f;
    }
    public int lektion() { return lektion; }
    /**
     * Returns false whenever no UUID is stored, as on an instance that neither rufe nor
     * rufeUngeladen has filled in.
     */
    public boolean gehoertZu(Player spieler) {
        return glaeubiger != null && glaeubiger.equals(spieler.getUUID());
    }
    /** Ob sie im letzten, ernsten Kampf steht. */
    public boolean meintEsErnst() { return letzteLektion; }
    public boolean wartet() { return wartetAufGlaeubiger; }

    private boolean gehoertZuLebend(net.minecraft.world.entity.LivingEntity wer) {
        return wer instanceof Player spieler && gehoertZu(spieler);
    }

    /** Ihren Gläubiger finden — über die Spielerliste oder in dieser Welt. */
    @Nullable
    private ServerPlayer glaeubigerSpieler() {
        if (glaeubiger == null || !(level() instanceof ServerLevel serverLevel)) return null;
        // The player list is tried first, and it finds the player in any dimension; only if that
        // fails is this level's entity lookup used. Removed players are rejected either way.
        ServerPlayer ausListe = serverLevel.getServer().getPlayerList().getPlayer(glaeubiger);
        if (ausListe != null && !ausListe.isRemoved()) return ausListe;
        return serverLevel.getEntity(glaeubiger) instanceof ServerPlayer inWelt && !inWelt.isRemoved() ? inWelt : null;
    }

    /** Erzürnt sie. Ernst heißt: der letzte Kampf, mit mehr Leben und Schaden. */
    public void erzuerne(boolean ernst) {
        // Repeated calls do nothing, so a later erzuerne(true) cannot upgrade a fight that already
        // started as non-serious.
        if (erzuernt()) return;
        entityData.set(ERZUERNT, true);
        if (ernst) {
            letzteLektion = true;
            // Base health goes from 50 to 70 and health is filled to that value; damage goes from
            // 5 to 7.
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(70.0);
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7.0);
            setHealth(70);
        }
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(SCHLEIER, 2.6f),
                getX(), getY() + 1.4, getZ(), 30, 0.5, 0.8, 0.5, 0.05);
            level().playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 1.4f, 0.5f);
            level().playSound(null, blockPosition(), FyrMod.FAE_STIMME.get(),
                SoundSource.HOSTILE, 1.2f, 1.35f);
        }
    }

    // === Verkehr ===

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // On the client this reports success so the hand swings; the server decides the actual
        // outcome.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // There is no conversation while she is angered or during the entrance, and only a
        // ServerPlayer can be sent the packet.
        if (erzuernt() || auftritt() > 0 || !(spieler instanceof ServerPlayer zuhoerer)) {
            return InteractionResult.PASS;
        }
        // Any other player is refused with a message shown in the action bar, because of the true
        // flag.
        if (!gehoertZu(spieler)) {
            zuhoerer.displayClientMessage(
                Component.translatable("fyr.fae.nicht_du"), true);
            return InteractionResult.FAIL;
        }
        if (!FyrMod.erreichbar(zuhoerer)) return InteractionResult.PASS;
        // Sends this entity's network id and current lesson to that one player; nothing else
        // changes here.
        PacketDistributor.sendToPlayer(zuhoerer,
            new FaeOeffnenPaket(getId(), lektion));
        return InteractionResult.CONSUME;
    }

    /** Die Unterredung: erteilt die Lektion oder fordert den Kampf. */
    public void unterrichte(ServerPlayer spieler) {
        // Checked again because the method is public: she must be calm and the player must be the
        // stored one.
        if (erzuernt() || !gehoertZu(spieler)) return;

        // At lesson 4 or above nothing is taught or stored; she just turns on the player in the
        // non-serious form.
        if (lektion >= 4) {
            // Sie lehrt nichts mehr.
            setTarget(spieler);
            erzuerne(false);
            FyrMod.fluestere(spieler, Component.translatable("fyr.fae.nichts_mehr"));
            return;
        }

        // Lesson 3 unlocks and stores lesson 4 like the other lessons, but instead of leaving she
        // starts the serious fight, the only fight that can end with the book.
        if (lektion == 3) {
            // Die letzte Lektion: danach fordert sie den Kampf auf Leben und Tod.
            FyrMod.schalteFrei(spieler, "lektion_" + lektion);
            spieler.setData(FyrMod.ATT_LEKTION, lektion + 1);
            setTarget(spieler);
            erzuerne(true);
            FyrMod.fluestere(spieler, Component.translatable("fyr.fae.verrat"));
            return;
        }

        // Any lesson below 3 stores lektion + 1 on the player (1 becomes 2, for example), applies
        // its effect, and ends with verabschiede discarding her.
        spieler.setData(FyrMod.ATT_LEKTION, lektion + 1);
        FyrMod.schalteFrei(spieler, "lektion_" + lektion);
        wirkung(spieler);
        FyrMod.fluestere(spieler, Component.translatable("fyr.fae.gelernt"));
        verabschiede();
    }

    /** Was die Lektion spielerseitig bewirkt. */
    private void wirkung(ServerPlayer spieler) {
        // Only lesson 1 has a player-side effect; the other lessons only unlock and advance.
        if (lektion == 1) {
            koboldaugenEinsetzen(spieler);
        }
    }

    /**
     * Setzt dem Spieler die Koboldaugen ein — der Preis: Schaden und
     * kurz das Augenlicht.
     */
    private void koboldaugenEinsetzen(ServerPlayer spieler) {
        // SCHLEIERBLICK is cleared first, then the player takes 4 magic damage and gets 90 ticks
        // (4.5 seconds) of blindness with particles and icon hidden.
        spieler.removeEffect(FyrMod.SCHLEIERBLICK); // keine zwei Zauber auf denselben Augen
        spieler.hurt(spieler.damageSources().magic(), 4f); // 2 Herzen
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.BLINDNESS, 90, 0, false, false, false));
        // Stores the eyes flag on the player, then broadcasts through AugenPaket.sendeAllen to the
        // player's level.
        spieler.setData(FyrMod.ATT_AUGEN, true);
        if (spieler.level() instanceof ServerLevel welt) {
            com.norvifen.netzwerk.AugenPaket.sendeAllen(welt);
        }

        if (spieler.level() instanceof ServerLevel serverLevel) {
            com.norvifen.netzwerk.AugenPaket.sendeAllen(serverLevel);
            serverLevel.sendParticles(new DustParticleOptions(SCHLEIER, 1.6f),
                spieler.getX(), spieler.getEyeY(), spieler.getZ(),
                30, 0.3, 0.25, 0.3, 0.04);
            serverLevel.playSound(null, spieler.blockPosition(), SoundEvents.PLAYER_HURT,
                SoundSource.PLAYERS, 0.8f, 0.7f);
            serverLevel.playSound(null, spieler.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        }
    }

    /** Sie geht und nimmt ihren Nebel mit. */
    public void verabschiede() {
        // A second call returns early, so no fog appears for an entity that is already gone.
        if (isRemoved()) return;
        if (level() instanceof ServerLevel serverLevel) {
            erscheinung(serverLevel, position());
        }
        discard();
    }

    // === Die Regeln ===

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource quelle, float schaden) {
        // Wer sie angreift, erzürnt sie.
        if (!erzuernt() && quelle.getEntity() instanceof Player) {
            // Only damage whose source entity is a Player angers her, whether or not it is the
            // stored player; the anger is always non-serious.
            erzuerne(false);
        }
        // The anger check runs before super.hurt, so a player's hit angers her even while the
        // entrance keeps her invulnerable; combat still waits, because tick handles the entrance
        // first.
        return super.hurt(quelle, schaden);
    }

    @Override
    public void tick() {
        // On the client she only spawns ambient dust; all logic runs on the server.
        super.tick();
        if (level().isClientSide) {
            // Schleierpartikel, sobald sie Gestalt annimmt.
            if (auftrittFortschritt() > 0f && random.nextInt(3) == 0) {
                // The dust starts one tick after the form completes, when auftrittFortschritt
                // rises above 0, and appears on roughly every third tick.
                level().addParticle(new DustParticleOptions(SCHLEIER, 1.2f),
                    getX() + (random.nextDouble() - 0.5) * 0.9, getY() + random.nextDouble() * 2.0,
                    getZ() + (random.nextDouble() - 0.5) * 0.9, 0, 0.01, 0);
            }
            return;
        }
        // Nach dem Laden kennt sie ihre Schatten nicht mehr; sie vergehen.
        if (trugbildGeladen) {
            // An image loaded from disk is no longer in any fae's trugbilder list, so it removes
            // itself on its first server tick.
            verabschiede();
            return;
        }
        // Auftritt — sie bleibt unverwundbar und steht still, bis er vorbei ist.
        if (auftritt() > 0) {
            // The effects use the current count before it is decremented, and navigation is
            // stopped on every entrance tick so she stays in place.
            auftrittTick((ServerLevel) level());
            setzeAuftritt(auftritt() - 1);
            // The tick that reaches 0 lifts invulnerability; from lesson 4 upward she then attacks
            // a reachable stored player at once or switches to waiting.
            if (auftritt() == 0) {
                setInvulnerable(false);
                // Ab Lektion 4 fordert sie nach dem Auftritt sofort den Kampf —
                // oder wartet, bis ihr Gläubiger erreichbar ist.
                if (lektion >= 4) {
                    ServerPlayer glaeubigerSpieler = glaeubigerSpieler();
                    if (glaeubigerSpieler != null) {
                        setTarget(glaeubigerSpieler);
                        boolean ernst = false;
                        FyrMod.fluestere(glaeubigerSpieler,
                            Component.translatable(ernst ? "fyr.fae.verrat" : "fyr.fae.nichts_mehr"));
                        erzuerne(ernst);
                    } else {
                        wartetAufGlaeubiger = true;
                    }
                }
            }
            this.getNavigation().stop();
            return;
        }
        // While waiting she stands still and checks every 20 ticks; once the player is found she
        // attacks, just as at the end of the entrance.
        if (wartetAufGlaeubiger) {
            // Wartet, bis ihr Gläubiger erreichbar ist.
            this.getNavigation().stop();
            if (tickCount % 20 == 0) {
                ServerPlayer schuldner = glaeubigerSpieler();
                if (schuldner != null) {
                    wartetAufGlaeubiger = false;
                    setTarget(schuldner);
                    boolean ernst = false;
                    FyrMod.fluestere(schuldner,
                        Component.translatable(ernst ? "fyr.fae.verrat" : "fyr.fae.nichts_mehr"));
                    erzuerne(ernst);
                }
            }
            return;
        }
        // While calm her goals may still run, but navigation is cancelled every tick, so she never
        // walks.
        if (!erzuernt()) {
            // Ruhig steht sie still.
            this.getNavigation().stop();
            return;
        }
        // The cooldowns only count down while she is angered.
        if (blinzelCooldown > 0) blinzelCooldown--;
        if (wurfCooldown > 0) wurfCooldown--;
        LivingEntity ziel = getTarget();
        if (ziel != null && ziel.isAlive()) {
            // distanceToSqr is compared with 9.0, which means a true distance under 3 blocks;
            // after such a blink she waits 100 ticks before blinking for closeness again.
            double abstand = this.distanceToSqr(ziel);
            // Zu nahe: sie blinzelt weg. Trugbilder blinzeln nicht.
            if (!istTrugbild && blinzelCooldown <= 0 && abstand < 9.0) {
                blinzle(ziel);
                blinzelCooldown = 100; // 5 Sek. Atempause
            }
            // Runs every tick with a living target; without one nothing happens until the target
            // goal finds the stored player.
            fuehreKampfzug((ServerLevel) level(), ziel);
            return;
        }
    }

    /** Ihr Kampf in Zügen: Griff, Wurf, Trugbilder — mit Pausen dazwischen.
     *  Trugbilder führen keine Züge. */
    private void fuehreKampfzug(ServerLevel level, LivingEntity ziel) {
        // Images return here, so they fight only through the melee goal.
        if (istTrugbild) return;

        // A running move uses its ticks first: GRIFF acts for 50 ticks and WURF for 60, and the
        // tick that brings zugRest to 0 ends the move.
        if (zugRest > 0) {
            zugRest--;
            switch (zug) {
                case GRIFF -> halteFest(level, ziel);
                case WURF -> wirfEntgegen(level, ziel);
                default -> {}
            }
            if (zugRest == 0) beendeZug(ziel);
            return;
        }
        // Between moves she rests until zugPause reaches 0.
        if (zugPause > 0) { zugPause--; return; }

        beginneNaechstenZug(level, ziel);
    }

    private void beginneNaechstenZug(ServerLevel level, LivingEntity ziel) {
        // The order is fixed: GRIFF, then WURF, then TRUGBILDER, then back to GRIFF; RUHIG is left
        // on the first move and never reached again.
        zug = switch (zug) {
            case RUHIG -> Kampfzug.GRIFF;
            case GRIFF -> Kampfzug.WURF;
            case WURF -> Kampfzug.TRUGBILDER;
            case TRUGBILDER -> Kampfzug.GRIFF;
        };
        switch (zug) {
            case GRIFF -> {
                // GRIFF blinks away at once and then holds the target in the air from a distance;
                // this blink leaves blinzelCooldown unchanged.
                zugRest = 50;
                blinzle(ziel);
                if (ziel instanceof ServerPlayer sp)
                    FyrMod.fluestere(sp, Component.translatable("fyr.fae.griff"));
                level.playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.HOSTILE, 1.2f, 0.8f);
            }
            case WURF -> {
                zugRest = 60;
                level.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                    SoundSource.HOSTILE, 1.1f, 1.0f);
            }
            case TRUGBILDER -> {
                // TRUGBILDER has no running phase: with zugRest at 0, beendeZug is never called
                // for it, so its own 140-tick pause replaces the usual 60.
                zugRest = 0;
                zugPause = 140; // längere Atempause nach den Trugbildern
                stelleTrugbilder(level, ziel);
            }
            default -> zugRest = 0;
        }
    }

    private void beendeZug(LivingEntity ziel) {
        // Only GRIFF ends with a push, adding 0.2 of downward velocity; hurtMarked makes the
        // server send the new motion to the client.
        if (zug == Kampfzug.GRIFF) {
            // Sie lässt los — mit einem Stoß nach unten.
            ziel.setDeltaMovement(ziel.getDeltaMovement().add(0, -0.2, 0));
            ziel.hurtMarked = true;
            if (ziel instanceof ServerPlayer sp)
                FyrMod.fluestere(sp, Component.translatable("fyr.fae.losgelassen"));
        }
        // Every move that ran for some ticks is followed by 60 ticks of rest.
        zugPause = 60;
    }

    /** Festhalten — sie hebt das Ziel bis gut zwei Blöcke über den Grund
     *  und hält es dort in der Schwebe. */
    private void halteFest(ServerLevel level, LivingEntity ziel) {
        double hoehe = 2.2;
        double zielY = ziel.getY();
        // Grund unter dem Ziel
        double unten = level.getHeightmapPos(
            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
            ziel.blockPosition()).getY();
        // The hold height is never below the target's current Y. If the heightmap gives 64, soll
        // is 66.2, and a target at 64 gets 0.28 upward speed each tick until it reaches 66.2, then
        // 0; a target already at 70 gives soll 70 and is held where it is.
        double soll = Math.max(zielY, unten + hoehe);
        // Horizontal speed keeps 60% each tick, so sideways drift dies out quickly; fallDistance
        // is reset on every held tick.
        Vec3 v = ziel.getDeltaMovement();
        // horizontal bremsen, vertikal anheben oder halten
        ziel.setDeltaMovement(v.x * 0.6, ziel.getY() < soll ? 0.28 : 0.0, v.z * 0.6);
        ziel.fallDistance = 0f;   // kein Sturzschaden im Griff der Fae
        ziel.hurtMarked = true;
        // Dust appears only every sixth tick.
        if (tickCount % 6 == 0) {
            level.sendParticles(new DustParticleOptions(SCHLEIER, 1.4f),
                ziel.getX(), ziel.getY() + 1.0, ziel.getZ(), 6, 0.4, 0.6, 0.4, 0.01);
        }
    }

    /** Sie schleudert lose liegende Gegenstände im Umkreis aufs Ziel
     *  und stößt es von sich fort. */
    private void wirfEntgegen(ServerLevel level, LivingEntity ziel) {
        // Acts on every tenth tickCount, so a 60-tick WURF fires exactly six times.
        if (tickCount % 10 != 0) return;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> umher =
            level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                getBoundingBox().inflate(12.0));
        // Every item entity inside her bounding box inflated by 12 is launched at speed 0.9 toward
        // a point 0.6 above the target's feet.
        for (net.minecraft.world.entity.item.ItemEntity ding : umher) {
            Vec3 richtung = ziel.position().add(0, 0.6, 0)
                .subtract(ding.position()).normalize().scale(0.9);
            ding.setDeltaMovement(richtung);
            ding.hurtMarked = true;
        }
        // Das Ziel selbst wird von ihr weggestoßen.
        Vec3 stoss = ziel.position().subtract(this.position()).normalize().scale(0.35);
        // The target is then pushed 0.35 horizontally away from her and 0.15 upward, added to its
        // current motion.
        ziel.setDeltaMovement(ziel.getDeltaMovement().add(stoss.x, 0.15, stoss.z));
        ziel.hurtMarked = true;
        level.sendParticles(new DustParticleOptions(SCHLEIER, 1.8f),
            getX(), getY() + 1.2, getZ(), 12, 0.5, 0.5, 0.5, 0.05);
        level.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
            SoundSource.HOSTILE, 0.9f, 0.7f);
    }

    /** Trugbilder — drei zerbrechliche Abbilder von ihr rings um sie. */
    private void stelleTrugbilder(ServerLevel level, LivingEntity ziel) {
        // Images still alive are removed before new ones are made, so at most three are tracked at
        // a time.
        raeumeTrugbilderAb();
        for (int i = 0; i < 3; i++) {
            FaeEntity schatten = FyrMod.FAE.get().create(level);
            if (schatten == null) continue;
            double winkel = random.nextDouble() * Math.PI * 2;
            // Each image lands 3 to 6 blocks away in a random direction at her own height, without
            // the free-space test that blinzle uses.
            double weite = 3.0 + random.nextDouble() * 3.0;
            schatten.moveTo(getX() + Math.cos(winkel) * weite, getY(),
                getZ() + Math.sin(winkel) * weite, getYRot(), 0f);
            schatten.istTrugbild = true;
            schatten.glaeubiger = glaeubiger;
            schatten.lektion = lektion;
            schatten.setzeAuftritt(0);
            // With max health 1, any hit that deals damage kills an image. ERZUERNT is set
            // directly instead of through erzuerne, so no effects play and no stat changes apply.
            schatten.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
            schatten.setHealth(1.0f);
            schatten.entityData.set(ERZUERNT, true);
            schatten.setTarget(ziel);
            level.addFreshEntity(schatten);
            // Tracking them lets raeumeTrugbilderAb remove them at the next TRUGBILDER move or at
            // her death.
            trugbilder.add(schatten);
            erscheinung(level, schatten.position());
        }
        if (ziel instanceof ServerPlayer sp)
            FyrMod.fluestere(sp, Component.translatable("fyr.fae.trugbilder"));
        level.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR,
            SoundSource.HOSTILE, 1.2f, 1.0f);
    }

    /** Test-Zugriff. */
    public void raeumeTrugbilderAbFuerTest() { raeumeTrugbilderAb(); }

    /** Entfernt ihre noch lebenden Trugbilder. */
    private void raeumeTrugbilderAb() {
        // Images already dead are skipped, but the list is cleared in every case.
        for (FaeEntity schatten : trugbilder) {
            if (schatten.isAlive()) {
                if (schatten.level() instanceof ServerLevel welt) erscheinung(welt, schatten.position());
                schatten.discard();
            }
        }
        trugbilder.clear();
    }

    /** Springt an einen freien Platz 6 bis 10 Blöcke vom Ziel entfernt — mit Nebelspur. */
    private void blinzle(LivingEntity ziel) {
        ServerLevel level = (ServerLevel) level();
        // Up to 12 tries: pick a random point 6 to 10 blocks from the target, lower it while the
        // block below is air down to the build floor, and accept it only if her box fits there; if
        // every try fails she stays put.
        for (int versuch = 0; versuch < 12; versuch++) {
            double winkel = random.nextDouble() * Math.PI * 2;
            double weite = 6.0 + random.nextDouble() * 4.0;
            double x = ziel.getX() + Math.cos(winkel) * weite;
            double z = ziel.getZ() + Math.sin(winkel) * weite;
            net.minecraft.core.BlockPos ort = net.minecraft.core.BlockPos.containing(x, ziel.getY(), z);
            while (ort.getY() > level.getMinBuildHeight()
                && level.getBlockState(ort.below()).isAir()) ort = ort.below();
            // Her current box is shifted by the offset to the candidate spot, so the fit is tested
            // before she teleports.
            if (level.noCollision(this, getBoundingBox().move(x - getX(),
                ort.getY() - getY(), z - getZ()))) {
                // Fog appears at the old position, then at the new one after teleportTo.
                erscheinung(level, position());
                teleportTo(x, ort.getY(), z);
                erscheinung(level, position());
                return;
            }
        }
    }

    // === Nach dem Tod ===

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource quelle,
                                       boolean warSpieler) {
        // Trugbilder lassen nichts fallen.
        if (istTrugbild) return;
        // A dying fae takes her images with her; images themselves already returned above.
        raeumeTrugbilderAb();   // fällt sie, fallen ihre Schatten mit
        super.dropCustomDeathLoot(level, quelle, warSpieler);
        // The book needs all four conditions: the serious fight, a kill by a ServerPlayer, that
        // player being the stored one, and a known altar position. Any other death drops 2 or 3
        // FAESTAUB (2 + nextInt(2)).
        if (letzteLektion && quelle.getEntity() instanceof ServerPlayer sieger && gehoertZu(sieger) && altarOrt != null) {
            // Nach dem letzten Kampf: ihr Gläubiger erhält das Buch.
            uebergebeRolle(level, sieger);
        } else {
            spawnAtLocation(new ItemStack(FyrMod.FAESTAUB.get(), 2 + random.nextInt(2)));
        }
    }

    /** Übergibt das Buch über den Altar; fehlt der Altar, fällt die Schriftrolle. */
    private void uebergebeRolle(ServerLevel level, ServerPlayer sieger) {
        // If altarOrt no longer holds a SteinaltarBlockEntity, a SCHRIFTROLLE drops where she died
        // instead.
        if (level.getBlockEntity(altarOrt) instanceof SteinaltarBlockEntity altar) {
            altar.empfangeBuch(sieger, position());
            FyrMod.fluestere(sieger, Component.translatable("fyr.fae.buch"));
        } else {
            spawnAtLocation(new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        }
    }

    // === Stimme ===

    @Override
    protected SoundEvent getAmbientSound() { return erzuernt() ? SoundEvents.EVOKER_AMBIENT : null; }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource quelle) {
        return SoundEvents.EVOKER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Images die with the mirror sound, and the real fae with the evoker death sound.
        return istTrugbild ? SoundEvents.ILLUSIONER_MIRROR_MOVE : SoundEvents.EVOKER_DEATH;
    }

    // === Weltlauf ===

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The trugbilder list, the move state and the cooldowns are not written, so after a reload
        // combat starts again from the field defaults.
        super.addAdditionalSaveData(tag);
        tag.putInt("Lektion", lektion);
        tag.putInt("Auftritt", auftritt());
        tag.putBoolean("LetzteLektion", letzteLektion);
        if (altarOrt != null) tag.putLong("Altar", altarOrt.asLong());
        tag.putBoolean("WartetAufGlaeubiger", wartetAufGlaeubiger);
        tag.putBoolean("Erzuernt", erzuernt());
        tag.putBoolean("Trugbild", istTrugbild);
        if (glaeubiger != null) tag.putUUID("Glaeubiger", glaeubiger);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 or false, so an empty tag yields lesson 0, no entrance and a calm
        // fae.
        lektion = tag.getInt("Lektion");
        setzeAuftritt(tag.getInt("Auftritt"));
        letzteLektion = tag.getBoolean("LetzteLektion");
        altarOrt = tag.contains("Altar") ? BlockPos.of(tag.getLong("Altar")) : null;
        entityData.set(ERZUERNT, tag.getBoolean("Erzuernt"));
        glaeubiger = tag.hasUUID("Glaeubiger") ? tag.getUUID("Glaeubiger") : null;
        wartetAufGlaeubiger = tag.getBoolean("WartetAufGlaeubiger");
        istTrugbild = tag.getBoolean("Trugbild");
        // A loaded image marks itself so that tick discards it.
        trugbildGeladen = istTrugbild;
        // This must run before invulnerability is cleared below, because it reads isInvulnerable()
        // from the base entity data. A fae at lesson 4 or higher that was stored invulnerable,
        // with no entrance left and not yet angered, goes back to waiting.
        if (!wartetAufGlaeubiger && !erzuernt() && isInvulnerable() && auftritt() == 0
            && glaeubiger != null && lektion >= 4) {
            // Mitten im Übergang gespeichert: sie wartet weiter auf ihren Gläubiger.
            wartetAufGlaeubiger = true;
        }
        // Invulnerability is kept only while an entrance is still running, matching tick, which
        // lifts it when the count reaches 0.
        if (auftritt() == 0 && isInvulnerable()) {
            setInvulnerable(false);
        }
    }

    @Override
    public void checkDespawn() {
        // On peaceful the default removal applies; otherwise a persistent fae stays, and a
        // non-persistent one stays while any player is within 48 blocks.
        if (level().getDifficulty() == Difficulty.PEACEFUL) { super.checkDespawn(); return; }
        if (isPersistenceRequired()) return;
        if (level().getNearestPlayer(this, BLEIBT_BEI) != null) return;
        // Sie gleitet fort, ohne sich zu verabschieden.
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(SCHLEIER, 2.0f),
                getX(), getY() + 1.0, getZ(), 20, 0.4, 0.7, 0.4, 0.02);
        }
        discard();
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return true; }
}
