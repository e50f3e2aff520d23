/*
 * Defines a summoned trader mob that sells a randomly rolled set of trades, is animated through
 * GeckoLib and leaves on its own when its lantern countdown runs out or when a player hits it.
 * rufe places a new instance and starts an arrival countdown that Auftritt advances in tick; only
 * after that do the greeting, the lantern and the other timers run. getOffers rolls the offers
 * lazily through wuerfleRanzen, which shuffles vorrat and, on the server, adds three extras.
 * Server code writes the synced AKTION value (0 idle, 1 greet, 2 trade), which the aktion
 * controller reads. geht closes any open trade, plays effects, whispers the reason to nearby
 * players and discards the entity.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Der Wanderer – ein Händler, der von einem Kreis gerufen wird.
 *
 * Er bietet einen zufällig gewürfelten Ranzen an: Waren aus seinem Vorrat
 * und einige Zugaben wie verzauberte Waffen und Schwarzstahl.
 *
 * Wer ihn angreift, wird verfolgt, und er verschwindet.
 *
 * Eine Laterne brennt über ihm. Brennt sie aus, geht er von selbst.
 */
public class WandererEntity extends PathfinderMob implements Merchant, GeoEntity {

    public static final float BREITE = 0.7f;
    public static final float HOEHE = 1.9f;

    /** Laternenbrenndauer in Ticks. */
    public static final int LATERNE_TICKS = 20 * 60;

    /** Wieviele Waren er je Besuch aus dem Vorrat anbietet. */
    public static final int RANZEN = 4;

    /** Zugaben je Besuch neben den Waren aus dem Vorrat. */
    public static final int ZUGABEN = 3;

    /** Dauer der Handels- und Grußanimation in Ticks. */
    public static final int HANDEL_TICKS = 68;
    /**
     * Greeting countdown, started when the arrival ends; HANDEL_TICKS and this timer both keep
     * AKTION non-zero while they run.
     */
    public static final int GRUSS_TICKS = 52;

    /**
     * Current action for the animation controller: 0 none, 1 greet, 2 trade. It is written only on
     * the server, so the client follows through the entity data sync.
     */
    private static final EntityDataAccessor<Integer> AKTION =
            SynchedEntityData.defineId(WandererEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining lantern ticks. It starts at LATERNE_TICKS (1200, one minute at 20 ticks per
     * second), drops by one per server tick after the arrival and is saved under "Laterne".
     */
    private static final EntityDataAccessor<Integer> LATERNE =
            SynchedEntityData.defineId(WandererEntity.class, EntityDataSerializers.INT);

    /**
     * Idle and walk loop for the bewegung controller; trade and greet below play once for the
     * aktion controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.wanderer.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.wanderer.walk");
    private static final RawAnimation TRADE = RawAnimation.begin().thenPlay("animation.wanderer.trade");
    private static final RawAnimation GREET = RawAnimation.begin().thenPlay("animation.wanderer.greet");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Die Angebote dieses Wanderers; werden beim ersten Zugriff ausgewürfelt. */
    @Nullable
    private MerchantOffers angebote;

    /**
     * The player currently trading. While it is set, mobInteract turns away other players, and
     * geht clears it.
     */
    @Nullable
    private Player handelnder;
    /**
     * Ticks left on the trade animation; once both this and gruesst reach zero, the server resets
     * AKTION to 0.
     */
    private int handelt;
    /**
     * Arrival ticks left; while this is positive, tick does nothing but pass it to
     * Auftritt.wandere.
     */
    private int ankunft;
    private int gruesst;

    /**
     * Use limit for stock offers built by the Item overload of neu; for example, each can be
     * traded twice per visit, while extras allow one use.
     */
    private static final int JE_BESCHWOERUNG = 2;

    public WandererEntity(EntityType<? extends WandererEntity> art, Level welt) {
        super(art, welt);
    }

    /**
     * Movement speed 0 and full knockback resistance keep it in place; together with look-only
     * goals, it turns but never walks.
     */
    public static AttributeSupplier.Builder eigenschaften() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
        // The super call defines the base entity data first; the defaults given here apply on both
        // sides until the server writes new values.
        super.defineSynchedData(daten);
        daten.define(AKTION, 0);
        daten.define(LATERNE, LATERNE_TICKS);
    }

    @Override
    protected void registerGoals() {
        // Only looking goals are registered, so it watches players within 8 blocks and otherwise
        // glances around.
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /**
     * Ruft den Wanderer an den Ort der Beschwörung. Er bleibt zunächst verborgen
     * und hat seinen Auftritt, bevor er grüßt.
     */
    public static WandererEntity rufe(ServerLevel welt, BlockPos ort) {
        WandererEntity wer = new WandererEntity(FyrMod.WANDERER.get(), welt);
        // Centres it on the block by adding 0.5 to x and z, and gives it a random yaw in [0, 360)
        // with level pitch.
        wer.moveTo(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5, welt.getRandom().nextFloat() * 360.0f, 0.0f);
        // Auftritt.verstecke runs before the entity joins the world.
        Auftritt.verstecke(wer);
        welt.addFreshEntity(wer);
        // The countdown is set after the entity is added; tick then feeds it to Auftritt.wandere
        // until it returns 0.
        wer.ankunft = Auftritt.WEG_DAUER;
        return wer;
    }

    /**
     * Alles, was er aus seinem Vorrat anbieten kann.
     */
    public static List<MerchantOffer> vorrat() {
        // Ten stock offers, built as new objects on each call, so every rolled pack gets its own
        // use counters. wuerfleRanzen keeps RANZEN (4) of them.
        return List.of(
                neu(FyrMod.FAULIGES_HIRN.get(), 3, FyrMod.SCHLEIERASCHE.get(), 2),
                neu(FyrMod.RUNENKNOCHEN.get(), 2, FyrMod.BLUTFLASCHE.get(), 1),
                neu(FyrMod.SPINNENBEIN.get(), 4, FyrMod.ORTSRUNE.get(), 1),
                neu(Items.GOLD_INGOT, 12, Items.BLAZE_ROD, 3),
                neu(FyrMod.MENSCHENHERZ.get(), 6, FyrMod.METARIS_MUTANDIS.get(), 1),
                neu(FyrMod.MENSCHENHERZ.get(), 3, FyrMod.HEXENHERZ.get(), 1),
                neu(FyrMod.DAEMONENHORN.get(), 2, FyrMod.HEXENHERZ.get(), 1),
                neu(FyrMod.DAEMONENHORN.get(), 4, FyrMod.DAEMONENHERZ.get(), 1),
                neu(FyrMod.DAEMONENHERZ.get(), 2, FyrMod.SPIEGELMANUSKRIPT.get(), 1),
                neu(FyrMod.DAEMONENHORN.get(), 6, FyrMod.DAEMONENHERZ.get(), 2));
    }

    /**
     * Verzauberte Zugaben, gegen Dämonenhörner.
     */
    private static List<MerchantOffer> verzaubertes(RandomSource zufall, RegistryAccess register) {
        // Rolls enchantment levels for all three candidates, although wuerfleRanzen offers only
        // one of them.
        List<MerchantOffer> raus = new ArrayList<>();
        raus.add(verzaubert(zufall, register, FyrMod.SILBERSCHWERT.get(), 5, Enchantments.SHARPNESS, 4));
        raus.add(verzaubert(zufall, register, FyrMod.SILBERHARNISCH.get(), 5, Enchantments.PROTECTION, 3));
        raus.add(verzaubert(zufall, register, FyrMod.HEXENDOLCH.get(), 4, Enchantments.LOOTING, 3));
        return raus;
    }

    /**
     * Schwarzstahl-Zugaben, unverzaubert.
     */
    private static List<MerchantOffer> schwarzstahl() {
        // Two candidates at 5 horns each, with a single use, no trader xp and no price multiplier.
        return List.of(
                new MerchantOffer(new ItemCost(FyrMod.DAEMONENHORN.get(), 5),
                        new ItemStack(FyrMod.SCHWARZSTAHLKLINGE.get()), 1, 0, 0.0f),
                new MerchantOffer(new ItemCost(FyrMod.DAEMONENHORN.get(), 5),
                        new ItemStack(FyrMod.SCHWARZSTAHLHARNISCH.get()), 1, 0, 0.0f));
    }

    /**
     * Each level is 1 + nextInt(hoechstens), so Sharpness with 4 yields 1 to 4, and Unbreaking
     * yields 1 to 3. If the registry lacks an enchantment, ifPresent skips it and the item is
     * still offered.
     */
    private static MerchantOffer verzaubert(RandomSource zufall, RegistryAccess register,
                                              Item was, int hoerner,
                                              ResourceKey<Enchantment> zauber,
                                              int hoechstens) {
        ItemStack ware = new ItemStack(was);
        Registry<Enchantment> buch = register.registryOrThrow(Registries.ENCHANTMENT);
        buch.getHolder(zauber).ifPresent(z -> ware.enchant(z, 1 + zufall.nextInt(hoechstens)));
        buch.getHolder(Enchantments.UNBREAKING).ifPresent(z -> ware.enchant(z, 1 + zufall.nextInt(3)));
        return new MerchantOffer(new ItemCost(FyrMod.DAEMONENHORN.get(), hoerner), ware, 1, 0, 0.0f);
    }

    /**
     * Stock overload: gives stueck items per trade and allows JE_BESCHWOERUNG uses.
     */
    private static MerchantOffer neu(Item zahlung, int wieviel,
                                     Item ware, int stueck) {
        return new MerchantOffer(new ItemCost(zahlung, wieviel), new ItemStack(ware, stueck), JE_BESCHWOERUNG, 0, 0.0f);
    }

    /**
     * Stack overload: copies the given stack so that setting the count does not change the
     * caller's stack, keeps its components and allows one use.
     */
    private static MerchantOffer neu(Item zahlung, int wieviel,
                                     ItemStack ware, int stueck) {
        ItemStack raus = ware.copy();
        raus.setCount(stueck);
        return new MerchantOffer(new ItemCost(zahlung, wieviel), raus, 1, 0, 0.0f);
    }

    /**
     * Builds an enchanted book carrying Mending as a stored enchantment rather than an applied
     * one. getHolderOrThrow throws if Mending is not registered.
     */
    private static ItemStack mending(RegistryAccess register) {
        ItemStack buch = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable auflage =
                new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Level 1 Mending is written into a mutable copy of the empty set, then frozen with
        // toImmutable before being stored on the book.
        auflage.set(register.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.MENDING), 1);
        buch.set(DataComponents.STORED_ENCHANTMENTS, auflage.toImmutable());
        return buch;
    }

    /**
     * Würfelt den Ranzen aus.
     *
     * Einige zufällige Waren aus dem Vorrat, dazu drei Zugaben.
     */
    private MerchantOffers wuerfleRanzen() {
        // The list is copied because vorrat returns an immutable list and shuffle needs to reorder
        // in place.
        List<MerchantOffer> alle = new ArrayList<>(vorrat());
        // Seeding java.util.Random from the entity's random ties the shuffle to the entity's
        // random source.
        Collections.shuffle(alle, new Random(random.nextLong()));

        MerchantOffers raus = new MerchantOffers();
        // Math.min guards against a stock list shorter than RANZEN; with 10 entries, the first 4
        // after the shuffle are taken.
        for (int i = 0; i < Math.min(RANZEN, alle.size()); i++) {
            raus.add(alle.get(i));
        }

        // Extras need registry access from a ServerLevel, so only the server adds them; a server
        // pack has 4 + 3 = 7 offers.
        if (level() instanceof ServerLevel welt) {
            // Eine verzauberte Waffe oder Rüstung.
            List<MerchantOffer> stuecke = verzaubertes(random, welt.registryAccess());
            // Uniform pick with an index from 0 to 2.
            raus.add(stuecke.get(random.nextInt(stuecke.size())));

            // Der schwarze Stahl: eine Klinge oder ein Panzer, unverzaubert.
            List<MerchantOffer> stahl = schwarzstahl();
            raus.add(stahl.get(random.nextInt(stahl.size())));

            // Ein Buch mit Mending gegen Menschenherzen.
            raus.add(neu(FyrMod.MENSCHENHERZ.get(), 4, mending(welt.registryAccess()), 1));
        }
        return raus;
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Only a ServerPlayer can open the screen; on the client, the interaction just reports
        // success.
        if (!(spieler instanceof ServerPlayer sp)) {
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // One customer at a time, and a dead entity does not trade.
        if (getTradingPlayer() != null || !isAlive()) {
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // The trade animation is armed before the screen opens; tick counts it down and resets
        // AKTION.
        handelt = HANDEL_TICKS;
        entityData.set(AKTION, 2);
        setTradingPlayer(sp);
        // The trailing 1 is the merchant level passed to the trading screen.
        openTradingScreen(sp, getDisplayName(), 1);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void tick() {
        // The base entity tick runs before the arrival check, so it runs even during the arrival.
        super.tick();

        // Während des Auftritts läuft sonst nichts, auch die Laterne nicht.
        if (ankunft > 0) {
            // Auftritt.wandere returns the new count; the early return skips the timers and the
            // lantern until it reaches 0.
            ankunft = Auftritt.wandere(this, ankunft);
            if (ankunft == 0) {
                // Auftritt vorbei: er grüßt.
                gruesst = GRUSS_TICKS;
                // Switches the animation to greet as soon as the arrival finishes.
                entityData.set(AKTION, 1);
            }
            return;
        }

        // Handelt oder grüßt er gerade? Nach Ablauf der Ticks fällt er auf Idle zurück.
        if (handelt > 0) handelt--;
        if (gruesst > 0) gruesst--;
        // Counters also drop on the client, but only the server writes AKTION, and only when it is
        // not already 0.
        if (!level().isClientSide && handelt == 0 && gruesst == 0 && entityData.get(AKTION) != 0) {
            entityData.set(AKTION, 0);
        }

        // The lantern and the departure are decided on the server alone.
        if (level().isClientSide) return;

        // Die Laterne brennt herunter.
        int rest = entityData.get(LATERNE) - 1;
        entityData.set(LATERNE, rest);

        // The <= check also covers a non-positive value loaded from save data.
        if (rest <= 0) {
            // geht discards the entity, so the return stops further work this tick.
            geht("fyr.wanderer.laterne_aus");
            return;
        }

        // Rauch gegen Ende, damit die Spieler wissen: er geht gleich.
        if (rest < 20 * 10 && rest % 20 == 0 && level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.4, getZ(), 3, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /** Für den Bildschirm: wie voll steht die Laterne noch? */
    public float laternenstand() {
        // Fraction of the lantern left, clamped to the range 0 to 1; 600 ticks gives 0.5, and a
        // saved value above 1200 shows as 1.
        return Math.max(0.0f, Math.min(1.0f, entityData.get(LATERNE) / (float) LATERNE_TICKS));
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        // On the server, any damage caused by a player is refused by returning false and makes it
        // leave; other damage, and all damage on the client, goes to the normal path.
        if (!level().isClientSide && quelle.getEntity() instanceof Player schlaeger) {
            if (schlaeger instanceof ServerPlayer sp) {
                // FyrMod.hetze is called only for a ServerPlayer attacker.
                FyrMod.hetze(sp);
            }
            geht("fyr.wanderer.beleidigt");
            return false;
        }
        return super.hurt(quelle, staerke);
    }

    /** Der Wanderer lässt sich nicht wegstoßen. */
    @Override
    public boolean isPushable() { return false; }

    /** Feuer kann ihm nichts anhaben. */
    @Override
    public boolean fireImmune() { return true; }

    /**
     * Verflüchtigt sich in Rauch und lässt Spielern in der Nähe den Grund zuflüstern.
     */
    public void geht(String grund) {
        // The open trading screen is closed before the merchant is discarded.
        if (getTradingPlayer() instanceof ServerPlayer kunde) {
            kunde.closeContainer();
        }
        setTradingPlayer(null);
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.8, getZ(), 30, 0.3, 0.6, 0.3, 0.02);
            s.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.NEUTRAL, 0.8f, 0.9f);
            // 24 * 24 = 576 compares against squared distance, meaning players within 24 blocks.
            for (ServerPlayer p : s.players()) {
                if (p.distanceToSqr(this) < 24 * 24) {
                    // grund is a translation key, resolved on each player's side.
                    FyrMod.fluestere(p, Component.translatable(grund));
                }
            }
        }
        // discard removes the entity without a death or drops.
        discard();
    }

    // ----------------------------------------------------------------------
    // MERCHANT
    // ----------------------------------------------------------------------

    @Override
    public void setTradingPlayer(@Nullable Player spieler) { handelnder = spieler; }

    @Nullable
    @Override
    public Player getTradingPlayer() { return handelnder; }

    @Override
    public MerchantOffers getOffers() {
        // The pack is rolled once; later calls return the same object until overrideOffers or a
        // load replaces it.
        if (angebote == null) {
            angebote = wuerfleRanzen();
        }
        return angebote;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        // Replaces the stored offers wholesale.
        angebote = offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The use is counted against the offer's use limit, then the trade animation restarts.
        offer.increaseUses();
        handelt = HANDEL_TICKS;
        entityData.set(AKTION, 2);
        // A null player means the chime is sent to everyone nearby, the trader included.
        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.4f, 1.4f);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) { }

    /**
     * No trader xp is reported; overrideXp ignores its value and no progress bar is shown.
     */
    @Override
    public int getVillagerXp() { return 0; }

    @Override
    public void overrideXp(int xp) { }

    @Override
    public boolean showProgressBar() { return false; }

    @Override
    public SoundEvent getNotifyTradeSound() { return SoundEvents.AMETHYST_BLOCK_CHIME; }

    @Override
    public boolean isClientSide() { return level().isClientSide; }

    // ----------------------------------------------------------------------
    // ALLGEMEINES
    // ----------------------------------------------------------------------

    @Override
    public boolean removeWhenFarAway(double entfernung) { return false; }

    /**
     * Returning null keeps it silent while idle.
     */
    @Override
    protected SoundEvent getAmbientSound() { return null; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the lantern and the offers are saved; the arrival and animation counters start at
        // zero after a load.
        tag.putInt("Laterne", entityData.get(LATERNE));
        if (angebote != null) {
            // Offers are written only if they have been rolled. The registry-aware ops are needed
            // to encode enchantment holders, and on an error the warning is logged and any partial
            // result is still stored.
            MerchantOffers.CODEC.encodeStart(registryAccess().createSerializationContext(NbtOps.INSTANCE), angebote)
                    .resultOrPartial(f -> FyrMod.LOGGER.warn("Ranzen nicht schreibbar: {}", f))
                    .ifPresent(t -> tag.put("Angebote", t));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves the default of LATERNE_TICKS.
        if (tag.contains("Laterne")) entityData.set(LATERNE, tag.getInt("Laterne"));
        if (tag.contains("Angebote")) {
            // A failed parse logs a warning; a partial result is used if one exists, otherwise the
            // offers stay unset and get rolled again on first access.
            MerchantOffers.CODEC.parse(registryAccess().createSerializationContext(NbtOps.INSTANCE), tag.get("Angebote"))
                    .resultOrPartial(f -> FyrMod.LOGGER.warn("Ranzen nicht lesbar: {}", f))
                    .ifPresent(o -> angebote = o);
        }
    }

    // ----------------------------------------------------------------------
    // GECKOLIB
    // ----------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // bewegung blends over 4 ticks, while aktion switches at once with a transition of 0.
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::bewegung));
        steuerung.add(new AnimationController<>(this, "aktion", 0, this::aktion));
    }

    private PlayState bewegung(AnimationState<WandererEntity> zustand) {
        // GeckoLib's isMoving picks walk or idle for the base layer.
        return zustand.setAndContinue(zustand.isMoving() ? WALK : IDLE);
    }

    private PlayState aktion(AnimationState<WandererEntity> zustand) {
        // Reads the synced action; in the default case, the controller stops so that only the
        // bewegung layer plays.
        return switch (entityData.get(AKTION)) {
            case 1 -> zustand.setAndContinue(GREET);
            case 2 -> zustand.setAndContinue(TRADE);
            default -> PlayState.STOP;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
