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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Ein Kultist, der an seinem Ritualmal steht. Kommt ein Spieler in Sichtweite, beginnt er zu rufen; am Ende
 * des Rufs beschwört er einen Glutmaul und stirbt. Bis dahin schaden ihm fast nur Spieler.
 */
public class KultistEntity extends Villager {

    /** Dauer des Rufs in Ticks. */
    public static final int RUF_TICKS = 100;

    /** Entfernung, auf die er einen Spieler bemerkt. */
    public static final double SICHT_WEITE = 12.0;

    /** Waagrechter Suchradius nach einem Ritualmal. */
    private static final int MAL_SUCHE = 6;

    /** Höhe über dem Mal, bis zu der er während des Rufs aufsteigt. */
    private static final double SCHWEBT_BIS = 1.6;

    /** Chance, beim Tod ein Menschenherz fallen zu lassen. */
    public static final float HERZ_CHANCE = 0.66F;

    /** Ob gerade gerufen wird — mit dem Client geteilt. */
    private static final EntityDataAccessor<Boolean> RUFT =
            SynchedEntityData.defineId(KultistEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Remaining ticks of the call, 0 = none. erledigt turns true once in vollende and then stops
     * all further logic in tick.
     */
    private int ruft;
    private boolean erledigt;

    /** Der nächste Ritualmal-Block, an dem er steht. */
    @Nullable
    private BlockPos mal;

    /** Ob der Ruf noch nicht vollendet ist. */
    public boolean unversehrt() {
        return !erledigt;
    }

    /** Sein Ritualmal, falls eines gefunden wurde. */
    @Nullable
    public BlockPos mal() {
        return mal;
    }

    /** Sucht den nächsten Ritualmal-Block in Reichweite. */
    private void sucheMal(ServerLevel welt) {
        BlockPos hier = blockPosition();
        double nah = Double.MAX_VALUE;
        // A box of 13 × 5 × 13 = 845 blocks. It runs every 40 ticks only while mal is null. After
        // a hit it is never searched again, even if the block is gone.
        for (BlockPos p : BlockPos.betweenClosed(hier.offset(-MAL_SUCHE, -2, -MAL_SUCHE),
                hier.offset(MAL_SUCHE, 2, MAL_SUCHE))) {
            if (welt.getBlockState(p).is(FyrMod.RITUALMAL.get())) {
                double d = p.distSqr(hier);
                // Strictly nearer only, so among equal distances the first one found stays.
                if (d < nah) {
                    nah = d;
                    mal = p.immutable();
                }
            }
        }
    }

    // Ersetzt die Dorfbewohner-KI: er bleibt an seinem Mal und blickt den nächsten Spieler an.
    @Override
    protected void customServerAiStep() {
        // During the call this step does nothing, so walking never fights the movement set in
        // tick.
        if (!erledigt && ruft <= 0) {
            if (tickCount % 10 == 0) {
                bleibAmMal();
            }
            Player naechster = level().getNearestPlayer(this, SICHT_WEITE);
            if (naechster != null) {
                getLookControl().setLookAt(naechster, 30.0F, 30.0F);
            }
        }
    }

    /** Geht zurück zum Mal, wenn er mehr als anderthalb Blöcke davon entfernt ist. */
    private void bleibAmMal() {
        if (mal == null) {
            return;
        }
        double dx = mal.getX() + 0.5 - getX();
        double dz = mal.getZ() + 0.5 - getZ();
        // 2.25 = 1.5², the squared horizontal distance to the block centre.
        if (dx * dx + dz * dz > 2.25) {
            // Aims at the top of the block, where he stands on it.
            getNavigation().moveTo(mal.getX() + 0.5, mal.getY() + 1, mal.getZ() + 0.5, 0.6);
        } else if (!getNavigation().isDone()) {
            getNavigation().stop();
        }
    }

    /**
     * Solange der Ruf nicht vollendet ist, schaden ihm nur Spieler, Magie, Töten per Befehl und
     * der Sturz aus der Welt.
     *
     * @see #erledigt
     */
    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource quelle) {
        // Base invulnerability is checked first and still applies after erledigt.
        if (super.isInvulnerableTo(quelle)) return true;
        if (erledigt) return false;
        if (quelle.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) return false;
        if (quelle.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)) return false;
        if (quelle.is(net.minecraft.world.damagesource.DamageTypes.MAGIC)) return false;
        // getEntity is the causing entity, so arrows shot by a player count too.
        if (quelle.getEntity() instanceof net.minecraft.world.entity.player.Player) return false;
        return true;
    }

    public KultistEntity(EntityType<? extends KultistEntity> art, Level level) {
        super(art, level);
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RUFT, false);
    }

    /** Ob er gerade ruft. */
    public boolean ruft() {
        return entityData.get(RUFT);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || erledigt) {
            return;
        }
        if (!(level() instanceof ServerLevel welt)) {
            return;
        }

        // First search on tick 1, then on ticks 41, 81 and so on.
        if (mal == null && tickCount % 40 == 1) {
            sucheMal(welt);
        }

        if (ruft > 0) {
            ruft--;
            // Ab gut einem Drittel des Rufs lässt er den Boden los und schwebt.
            double anteil = 1.0 - (ruft / (double) RUF_TICKS);
            setNoGravity(anteil > 0.35);
            if (anteil > 0.35) {
                // Er zieht sich über sein Mal und steigt bis knapp darüber.
                if (mal != null) {
                    // Each tick moves him 15% of the remaining horizontal gap. He rises 0.035 per
                    // tick until 1.6 blocks above the block.
                    double zx = (mal.getX() + 0.5 - getX()) * 0.15;
                    double zz = (mal.getZ() + 0.5 - getZ()) * 0.15;
                    double zy = getY() < mal.getY() + SCHWEBT_BIS ? 0.035 : 0.0;
                    setDeltaMovement(zx, zy, zz);
                } else {
                    setDeltaMovement(getDeltaMovement().x * 0.6, 0.035, getDeltaMovement().z * 0.6);
                }
                setYRot(getYRot() + 8.0F);
                yBodyRot = getYRot();
            }

            // Seelenflammen, mehr je weiter der Ruf fortgeschritten ist.
            if (ruft % 3 == 0) {
                // Example: anteil 0.01 gives 3 particles, 1.0 gives 15. This fires only every
                // third tick.
                int wieviel = 3 + (int) (anteil * 12);
                welt.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.3, getZ(),
                        wieviel, 0.5, 0.4, 0.5, 0.03);
            }

            // The return skips the trigger check below in the tick the call ends.
            if (ruft == 0) {
                vollende(welt);
            }
            return;
        }

        // Ein Spieler in Sichtweite löst den Ruf aus.
        if (tickCount % 10 != 0) {
            return;
        }
        Player zuschauer = welt.getNearestPlayer(this, SICHT_WEITE);
        if (zuschauer == null || zuschauer.isSpectator()) {
            return;
        }
        // 100 ticks, 5 seconds. RUFT is synced so the client sees the call.
        ruft = RUF_TICKS;
        entityData.set(RUFT, true);
        welt.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.0F, 0.8F);
        if (zuschauer instanceof ServerPlayer sp) {
            FyrMod.fluestere(sp, Component.translatable("fyr.kultist.ruft"));
        }
    }

    /** Beendet den Ruf: beschwört einen Glutmaul auf den nächsten Spieler und stirbt selbst. */
    private void vollende(ServerLevel welt) {
        // Set first: from here isInvulnerableTo lets everything through, KultistSchutz allows
        // targeting and tick does nothing.
        erledigt = true;
        entityData.set(RUFT, false);
        welt.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 1.0, getZ(), 3, 0.2, 0.3, 0.2, 0.0);
        welt.sendParticles(ParticleTypes.DAMAGE_INDICATOR, getX(), getY() + 1.0, getZ(), 40, 0.4, 0.6, 0.4, 0.3);
        welt.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0, getZ(), 60, 0.5, 0.8, 0.5, 0.15);
        welt.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.8, getZ(), 40, 0.5, 0.6, 0.5, 0.05);
        welt.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 1.6F);
        welt.playSound(null, blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.HOSTILE, 1.4F, 0.5F);

        // If create returns null, he still dies without a summon.
        GlutmaulEntity hund = FyrMod.GLUTMAUL.get().create(welt);
        if (hund != null) {
            hund.moveTo(getX(), getY(), getZ(), getYRot(), 0.0F);
            welt.addFreshEntity(hund);
            welt.sendParticles(ParticleTypes.FLAME, hund.getX(), hund.getY() + 0.5, hund.getZ(),
                    50, 0.4, 0.5, 0.4, 0.08);
            // Der Glutmaul greift sofort den nächsten Spieler an.
            Player naechster = welt.getNearestPlayer(hund, 24.0);
            if (naechster != null) {
                hund.setTarget(naechster);
            }
        }
        // Er stirbt an Magie.
        hurt(welt.damageSources().magic(), getMaxHealth() * 2.0F);
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Kein Handel.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Lässt mit {@link #HERZ_CHANCE} ein Menschenherz fallen. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel welt, net.minecraft.world.damagesource.DamageSource quelle,
                                       boolean vonSpieler) {
        super.dropCustomDeathLoot(welt, quelle, vonSpieler);
        if (getRandom().nextFloat() < HERZ_CHANCE) {
            spawnAtLocation(new ItemStack(FyrMod.MENSCHENHERZ.get()));
        }
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    @Override
    public Villager getBreedOffspring(ServerLevel welt, AgeableMob anderer) {
        return null; // keine Nachkommen
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor welt, DifficultyInstance schwere,
                                        MobSpawnType grund, @Nullable SpawnGroupData daten) {
        SpawnGroupData raus = super.finalizeSpawn(welt, schwere, grund, daten);
        // Immer ohne Beruf.
        setVillagerData(getVillagerData().setProfession(VillagerProfession.NITWIT));
        return raus;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Ruft", ruft);
        tag.putBoolean("Erledigt", erledigt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ruft = tag.getInt("Ruft");
        erledigt = tag.getBoolean("Erledigt");
        // Synced data is not saved, so RUFT is rebuilt from ruft. A loaded call resumes from the
        // saved remaining ticks. mal is not saved and is searched for again.
        entityData.set(RUFT, ruft > 0);
    }

    /** Probe-Zugang: verbleibende Ticks des Rufs (0 = kein Ruf). */
    public int rufUhrFuerProbe() {
        return ruft;
    }

    /** Probe-Zugang: lässt einen laufenden Ruf im nächsten Tick vollenden. */
    public void beschleunigeFuerProbe() {
        // At 1, the next tick decrements to 0 and calls vollende. With no call running (0) nothing
        // changes.
        if (ruft > 1) {
            ruft = 1;
        }
    }
}
