package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.norvifen.block.SalzlinieBlock;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Der Nachhall: ein fliegender Geist, der durch Wände schwebt.
 *
 * <ol>
 *   <li><b>Treiben</b>: ohne Ziel treibt er umher, um seinen Spukort oder seine
 *       aktuelle Stelle.</li>
 *   <li><b>Heimsuchen</b>: hat er ein Ziel, fliegt er ihm nach.</li>
 *   <li><b>Zehren</b>: Spieler, die er berührt, nehmen magischen Schaden.
 *       Silberrüstung am Opfer brennt auf ihn zurück.</li>
 * </ol>
 *
 * <p>Er verpufft im Tageslicht unter freiem Himmel und auf Salzlinien. Verletzen
 * lässt er sich nur durch Silber.</p>
 */
public class NachhallEntity extends Monster implements GeoEntity {

    // ── Animationen ──
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ghost.idle");
    /**
     * Only IDLE and FLY loop; HAUNT, APPEAR and VANISH play once and are started by name through
     * triggerAnim.
     */
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.ghost.fly");
    private static final RawAnimation HAUNT = RawAnimation.begin().thenPlay("animation.ghost.haunt");
    private static final RawAnimation APPEAR = RawAnimation.begin().thenPlay("animation.ghost.appear");
    private static final RawAnimation VANISH = RawAnimation.begin().thenPlay("animation.ghost.vanish");

    // ── Regeln ──
    /** Sichtweite (Folgeweite) in Blöcken. */
    public static final double SICHT = 24.0;
    /** Weite um den Spukort, in der er Spieler zum Ziel nimmt. */
    public static final double SPUKWEITE = 12.0;
    /** Zehrtakt in Ticks. */
    public static final int ZEHRTAKT = 40;
    /** Schaden pro Zehr-Treffer. */
    public static final float ZEHRT = 2.0f;
    /** Ticks vom Verpuffen bis zum Verschwinden. */
    public static final int VERPUFFT_IN = 28;
    /** Hinter diese Weite springt der Nachhall heran. */
    private static final double HOLT_EIN = 48.0;
    /** Schaden pro Silberteil am Körper des Opfers pro Treffer. */
    public static final float SILBERBRAND = 1.0f;

    /** Zählt die getragenen Rüstungsteile, die im Silberrüstungs-Tag stehen. */
    public static int silberAmLeib(LivingEntity wer) {
        // Counts only the armor slots, so the result is 0 to 4.
        int n = 0;
        for (ItemStack s : wer.getArmorSlots()) if (s.is(FyrMod.SILBERRUESTUNG)) n++;
        return n;
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Wem er nachhängt — nur dieser Spieler ist Ziel, alle anderen sind unsichtbar
     *  für ihn. {@code null}, wenn er kein Opfer hat. */
    @Nullable private UUID opfer;
    /** Der Ort, an dem er spukt. */
    @Nullable private BlockPos heim;
    /**
     * Vanish countdown in ticks; any value above 0 means he is vanishing and ignores everything
     * else.
     */
    private int verpufft;
    /**
     * Counts down on every zehre() call and may go below 0 while nobody is hit; only a value above
     * 0 blocks a hit.
     */
    private int zehrtakt;

    public NachhallEntity(EntityType<? extends NachhallEntity> type, Level level) {
        super(type, level);
        // Custom move control, because ground navigation cannot steer a flyer with no gravity.
        this.moveControl = new Schweben(this);
        // Without physics, movement passes through solid blocks.
        this.noPhysics = true;
        this.setNoGravity(true);
        // Keeps him from despawning when players are far away.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // Attack damage stays 0 because all his damage comes from zehre(), not from melee.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FLYING_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, SICHT)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    // ─────────────────────── Ziel ───────────────────────

    /** Wohin er nun gehört: an die Person — wer immer das ist. */
    public void jage(Player wen) {
        // Opfer and heim are never set together; setting one clears the other.
        this.opfer = wen.getUUID();
        this.heim = null;
    }

    /** Wohin er nun gehört: an den heimgesuchten Ort selbst. */
    public void spuke(BlockPos wo) {
        this.heim = wo.immutable();
        this.opfer = null;
    }

    @Nullable public UUID opfer() { return opfer; }
    @Nullable public BlockPos heim() { return heim; }

    // ─────────────────────── Verpuffen ───────────────────────

    public boolean verpufftGerade() { return verpufft > 0; }

    /** Startet das Verpuffen: Animation, Geräusch und Asche; nach
     *  {@link #VERPUFFT_IN} Ticks verschwindet er. */
    public void verpuffe() {
        // Repeated calls while vanishing do not restart the countdown; the client only shows the
        // effects.
        if (verpufft > 0 || level().isClientSide) return;
        this.verpufft = VERPUFFT_IN;
        this.triggerAnim("bewegung", "vanish");
        this.setTarget(null);
        this.getNavigation().stop();
        level().playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.0f, 0.5f);
        if (level() instanceof ServerLevel welt) {
            welt.sendParticles(ParticleTypes.WHITE_ASH, getX(), getY() + 1.0, getZ(), 30, 0.4, 0.6, 0.4, 0.02);
        }
    }

    /** Tageslicht trifft ihn nur, wo der Himmel offen ist — Kellerspuk scheint sicher. */
    public boolean imTageslicht() {
        // Checks the block above the feet, so a roof one block overhead is enough to shield him.
        return level().isDay() && level().canSeeSky(blockPosition().above());
    }

    /** Liegt irgendein Block innerhalb seiner Hitbox auf einer Salzlinie? */
    public boolean beruehrtSalz() {
        // Tests every block position the bounding box overlaps, not just the one at his feet.
        return BlockPos.betweenClosedStream(this.getBoundingBox())
                .anyMatch(p -> level().getBlockState(p).getBlock()
                        instanceof SalzlinieBlock);
    }

    @Override
    public void tick() {
        // Durch Wände: Luftbewegung kennt keine Steine.
        this.noPhysics = true;
        // noPhysics is set again before super.tick() so this tick's movement also passes through
        // walls.
        super.tick();
        if (level().isClientSide) return;

        if (verpufft > 0) {
            // With VERPUFFT_IN = 28 he is removed 28 server ticks after verpuffe().
            if (--verpufft == 0) discard();
            return;
        }

        // Tageslicht und Salzlinie verjagen ihn auf der Stelle.
        if (tickCount % 20 == 0 && (imTageslicht() || beruehrtSalz())) { verpuffe(); return; }

        // Zehren: Spieler, die er berührt.
        if (tickCount % 5 == 0) zehre();

        // Ist er an jemandem und ist die Person weit weg, springt er in ihre Nähe.
        if (tickCount % 40 == 0 && opfer != null) {
            holeEin();
        }
    }

    /** Zehrt am ersten Spieler, den er berührt; danach ruht er acht Aufrufe lang. */
    private void zehre() {
        // zehre() runs every 5 ticks and sets zehrtakt to 8 after a hit, so hits come at most
        // every 40 ticks (ZEHRTAKT).
        if (--zehrtakt > 0) return;
        for (LivingEntity wesen : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(0.3))) {
            if (wesen == this || wesen instanceof NachhallEntity) continue;
            if (!(wesen instanceof Player wer)) continue;
            if (wer.getAbilities().instabuild || wer.isSpectator()) continue;
            // If hurt() refuses the damage, no cooldown is set and the next player in reach is
            // tried.
            if (wesen.hurt(damageSources().magic(), ZEHRT)) {
                zehrtakt = 8;
                triggerAnim("bewegung", "haunt");
                level().playSound(null, blockPosition(), SoundEvents.VEX_CHARGE, SoundSource.HOSTILE, 0.6f, 0.4f);
                if (level() instanceof ServerLevel w) {
                    w.sendParticles(ParticleTypes.SOUL, wesen.getX(), wesen.getY() + 1.2, wesen.getZ(),
                            6, 0.2, 0.3, 0.2, 0.02);
                }
                // Silberrüstung am Opfer brennt zurück: Schaden am Geist je Silberteil.
                int silber = silberAmLeib(wesen);
                if (silber > 0) {
                    // Thorns damage from a wearer of silver counts as silver in hurt(), so this
                    // passes the silver check; four silver pieces deal 4.0 of his 10 health.
                    hurt(damageSources().thorns(wesen), SILBERBRAND * silber);
                    level().playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.7f, 1.6f);
                    if (level() instanceof ServerLevel w) {
                        w.sendParticles(ParticleTypes.WAX_OFF, getX(), getY() + 1.0, getZ(),
                                4 * silber, 0.3, 0.4, 0.3, 0.02);
                    }
                }
                // At most one player is hit per call.
                return;
            }
        }
    }

    private void holeEin() {
        // Only finds the player in his own level; otherwise nothing happens.
        Player p = level().getPlayerByUUID(opfer);
        if (p == null || p.isSpectator() || p.getAbilities().instabuild) return;
        // Compares squared distances: beyond 48 blocks means more than 2304.
        if (distanceToSqr(p) > HOLT_EIN * HOLT_EIN) {
            // Ein Stück näher, etwas darüber, in zufälliger Richtung.
            double w = random.nextDouble() * Math.PI * 2;
            // Lands on a circle of radius 14 around the player, 3 blocks above, well inside 48, so
            // the next check does not jump again.
            moveTo(p.getX() + Math.cos(w) * (SPUKWEITE + 2), p.getY() + 3.0,
                   p.getZ() + Math.sin(w) * (SPUKWEITE + 2), getYRot(), 0.0f);
        }
        this.setTarget(p);
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        // While vanishing he takes no damage at all.
        if (level().isClientSide || verpufft > 0) return false;
        // /kill und der Sturz ins Nichts treffen ihn immer.
        if (quelle.is(DamageTypes.GENERIC_KILL) || quelle.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return super.hurt(quelle, staerke);
        }
        boolean silber = false;
        // Silver means a silver weapon in the attacker's main hand, or thorns damage from an
        // attacker wearing silver.
        if (quelle.getEntity() instanceof LivingEntity angreifer) {
            silber = angreifer.getMainHandItem().is(FyrMod.SILBERWAFFEN)
                    // Dornenschaden von Silberrüstung zählt ebenfalls als Silber.
                    || quelle.is(DamageTypes.THORNS) && silberAmLeib(angreifer) > 0;
        }
        // Arrows count as silver through their attachment, whoever shot them.
        if (quelle.getDirectEntity() instanceof AbstractArrow pfeil
                && pfeil.getData(FyrMod.ATT_SILBERN)) {
            silber = true;
        }
        if (!silber) {
            if (level() instanceof ServerLevel w) {
                w.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 5, 0.3, 0.4, 0.3, 0.01);
            }
            // Any other damage is fully ignored; only smoke shows the hit.
            return false;
        }
        return super.hurt(quelle, staerke);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource quelle) {
        return super.isInvulnerableTo(quelle)
                || quelle.is(DamageTypes.IN_WALL) || quelle.is(DamageTypes.DROWN)
                || quelle.is(DamageTypes.FALL) || quelle.is(DamageTypes.CACTUS)
                || quelle.is(DamageTypes.LAVA);
    }

    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity wesen) { }
    @Override public boolean ignoreExplosion(Explosion explosion) { return true; }

    // ─────────────────────── Gedanken (Goals) ───────────────────────

    @Override
    protected void registerGoals() {
        // Verfolgen geht vor Treiben.
        this.goalSelector.addGoal(1, new Heimsuchen());
        // Both goals claim MOVE, so Heimsuchen at priority 1 displaces Treiben as soon as a target
        // exists.
        this.goalSelector.addGoal(3, new Treiben());

        // Ziel sind nur Spieler, die sieht() zulässt.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, false, false, this::sieht));
    }

    /** Wen er als Ziel nimmt. */
    private boolean sieht(LivingEntity wesen) {
        if (!(wesen instanceof Player p)) return false;
        if (p.getAbilities().instabuild || p.isSpectator()) return false;
        // With an opfer, only that player counts, at any distance.
        if (opfer != null) return opfer.equals(p.getUUID());
        // Measured from the block's horizontal center; 12 blocks means a squared distance of 144.
        if (heim != null) return p.distanceToSqr(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5)
                <= SPUKWEITE * SPUKWEITE;
        return true; // ohne Opfer und Spukort jeden Spieler
    }

    /** Fliegt seinem Ziel nach und schaut es an. */
    private class Heimsuchen extends Goal {
        Heimsuchen() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            return getTarget() != null && getTarget().isAlive();
        }

        @Override public void tick() {
            LivingEntity ziel = getTarget();
            if (ziel == null) return;
            getLookControl().setLookAt(ziel, 30.0f, 30.0f);
            // Schwebt über dem Ziel: ein Geist steht nicht in der Welt, er hängt in ihr.
            moveControl.setWantedPosition(ziel.getX(), ziel.getY() + 1.0, ziel.getZ(), 1.0);
        }
    }

    /** Ohne Ziel umhertreiben — um den Spukort, sonst um die eigene Stelle. */
    private class Treiben extends Goal {
        Treiben() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // Only when no move is pending, and then with a 1 in 4 chance per check.
            return getTarget() == null && !moveControl.hasWanted() && random.nextInt(4) == 0;
        }

        /**
         * One-shot goal: start() only sets a destination, and Schweben flies it.
         */
        @Override public boolean canContinueToUse() { return false; }

        @Override public void start() {
            Vec3 mitte = heim != null
                    ? Vec3.atCenterOf(heim).add(0, 1.5, 0)
                    : position();
            // The horizontal radius is wider around the haunt than around his own spot; the
            // vertical spread is ±2.5 either way.
            double weite = heim != null ? 8.399999999999999 : 6.0;
            // Up to six random points; only air blocks are accepted. If all fail he stays put
            // until the next try.
            for (int i = 0; i < 6; i++) {
                double x = mitte.x + (random.nextDouble() * 2 - 1) * weite;
                double y = mitte.y + (random.nextDouble() * 2 - 1) * 2.5;
                double z = mitte.z + (random.nextDouble() * 2 - 1) * weite;
                if (level().getBlockState(BlockPos.containing(x, y, z)).isAir()) {
                    moveControl.setWantedPosition(x, y, z, 1.0);
                    return;
                }
            }
        }
    }

    /** Bewegt ihn frei durch die Luft — gleichmäßig, mit leichter Trägheit. */
    private static class Schweben extends MoveControl {
        private final NachhallEntity geist;
        Schweben(NachhallEntity geist) { super(geist); this.geist = geist; }

        @Override
        public void tick() {
            if (operation != Operation.MOVE_TO) return;
            Vec3 richtung = new Vec3(wantedX - geist.getX(), wantedY - geist.getY(), wantedZ - geist.getZ());
            double weit = richtung.length();
            // Within 0.8 blocks counts as arrived; halving the velocity brakes him. It also keeps
            // weit from reaching 0 below.
            if (weit < 0.8) { operation = Operation.WAIT; geist.setDeltaMovement(geist.getDeltaMovement().scale(0.5)); return; }
            // At speedModifier 1.0 this is 0.28 × 0.15 = 0.042 per tick. With the 0.9 damping,
            // speed settles at 0.378 blocks per tick.
            double tempo = speedModifier * geist.getAttributeValue(Attributes.FLYING_SPEED) * 0.15;
            geist.setDeltaMovement(geist.getDeltaMovement().add(richtung.scale(tempo / weit)).scale(0.9));
            // Moves directly, which goes through walls because noPhysics is set.
            geist.move(MoverType.SELF, geist.getDeltaMovement());
            // Faces the direction of flight: yaw comes from atan2 of the x and z velocity, in
            // degrees.
            geist.setYRot(-(float) Mth.atan2(geist.getDeltaMovement().x, geist.getDeltaMovement().z) * (180f / (float) Math.PI));
            geist.yBodyRot = geist.getYRot();
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SOUL_ESCAPE.value(); }
    @Override protected SoundEvent getHurtSound(DamageSource quelle) { return SoundEvents.VEX_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.VEX_DEATH; }
    @Override public float getVoicePitch() { return 0.5f; }

    // ─────────────────────── Speichern ───────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Keys are written only when set; a missing key reads back as null.
        if (opfer != null) tag.putUUID("Opfer", opfer);
        if (heim != null) tag.putLong("Heim", heim.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        opfer = tag.hasUUID("Opfer") ? tag.getUUID("Opfer") : null;
        heim = tag.contains("Heim") ? BlockPos.of(tag.getLong("Heim")) : null;
    }

    // ─────────────────────── GeckoLib ───────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // Controller and animation names must match the strings passed to triggerAnim; blending
        // takes 4 ticks.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::waehle)
                .triggerableAnim("haunt", HAUNT)
                .triggerableAnim("appear", APPEAR)
                .triggerableAnim("vanish", VANISH));
    }

    private PlayState waehle(AnimationState<NachhallEntity> zustand) {
        // A horizontal squared speed above 0.002 (about 0.045 blocks per tick) counts as flying.
        boolean fliegt = zustand.isMoving() || getDeltaMovement().horizontalDistanceSqr() > 0.002;
        return zustand.setAndContinue(fliegt ? FLY : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
