package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Werk;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ein fliegender Besen mit Windling-Geist, auf dem ein Spieler reitet.
 * Er fliegt in Blickrichtung des Reiters und ist unverwundbar.
 *
 * <p>Seine Lebensspanne ist kurz: Sitzt niemand darauf, fällt er nach
 * einer Sekunde als Besen zu Boden. Steigt der Spieler ab, kommt der
 * Besen in sein Inventar zurück.
 */
public class BesenEntity extends Mob {

    private static final EntityDataAccessor<ItemStack> BESEN =
            SynchedEntityData.defineId(BesenEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Beschleunigung der Besenfahrt je Tick. */
    public static final float SCHUB = 0.05f;
    /** Reibung in der Luft — ohne sie segelte der Besen in alle Ewigkeit. */
    public static final double REIBUNG = 0.91;
    /**
     * Weaker friction while the rider sprints roughly doubles the top speed (see travel).
     */
    public static final double REIBUNG_SPRINT = 0.955;

    public BesenEntity(EntityType<? extends BesenEntity> art, Level level) {
        super(art, level);
        // Without gravity he hovers, and all his motion comes from travel.
        setNoGravity(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FLYING_SPEED, 0.2)
                // Stufen bis gut einen Block überwindet er ohne anzuhalten.
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder bauer) {
        super.defineSynchedData(bauer);
        bauer.define(BESEN, ItemStack.EMPTY);
    }

    /** Das Besenstück, aus dem er besteht. */
    public ItemStack besen() {
        return entityData.get(BESEN);
    }

    public void setzeBesen(ItemStack stack) {
        // It is stored as a copy so later changes to the caller's stack don't touch the synced
        // one.
        entityData.set(BESEN, stack.copy());
    }

    /** Ob der Stapel ein Besen mit Windling-Geist ist. */
    public static boolean traegt(ItemStack stack) {
        // Both must hold: it is the broom item and it carries a Windling spirit.
        return stack.is(FyrMod.BESEN.get()) && Werk.geist(stack) == Geistart.WINDLING;
    }

    // ---------------------------------------------------------
    //  Speichern
    // ---------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!besen().isEmpty()) {
            tag.put("Besen", besen().save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Besen")) {
            // A stack that can't be parsed becomes EMPTY, and the broom then drops nothing.
            setzeBesen(ItemStack.parse(registryAccess(), tag.getCompound("Besen")).orElse(ItemStack.EMPTY));
        }
    }

    // ---------------------------------------------------------
    //  Reiten
    // ---------------------------------------------------------

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a player steers. Any other first passenger leaves the broom uncontrolled.
        return getFirstPassenger() instanceof Player wer ? wer : null;
    }

    @Override
    protected Vec3 getRiddenInput(Player reiter, Vec3 eingabe) {
        // Sideways input counts half.
        float seit = reiter.xxa * 0.5f;
        float vor = reiter.zza;
        if (vor < 0f) {
            vor *= 0.5f; // Rückwärts fliegt man langsam
        }
        return new Vec3(seit, 0.0, vor);
    }

    @Override
    protected float getRiddenSpeed(Player reiter) {
        return SCHUB;
    }

    @Override
    protected float getFlyingSpeed() {
        return SCHUB;
    }

    /** Der Besen hört auf den Sitzenden und dreht mit ihm ab. */
    @Override
    protected void tickRidden(Player reiter, Vec3 eingabe) {
        super.tickRidden(reiter, eingabe);
        // Setting yRotO as well removes turning interpolation, so the broom snaps to the rider's
        // heading each tick.
        setRot(reiter.getYRot(), reiter.getXRot());
        yRotO = getYRot();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /**
     * Flug in Blickrichtung des Reiters: die Eingabe beschleunigt, Reibung
     * bremst; beim Sprinten bremst sie schwächer.
     */
    @Override
    public void travel(Vec3 eingabe) {
        if (getControllingPassenger() instanceof Player reiter && isAlive()) {
            Vec3 blick = reiter.getLookAngle();
            Vec3 quer = new Vec3(blick.z, 0.0, -blick.x).normalize();
            // The look vector includes pitch, so forward input climbs or dives with the rider's
            // view.
            Vec3 schub = blick.scale(eingabe.z).add(quer.scale(eingabe.x));
            // Below this threshold there is no input and only friction acts. Normalizing keeps the
            // added thrust at exactly SCHUB per tick, whatever the length of the input.
            if (schub.lengthSqr() > 1.0e-4) {
                setDeltaMovement(getDeltaMovement().add(schub.normalize().scale(SCHUB)));
            }
            move(MoverType.SELF, getDeltaMovement());
            // Applying friction after the move sets the top speed at SCHUB·r/(1−r). That gives
            // 0.05·0.91/0.09 ≈ 0.51 blocks per tick, or 0.05·0.955/0.045 ≈ 1.06 while sprinting.
            setDeltaMovement(getDeltaMovement().scale(reiter.isSprinting() ? REIBUNG_SPRINT : REIBUNG));
            calculateEntityAnimation(false);
            // Returning here keeps super.travel from moving him a second time.
            return;
        }
        super.travel(eingabe);
    }

    /** Der Reiter darf auf dem Besen sprinten. */
    @Override
    public boolean canSprint() {
        return true;
    }

    /** Der Reiter sitzt auf 60 % der Höhe des Besens. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity wer, EntityDimensions masse, float mass) {
        return new Vec3(0.0, masse.height() * 0.6, 0.0);
    }

    /** Absteigen gibt dem Spieler den Besen zurück; das Wesen selbst verschwindet. */
    @Override
    protected void removePassenger(Entity wer) {
        super.removePassenger(wer);
        // Once the broom is removed it hands out nothing, so the broom can't be returned twice.
        if (level().isClientSide || isRemoved()) {
            return;
        }
        if (wer instanceof Player spieler) {
            ItemStack stack = besen();
            // If the rider is dead or addItem fails, the broom is dropped by the player instead.
            if (!stack.isEmpty() && (!spieler.isAlive() || !spieler.addItem(stack))) {
                spieler.drop(stack, false);
            }
        }
        // Every dismount ends the entity, whoever got off.
        discard();
    }

    /** Unverwundbar. */
    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity wer) {
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double abstand) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // ---------------------------------------------------------
    //  Die kurze Lebensspanne
    // ---------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Sitzt niemand darauf, fällt er als Besen zu Boden — erst nach
        // einer Sekunde Frist, damit der Spieler aufsteigen kann.
        if (!level().isClientSide && getFirstPassenger() == null && tickCount > 20) {
            // tickCount starts from zero again after loading, so a riderless broom gets another
            // second of grace before it falls.
            ItemStack stack = besen();
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
            }
            discard();
        }
    }
}
