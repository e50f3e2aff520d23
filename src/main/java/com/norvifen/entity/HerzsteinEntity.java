/*
 * A floating stone that sits one block below a crystal chamber's centre, counts the ticks since it
 * woke in synced data and holds up to FASST souls. tick advances that counter, plays sounds where
 * the phases change and sends particles. leuchten, hoehe and kern turn the counter and the soul
 * fill into brightness, lift and core size, using a partial tick. A hit from a player goes through
 * hurt, which refuses while a bound stone's guardian is alive nearby and otherwise calls zerbrich
 * to clear the chamber and remove the stone.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.KristallherzBlock;
import com.norvifen.nekromantie.GrabwaechterEntity;
import com.norvifen.nekromantie.KryptaWacht;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Der Herzstein über einer Kristallkammer: er erwacht, hebt sich und sammelt Seelen.
 */
public class HerzsteinEntity extends Entity {

    /** Wieviele Seelen der Stein fassen kann. */
    public static final int FASST = 64;

    /** Gebunden: solange sein Wächter lebt, lässt sich der Stein nicht zerbrechen. */
    private boolean gebunden;
    /** Der Wächter dieses Steins ward schon geweckt. */
    private boolean waechterGeweckt;

    /**
     * The flag is only set through merkeWaechter, never cleared here, and is saved as
     * WaechterGeweckt.
     */
    public boolean waechterGeweckt() {
        return waechterGeweckt;
    }

    public void merkeWaechter() {
        this.waechterGeweckt = true;
    }

    /**
     * Ticks since the stone began waking, advanced in tick and saved as Wach. It is synced so that
     * leuchten and hoehe on the client see the same phase as the server.
     */
    private static final EntityDataAccessor<Integer> WACH =
            SynchedEntityData.defineId(HerzsteinEntity.class, EntityDataSerializers.INT);
    /** Die Seelen, die der Stein aufnahm. Das Leuchten im Kern kommt daher. */
    private static final EntityDataAccessor<Integer> SEELEN =
            SynchedEntityData.defineId(HerzsteinEntity.class, EntityDataSerializers.INT);

    /**
     * Hover height in blocks above the entity position once lifting ends. HUB is the amplitude of
     * the bob around it, so the height then swings between 0.47 and 0.83.
     */
    public static final double SCHWEBT = 0.65;
    public static final double HUB = 0.18;

    /** Ticks der Aufwachphasen: Stille, Glimmen, Heben – danach das Schweben. */
    public static final class Aufwachen {
        /**
         * Thresholds in wake ticks: dark until 30, brightening from 30 to 50, lifting from 50 to
         * 90, then hovering. Each must exceed the previous one, since leuchten and hoehe divide by
         * their differences.
         */
        public static final int STILLE = 30;
        public static final int GLIMMEN = 50;
        public static final int HEBEN = 90;

        private Aufwachen() {}
    }

    /** Mitte der Kristallkammer; ihr Umfeld wird beim Zerbrechen geräumt. */
    private BlockPos ursprung = BlockPos.ZERO;

    public HerzsteinEntity(EntityType<? extends HerzsteinEntity> typ, Level level) {
        super(typ, level);
        this.noPhysics = true;
    }

    /**
     * Centres the stone in the block one below the chamber centre: centre (10, 64, 10) gives
     * position (10.5, 63, 10.5). readAdditionalSaveData undoes this offset when no origin was
     * saved.
     */
    public HerzsteinEntity(Level level, BlockPos mitte) {
        this(FyrMod.HERZSTEIN.get(), level);
        this.ursprung = mitte.immutable();
        setPos(mitte.getX() + 0.5, mitte.getY() - 1, mitte.getZ() + 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WACH, 0);
        builder.define(SEELEN, 0);
    }

    public boolean gebunden() {
        return gebunden;
    }

    /** Bindet den Stein an seinen Wächter. */
    public void binde() {
        this.gebunden = true;
    }

    public int seelen() {
        return entityData.get(SEELEN);
    }

    /** Wie voll der Stein ist, 0..1. */
    public float fuellung() {
        // Example: 32 souls give 32/64 = 0.5. The clamp only matters if a loaded soul count lies
        // above FASST or below zero.
        return Mth.clamp(seelen() / (float) FASST, 0.0f, 1.0f);
    }

    /** Nimmt Seelen auf – gibt zurück, wieviele der Stein wirklich fasst. */
    public int nimmAuf(int menge) {
        // The amount taken is limited to the free space and never below zero. With 60 souls, an
        // offer of 10 takes and returns 4, and a zero or negative offer returns 0 without writing.
        int frei = FASST - seelen();
        int genommen = Math.max(0, Math.min(frei, menge));
        if (genommen > 0) {
            entityData.set(SEELEN, seelen() + genommen);
        }
        return genommen;
    }

    /** Entnimmt Seelen, sofern genug im Stein sind. */
    public boolean entnimm(int menge) {
        // All or nothing: if fewer souls are stored than asked for, nothing is removed and false
        // is returned.
        if (seelen() < menge) {
            return false;
        }
        entityData.set(SEELEN, seelen() - menge);
        return true;
    }

    /** Zeigt dem Spieler, wieviele Seelen der Stein hält. */
    @Override
    public InteractionResult interact(Player spieler, InteractionHand hand) {
        // The client only reports success. The server sends the current souls and capacity as an
        // action-bar message, because the overlay flag is true.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        spieler.displayClientMessage(Component.translatable(
                "fyr.seelenhort.stand", seelen(), FASST), true);
        return InteractionResult.CONSUME;
    }

    /** Die Größe des Leuchtens im Kern. Größer mit jeder Seele. */
    public float kern(float partialTick) {
        // Base size 1, grown by up to a half with the fill and pulsing by up to 8% of the fill, so
        // an empty stone stays at exactly 1.0. Example: half full gives 1.25 ± 0.04.
        float zeit = tickCount + partialTick;
        float anteil = fuellung();
        return 1.0f + 0.5f * anteil + Mth.sin(zeit * 0.05f) * 0.08f * anteil;
    }

    /** Wie lange der Stein schon wacht. */
    public int wach() {
        return entityData.get(WACH);
    }

    /** Wie hell der Stein leuchtet, 0..1 – er schaltet sich allmählich an. */
    public float leuchten(float partialTick) {
        // The partial tick smooths the ramp between ticks. Example: at wake time 40 the brightness
        // is (40 − 30) / (50 − 30) = 0.5.
        float t = wach() + partialTick;
        if (t < Aufwachen.STILLE) {
            return 0.0f;
        }
        if (t < Aufwachen.GLIMMEN) {
            return (t - Aufwachen.STILLE) / (Aufwachen.GLIMMEN - Aufwachen.STILLE);
        }
        return 1.0f;
    }

    /**
     * Zero until GLIMMEN, then a smoothstep rise (slow start and end) to SCHWEBT by HEBEN, then a
     * sine bob of HUB over the ticks since HEBEN. Example: at t = 70, bruch = 20/40 = 0.5, the
     * smoothstep also gives 0.5, and the height is 0.325.
     */
    public double hoehe(float partialTick) {
        float t = wach() + partialTick;
        if (t < Aufwachen.GLIMMEN) {
            return 0.0;
        }
        if (t < Aufwachen.HEBEN) {
            double bruch = (t - Aufwachen.GLIMMEN)
                    / (double) (Aufwachen.HEBEN - Aufwachen.GLIMMEN);
            return HerzsteinEntity.SCHWEBT * (bruch * bruch * (3 - 2 * bruch));
        }
        double atem = Math.sin((t - Aufwachen.HEBEN) * 0.045) * HerzsteinEntity.HUB;
        return HerzsteinEntity.SCHWEBT + atem;
    }

    @Override
    public void tick() {
        super.tick();
        // t is the value from before this tick's increment, so each phase sound below plays on the
        // tick where the old counter equals its threshold. The cap keeps the counter below integer
        // overflow.
        int t = entityData.get(WACH);
        if (t < Integer.MAX_VALUE - 1) {
            entityData.set(WACH, t + 1);
        }
        if (level().isClientSide) {
            return;
        }

        if (t == Aufwachen.STILLE) {
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.BLOCKS, 1.4f, 0.5f);
        } else if (t == Aufwachen.GLIMMEN) {
            level().playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 1.0f, 1.2f);
        }

        // After the glimmer phase, about one tick in four sends a single particle somewhere in a
        // box 3 blocks wide and 3 high over the stone. It is a soul particle if any souls are
        // held, an end-rod spark otherwise.
        if (level() instanceof ServerLevel welt && t > Aufwachen.GLIMMEN
                && random.nextFloat() < 0.25f) {
            welt.sendParticles(seelen() > 0 ? ParticleTypes.SOUL : ParticleTypes.END_ROD,
                    getX() + (random.nextDouble() - 0.5) * 3,
                    getY() + random.nextDouble() * 3,
                    getZ() + (random.nextDouble() - 0.5) * 3, 1, 0, 0.02, 0, 0.01);
        }
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        // Only damage caused by a player entity counts. Any other damage, and every client call,
        // returns false, so the stone takes no hit.
        if (level().isClientSide || !(quelle.getEntity() instanceof Player wer)) {
            return false;
        }
        // Ein gebundener Stein bricht erst, wenn sein Wächter gefallen ist.
        if (gebunden && steht(waechter())) {
            wer.displayClientMessage(
                    Component.translatable("fyr.hort.bewacht"), true);
            return false;
        }
        zerbrich();
        return true;
    }

    /** Der Grab-Wächter dieses Steins, falls er in der Nähe ist. */
    @Nullable
    public GrabwaechterEntity waechter() {
        // Searches only on the server, in the stone's box grown by 24 blocks on every side, and
        // returns the first guardian whose huetet accepts this stone.
        if (!(level() instanceof ServerLevel welt)) {
            return null;
        }
        for (GrabwaechterEntity grabwaechter : welt.getEntitiesOfClass(
                GrabwaechterEntity.class,
                getBoundingBox().inflate(24.0))) {
            if (grabwaechter.huetet(this)) {
                return grabwaechter;
            }
        }
        return null;
    }

    private static boolean steht(@Nullable GrabwaechterEntity waechter) {
        return waechter != null && waechter.isAlive();
    }

    /**
     * Der Stein zerbricht: Klang und Partikel, dann werden Kristallblöcke und
     * Kristallherz rund um die Kammermitte geräumt und der Stein entfernt.
     */
    public void zerbrich() {
        // Server only; the cast to ServerLevel below relies on this check.
        if (level().isClientSide) {
            return;
        }
        ServerLevel welt = (ServerLevel) level();
        welt.playSound(null, blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.BLOCKS, 1.5f, 0.4f);
        welt.sendParticles(ParticleTypes.SOUL, getX(), getY(), getZ(), 80, 0.8, 0.8, 0.8, 0.1);
        welt.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 40, 0.6, 0.6, 0.6, 0.06);
        // Clears a 3×3×3 cube around the chamber centre, turning only crystal blocks and crystal
        // hearts into air. Flag 2 sends each change to clients without neighbour updates. The
        // clearing runs inside KristallherzBlock.beimZerfall.
        KristallherzBlock.beimZerfall(() -> {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos p = ursprung.offset(dx, dy, dz);
                        if (welt.getBlockState(p).is(FyrMod.KRISTALLBLOCK.get())
                                || welt.getBlockState(p).is(FyrMod.KRISTALLHERZ.get())) {
                            welt.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                }
            }
        });
        // After discard the position is still readable, so the crypt-door call below uses the
        // stone's last block.
        discard();
        // Erst ohne ihn darf die Tür seiner Krypta aufgehen.
        if (gebunden()) KryptaWacht.oeffneOffeneTueren(welt, blockPosition());
    }

    // Anklickbar und fest, aber unbeweglich und ohne Schwerkraft.
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(Entity anderer) {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    /**
     * Always reports zero velocity, whatever motion was set.
     */
    @Override
    public Vec3 getDeltaMovement() {
        return Vec3.ZERO;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as false or 0. Without a saved origin, the centre is taken as one
        // block above the stone, which reverses the offset the placing constructor applies.
        this.gebunden = tag.getBoolean("Gebunden");
        this.ursprung = tag.contains("UrsprungX")
                ? new BlockPos(tag.getInt("UrsprungX"), tag.getInt("UrsprungY"), tag.getInt("UrsprungZ"))
                : blockPosition().above();
        entityData.set(WACH, tag.getInt("Wach"));
        this.waechterGeweckt = tag.getBoolean("WaechterGeweckt");
        // A fixed Seelen value wins. Only when it is absent and SeelenVon is present is a count
        // drawn between SeelenVon and SeelenBis, both inclusive. The next save writes Seelen, so
        // this draw happens once.
        if (!tag.contains("Seelen") && tag.contains("SeelenVon")) {
            // Ohne festen Wert: zufällige Füllung aus dem gespeicherten Bereich.
            entityData.set(SEELEN, random.nextIntBetweenInclusive(
                    tag.getInt("SeelenVon"), tag.getInt("SeelenBis")));
        } else {
            entityData.set(SEELEN, tag.getInt("Seelen"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Gebunden", gebunden);
        tag.putInt("UrsprungX", ursprung.getX());
        tag.putInt("UrsprungY", ursprung.getY());
        tag.putInt("UrsprungZ", ursprung.getZ());
        tag.putInt("Wach", entityData.get(WACH));
        tag.putInt("Seelen", entityData.get(SEELEN));
        tag.putBoolean("WaechterGeweckt", waechterGeweckt);
    }

    /** Ob der Stein fertig gehoben ist und schwebt. */
    public boolean schwebt() {
        // True from wake tick 90 on, when hoehe switches from lifting to bobbing.
        return entityData.get(WACH) >= Aufwachen.HEBEN;
    }

    public BlockPos ursprung() {
        return ursprung;
    }
}
