/*
 * A hostile crossbow mob whose target goal only picks players that FyrMod.istHexe accepts, and
 * which can stand in a camp to trade silver for emeralds. rufeTrupp, called at night by
 * Jaegerwache, places one to three of them on open ground 30 to 40 blocks from a witch, each aimed
 * at her. Outside a camp, aiStep removes a hunter after 200 daytime ticks without a target. The
 * synced LAGER flag allows trading, stops that removal and is saved as Lager, while the offers are
 * built per hunter on first use.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Der Hexenjäger. Er jagt Hexen mit der Armbrust; als Trupp erscheint er
 * dreißig bis vierzig Blöcke von der Hexe entfernt. Im Lager handelt er.
 **/
public class HexenjaegerEntity extends Monster implements CrossbowAttackMob, Merchant {

    /**
     * Synced crossbow-charging state, read and written through the CrossbowAttackMob methods
     * further down.
     */
    private static final EntityDataAccessor<Boolean> SPANNT =
            SynchedEntityData.defineId(HexenjaegerEntity.class, EntityDataSerializers.BOOLEAN);
    /** Im Lager: dort handelt er und zieht nicht ab. */
    private static final EntityDataAccessor<Boolean> LAGER =
            SynchedEntityData.defineId(HexenjaegerEntity.class, EntityDataSerializers.BOOLEAN);
    public static final int SILBER_JEDER = 5;

    /**
     * Monster defaults plus 24 health, speed 0.32, 4 melee damage and a 32-block follow range,
     * which limits how far targets are tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    public HexenjaegerEntity(EntityType<? extends HexenjaegerEntity> type, Level level) {
        // The crossbow is placed in the main hand as soon as the entity exists on the server,
        // before finalizeSpawn runs.
        super(type, level);
        this.setPersistenceRequired();
        if (!level.isClientSide) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SPANNT, false);
        builder.define(LAGER, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: floating beats shooting, which beats wandering and
        // looking around. The attack goal moves at speed 1.0 and shoots within 8 blocks.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new RangedCrossbowAttackGoal<>(this, 1.0, 8.0f));
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 15.0f, 1.0f));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));

        // Strikes back at whoever hurts him, except other hunters, and alerts nearby hunters.
        // Otherwise, on about one tick in ten, he picks the nearest player in sight that istBeute
        // accepts, even if there is no path to them.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, HexenjaegerEntity.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false, this::istBeute));
    }

    // --- Das Lager -----------------------------------------------------

    /** Beute sind nur Hexen. */
    public boolean istBeute(LivingEntity wesen) {
        // Requires a ServerPlayer, so on the client nothing counts as prey.
        return wesen instanceof ServerPlayer spieler && FyrMod.istHexe(spieler);
    }

    public boolean imLager() {
        return entityData.get(LAGER);
    }

    /** Setzt, ob er im Lager steht. */
    public void setImLager(boolean lager) {
        // Turning the camp on makes the current block a home that limits wandering to radius 7.
        // readAdditionalSaveData also calls this, so after loading the home is centred wherever he
        // stands.
        entityData.set(LAGER, lager);
        if (lager) {
            // Er bleibt in der Nähe seines Platzes.
            restrictTo(blockPosition(), 7);
        }
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Im Lager handelt er mit allen, die keine Hexen sind.
        if (imLager() && spieler instanceof ServerPlayer sp
                && !FyrMod.istHexe(sp)
                && getTradingPlayer() == null && isAlive()) {
            setTradingPlayer(sp);
            openTradingScreen(sp, getDisplayName(), 1);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(spieler, hand);
    }

    // --- Der Handel ----------------------------------------------------

    /** Silber gegen Smaragde: Barren, Nuggets und Roh-Silber. */
    public static MerchantOffers standardAngebote() {
        // Each offer pays one emerald, for 1 silver ingot or 9 nuggets (12 trades each) or for 2
        // raw silver (8 trades). It gives no experience, and the 0 price multiplier keeps prices
        // fixed.
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(
                new ItemCost(FyrMod.SILBERBARREN.get(), 1),
                new ItemStack(Items.EMERALD, 1), 12, 0, 0.0f));
        offers.add(new MerchantOffer(
                new ItemCost(FyrMod.SILBERNUGGET.get(), 9),
                new ItemStack(Items.EMERALD, 1), 12, 0, 0.0f));
        offers.add(new MerchantOffer(
                new ItemCost(FyrMod.ROH_SILBER.get(), 2),
                new ItemStack(Items.EMERALD, 1), 8, 0, 0.0f));
        return offers;
    }

    @Nullable
    private Player handelnder;
    @Nullable
    private MerchantOffers angebote;

    @Override
    public void setTradingPlayer(@Nullable Player spieler) {
        this.handelnder = spieler;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return handelnder;
    }

    @Override
    public MerchantOffers getOffers() {
        // Built on the first request and then kept for this hunter, so used-up trades stay
        // counted. The offers are not written to the save data.
        if (angebote == null) {
            angebote = standardAngebote();
        }
        return angebote;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.angebote = offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Counting each use is what lets an offer run out at its limit.
        offer.increaseUses();
        level().playSound(null, blockPosition(), SoundEvents.VILLAGER_YES,
                SoundSource.NEUTRAL, 0.8f, 0.8f);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int xp) {
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide;
    }

    // --- Die Armbrust -------------------------------------------------

    public boolean isChargingCrossbow() {
        return entityData.get(SPANNT);
    }

    @Override
    public void setChargingCrossbow(boolean spannt) {
        entityData.set(SPANNT, spannt);
    }

    @Override
    public void onCrossbowAttackPerformed() {
        this.noActionTime = 0;
    }

    @Override
    public void performRangedAttack(LivingEntity ziel, float staerke) {
        // The strength argument is ignored; every shot uses velocity 1.6.
        performCrossbowAttack(this, 1.6f);
    }

    @Override
    public ItemStack getProjectile(ItemStack waffe) {
        // One draw in five (nextInt(5) returning 0) loads a silver arrow, the others a plain
        // arrow.
        return random.nextInt(5) == 0
                ? new ItemStack(FyrMod.SILBERPFEIL.get())
                : new ItemStack(Items.ARROW);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance schwierigkeit) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance schwierigkeit,
            MobSpawnType art, @Nullable SpawnGroupData daten) {
        // The crossbow is set before the superclass finishes the spawn, which covers hunters
        // called by rufeTrupp.
        populateDefaultEquipmentSlots(level.getRandom(), schwierigkeit);
        return super.finalizeSpawn(level, schwierigkeit, art, daten);
    }

    // --- Der Abzug ------------------------------------------------------

    /** Ticks, die er bei Tag ohne Ziel verbracht hat. */
    private int ohneZiel = 0;
    private static final int ABZUG_NACH = 200; // zehn Sekunden Stillstand

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide || imLager()) {
            // Im Lager zieht er nicht ab.
            return;
        }
        // Bei Tag ohne Ziel zieht er nach einer Weile ab.
        if (level().isDay() && getTarget() == null) {
            // The counter only grows on consecutive daytime ticks without a target, and night or
            // any target resets it. Example: losing the target at noon removes the hunter 200
            // ticks later, unless a target appears first or night falls.
            if (++ohneZiel >= ABZUG_NACH) {
                zieheAb();
            }
        } else {
            ohneZiel = 0;
        }
    }

    private void zieheAb() {
        // A small cloud marks the departure, then the entity is discarded without dying.
        if (level() instanceof ServerLevel hier) {
            hier.sendParticles(ParticleTypes.CLOUD,
                    getX(), getY() + 0.5, getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
        discard();
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    // --- Den Trupp rufen ----------------------------------------------

    /** Wie groß der Trupp ist: einer, plus einer je erreichtem Fortschritt, höchstens drei. */
    public static int truppGroesse(ServerPlayer hexe) {
        // Starts at one and adds one for each of two advancements. Example: a witch with only
        // ritualmagie gets 2, and with both she gets 3.
        int anzahl = 1;
        if (FyrMod.hatErreicht(hexe, "lektion_2")) {
            anzahl++;
        }
        if (FyrMod.hatErreicht(hexe, "ritualmagie")) {
            anzahl++;
        }
        return Math.min(3, anzahl);
    }

    /**
     * Ruft den Trupp gegen diese Hexe. Jeder Jäger erscheint auf festem Boden
     * dreißig bis vierzig Blöcke von ihr entfernt, grob aus einer Richtung.
     *
     * @return wieviele WIRKLICH kamen
     */
    public static int rufeTrupp(ServerLevel level, ServerPlayer hexe) {
        // All hunters share one base angle, each spread by up to ±0.3 radians around it. Distance
        // is 30 to 40 blocks, since nextInt(11) gives 0 to 10. Example: base angle 0 and a draw of
        // 7 put a hunter about 37 blocks east of the witch.
        int gerufen = 0;
        int groesse = truppGroesse(hexe);
        double winkel = level.random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < groesse; i++) {
            double richtung = winkel + (level.random.nextDouble() - 0.5) * 0.6;
            double abstand = 30 + level.random.nextInt(11);
            int x = (int) Math.round(hexe.getX() + Math.cos(richtung) * abstand);
            int z = (int) Math.round(hexe.getZ() + Math.sin(richtung) * abstand);
            // Y is the block just above the highest motion-blocking block that is not leaves, so
            // leaf canopies are not used as ground.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos stand = new BlockPos(x, y, z);
            // A spot is used only if its block has no collision shape and the block below is
            // solid. A failed spot is not retried, so fewer hunters than groesse, even none, may
            // arrive.
            if (level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()
                    && level.getBlockState(stand.below()).isSolid()) {
                HexenjaegerEntity jaeger = FyrMod.HEXENJAEGER.get().create(level);
                if (jaeger != null) {
                    // Each hunter faces a random way and is finalized as an event spawn, which
                    // gives the crossbow. The witch is set as his target before he joins the
                    // world.
                    jaeger.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360f, 0);
                    jaeger.finalizeSpawn(level, level.getCurrentDifficultyAt(stand),
                            MobSpawnType.EVENT, null);
                    jaeger.setTarget(hexe);
                    level.addFreshEntity(jaeger);
                    gerufen++;
                }
            }
        }
        return gerufen;
    }

    // --- Geräusche ------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Pillager sounds are used, and getVoicePitch lowers them to 0.85.
        return SoundEvents.PILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource quelle) {
        return SoundEvents.PILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PILLAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.85f;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the camp flag is added here; the offers and the idle counter are not saved.
        tag.putBoolean("Lager", imLager());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setImLager(tag.getBoolean("Lager"));
    }
}
