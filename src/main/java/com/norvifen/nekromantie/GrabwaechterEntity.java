package com.norvifen.nekromantie;

import com.norvifen.entity.HerzsteinEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/// Der Knochenkoloss: Wächter eines Herzstein-Horts.
///
/// Steigt aus dem Boden, bleibt an der Leine um den Hort und heilt erlittenen
/// Schaden mit Seelen, die er aus dem Herzstein zieht.
///
/// HERR: sein Herr ({@link #gehorcht}) wird nicht als Ziel gewählt.
public class GrabwaechterEntity extends Monster implements GeoEntity {

    /// Maximale Leine: weiter vom Hort weg, und zurück muß er gehen.
    public static final double LEINE = 16.0;
    /// Je entnommener Seele heilt er 4 Leben.
    public static final float JE_ESSENZ = 4.0f;
    /// Dauer des Auftritts in Ticks.
    public static final int AUFTRITT = 68;
    /**
     * Set while the heal glow shows and cleared by tick once leuchtet runs out. Either side can
     * read it through heiltGerade.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> HEILT =
        SynchedEntityData.defineId(GrabwaechterEntity.class,
            net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);
    /// Verbleibende Auftritt-Ticks; solange > 0: im Boden, unverwundbar, reglos.
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> ERHEBT =
        SynchedEntityData.defineId(GrabwaechterEntity.class,
            net.minecraft.network.syncher.EntityDataSerializers.INT);

    /**
     * Null means unbound: no leash, no healing from a stone, and no stone emptied on death.
     */
    private BlockPos hort;
    /// Der Herr, den der Koloss nicht angreift.
    private java.util.UUID herr;
    /// Restliche Ticks, in denen das Heil-Leuchten gezeigt wird.
    private int leuchtet;

    public GrabwaechterEntity(EntityType<? extends GrabwaechterEntity> typ, Level level) {
        super(typ, level);
        // Persistence keeps the guardian from despawning when no player is near.
        setPersistenceRequired();
        xpReward = 50;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder eigenschaften() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 60.0)
            .add(Attributes.ATTACK_DAMAGE, 9.0)
            .add(Attributes.ARMOR, 6.0)
            // Kolossgang: das Modell füllt 3,5 Blöcke.
            .add(Attributes.MOVEMENT_SPEED, 0.23)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HEILT, false);
        // Every new colossus starts in the ground with the full AUFTRITT count. A loaded one gets
        // its saved count from readAdditionalSaveData.
        builder.define(ERHEBT, AUFTRITT);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // The master is spared only by the player filter below. This goal still answers whoever
        // hurt the colossus, the master included.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Spieler als Ziel, außer seinem Herrn.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::istFremd));
    }

    /// Zielauswahl: jeder Spieler außer dem Herrn.
    private boolean istFremd(net.minecraft.world.entity.LivingEntity wer) {
        // Non-players pass this test, but the goal only offers players, so in effect it accepts
        // every player except the master.
        return !(wer instanceof Player p) || !gehorcht(p);
    }

    public void bindeAn(BlockPos mitte) {
        this.hort = mitte;
    }

    /// Verbindet den Koloss mit einem Herrn.
    public void dieneDem(net.minecraft.server.level.ServerPlayer wer) {
        this.herr = wer.getUUID();
    }

    /// Ist dieser Spieler sein Herr? Der Herr wird nicht als Ziel gewählt.
    public boolean gehorcht(Player wem) {
        // With no master set, every player is a target.
        return herr != null && herr.equals(wem.getUUID());
    }

    public BlockPos hortPos() {
        return hort;
    }

    /// Der Herzstein am Hort — gesucht in der Umgebung, nie gecacht.
    public HerzsteinEntity findeHort() {
        // This runs on the server only; on the client it always returns null. The box is the hort
        // block grown by 2.5 each way, 6×6×6 blocks, and when there are several stones the first
        // one listed wins.
        if (hort == null || !(level() instanceof net.minecraft.server.level.ServerLevel welt)) return null;
        var treffer = welt.getEntitiesOfClass(HerzsteinEntity.class,
            new net.minecraft.world.phys.AABB(hort).inflate(2.5));
        return treffer.isEmpty() ? null : treffer.get(0);
    }

    /// Dieser Wächter bewacht genau diesen Hort (Verbindung zum HerzsteinEntity).
    public boolean huetet(HerzsteinEntity stein) {
        // This is a strict distance under 2.5 between block positions, a sphere rather than the
        // box findeHort searches.
        return hort != null && isAlive() && stein.blockPosition().closerThan(hort, 2.5);
    }

    @Override
    public void tick() {
        super.tick();

        // Auftritt: solange er aus dem Boden steigt, bleibt er stehen und sprüht Seelen.
        int erhebt = entityData.get(ERHEBT);
        // The count drops once per tick. Horizontal motion is zeroed but vertical motion is kept,
        // so he still falls. Souls burst when the count is divisible by 4: 68, 64 … 4, seventeen
        // bursts.
        if (erhebt > 0) {
            entityData.set(ERHEBT, erhebt - 1);
            setDeltaMovement(0, getDeltaMovement().y, 0);
            if (level() instanceof net.minecraft.server.level.ServerLevel welt && erhebt % 4 == 0) {
                welt.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                    getX(), getY() + 0.2, getZ(), 6, 0.6, 0.1, 0.6, 0.02);
            }
            // Leash, pending strike and glow all wait until the emergence is over.
            return;
        }

        // Leash, strike and glow run on the server only.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel welt)) return;

        haltePosten();

        // Verzögerter Treffer des laufenden Schlags.
        schlag.tick(this, z -> super.doHurtTarget(z));

        // The flag drops ten ticks after the last heal; a new heal resets the count to 10.
        if (leuchtet > 0 && --leuchtet == 0) entityData.set(HEILT, false);
    }

    /// Hält den Hort-Posten: kommt der Koloss zu weit weg,
    /// läßt er sein Ziel fallen und geht zum Hort zurück.
    private void haltePosten() {
        if (hort == null) return;
        // Within 16 blocks nothing happens. At 16 or more the target is cleared and the path home
        // is reissued every tick until he is back inside.
        if (blockPosition().closerThan(hort, LEINE)) return;

        setTarget(null);
        // Aims at the block centre.
        getNavigation().moveTo(hort.getX() + 0.5, hort.getY(), hort.getZ() + 0.5, 1.0);
    }

    @Override
    protected void actuallyHurt(DamageSource quelle, float staerke) {
        float vorher = getHealth();
        super.actuallyHurt(quelle, staerke);
        // Measured after super, so armour and absorption are already taken off; only lost health
        // draws souls.
        float verlust = vorher - getHealth();
        if (verlust <= 0) return;
        if (!(level() instanceof net.minecraft.server.level.ServerLevel welt)) return;

        HerzsteinEntity stein = findeHort();
        if (stein == null) return;

        // Seelen nachziehen: jede angefangene Essenz heilt JE_ESSENZ Leben,
        // so lange der Hort noch Seelen hat.
        int noetig = (int) Math.ceil(verlust / JE_ESSENZ);
        // Never asks for more souls than the stone holds. An empty stone or a failed withdrawal
        // means no heal.
        int gezogen = Math.min(noetig, stein.seelen());
        if (gezogen <= 0 || !stein.entnimm(gezogen)) return;

        setHealth(Math.min(getMaxHealth(), getHealth() + gezogen * JE_ESSENZ));
        entityData.set(HEILT, true);
        // The glow lasts 10 server ticks; see tick.
        leuchtet = 10;

        zeigeFaden(welt, stein);
        welt.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.5f, 1.4f);
    }

    /// Der Seelenfaden: vom Stein hoch zum Koloss.
    private void zeigeFaden(net.minecraft.server.level.ServerLevel welt, HerzsteinEntity stein) {
        double dx = getX() - stein.getX();
        // The thread ends 1.6 above his feet. Thirteen points with f running from 0 to 1 include
        // both ends.
        double dy = (getY() + 1.6) - stein.getY();
        double dz = getZ() - stein.getZ();
        for (int i = 0; i <= 12; i++) {
            double f = i / 12.0;
            welt.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                stein.getX() + dx * f, stein.getY() + dy * f, stein.getZ() + dz * f,
                1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        // Solange der Koloss aus dem Boden steigt: unverwundbar.
        if (entityData.get(ERHEBT) > 0) return false;
        return super.hurt(quelle, staerke);
    }

    @Override
    public void die(DamageSource quelle) {
        if (level() instanceof net.minecraft.server.level.ServerLevel welt) {
            welt.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                getX(), getY() + 1.4, getZ(), 60, 0.7, 0.9, 0.7, 0.06);
            welt.playSound(null, blockPosition(), SoundEvents.WITHER_SKELETON_DEATH,
                SoundSource.HOSTILE, 1.4f, 0.5f);
            // Der Tod des Wächters leert den Hort — die Grabkammer gibt ihre Seelen frei.
            HerzsteinEntity stein = findeHort();
            // Only a stone that still has souls is emptied, and the burst shows at the stone.
            if (stein != null && stein.seelen() > 0) {
                stein.entnimm(stein.seelen());
                welt.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                    stein.getX(), stein.getY(), stein.getZ(), 40, 0.6, 0.6, 0.6, 0.08);
            }
        }
        super.die(quelle);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (hort != null) tag.putLong("Hort", hort.asLong());
        // Saved so that a colossus which has finished emerging stays up after loading instead of
        // replaying the emergence.
        tag.putInt("Erhebt", entityData.get(ERHEBT));
        if (herr != null) tag.putUUID("Herr", herr);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves him unbound rather than keeping an old position.
        hort = tag.contains("Hort") ? BlockPos.of(tag.getLong("Hort")) : null;
        herr = tag.hasUUID("Herr") ? tag.getUUID("Herr") : null;
        // Without the key the defined start value AUFTRITT stays, and the emergence plays again.
        if (tag.contains("Erhebt")) entityData.set(ERHEBT, tag.getInt("Erhebt"));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource quelle) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.3f;
    }

    /// Tiefe Kolossstimme.
    @Override
    public float getVoicePitch() {
        return 0.55f;
    }

    @Override
    public boolean isSunBurnTick() {
        return false;  // Knochenkoloss der Grabkammern — kein Sonnenbrand
    }

    // ── GeckoLib ──────────────────────────────────────────────────

    private static final RawAnimation IDLE = RawAnimation.begin()
        .thenLoop("animation.skeleton_colossus.idle");
    private static final RawAnimation WALK = RawAnimation.begin()
        .thenLoop("animation.skeleton_colossus.walk");
    private static final RawAnimation GUARD = RawAnimation.begin()
        .thenLoop("animation.skeleton_colossus.guard");
    /**
     * This one plays once; the others loop.
     */
    private static final RawAnimation SUMMON = RawAnimation.begin()
        .thenPlay("animation.skeleton_colossus.summon");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // The order sets priority: emergence over walking over guarding over idle. Switching
        // between them blends over 4 ticks.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, zustand -> {
            if (entityData.get(ERHEBT) > 0) return zustand.setAndContinue(SUMMON);
            if (zustand.isMoving()) return zustand.setAndContinue(WALK);
            if (getTarget() != null) return zustand.setAndContinue(GUARD);
            return zustand.setAndContinue(IDLE);
        }).setAnimationSpeedHandler(Kolossgang::gangTempo));  // Schrittfolge an der Wirklichkeit
        // Strike and block run on their own controller so they play over the gait.
        steuerung.add(Kolossgang.schlagregler(this));
    }

    /// Der Schlag: einmal ausgeholt, trifft der Treffer zur Schlagmitte.
    private final Kolossgang.Schlag schlag = new Kolossgang.Schlag();

    /// Auf dem Server holt er nur aus; der Treffer folgt verzögert in {@link #tick}.
    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity ziel) {
        // Client calls go straight through; on the server the hit is deferred to tick.
        if (level().isClientSide()) return super.doHurtTarget(ziel);
        // Returns false while a strike is still pending, and this call then does not hit.
        return schlag.holeAus(this, ziel);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public boolean heiltGerade() {
        return entityData.get(HEILT);
    }

    /// 0 im Boden, 1 ganz herausgetreten.
    public float auftrittsstand() {
        // 68 ticks left gives 0, 34 gives 0.5, 0 gives 1.
        return 1f - entityData.get(ERHEBT) / (float) AUFTRITT;
    }
}
