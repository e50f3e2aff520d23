/*
 * A zombie that serves a player. It keeps its own float and look goals plus those its Dienerschaft
 * registers, and that Dienerschaft receives every tick, right-click and save. The attack goal is
 * chosen again through waehleWaffe after the goals are registered, whenever the main hand changes
 * and after loading, with a zombie melee attack as the fallback. It calls no reinforcements, does
 * not convert in water, never despawns and drops neither loot nor experience.
 */
package com.norvifen.nekromantie;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Erhobener Zombie als Diener seines Herrn. Ruft keine Verstaerkung,
 * verwandelt sich nicht im Wasser und laesst keine Beute fallen.
 */
public class ZombiedienerEntity extends Zombie implements Diener, CrossbowAttackMob {

    /**
     * Created lazily in dienst(), so calls made while the Zombie constructor is still running
     * already find it. With no initializer, it is not reset afterwards.
     */
    private Dienerschaft dienst;

    public ZombiedienerEntity(EntityType<? extends ZombiedienerEntity> typ, Level welt) {
        super(typ, welt);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // Sets the base chance of calling reinforcements to 0.0.
        return Zombie.createAttributes()
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE, 0.0);
    }

    @Override
    public Dienerschaft dienst() {
        if (dienst == null) dienst = new Dienerschaft(this);
        return dienst;
    }

    @Override
    protected void registerGoals() {
        // super.registerGoals() is not called, so no inherited zombie goals are added; lower
        // priority numbers win when goals compete.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        dienst().registriereZiele(goalSelector, targetSelector);
        // Picks the first attack goal once the other goals are in place.
        waehleWaffe();
    }

    /**
     * Waehlt das Angriffsziel nach der getragenen Waffe; ohne Fernwaffe
     * greift der Diener im Nahkampf an.
     */
    private void waehleWaffe() {
        // The melee fallback is the zombie attack goal at normal speed, 1.0.
        dienst().waehleWaffe(this, goalSelector, () -> new ZombieAttackGoal(this, 1.0, false));
    }

    @Override
    public void setItemSlot(EquipmentSlot platz, ItemStack stück) {
        super.setItemSlot(platz, stück);
        // Neue Hauptwaffe: Angriffsart neu waehlen.
        if (platz == EquipmentSlot.MAINHAND) {
            // Only a main-hand change can switch between ranged and melee. Other slots leave the
            // goal as it is.
            waehleWaffe();
        }
    }

    // -- Fernkampf --

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem waffe) {
        // Whether this weapon counts as shootable is decided by Dienerschaft, the same test the
        // skeleton servant uses.
        return Dienerschaft.kannSchiessen(waffe);
    }

    @Override
    public void performRangedAttack(LivingEntity ziel, float kraft) {
        Dienerschaft.schiesse(this, ziel, kraft);
    }

    @Override
    public void setChargingCrossbow(boolean laedt) {
        // animiert nicht, schiesst trotzdem
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Clears the idle counter after each crossbow shot.
        this.noActionTime = 0;
    }

    // -- Kehrseiten, die der Untote erbt --

    @Override
    public boolean removeWhenFarAway(double dist) {
        return false;
    }

    /** Keine Beute. */
    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return BuiltInLootTables.EMPTY;
    }

    @Override
    protected boolean convertsInWater() {
        // Stays a zombie servant in water instead of converting.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the vanilla tick, so the Dienerschaft sees this tick's state.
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
    public boolean shouldDropExperience() {
        // Killing a servant gives no experience.
        return false;
    }

    @Override
    public boolean isPreventingPlayerRest(Player spieler) {
        // A nearby servant never keeps its master or other players from sleeping.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Servant data shares the tag with the vanilla fields, written after them.
        dienst().speichere(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        dienst().lade(tag);
        // Chosen again after loading, once the restored main-hand item and the servant data are
        // both in place.
        waehleWaffe();
    }
}
