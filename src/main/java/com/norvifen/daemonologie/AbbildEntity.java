/*
 * A stationary, damage-immune mob that appears above an altar for one player. steige spawns it and
 * sets owner, skin UUID and a synced appearance countdown; on the server, tick counts that down
 * with particle effects, then watches the owner's distance, opens the dialogue once by packet and
 * lets patience run out when the owner stays away. A player's hit, zerfalle or verschwinde removes
 * it and clears the altar. Owner, altar, dialogue step, countdown and the spoken flag are saved in
 * NBT.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.netzwerk.GespraechOeffnenPaket;

import java.util.Optional;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Das Abbild Mephistos, das über dem Blutaltar erscheint. Es trägt die Haut des
 * Spielers, der es gerufen hat, spricht nur mit ihm und nimmt keinen Schaden.
 */
public class AbbildEntity extends PathfinderMob implements Hautwesen {

    /** Wessen Haut das Abbild trägt. */
    private static final EntityDataAccessor<Optional<UUID>> HAUT =
            SynchedEntityData.defineId(AbbildEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Farbe des Auftritts. */
    private static final Vector3f MEPHISTO_FARBE = new Vector3f(0.72f, 0.10f, 0.14f);

    /** Verbleibende Ticks des Auftritts. */
    private static final EntityDataAccessor<Integer> AUFTRITT =
            SynchedEntityData.defineId(AbbildEntity.class, EntityDataSerializers.INT);
    /**
     * Start value of the countdown and the divisor for appearance progress.
     */
    public static final int AUFTRITT_DAUER = 120;

    /** Wie lange das Abbild ohne seinen Herrn in der Nähe wartet, in Ticks. */
    private static final int GEDULD = 200 * 30;

    /** Name des Gesprächs. */
    public static final String GESPRAECH = "mephisto";
    /** Erster Zug des Gesprächs. */
    public static final String ANFANG = "start";

    /** Blutrote Partikel während des Auftritts. */
    private static final DustParticleOptions BLUT =
            new DustParticleOptions(new Vector3f(0.5f, 0.06f, 0.06f), 1.2f);

    /**
     * Owner UUID, kept only on the server; the client sees the same UUID through HAUT.
     */
    @Nullable
    private UUID herr;
    @Nullable
    private BlockPos altar;
    /**
     * Current dialogue step, sent with every opening packet and changed from outside through
     * setzeZug.
     */
    private String zug = ANFANG;
    /**
     * Ticks left before the mob crumbles; refilled on every tick the owner is near.
     */
    private int geduld = GEDULD;
    /**
     * Makes the automatic opening happen once; saved, so a reload does not open it again.
     */
    private boolean angesprochen;

    public AbbildEntity(EntityType<? extends AbbildEntity> type, Level level) {
        super(type, level);
        setNoGravity(false);
        // Stops despawning; removeWhenFarAway also returns false.
        setPersistenceRequired();
    }

    /**
     * Speed 0 and no goals keep it in place; knockback resistance 1 cancels knockback.
     */
    public static AttributeSupplier.Builder eigenschaften() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /** Lässt das Abbild über dem Altar erscheinen, dem Rufenden zugewandt. */
    public static AbbildEntity steige(ServerLevel level, BlockPos altar, ServerPlayer wer) {
        AbbildEntity abbild = new AbbildEntity(FyrMod.ABBILD.get(), level);
        // Centre of the block one above the altar, yaw turned 180° from the player's so it faces
        // them; a player yaw of 90 gives 270.
        abbild.moveTo(altar.getX() + 0.5, altar.getY() + 1.0, altar.getZ() + 0.5,
                wer.getYRot() + 180f, 0f);
        abbild.herr = wer.getUUID();
        abbild.altar = altar.immutable();
        // Same UUID as herr, but synced so the client can draw that player's skin.
        abbild.entityData.set(HAUT, Optional.of(wer.getUUID()));
        abbild.entityData.set(AUFTRITT, AUFTRITT_DAUER);
        abbild.setCustomName(Component.translatable("fyr.daemon.mephisto"));
        abbild.setCustomNameVisible(true);

        // Wer die Daemonologie schon kennt, beginnt das Gespräch an anderer Stelle.
        if (Fortschritt.hat(wer, "daemonologie")) {
            // Starting step for a player who already has the daemonologie progress.
            abbild.zug = "wieder";
        }
        // Kurze Blindheit beim Erscheinen.
        wer.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false, false));

        // A null player means everyone nearby hears the sound.
        level.playSound(null, altar, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 1.2f, 0.7f);
        // Added only after every field is set, so the first sync and save carry them.
        level.addFreshEntity(abbild);
        return abbild;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults for spawning by other means: no skin, appearance already finished.
        builder.define(HAUT, Optional.empty());
        builder.define(AUFTRITT, 0);
    }

    /**
     * No goals at all, so the mob does not act on its own.
     */
    @Override
    protected void registerGoals() {}

    @Override
    public Optional<UUID> haut() {
        return entityData.get(HAUT);
    }

    /** Fortschritt des Auftritts: 0 = gerade erschienen, 1 = steht. */
    public float auftritt(float tick) {
        // Progress is (120 − rest + tick) / 120, capped at 1; with rest 60 and partial tick 0.5 it
        // is 60.5 / 120 ≈ 0.50, and with rest 0 it is 1.
        int rest = entityData.get(AUFTRITT);
        if (rest <= 0) return 1f;
        return Math.min(1f, (AUFTRITT_DAUER - rest + tick) / (float) AUFTRITT_DAUER);
    }

    /** Läuft der Auftritt noch? */
    public boolean steigtNoch() {
        return entityData.get(AUFTRITT) > 0;
    }

    public boolean gehoertZu(Player wer) {
        // False when no owner is set, for example after loading a save without the Herr key.
        return herr != null && herr.equals(wer.getUUID());
    }

    public String zug() {
        return zug;
    }

    public void setzeZug(String zug) {
        this.zug = zug;
    }

    @Nullable
    public BlockPos altar() {
        return altar;
    }

    @Nullable
    private ServerPlayer herrSpieler() {
        // Null on the client and when the owner is not online.
        return herr != null && level() instanceof ServerLevel s
                ? s.getServer().getPlayerList().getPlayer(herr) : null;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only shows smoke; countdown and owner logic run on the server alone.
        if (level().isClientSide) {
            if (steigtNoch()) {
                // Rauch während des Auftritts.
                level().addParticle(ParticleTypes.SMOKE, getRandomX(0.6), getY() + random.nextDouble() * 0.5,
                        getRandomZ(0.6), 0, 0.02, 0);
            }
            return;
        }
        int rest = entityData.get(AUFTRITT);
        if (rest > 0) {
            entityData.set(AUFTRITT, rest - 1);
            if (level() instanceof ServerLevel s) {
                // The elapsed tick count, 0 to 119, drives the shared appearance effect.
                Auftritt.tick(s, position(), AUFTRITT_DAUER - rest, MEPHISTO_FARBE, random);

                // Jeden dritten Tick steigt eine Spirale aus Blutpartikeln auf.
                if (rest % 3 == 0) {
                    // The angle grows by 0.25 rad per tick and the height by up to 1.4 blocks; at
                    // rest 60 the particles sit 15 rad round and 0.9 above the feet.
                    double winkel = (AUFTRITT_DAUER - rest) * 0.25;
                    s.sendParticles(BLUT, getX() + Math.cos(winkel) * 0.7,
                            getY() + 0.2 + (AUFTRITT_DAUER - rest) / (double) AUFTRITT_DAUER * 1.4,
                            getZ() + Math.sin(winkel) * 0.7, 2, 0.05, 0.05, 0.05, 0);
                }
            }
            // No owner checks during the appearance, so patience does not drop yet.
            return;
        }

        ServerPlayer wer = herrSpieler();
        // Absent means offline, in another level or more than 24 blocks away (squared distance
        // above 576); after GEDULD ticks, 6000, in a row the mob crumbles.
        if (wer == null || wer.level() != level() || wer.distanceToSqr(this) > 24.0 * 24.0) {
            // Der Herr ist nicht in der Nähe: die Geduld schwindet.
            if (--geduld <= 0) zerfalle(null);
            return;
        }
        // Any tick with the owner near refills patience completely.
        geduld = GEDULD;
        if (!angesprochen) {
            // Beim ersten Mal beginnt das Abbild von selbst.
            angesprochen = true;
            sprich(wer);
        }
    }

    public void sprich(ServerPlayer wer) {
        // Sends entity id, dialogue name and current step only when FyrMod.erreichbar accepts the
        // player for this packet type; otherwise nothing opens.
        if (FyrMod.erreichbar(wer, GespraechOeffnenPaket.TYP)) {
            PacketDistributor.sendToPlayer(wer,
                    new GespraechOeffnenPaket(getId(), GESPRAECH, zug));
        }
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // On the client it reports success at once; the real checks run on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // Interaction passes through while the appearance is still running.
        if (steigtNoch()) return InteractionResult.PASS;
        if (!(spieler instanceof ServerPlayer wer)) return InteractionResult.PASS;
        if (!gehoertZu(spieler)) {
            wer.displayClientMessage(Component.translatable("fyr.abbild.nicht_du"), true);
            // Non-owners get an action-bar message and a failed result.
            return InteractionResult.FAIL;
        }
        sprich(wer);
        // CONSUME ends the interaction without further handling.
        return InteractionResult.CONSUME;
    }

    /** Nimmt keinen Schaden; schlägt ein Spieler zu, zerfällt das Abbild. */
    @Override
    public boolean hurt(DamageSource quelle, float betrag) {
        // Always returns false, so no damage is taken; only a hit whose source is a server player
        // makes it crumble, and other damage does nothing.
        if (level().isClientSide || isRemoved()) return false;
        if (quelle.getEntity() instanceof ServerPlayer wer) {
            FyrMod.fluestere(wer, Component.translatable("fyr.abbild.netter_versuch"));
            zerfalle(wer);
        }
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource quelle) {
        // Reports invulnerability to every damage source.
        return true;
    }

    /** Zerfällt zu Asche und Rauch und leert den Altar. */
    public void zerfalle(@Nullable ServerPlayer vorDessenAugen) {
        // Particles, sound and clearing of the altar happen only on the server; discard runs in
        // every case.
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.0, getZ(), 60, 0.3, 0.6, 0.3, 0.02);
            s.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 20, 0.3, 0.5, 0.3, 0.02);
            s.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1f, 0.5f);
            if (altar != null) BlutaltarBlock.leere(s, altar);
        }
        discard();
    }

    /** Verschwindet in Seelenfeuer und leert den Altar. */
    public void verschwinde() {
        // Same ending as zerfalle, with soul-fire effects instead of ash.
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0, getZ(), 40, 0.3, 0.6, 0.3, 0.03);
            s.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.HOSTILE, 1f, 0.5f);
            if (altar != null) BlutaltarBlock.leere(s, altar);
        }
        discard();
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Empty, so the mob does not push other entities.
     */
    @Override
    protected void doPush(Entity wesen) {}

    @Override
    public ItemStack getPickResult() {
        // Picking the mob yields no item.
        return ItemStack.EMPTY;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Both keys are optional; on load, missing keys become null.
        if (herr != null) tag.putUUID("Herr", herr);
        if (altar != null) tag.putLong("Altar", altar.asLong());
        tag.putString("Zug", zug);
        // The countdown is saved, so an interrupted appearance resumes where it stopped.
        tag.putInt("Auftritt", entityData.get(AUFTRITT));
        tag.putBoolean("Angesprochen", angesprochen);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        herr = tag.hasUUID("Herr") ? tag.getUUID("Herr") : null;
        // The synced skin is rebuilt from the loaded owner, since it is not stored on its own.
        entityData.set(HAUT, Optional.ofNullable(herr));
        altar = tag.contains("Altar") ? BlockPos.of(tag.getLong("Altar")) : null;
        zug = tag.contains("Zug") ? tag.getString("Zug") : ANFANG;
        // A missing key reads as 0, which means the appearance is over.
        entityData.set(AUFTRITT, tag.getInt("Auftritt"));
        angesprochen = tag.getBoolean("Angesprochen");
    }

    public static MobCategory kategorie() {
        return MobCategory.MISC;
    }
}
