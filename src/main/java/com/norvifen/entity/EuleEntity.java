/*
 * A tamable flying bird whose tame behaviour runs as a server-side state machine: AutomatGoal
 * calls automatTick every tick, and automatTick acts on the current Zustand. The public order
 * methods set the stand, target player, mailbox or Eulenpost.Botengang job and then switch state
 * through wechsle, which is the one place that resets flugTicks, gravity, navigation and the
 * sitting flags. Jobs leave the world by climbing and then calling verpuffe, which hands the job
 * to Eulenpost and discards the entity. The carried item sits in a synced data slot so clients can
 * show it. State, positions and job are saved to NBT and repaired on load when their data is
 * missing, while wild birds rely on vanilla goals plus a daytime treetop search and a night flight
 * goal.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.post.Eulenpost;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Die Post-Eule der Hexe. Gezähmt folgt sie ihr, sitzt auf Eulenständern,
 * wirft Tränke auf Spieler, die eine Spurnadel kennt, und bringt Briefe zu
 * Briefkästen. Wild jagt sie nachts Spinnen und sucht tagsüber Baumwipfel.
 */
public class EuleEntity extends TamableAnimal implements FlyingAnimal {

    public static final double RUFWEITE = 16.0;
    /** Suchweite für freie Ständer. */
    public static final int STAENDERWEITE = 8;
    /** Ticks, bevor sie nach dem Verlassen eines Ständers wieder einen ansteuert. */
    public static final int STAENDER_PAUSE = 1200;
    /** Höchste Flugzeit zum Ständer in Ticks. */
    public static final int FLUG_HOECHSTENS = 1200;

    // Auf- und Abstieg, Briefe und Würfe
    public static final double AUFSTIEG = 9.0;
    /**
     * steige sets these as vertical blocks per tick. Climbing AUFSTIEG = 9 blocks at 0.24 takes
     * about 38 ticks, well under the AUFSTIEG_HOECHSTENS cap of 120.
     */
    public static final double STEIGTEMPO = 0.24;
    public static final double SINKTEMPO = 0.14;
    public static final int AUFSTIEG_HOECHSTENS = 120;
    public static final double BRIEF_AUFTAUCHEN = 4.5;
    /**
     * A mailbox drop finishes once her Y is no more than 2.5 above the mailbox block, or once
     * BRINGT_BRIEFE has run BRIEF_HOECHSTENS = 80 ticks.
     */
    public static final double BRIEF_ABLEGEN = 2.5;
    public static final int BRIEF_HOECHSTENS = 80;
    /**
     * WIRFT_TRANK paths to this height above the recipient's feet, and the throw needs her more
     * than 1 block above them.
     */
    public static final double WURFHOEHE = 3.5;
    /**
     * A potion delivery is abandoned after 600 ticks (30 seconds at 20 ticks per second).
     * KOMMT_HEIM also uses WURFDAUER / 6 = 100 ticks as the limit for its horizontal approach.
     */
    public static final int WURFDAUER = 600;

    /**
     * The server writes the visible cargo here and fracht() reads it, so clients see the same
     * stack. The default set in defineSynchedData is the empty stack.
     */
    private static final EntityDataAccessor<ItemStack> FRACHT =
            SynchedEntityData.defineId(EuleEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Lebenszeichen für den Client. */
    public float flap;
    public float flapSpeed;
    public float oFlapSpeed;
    public float oFlap;
    /**
     * flapping is reset to 1 whenever she is airborne and decays by 0.9 per tick in flattere.
     * nextFlap is the flyDist threshold that isFlapping compares against.
     */
    private float flapping = 1.0F;
    private float nextFlap = 1.0F;
    public float kopfNeigung = 0.0F;
    public float kopfGier = 0.0F;

    /**
     * Was die Eule gerade tut. Rufen, Tränke, Post und Heimkehr wechseln den
     * Zustand.
     */
    public enum Zustand {
        /** Schwebt mit Abstand hinter der Hexe her. */
        FOLGT,
        /** Sitzt, wo es ihr befohlen wurde. */
        SITZT_BEFOHLEN,
        /** Steuert einen Eulenständer an. */
        FLIEGT_ZUM_STAENDER,
        /** Sitzt auf ihrem Ständer. */
        SITZT_AUF_STAENDER,
        /** Steigt senkrecht auf und verschwindet. */
        STEIGT_AUF,
        /** Fliegt einem Spieler entgegen. */
        WIRFT_TRANK,
        /** Sinkt mit Briefen auf einen Briefkasten. */
        BRINGT_BRIEFE,
        /** Kehrt zu ihrem Ständer heim. */
        KOMMT_HEIM;

        /**
         * Unknown or renamed names fall back to FOLGT instead of throwing as valueOf would, so a
         * save with a bad state string still loads.
         */
        static Zustand aus(String name) {
            for (Zustand z : values()) {
                if (z.name().equals(name)) return z;
            }
            return FOLGT;
        }
    }

    /**
     * This field is not synced. Only wechsle and readAdditionalSaveData assign it, and only the
     * server acts on it.
     */
    private Zustand zustand = Zustand.FOLGT;
    /** Ihr Ständer, falls sie einen hat. */
    @Nullable private BlockPos staender;
    /** Flugziel auf dem Weg dorthin, sonst bedeutungslos. */
    @Nullable private BlockPos ziel;
    /** Wartezeit, bevor sie wieder einen freien Ständer sucht. */
    private int staenderPause = 0;
    /** Gesetzt, solange sie tagsüber einen Ast sucht. */
    private boolean suchtAst = false;
    /** Zieldaten des laufenden Ganges. */
    @Nullable private Eulenpost.Botengang auftrag;
    /**
     * UUID of the potion recipient. WIRFT_TRANK resolves it through ServerLevel.getEntity on every
     * tick, and zumHeimweg clears it.
     */
    @Nullable private UUID zielSpieler;
    /** Briefkasten, auf den sie die Post bringt. */
    @Nullable private BlockPos briefKasten;

    /** Zeit unterwegs in diesem Zustand, für Zeitpläne und Notbremsen. */
    private int flugTicks = 0;

    public EuleEntity(EntityType<? extends EuleEntity> type, Level level) {
        super(type, level);
        // The bird turns at most 20 degrees per tick. With hovering off, the move control turns
        // gravity back on whenever it has no wanted position.
        this.moveControl = new FlyingMoveControl(this, 20, false);
        // A malus of -1 makes fire-danger and fire-damage path nodes impassable.
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
    }

    /**
     * The returned builder supplies max health 8, flying speed 0.7, walking speed 0.2 and attack
     * damage 1.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0D)
                .add(Attributes.FLYING_SPEED, 0.7D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The slot starts empty, so traegtFracht is false until a job or potion sets it.
        builder.define(FRACHT, ItemStack.EMPTY);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new TamableAnimal.TamableAnimalPanicGoal(this, 1.3));
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // AutomatGoal holds the MOVE flag and runs only for tame birds. It therefore keeps the
        // lower-priority movement goals (melee, treetop search, night flight) from running on tame
        // birds. Panic at priority 0 can still take over, and LookAtPlayerGoal still runs because
        // it only needs LOOK.
        this.goalSelector.addGoal(1, new AutomatGoal());
        // Wilde Eulen meiden nachts Spieler, die kein Futter in der Hand halten.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 6.0F, 1.0, 1.3,
                wer -> !this.isTame() && istNacht() && !this.isFood(wer.getMainHandItem()) && !this.isFood(wer.getOffhandItem())));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.6, true));
        this.goalSelector.addGoal(4, new AstsucheGoal());
        this.goalSelector.addGoal(5, new NachtflugGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Spiders are targeted only at night and only by wild birds. The check runs on a random
        // interval of 10, requires line of sight and does not require a reachable path.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Spider.class, 10, true, false,
                ziel -> istNacht() && !this.isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Any node whose block below is not air counts as a stable destination, so flying paths
        // may end above leaves, fences or fluids.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level) {
            @Override
            public boolean isStableDestination(BlockPos wo) {
                return !this.level.getBlockState(wo.below()).isAir();
            }
        };
        // She cannot open doors but may pass open ones, and she may float in water.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /** Ob es im Level gerade Nacht ist. */
    public boolean istNacht() {
        // Day time modulo 24000 gives the time of day. The window 12800–23200 inclusive counts as
        // night; for example, 37000 gives 13000, which is night.
        long zeit = this.level().getDayTime() % 24000L;
        return zeit >= 12800L && zeit <= 23200L;
    }

    /** Ob sie tagsüber ruhend sitzt. */
    public boolean schlaeft() {
        // True only by day, when she is on the ground, not looking for a branch, and either wild
        // or ordered to sit. A tame bird that is merely following never counts as sleeping.
        return !istNacht() && !this.isFlying() && !suchtAst
                && (!this.isTame() || this.isOrderedToSit());
    }

    /** Kurzes Blinzeln in festem Takt, je Eule versetzt. */
    public boolean blinzelt() {
        // The offset of id times 7 keeps birds from blinking in sync. Each 110-tick period has a
        // blink on its first 3 ticks, and every third period adds a second blink at ticks 8–10.
        // For example, with id 0 and tickCount 330, takt is 0 and 330 / 110 = 3, so she blinks at
        // 330–332 and again at 338–340.
        int takt = (this.tickCount + this.getId() * 7) % 110;
        return takt < 3 || (takt >= 8 && takt < 11
                && (this.tickCount + this.getId() * 7) / 110 % 3 == 0);
    }

    /** Ob unter ihr etwas Sitzwürdiges ist - ein Laubdach, Pfahl oder ihr Ständer. */
    public boolean aufAst() {
        // The seat set by setzeAufStaender lies at stand Y + 0.96875, so her block position is the
        // stand itself and the block below is the mailbox. That is why the block at her own
        // position is also checked.
        BlockState unten = this.level().getBlockState(this.blockPosition().below());
        return unten.is(BlockTags.LEAVES) || unten.is(BlockTags.LOGS)
                || unten.is(BlockTags.FENCES) || unten.is(FyrMod.EULENSTAENDER.get())
                || this.level().getBlockState(this.blockPosition()).is(FyrMod.EULENSTAENDER.get());
    }

    /** Ob ein Spieler höchstens drei Blöcke entfernt ist. */
    public boolean jemandNah() {
        // True when any player is within 3 blocks according to Level.getNearestPlayer.
        return this.level().getNearestPlayer(this, 3.0) != null;
    }

    public Zustand zustand() {
        return this.zustand;
    }

    /**
     * Every state change goes through here. Clearing noGravity keeps a climbing or sinking state
     * from leaving her floating. Stopping navigation drops the old path. Both sit flags are set
     * only for the two sitting states, so entering any other state also cancels a sit order.
     */
    private void wechsle(Zustand neu) {
        this.zustand = neu;
        this.flugTicks = 0;
        this.setNoGravity(false);
        this.getNavigation().stop();
        boolean sitzt = neu == Zustand.SITZT_BEFOHLEN || neu == Zustand.SITZT_AUF_STAENDER;
        this.setOrderedToSit(sitzt);
        this.setInSittingPose(sitzt);
        if (sitzt) this.setDeltaMovement(Vec3.ZERO);
    }

    @Nullable
    public BlockPos staender() {
        return this.staender;
    }

    public boolean hatStaender() {
        return this.staender != null;
    }

    /**
     * Only the following and ordered-sitting states qualify; sitting on a stand or being on any
     * job does not.
     */
    public boolean rufbar() {
        return this.zustand == Zustand.FOLGT || this.zustand == Zustand.SITZT_BEFOHLEN;
    }

    /** Die sichtbare Fracht. */
    public ItemStack fracht() {
        return this.entityData.get(FRACHT);
    }

    public boolean traegtFracht() {
        return !fracht().isEmpty();
    }

    // -----------------------------------------------------------------
    // Zustände setzen
    // -----------------------------------------------------------------

    /** Setzt sie auf den Ständer und meldet sie beim Briefkasten darunter an. */
    public void setzeAufStaender(BlockPos wo) {
        // The position is made immutable because callers may pass a mutable position, for example
        // one from a BlockPos.betweenClosed loop.
        this.staender = wo.immutable();
        // The mailbox one block below the stand is told this bird's UUID, which is what besetzt
        // and gehoert later check.
        if (kasten(wo) instanceof BriefkastenBlockEntity be) {
            be.setzeEule(this.getUUID());
        }
        // The seat height 0.96875 must match landeAuf and abstandZumSitz. Otherwise the
        // SITZT_AUF_STAENDER check would find her off her seat and send her flying back.
        this.setPos(wo.getX() + 0.5, wo.getY() + 0.96875, wo.getZ() + 0.5);
        wechsle(Zustand.SITZT_AUF_STAENDER);
    }

    /** Schickt sie zum angegebenen Ständer. */
    public void fliegeZumStaender(BlockPos wo) {
        // An explicit order clears any cooldown left over from leaving a stand earlier.
        this.staenderPause = 0;
        this.ziel = wo.immutable();
        wechsle(Zustand.FLIEGT_ZUM_STAENDER);
    }

    @Nullable
    private BriefkastenBlockEntity kasten(@Nullable BlockPos staenderPos) {
        if (staenderPos == null) return null;
        return this.level().getBlockEntity(staenderPos.below()) instanceof BriefkastenBlockEntity be ? be : null;
    }

    /** Verlässt den Ständer, lässt die Fracht fallen und folgt wieder. */
    public void verlasseStaender() {
        BriefkastenBlockEntity be = kasten(this.staender);
        // The mailbox registration is cleared only if it names this bird, so a different bird's
        // registration is left alone.
        if (be != null && be.gehoert(this)) be.setzeEule(null);
        this.staender = null;
        this.ziel = null;
        // The 1200-tick cooldown (one minute) stops FOLGT from picking the same free stand again
        // right away. aiStep counts it down.
        this.staenderPause = STAENDER_PAUSE;
        lasseFrachtFallen();
        wechsle(Zustand.FOLGT);
    }

    /** Rückruf: vergisst Ständer und Auftrag und folgt wieder. */
    public void folgeWieder() {
        // The visible cargo is cleared without spawning an item, unlike verlasseStaender. The
        // mailbox registration and briefKasten are not touched here.
        this.staender = null;
        this.ziel = null;
        this.auftrag = null;
        this.zielSpieler = null;
        this.entityData.set(FRACHT, ItemStack.EMPTY);
        wechsle(Zustand.FOLGT);
    }

    /** Schickt sie ohne Auftrag zum angegebenen Ständer heim. */
    public void kehreHeim(BlockPos wo) {
        // KOMMT_HEIM first flies her level over this stand and then sinks her onto it.
        this.staender = wo.immutable();
        this.ziel = null;
        this.auftrag = null;
        this.zielSpieler = null;
        this.entityData.set(FRACHT, ItemStack.EMPTY);
        wechsle(Zustand.KOMMT_HEIM);
    }

    /**
     * True only if the block is still a stand and its mailbox, when there is one, is registered to
     * this bird.
     */
    public boolean staenderSteht() {
        if (this.staender == null || !this.level().getBlockState(this.staender).is(FyrMod.EULENSTAENDER.get())) return false;
        // Gehört der Briefkasten darunter einer anderen Eule, zählt der Ständer nicht.
        BriefkastenBlockEntity be = kasten(this.staender);
        return be == null || be.gehoert(this);
    }

    // -----------------------------------------------------------------
    // Fracht
    // -----------------------------------------------------------------

    /** Lässt die sichtbare Fracht als Gegenstand fallen. */
    public void lasseFrachtFallen() {
        ItemStack stack = fracht();
        // Nothing happens on the client or when no cargo is shown.
        if (stack.isEmpty() || !(this.level() instanceof ServerLevel hier)) return;
        ItemEntity drop = new ItemEntity(hier, this.getX(), this.getY(), this.getZ(), stack);
        drop.setDefaultPickUpDelay();
        hier.addFreshEntity(drop);
        // The slot is cleared after spawning, so a second call drops nothing.
        this.entityData.set(FRACHT, ItemStack.EMPTY);
    }

    // -----------------------------------------------------------------
    // Flüge und Landungen
    // -----------------------------------------------------------------

    /** Der nächste Ständer in Reichweite, dessen Briefkasten nicht besetzt ist. */
    @Nullable
    public BlockPos freierStaender() {
        // The search scans a box of 17 × 9 × 17 = 1377 positions around her. Stands whose mailbox
        // reports itself occupied are skipped, and the smallest squared distance wins, with the
        // first one found kept on ties.
        if (!(this.level() instanceof ServerLevel hier)) return null;
        BlockPos hierPos = this.blockPosition();
        BlockPos best = null;
        double naechster = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(
                hierPos.offset(-STAENDERWEITE, -4, -STAENDERWEITE),
                hierPos.offset(STAENDERWEITE, 4, STAENDERWEITE))) {
            if (!hier.getBlockState(p).is(FyrMod.EULENSTAENDER.get())) continue;
            BriefkastenBlockEntity be = kasten(p);
            if (be != null && be.besetzt(hier)) continue;
            double d = p.distSqr(hierPos);
            if (d < naechster) {
                naechster = d;
                // betweenClosed reuses one mutable position, so the best candidate must be copied.
                best = p.immutable();
            }
        }
        return best;
    }

    /** Steigt mit dem Auftrag senkrecht in die Luft hinauf. */
    public void fliegeFort(Eulenpost.Botengang gang, ItemStack zeigen) {
        // Only a copy of the shown stack goes into the synced slot, so the caller's stack is not
        // shared. STEIGT_AUF climbs until verpuffe hands this job to Eulenpost.
        this.auftrag = gang;
        this.entityData.set(FRACHT, zeigen.copy());
        wechsle(Zustand.STEIGT_AUF);
        this.playSound(FyrMod.EULE_RUF.get(), 0.8F, 1.15F);
    }

    /** Übernimmt einen Trank für den Zielspieler und merkt sich den Heimweg. */
    public void bringeTrank(ItemStack trank, @Nullable UUID wem, Eulenpost.Botengang heimweg) {
        this.entityData.set(FRACHT, trank.copy());
        this.zielSpieler = wem;
        this.auftrag = heimweg;
        // The home stand comes from the job, so the later heimweg and KOMMT_HEIM lead back to it.
        this.staender = heimweg.heimStaender;
        wechsle(Zustand.WIRFT_TRANK);
    }

    /** Übernimmt Briefe für einen Briefkasten und merkt sich den Heimweg. */
    public void bringeBriefe(BlockPos kasten, Eulenpost.Botengang gang) {
        this.briefKasten = kasten.immutable();
        this.auftrag = gang;
        this.staender = gang.heimStaender;
        // Only the first stack of the job's cargo is shown; an empty cargo list shows nothing.
        this.entityData.set(FRACHT, gang.fracht.isEmpty() ? ItemStack.EMPTY : gang.fracht.get(0).copy());
        wechsle(Zustand.BRINGT_BRIEFE);
    }

    /** Briefkasten erreicht: Post abliefern, fallen lassen, heimkehren. */
    private void gibBriefeAb(ServerLevel hier) {
        if (this.auftrag != null) {
            // Delivery runs first. Whatever stacks are still in the job's cargo afterwards are
            // dropped at her position, and the list is cleared so zumHeimweg carries nothing back
            // from it.
            Eulenpost.liefereBriefe(hier.getServer(), this.auftrag);
            // Was nicht zugestellt wurde, fällt hier zu Boden.
            for (ItemStack rest : this.auftrag.fracht) {
                Containers.dropItemStack(hier, this.getX(), this.getY(), this.getZ(), rest);
            }
            this.auftrag.fracht.clear();
        }
        this.entityData.set(FRACHT, ItemStack.EMPTY);
        this.briefKasten = null;
        hier.playSound(null, this.blockPosition(), FyrMod.EULE_RUF.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        zumHeimweg(hier);
    }

    /**
     * Nimmt einen Wurftrank für den Spieler entgegen, dessen Spur die Nadel trägt.
     *
     * @return {@code null} bei Erfolg, sonst der Übersetzungsschlüssel für den Grund
     */
    @Nullable
    public String nimmTrank(ServerPlayer hexe, ItemStack trank, ItemStack nadel) {
        // The result is a translation key; only the server can accept a potion.
        if (!(this.level() instanceof ServerLevel hier)) return "fyr.eule.trank_nicht";
        UUID wem = SpurnadelItem.spur(nadel);
        if (wem == null) return "fyr.eule.keine_spur";
        if (wem.equals(hexe.getUUID())) return "fyr.eule.eigene_spur";
        // A bird on a job refuses a new potion.
        if (this.zustand == Zustand.STEIGT_AUF || this.zustand == Zustand.WIRFT_TRANK
                || this.zustand == Zustand.BRINGT_BRIEFE) return "fyr.post.eule_unterwegs";
        if (!RabeEntity.himmelFrei(hier, this.blockPosition())) return "fyr.post.kein_himmel";
        // Exactly one potion is sent. The player's stack shrinks by one unless the player has
        // infinite materials.
        ItemStack einer = trank.copyWithCount(1);
        if (!hexe.hasInfiniteMaterials()) trank.shrink(1);
        fliegeFort(Eulenpost.Botengang.trank(this, einer, wem), einer);
        return null;
    }

    /** Senkrechte Bewegung ohne Schwerkraft, positiv steigend, negativ sinkend. */
    private void steige(double tempo) {
        // With gravity off and the velocity set purely vertical, any horizontal drift is
        // discarded. Body and head yaw are pinned to her facing so she does not turn while rising
        // or sinking.
        this.setNoGravity(true);
        this.setDeltaMovement(0.0, tempo, 0.0);
        this.setDeltaMovement(this.getDeltaMovement().multiply(1.0, 1.0, 1.0));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    /**
     * Fliegt über den Zielblock und sinkt dann darauf herab; dauert es zu
     * lange, springt sie hin.
     *
     * @return {@code true}, wenn sie angekommen ist
     */
    private boolean fliegeAuf(BlockPos wo, double tempo) {
        // The approach has two phases. More than 0.6 blocks away horizontally, she aims at 2.2
        // above the target or her current height, whichever is higher, so she never descends on
        // the way in. Closer than that, she is pinned to the column centre and sinks by 0.14 per
        // tick until she is within 1 block of the target top. For example, at a target Y of 64 she
        // arrives at 66.2 and sinks 1.2 blocks in 9 ticks.
        this.flugTicks++;
        double dx = wo.getX() + 0.5 - this.getX();
        double dz = wo.getZ() + 0.5 - this.getZ();
        double flach = Math.sqrt(dx * dx + dz * dz);
        if (flach > 0.6) {
            // Erst über dem Ziel ankommen, dann sinken.
            double zielY = Math.max(wo.getY() + 2.2, this.getY());
            this.getMoveControl().setWantedPosition(wo.getX() + 0.5, zielY, wo.getZ() + 0.5, tempo);
        } else {
            this.getNavigation().stop();
            steige(-SINKTEMPO);
            this.setPos(wo.getX() + 0.5, this.getY(), wo.getZ() + 0.5);
            if (this.getY() <= wo.getY() + 1.0) {
                this.setNoGravity(false);
                return true;
            }
        }
        // After 1200 ticks she is teleported onto the target and still reports arrival, so the
        // caller seats her either way.
        if (this.flugTicks > FLUG_HOECHSTENS) {
            this.setNoGravity(false);
            this.teleportTo(wo.getX() + 0.5, wo.getY() + 1.05, wo.getZ() + 0.5);
            return true;
        }
        return false;
    }

    private void landeAuf(BlockPos wo) {
        this.setPos(wo.getX() + 0.5, wo.getY() + 0.96875, wo.getZ() + 0.5);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Squared distance to the seat point; it is Double.MAX_VALUE when she has no stand.
     */
    private double abstandZumSitz() {
        if (this.staender == null) return Double.MAX_VALUE;
        return this.distanceToSqr(this.staender.getX() + 0.5, this.staender.getY() + 0.96875, this.staender.getZ() + 0.5);
    }

    /** Folgt der Hexe; ist sie zu weit weg, springt die Eule zu ihr. */
    private void folge(ServerLevel hier) {
        // Nothing happens when the owner is absent or in another level.
        LivingEntity hexe = this.getOwner();
        if (hexe == null || hexe.level() != hier) return;
        double abstand = this.distanceToSqr(hexe);
        // The thresholds are squared: more than 20 blocks teleports her 1 block above the owner,
        // more than 8 blocks paths to 1.5 above the owner, and less than 3 blocks stops her.
        // Between 3 and 8 blocks the current path simply continues.
        if (abstand > 400.0) {
            this.teleportTo(hexe.getX(), hexe.getY() + 1.0, hexe.getZ());
            this.getNavigation().stop();
        } else if (abstand > 64.0) {
            // She re-paths every 10 ticks or when the path is done, not on every tick.
            if (this.tickCount % 10 == 0 || this.getNavigation().isDone()) {
                this.getNavigation().moveTo(hexe.getX(), hexe.getY() + 1.5, hexe.getZ(), 1.0);
            }
        } else if (abstand < 9.0) {
            this.getNavigation().stop();
        }
    }

    // -----------------------------------------------------------------
    // Automat
    // -----------------------------------------------------------------

    private void automatTick(ServerLevel hier) {
        switch (this.zustand) {
            case FOLGT -> {
                folge(hier);
                // Every 10 ticks, with no cooldown left and the owner within 10 blocks (squared
                // 100), she looks for a free stand nearby and heads there.
                if (this.staenderPause == 0 && this.tickCount % 10 == 0) {
                    LivingEntity hexe = this.getOwner();
                    if (hexe != null && hexe.distanceToSqr(this) <= 100.0) {
                        BlockPos frei = freierStaender();
                        if (frei != null) {
                            this.ziel = frei;
                            wechsle(Zustand.FLIEGT_ZUM_STAENDER);
                        }
                    }
                }
            }
            case FLIEGT_ZUM_STAENDER -> {
                // Ist das Ziel weg oder von einer anderen Eule besetzt, gibt sie es auf.
                BriefkastenBlockEntity dort = kasten(this.ziel);
                if (this.ziel == null || !hier.getBlockState(this.ziel).is(FyrMod.EULENSTAENDER.get())
                        || (dort != null && dort.besetzt(hier) && !dort.gehoert(this))) {
                    this.ziel = null;
                    // The 200-tick cooldown (10 seconds) keeps her from retrying the abandoned
                    // stand at once.
                    this.staenderPause = 200;
                    wechsle(Zustand.FOLGT);
                    return;
                }
                if (fliegeAuf(this.ziel, 1.0)) {
                    // ziel is used as the seat before being cleared.
                    setzeAufStaender(this.ziel);
                    this.ziel = null;
                }
            }
            case SITZT_AUF_STAENDER -> {
                // The stand is checked only once every 20 ticks.
                if (this.tickCount % 20 != 0) return;
                if (!staenderSteht()) {
                    // Der Ständer ist weg oder gehört nicht mehr ihr.
                    this.staender = null;
                    wechsle(Zustand.FOLGT);
                    return;
                }
                // If she is pushed more than 1 block off the seat (squared distance above 1), she
                // flies back to it.
                if (abstandZumSitz() > 1.0) {
                    this.ziel = this.staender;
                    wechsle(Zustand.FLIEGT_ZUM_STAENDER);
                }
            }
            case STEIGT_AUF -> {
                this.flugTicks++;
                // The climb goal is 9 blocks above her stand, or above her current block when she
                // has none. It ends at that height or after 120 ticks, and then verpuffe decides
                // what follows.
                double hoch = (this.staender != null ? this.staender.getY() : this.blockPosition().getY()) + AUFSTIEG;
                steige(STEIGTEMPO);
                if (this.getY() >= hoch || this.flugTicks > AUFSTIEG_HOECHSTENS) verpuffe(hier);
            }
            case KOMMT_HEIM -> {
                if (this.staender == null) {
                    wechsle(Zustand.FOLGT);
                    return;
                }
                this.flugTicks++;
                double dx = this.staender.getX() + 0.5 - this.getX();
                double dz = this.staender.getZ() + 0.5 - this.getZ();
                // While she is more than 0.5 blocks away horizontally (squared 0.25) and under 100
                // ticks in, she flies level at her current height at speed 0.8. After that she
                // sinks pinned over the stand.
                if (dx * dx + dz * dz > 0.25 && this.flugTicks < WURFDAUER / 6) {
                    this.getMoveControl().setWantedPosition(this.staender.getX() + 0.5, this.getY(),
                            this.staender.getZ() + 0.5, 0.8);
                    return;
                }
                this.getNavigation().stop();
                steige(-SINKTEMPO);
                this.setPos(this.staender.getX() + 0.5, this.getY(), this.staender.getZ() + 0.5);
                // She lands within 1 block of the stand top or after 200 ticks in the state,
                // whichever comes first.
                if (this.getY() <= this.staender.getY() + 1.0 || this.flugTicks > 200) {
                    this.setNoGravity(false);
                    landeAuf(this.staender);
                    setzeAufStaender(this.staender);
                }
            }
            case BRINGT_BRIEFE -> {
                this.flugTicks++;
                // If the mailbox or the job is missing, delivery runs at once; gibBriefeAb handles
                // a null job.
                if (this.briefKasten == null || this.auftrag == null) {
                    gibBriefeAb(hier);
                    return;
                }
                this.getNavigation().stop();
                steige(-SINKTEMPO);
                // This state has no horizontal approach: setPos moves her into the mailbox column
                // immediately. From 10 blocks above the mailbox, sinking to 2.5 above it takes
                // about 54 ticks, within the 80-tick cap.
                this.setPos(this.briefKasten.getX() + 0.5, this.getY(), this.briefKasten.getZ() + 0.5);
                if (this.getY() <= this.briefKasten.getY() + BRIEF_ABLEGEN || this.flugTicks > BRIEF_HOECHSTENS) {
                    gibBriefeAb(hier);
                }
            }
            case WIRFT_TRANK -> {
                this.flugTicks++;
                // The recipient must be a living entity, alive and in this level; otherwise it
                // counts as gone.
                LivingEntity wem = this.zielSpieler != null && hier.getEntity(this.zielSpieler) instanceof LivingEntity l && l.isAlive() ? l : null;
                if (wem == null || !traegtFracht() || this.flugTicks > WURFDAUER) {
                    // Der Empfänger ist fort oder die Zeit um: die Fracht
                    // fällt, sie kehrt heim.
                    lasseFrachtFallen();
                    zumHeimweg(hier);
                    return;
                }
                this.setNoGravity(true);
                this.getLookControl().setLookAt(wem);
                double dx = wem.getX() - this.getX();
                double dz = wem.getZ() - this.getZ();
                double zielY = wem.getY() + WURFHOEHE;
                // flugTicks is incremented first, so re-pathing happens on ticks 1, 11, 21 and so
                // on, or whenever the path ends.
                if (this.flugTicks % 10 == 1 || this.getNavigation().isDone()) {
                    this.getNavigation().moveTo(wem.getX(), zielY, wem.getZ(), 1.3);
                }
                // Hängt sie zu weit zurück, springt sie alle 100 Ticks über den Empfänger.
                if (this.flugTicks > 100 && this.flugTicks % 100 == 1 && dx * dx + dz * dz > 2.5 * 2.5) {
                    this.getNavigation().stop();
                    this.teleportTo(wem.getX(), zielY + 0.5, wem.getZ());
                }
                // The throw needs a squared horizontal distance under 2.5 (about 1.58 blocks) and
                // her height more than 1 block above the recipient's feet.
                if (dx * dx + dz * dz < 2.5 && this.getY() > wem.getY() + 1.0) {
                    wirf(hier, wem);
                    zumHeimweg(hier);
                }
            }
        }
    }

    private void verpuffe(ServerLevel hier) {
        // Without a job there is nothing to hand over, so she stays and either heads home or
        // follows.
        if (this.auftrag == null) {
            wechsle(this.staender != null ? Zustand.KOMMT_HEIM : Zustand.FOLGT);
            return;
        }
        // abflug is called while the entity is still live; discard then removes her from the
        // level.
        Eulenpost.von(hier.getServer()).abflug(this, this.auftrag);
        hier.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.2, this.getZ(), 8, 0.25, 0.25, 0.25, 0.02);
        hier.playSound(null, this.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.NEUTRAL, 0.5F, 1.4F);
        this.discard();
    }

    private void wirf(ServerLevel hier, LivingEntity wem) {
        ItemStack trank = fracht();
        // The slot is cleared before the potion spawns, so a later lasseFrachtFallen or death does
        // not drop it again.
        this.entityData.set(FRACHT, ItemStack.EMPTY);

        ThrownPotion wurf = new ThrownPotion(hier, this.getX(), this.getY() - 0.3, this.getZ());
        wurf.setItem(trank);
        // Senkrecht nach unten auf den Empfänger.
        wurf.setDeltaMovement(0.0, -0.45, 0.0);
        hier.addFreshEntity(wurf);
        hier.playSound(null, this.blockPosition(), FyrMod.EULE_RUF.get(), SoundSource.NEUTRAL, 1.0F, 0.95F);
    }

    private void zumHeimweg(ServerLevel hier) {
        // The return trip is also a job: she climbs, and verpuffe hands the home job to Eulenpost.
        // mitHeim merges whatever the current job still holds into it.
        Eulenpost.Botengang heim = Eulenpost.Botengang.heimweg(this, 0L);
        // Was vom laufenden Auftrag übrig ist, reist mit heim.
        if (this.auftrag != null) heim.mitHeim(this.auftrag);
        this.auftrag = heim;
        this.zielSpieler = null;
        wechsle(Zustand.STEIGT_AUF);
    }

    // -----------------------------------------------------------------
    // KI
    // -----------------------------------------------------------------

    private class AutomatGoal extends Goal {
        AutomatGoal() {
            // The MOVE flag is what keeps lower-priority movement goals off a tame bird.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return EuleEntity.this.isTame();
        }

        @Override
        public boolean canContinueToUse() {
            return EuleEntity.this.isTame();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this, the goal selector ticks goals only every other tick, and all the
            // tick-based timers in automatTick would run at half speed.
            return true;
        }

        @Override
        public void tick() {
            if (EuleEntity.this.level() instanceof ServerLevel hier) {
                automatTick(hier);
            }
        }
    }

    /** Kaninchen zähmen mit der Chance 1 zu 3, alles andere mit 1 zu 6. */
    public static int zaehmungsWuerfel(ItemStack stack) {
        // The returned value is a die size for nextInt, so rabbit tames with a 1-in-3 chance and
        // any other food item with 1-in-6.
        return stack.is(Items.RABBIT) ? 3 : 6;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same check decides taming in mobInteract and lets wild birds tolerate players
        // holding food at night.
        return stack.is(Items.RABBIT) || stack.is(FyrMod.SPINNENBEIN.get());
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);

        // One item is consumed per attempt unless the player has infinite materials. Entity events
        // 7 and 6 show the tamable heart and smoke particles for success and failure.
        if (!this.isTame() && this.isFood(stack)) {
            if (!this.level().isClientSide) {
                int wuerfel = zaehmungsWuerfel(stack);
                if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
                if (this.random.nextInt(wuerfel) == 0) {
                    this.tame(spieler);
                    wechsle(Zustand.FOLGT);
                    this.level().broadcastEntityEvent(this, (byte) 7);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            // sidedSuccess returns SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (this.isTame() && this.isOwnedBy(spieler) && hand == InteractionHand.MAIN_HAND && !this.isFood(stack)) {
            ItemStack trank = spieler.getMainHandItem();
            ItemStack nadel = spieler.getOffhandItem();

            // This needs a splash potion in the main hand and a Spurnadel in the off hand; the
            // client only answers CONSUME.
            if (trank.is(Items.SPLASH_POTION) && nadel.is(FyrMod.SPURNADEL.get())) {
                if (this.level().isClientSide) return InteractionResult.CONSUME;
                String hinweis = nimmTrank((ServerPlayer) spieler, trank, nadel);
                // Failure reasons and the success message appear on the action bar.
                if (hinweis != null) {
                    ((ServerPlayer) spieler).displayClientMessage(Component.translatable(hinweis), true);
                    return InteractionResult.FAIL;
                }
                ((ServerPlayer) spieler).displayClientMessage(
                        Component.translatable("fyr.eule.trank_unterwegs", SpurnadelItem.spurName(nadel)), true);
                return InteractionResult.SUCCESS;
            }

            // Hand leer + Schleichen: Ständer verlassen, bleiben oder wieder folgen.
            if (spieler.isShiftKeyDown() && stack.isEmpty()) {
                if (this.level().isClientSide) return InteractionResult.CONSUME;
                if (this.zustand == Zustand.STEIGT_AUF || this.zustand == Zustand.WIRFT_TRANK
                        || this.zustand == Zustand.BRINGT_BRIEFE || this.zustand == Zustand.KOMMT_HEIM) {
                    return InteractionResult.PASS;
                }
                if (hatStaender()) {
                    verlasseStaender();
                    melde(spieler, "fyr.eulenstaender.kommt_mit");
                } else {
                    if (this.zustand == Zustand.SITZT_BEFOHLEN) {
                        wechsle(Zustand.FOLGT);
                        melde(spieler, "fyr.eule.folgt");
                    } else {
                        wechsle(Zustand.SITZT_BEFOHLEN);
                        melde(spieler, "fyr.eule.bleibt");
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // Any other item in the owner's main hand passes without reaching super.mobInteract.
            return InteractionResult.PASS;
        }

        return super.mobInteract(spieler, hand);
    }

    private static void melde(Player spieler, String schluessel) {
        // Only server players receive the message, so calls on the client do nothing.
        if (spieler instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable(schluessel), true);
        }
    }

    /** Beim Tod fällt die Fracht zu Boden und der Ständer wird frei. */
    @Override
    public void die(DamageSource quelle) {
        // super.die runs first; the rest happens only on the server.
        super.die(quelle);
        if (!(this.level() instanceof ServerLevel hier)) return;
        FyrMod.LOGGER.info("Eule stirbt: {} bei {} im Zustand {}",
                quelle.getMsgId(), this.blockPosition(), this.zustand);
        // When the job still holds cargo, that cargo is dropped and the shown stack is cleared
        // without a separate drop, since bringeBriefe shows a copy of the job's first stack. Only
        // when there is no job cargo is the shown stack dropped.
        boolean gefallen = this.auftrag != null && !this.auftrag.fracht.isEmpty();
        if (gefallen) {
            for (ItemStack s : this.auftrag.fracht) {
                Containers.dropItemStack(hier, this.getX(), this.getY(), this.getZ(), s);
            }
            this.auftrag.fracht.clear();
            this.entityData.set(FRACHT, ItemStack.EMPTY);
        }
        if (!gefallen && traegtFracht()) {
            Containers.dropItemStack(hier, this.getX(), this.getY(), this.getZ(), fracht());
            this.entityData.set(FRACHT, ItemStack.EMPTY);
        }
        if (hatStaender()) {
            // verlasseStaender releases the mailbox. Its own lasseFrachtFallen finds the slot
            // already empty.
            verlasseStaender();
        }
    }

    // -----------------------------------------------------------------
    // Lebenszeichen
    // -----------------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        flattere();
        // The stand cooldown counts down on the server every aiStep tick.
        if (this.level() instanceof ServerLevel && this.staenderPause > 0) this.staenderPause--;
    }

    /**
     * flapSpeed rises by 1.2 per tick in the air and falls by 0.3 on the ground, clamped to 0..1.
     * It therefore reaches 1 after one airborne tick and takes 4 grounded ticks to reach 0.
     */
    private void flattere() {
        this.oFlap = this.flap;
        this.oFlapSpeed = this.flapSpeed;
        this.flapSpeed += ((!this.onGround() && !this.isPassenger()) ? 4 : -1) * 0.3F;
        this.flapSpeed = Mth.clamp(this.flapSpeed, 0.0F, 1.0F);
        if (!this.onGround() && this.flapping < 1.0F) this.flapping = 1.0F;
        this.flapping *= 0.9F;
        Vec3 bewegung = this.getDeltaMovement();
        // With gravity on and falling, the downward speed is multiplied by 0.6 each tick, giving a
        // glide. Controlled sinks run with noGravity, so they keep SINKTEMPO.
        if (!this.onGround() && !this.isNoGravity() && bewegung.y < 0.0) {
            this.setDeltaMovement(bewegung.multiply(1.0, 0.6, 1.0));
        }
        this.flap += this.flapping * 2.0F;
    }

    /** Getroffen steht sie aus dem befohlenen Sitzen auf. */
    @Override
    public boolean hurt(DamageSource quelle, float menge) {
        boolean getroffen = super.hurt(quelle, menge);
        // Only an ordered sit is broken by damage; sitting on a stand is not.
        if (getroffen && !this.level().isClientSide && this.zustand == Zustand.SITZT_BEFOHLEN) {
            wechsle(Zustand.FOLGT);
        }
        return getroffen;
    }

    @Override
    public boolean isFlying() {
        // Any moment off the ground counts as flying, which schlaeft uses.
        return !this.onGround();
    }

    @Override
    protected boolean isFlapping() {
        // The base entity calls onFlap when this returns true. onFlap then moves the threshold
        // ahead by flapSpeed / 2 of flight distance.
        return this.flyDist > this.nextFlap;
    }

    @Override
    protected void onFlap() {
        this.nextFlap = this.flyDist + this.flapSpeed / 2.0F;
    }

    /**
     * An empty body means she never takes fall damage.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean canMate(Animal other) {
        // She cannot breed and is never a baby.
        return false;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean isBaby() {
        return false;
    }

    /** Nur wilde Eulen verschwinden in der Ferne. */
    @Override
    public boolean removeWhenFarAway(double entfernung) {
        // Wild birds may despawn at any distance the game checks; tame ones never do.
        return !this.isTame();
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // She calls only at night; null keeps her silent by day.
        return istNacht() ? FyrMod.EULE_RUF.get() : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 400;
    }

    @Override
    public float getVoicePitch() {
        // The pitch varies from 0.95 to 1.05.
        return 0.95F + this.random.nextFloat() * 0.1F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The state is saved by name. Optional fields are written only when set, so a missing key
        // loads as null.
        tag.putString("Zustand", this.zustand.name());
        if (this.staender != null) tag.put("Staender", NbtUtils.writeBlockPos(this.staender));
        if (this.ziel != null) tag.put("Ziel", NbtUtils.writeBlockPos(this.ziel));
        if (traegtFracht()) tag.put("Fracht", fracht().save(this.registryAccess()));
        if (this.zielSpieler != null) tag.putUUID("ZielSpieler", this.zielSpieler);
        if (this.auftrag != null) tag.put("Auftrag", this.auftrag.save(this.registryAccess()));
        if (this.briefKasten != null) tag.put("BriefKasten", NbtUtils.writeBlockPos(this.briefKasten));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.staender = NbtUtils.readBlockPos(tag, "Staender").orElse(null);
        this.ziel = NbtUtils.readBlockPos(tag, "Ziel").orElse(null);
        // Without a Fracht key the synced default stays in place; an unparsable stack becomes
        // empty.
        if (tag.contains("Fracht")) {
            this.entityData.set(FRACHT, ItemStack.parse(this.registryAccess(), tag.getCompound("Fracht")).orElse(ItemStack.EMPTY));
        }
        this.zielSpieler = tag.hasUUID("ZielSpieler") ? tag.getUUID("ZielSpieler") : null;
        this.auftrag = tag.contains("Auftrag")
                ? Eulenpost.Botengang.laden(tag.getCompound("Auftrag"), this.registryAccess()) : null;
        // Older saves without a Zustand key derive it from the sit flag that super has already
        // read, together with whether a stand is stored.
        Zustand geladen = tag.contains("Zustand")
                ? Zustand.aus(tag.getString("Zustand"))
                : (this.isOrderedToSit() ? (this.staender != null ? Zustand.SITZT_AUF_STAENDER : Zustand.SITZT_BEFOHLEN) : Zustand.FOLGT);
        this.zustand = geladen;
        // Zustände, denen Ständer, Briefkasten oder Auftrag fehlen, fallen
        // auf Heimkehr oder Folgen zurück.
        if (this.staender == null && (this.zustand == Zustand.SITZT_AUF_STAENDER || this.zustand == Zustand.KOMMT_HEIM)) {
            this.zustand = Zustand.FOLGT;
        }
        // briefKasten must be read before the BRINGT_BRIEFE check below, which depends on it.
        this.briefKasten = NbtUtils.readBlockPos(tag, "BriefKasten").orElse(null);
        if (this.zustand == Zustand.BRINGT_BRIEFE && (this.auftrag == null || this.briefKasten == null)) {
            this.zustand = this.staender != null ? Zustand.KOMMT_HEIM : Zustand.FOLGT;
        }
        if (this.auftrag == null && this.zustand == Zustand.STEIGT_AUF) {
            this.zustand = this.staender != null ? Zustand.KOMMT_HEIM : Zustand.FOLGT;
        }
    }

    /** Tagsüber sucht eine wilde Eule einen Baumwipfel zum Sitzen. */
    private class AstsucheGoal extends Goal {
        /**
         * wipfel is the treetop chosen in canUse, and rest is the tick budget left for reaching
         * it.
         */
        @Nullable private BlockPos wipfel;
        private int rest;

        AstsucheGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The search starts only for a wild bird by day that is not already on a branch, and
            // only on a 1-in-60 random chance per check. It looks for a treetop within 12 blocks.
            if (EuleEntity.this.isTame() || EuleEntity.this.istNacht() || EuleEntity.this.aufAst()
                    || EuleEntity.this.random.nextInt(60) != 0) return false;
            this.wipfel = baumwipfel(STAENDERWEITE + 4);
            return this.wipfel != null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.wipfel != null && this.rest > 0 && !EuleEntity.this.aufAst();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // The budget is STAENDERWEITE times 50, which is 400 ticks (20 seconds).
            this.rest = STAENDERWEITE * 50;
            // While this flag is set, schlaeft reports false.
            EuleEntity.this.suchtAst = true;
        }

        @Override
        public void tick() {
            if (this.wipfel == null) return;
            this.rest--;
            double dx = this.wipfel.getX() + 0.5 - EuleEntity.this.getX();
            double dz = this.wipfel.getZ() + 0.5 - EuleEntity.this.getZ();
            double flach = Math.sqrt(dx * dx + dz * dz);
            // She approaches 3 blocks above the treetop until she is within 1.5 blocks
            // horizontally, then aims 1.3 above it to settle.
            double zielY = flach > 1.5 ? this.wipfel.getY() + 3.0 : this.wipfel.getY() + 1.3;
            EuleEntity.this.getMoveControl().setWantedPosition(this.wipfel.getX() + 0.5, zielY,
                    this.wipfel.getZ() + 0.5, 1.0);
            // Once she is close and low enough, setting rest to 0 ends the goal at the next
            // continue check.
            if (flach < 0.7 && EuleEntity.this.getY() < this.wipfel.getY() + 1.7) this.rest = 0;
        }

        @Override
        public void stop() {
            // Clearing both fields lets schlaeft report sleep again and forces a fresh search next
            // time.
            this.wipfel = null;
            EuleEntity.this.suchtAst = false;
        }
    }

    /**
     * Der nächste Laub- oder Stammblock an der Oberfläche in der gegebenen
     * Weite, höchstens 16 Blöcke über oder unter ihr.
     */
    @Nullable
    public BlockPos baumwipfel(int weite) {
        // For each column in the (2·weite + 1)² square, the MOTION_BLOCKING heightmap gives the
        // first Y above the highest motion-blocking block, so y − 1 is that top block. It counts
        // only if it is leaves or a log within 16 blocks of her height, and the nearest by squared
        // 3D distance wins. A weite of 12 checks 625 columns and a weite of 6 checks 169.
        BlockPos hier = this.blockPosition();
        BlockPos best = null;
        double naechster = Double.MAX_VALUE;
        for (int dx = -weite; dx <= weite; dx++) {
            for (int dz = -weite; dz <= weite; dz++) {
                int x = hier.getX() + dx;
                int z = hier.getZ() + dz;
                int y = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos oben = new BlockPos(x, y - 1, z);
                if (Math.abs(oben.getY() - hier.getY()) > 16) continue;
                BlockState stand = this.level().getBlockState(oben);
                if (!stand.is(BlockTags.LEAVES) && !stand.is(BlockTags.LOGS)) continue;
                double d = oben.distSqr(hier);
                if (d < naechster) {
                    naechster = d;
                    best = oben;
                }
            }
        }
        return best;
    }

    /** Freier Flug wilder Eulen bei Nacht, gern zu Bäumen. */
    private static class NachtflugGoal extends WaterAvoidingRandomFlyingGoal {
        /**
         * The field keeps the EuleEntity type, since the inherited mob field is only a
         * PathfinderMob.
         */
        private final EuleEntity eule;

        NachtflugGoal(EuleEntity eule, double tempo) {
            super(eule, tempo);
            this.eule = eule;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Only wild birds fly this way, and only at night.
            if (this.eule.isTame() || !this.eule.istNacht()) return false;
            return super.canUse();
        }

        @Override
        @Nullable
        protected Vec3 getPosition() {
            Vec3 ziel = null;
            // In water a land position is tried first. Then, with chance 1 − probability, a nearby
            // treetop replaces it, and super.getPosition is used only when neither produced a
            // target.
            if (this.mob.isInWater()) ziel = LandRandomPos.getPos(this.mob, 15, 15);
            if (this.mob.getRandom().nextFloat() >= this.probability) ziel = baum();
            return ziel == null ? super.getPosition() : ziel;
        }

        /** Ein Wipfel in der Nähe, außer dem, auf dem sie schon sitzt. */
        @Nullable
        private Vec3 baum() {
            BlockPos wipfel = this.eule.baumwipfel(STAENDERWEITE - 2);
            // The tree she is already sitting on is excluded. The target is the bottom centre of
            // the block above the treetop, that is, a spot standing on top of it.
            if (wipfel == null || wipfel.equals(this.eule.blockPosition().below())) return null;
            return Vec3.atBottomCenterOf(wipfel.above());
        }
    }
}
