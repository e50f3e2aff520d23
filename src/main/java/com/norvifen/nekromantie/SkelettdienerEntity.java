/*
 * A skeleton that serves a player. It keeps its own float and look goals, adds the goals its
 * Dienerschaft registers, and passes that Dienerschaft every tick, every right-click and its saved
 * data. Weapon choice is redone whenever the inherited skeleton code calls reassessWeaponGoal,
 * picking between shooting through Dienerschaft and a melee fallback. It never despawns, drops
 * neither loot nor experience and does not keep players from sleeping.
 */
package com.norvifen.nekromantie;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Erhobener Skelettkrieger als Diener seines Herrn.
 */
public class SkelettdienerEntity extends Skeleton implements Diener, CrossbowAttackMob {

    /**
     * Created lazily by dienst(). Because the field has no initializer, a value set while the
     * superclass constructor is still running is not reset afterwards.
     */
    private Dienerschaft dienst;

    public SkelettdienerEntity(EntityType<? extends SkelettdienerEntity> typ, Level welt) {
        super(typ, welt);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        return AbstractSkeleton.createAttributes();
    }

    @Override
    public Dienerschaft dienst() {
        if (dienst == null) dienst = new Dienerschaft(this);
        return dienst;
    }

    @Override
    protected void registerGoals() {
        // super.registerGoals() is not called, so none of the inherited skeleton goals are added.
        // Lower numbers win when goals compete, so floating at 0 comes before looking around at 7
        // and 8.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        dienst().registriereZiele(goalSelector, targetSelector);
    }

    /**
     * Empty, so the skeleton is given no starting gear through this hook.
     */
    @Override
    public void grundausstattung() {
    }

    // Die Waffenwahl haengt an dem, was tatsaechlich in der Hand steckt; nur auf dem Server.
    @Override
    public void reassessWeaponGoal() {
        if (level() == null || level().isClientSide) return;
        // The supplier gives the melee fallback, which attacks at 1.2 times normal movement speed.
        dienst().waehleWaffe(this, goalSelector, () -> new MeleeAttackGoal(this, 1.2, false));
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem waffe) {
        return Dienerschaft.kannSchiessen(waffe);
    }

    @Override
    public void performRangedAttack(LivingEntity ziel, float kraft) {
        Dienerschaft.schiesse(this, ziel, kraft);
    }

    @Override
    public void setChargingCrossbow(boolean laedt) {
        // wird nicht animiert
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Clears the idle counter after each crossbow shot.
        this.noActionTime = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the vanilla tick, so the Dienerschaft sees this tick's position and state.
        dienst().tick();
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        InteractionResult res = dienst().interact(spieler, hand);
        // Anything but PASS means the Dienerschaft handled the click, and the vanilla interaction
        // is skipped.
        if (res != InteractionResult.PASS) return res;
        return super.mobInteract(spieler, hand);
    }

    @Override
    public boolean removeWhenFarAway(double dist) {
        // The servant is never despawned for being far from players.
        return false;
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return BuiltInLootTables.EMPTY;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public boolean isPreventingPlayerRest(Player spieler) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Servant data goes into the same tag as the vanilla fields, written after them.
        dienst().speichere(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores the servant data from the tag that speichere() filled.
        dienst().lade(tag);
    }
}
