/*
 * Defines a flying, tamable raven mob whose wild and tame behaviour run on separate paths. Wild
 * ravens use ordinary goals to flee players who hold nothing shiny, steal shiny dropped items,
 * pick freshly sown crops that no scarecrow guards, and roost on trees. Tame, messenger and swarm
 * ravens are instead driven every server tick by AutomatGoal through the Zustand state machine in
 * automatTick. The nest cycle runs from NEST_HEIM to NEST_AUSFLUG, where the raven is saved as a
 * tag into the nest block entity and removed, then back through kehreZurueck and NEST_RUECKWEG
 * with a find in its beak. Static helpers let other code spawn swarm hunters, messengers and field
 * ravens, move ravens onto and off a player's shoulder and send them hunting, while a shared map
 * keeps per-player shoulder warning times.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.mixin.PlayerSchulterAccessor;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowMobGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Rabe der Hexe.
 *
 * <p>Gezähmte Raben folgen, sitzen auf der Schulter, wohnen in einem
 * Nest und bringen vom Ausflug Fundstücke mit. Wilde Raben stehlen, was
 * glänzt, pflücken frische Saat und fliehen vor Spielern, die nichts
 * Glänzendes in der Hand halten.</p>
 */
public class RabeEntity extends TamableAnimal implements FlyingAnimal {

    /** Was der Rabe im Schnabel oder in den Klauen trägt. */
    private static final EntityDataAccessor<ItemStack> BEUTE =
            SynchedEntityData.defineId(RabeEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Seltene weiße Raben. */
    private static final EntityDataAccessor<Boolean> WEISS =
            SynchedEntityData.defineId(RabeEntity.class, EntityDataSerializers.BOOLEAN);

    /** Jeder wievielte natürlich erscheinende Rabe weiß ist. */
    private static final int WEISS_SELTENHEIT = 50;

    /** Was wilde Raben klauen: glänzende Dinge. */
    public static final TagKey<Item> GLAENZEND = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fyr", "glaenzend"));
    /** Wesen, vor denen ein zahmer Rabe warnt. */
    public static final TagKey<EntityType<?>> WARNT_VOR = TagKey.create(
            Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fyr", "rabenwarnung"));
    /**
     * Added to each side of the bounding box, so the danger search covers a box roughly 96 blocks
     * across rather than a sphere.
     */
    public static final double WARNWEITE = 48.0;

    /**
     * Horizontal reach of the scarecrow scan in bewacht; with its fixed ±3 vertical range the box
     * is 25 by 7 by 25 blocks around the crop.
     */
    public static final int SCHEUCHWEITE = 12;
    /** Wie lange ein Rabe geklaute Beute trägt, bevor er sie fallen lässt. */
    public static final int BEUTE_DAUER = 1200;

    /** Wie lange ein Rabe nach dem Klauen oder Pflücken satt ist. */
    public static final int SATT = 600;

    /** Frühester Ausflug nach dem Einzug ins Nest. */
    public static final long FUNDDAUER = 24000L;

    /**
     * Horizontal radius of the crop scan in PflueckGoal, giving 41 by 9 by 41 positions with its
     * ±4 vertical range.
     */
    public static final int FELDWEITE = 20;

    public static final int AUSFLUG_MIN = 4;
    public static final int AUSFLUG_MAX = 20;

    /** So hoch steigt der Rabe über das Nest, bevor er losfliegt. */
    public static final int AUSFLUG_HOEHE = 7;

    /** Höchstdauer des Ausflugs in Ticks, bevor er verpufft. */
    public static final int AUSFLUG_FLUG = 160;
    /** Tageszeit, zu der ein Ausflügler heimkehrt. */
    public static final long ABEND = 12000L;
    /** Nur bis zu dieser Tageszeit fliegt der Rabe aus. */
    public static final long AUFBRUCH_BIS = 8000L;
    /** So viele Blöcke über dem Nest muss der Himmel frei sein. */
    public static final int HIMMEL_FREI = 8;
    /** So weit neben dem Nest darf die freie Säule noch stehen. */
    public static final int AUSWEG_WEITE = 3;
    /** Wie lange eine Hetzjagd dauert, in Ticks. */
    public static final int HETZDAUER = 400;

    /**
     * Radius around the owner in which hetzer looks for a free own raven when none sits on a
     * shoulder.
     */
    public static final double HETZWEITE = 24.0;
    /**
     * Speed handed to the move control in the approach phase of the dive attack.
     */
    public static final double HETZTEMPO = 2.0;
    /**
     * Height above the victim of the point from which each dive starts.
     */
    public static final double STOSS_HOEHE = 5.0;
    /**
     * Ticks the pull-up phase lasts before a new start point is chosen.
     */
    public static final int AUSLAUF = 14;
    /**
     * Base max health of a wild raven; tame ones are raised to LEBEN_GEZAEHMT by tame and by
     * richteLeben after loading.
     */
    public static final double LEBEN_WILD = 6.0;
    public static final double LEBEN_GEZAEHMT = 12.0;
    /**
     * Health restored by each nightshade berry the owner feeds.
     */
    public static final float TOLLKIRSCHE_HEILT = 3.0f;

    /** Hat der Rabe eine Made genommen? Dann bringt er beim nächsten
     *  Ausflug Diebesgut mit. */
    private boolean made;

    /**
     * Reports a pending maggot; findeGlitzer reads and clears the same flag when it produces a
     * find.
     */
    public boolean hatMade() {
        return made;
    }

    /**
     * Accepts at most one maggot at a time: with one already pending it returns false and changes
     * nothing, which mobInteract uses to refuse feeding without consuming the item.
     */
    public boolean nimmMade() {
        if (made) return false;
        made = true;
        return true;
    }

    /**
     * Clears a pending maggot without producing a find.
     */
    public void madeVerbraucht() {
        made = false;
    }

    /** Wann welcher Spieler zuletzt von der Schulter aus gewarnt wurde. */
    private static final Map<UUID, Long> SCHULTER_WARNUNG = new ConcurrentHashMap<>();
    /**
     * Client wing animation state: flap and flapSpeed hold the current values, oFlap and
     * oFlapSpeed the previous tick's, copied at the start of flattere so a renderer can
     * interpolate.
     */
    public float flap;
    public float flapSpeed;
    public float oFlapSpeed;
    public float oFlap;
    /**
     * Tick limit for the flight home; past it NEST_RUECKWEG places the raven straight onto the
     * nest.
     */
    public static final int AUSFLUG_HOECHSTENS = 1200;
    /**
     * lockeZumFeld sends no more ravens once this many already exist within 48 blocks of the
     * field.
     */
    public static final int FELD_RABEN = 3;
    /**
     * Largest distance at which hetzAuf accepts a target, compared squared against the owner's
     * position.
     */
    public static final double HETZ_SICHTWEITE = 48.0;
    /**
     * Horizontal distance of the dive start point from the victim, on the side the raven is
     * already on.
     */
    public static final double STOSS_ANLAUF = 6.0;
    /**
     * Top dive speed in blocks per tick, reached after ten ticks of acceleration in phase 2.
     */
    public static final double STOSS_TEMPO = 0.85;

    /**
     * States of the server-side automaton, acted on only while AutomatGoal runs. HETZT is the dive
     * attack, BOTE_HIN a messenger flying to its recipient, and BOTE_WEG a messenger flying off
     * until it is removed.
     */
    public enum Zustand {
        FOLGT,        // bei der Hexe, fliegend oder auf der Schulter
        NEST_HEIM,    // sitzt im Nest
        NEST_AUSFLUG, // steigt nach oben und fliegt los
        NEST_RUECKWEG,// flattert zurück ins Nest
        HETZT,
        BOTE_HIN,
        BOTE_WEG;

        /**
         * Looks the name up by hand so an unknown or empty saved name falls back to FOLGT instead
         * of throwing as valueOf would.
         */
        static Zustand aus(String name) {
            for (Zustand z : values()) if (z.name().equals(name)) return z;
            return FOLGT;
        }
    }

    /** Zustand der Kopf-Animation im Client. */
    public float kopfNeigung = 0f;
    /**
     * flapping is reset to 1 while airborne and decays by 0.9 per tick; nextFlap is the flight
     * distance at which the next wing sound plays.
     */
    private float flapping = 1.0F;
    private float nextFlap = 1.0F;

    /**
     * Ticks until carried loot is dropped; 0 means no timer, used for messenger gifts and nest
     * finds.
     */
    private int beuteRest = 0;
    /**
     * Ticks during which a wild raven starts no new crop search.
     */
    private int satt = 0;
    /**
     * Counts calls of warne, not ticks, before the next warning may sound.
     */
    private int warnPause = 0;

    /**
     * flugTicks counts ticks within the current state; fundFaellig is the day time of the next
     * allowed trip; gestiegen marks the finished climb; hetzBis is the game time a hunt ends;
     * stossPhase, stossTicks and ansatz drive the dive; gabeFuer names the messenger's recipient;
     * schwarm marks a summoned one-off hunter.
     */
    private Zustand zustand = Zustand.FOLGT;
    @Nullable private BlockPos nest;
    private long fundFaellig = 0;
    private boolean gestiegen = false;
    @Nullable private Vec3 ziel;
    private int flugTicks = 0;
    private long hetzBis = 0;
    private int hackPause = 0;
    private int stossPhase = 0;
    private int stossTicks = 0;
    @Nullable private Vec3 ansatz;
    @Nullable private UUID gabeFuer;
    private boolean schwarm;

    /**
     * Flying move control with a turn limit of 10 and no hovering; the negative pathfinding malus
     * makes fire cells impassable, so paths never run through fire.
     */
    public RabeEntity(EntityType<? extends RabeEntity> type, Level level) {
        super(type, level);
        this.moveControl = new FlyingMoveControl(this, 10, false);
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
    }

    /**
     * Attribute defaults for the entity type; max health starts at the wild value and is raised
     * only by taming.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, LEBEN_WILD)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    /** Gezähmt bekommt der Rabe mehr Leben. */
    public void tame(Player spieler) {
        // Sets both base max health and current health to 12, so a freshly tamed raven starts at
        // full health; the null check skips a missing attribute instance.
        super.tame(spieler);
        AttributeInstance leben = getAttribute(Attributes.MAX_HEALTH);
        if (leben != null) {
            leben.setBaseValue(LEBEN_GEZAEHMT);
            setHealth((float) LEBEN_GEZAEHMT);
        }
    }

    /** Passt das Höchstleben an den Zahmstand an, falls es nicht schon passt. */
    private void richteLeben() {
        // Needed after loading, when tame state comes from saved data: the base max health is
        // moved to match, and current health is only capped, never raised, e.g. a wild raven at 5
        // of 6 loaded as tame keeps 5 of 12.
        AttributeInstance leben = getAttribute(Attributes.MAX_HEALTH);
        if (leben == null) return;
        double soll = isTame() ? LEBEN_GEZAEHMT : LEBEN_WILD;
        if (leben.getBaseValue() != soll) {
            leben.setBaseValue(soll);
            setHealth(Math.min(getHealth(), (float) soll));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Both values are synced entity data, so clients see the carried stack and the white
        // variant.
        super.defineSynchedData(builder);
        builder.define(BEUTE, ItemStack.EMPTY);
        builder.define(WEISS, false);
    }

    public boolean istWeiss() {
        return entityData.get(WEISS);
    }

    public void setzeWeiss(boolean weiss) {
        entityData.set(WEISS, weiss);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor welt, DifficultyInstance schwierigkeit,
                                        MobSpawnType grund, @Nullable SpawnGroupData daten) {
        // Only natural and chunk-generation spawns roll for white, 1 in WEISS_SELTENHEIT, i.e. 2%;
        // other spawn reasons, and the static spawners here that skip finalizeSpawn, keep the
        // default false.
        if (grund == MobSpawnType.NATURAL || grund == MobSpawnType.CHUNK_GENERATION) {
            setzeWeiss(random.nextInt(WEISS_SELTENHEIT) == 0);
        }
        return super.finalizeSpawn(welt, schwierigkeit, grund, daten);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goal flags clash. AutomatGoal at 1 holds MOVE for tame, messenger
        // and swarm ravens, so the lower-priority move goals cannot run beside it; their own
        // canUse checks also exclude tame ravens and messengers.
        this.goalSelector.addGoal(0, new TamableAnimal.TamableAnimalPanicGoal(this, 1.4));
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new AutomatGoal());
        // Nur wilde Raben fliehen vor Spielern - außer diese halten Glänzendes.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 5.0F, 1.0, 1.3,
                wer -> !isTame() && !istBote() && !istSchwarm() && !schlaeft()
                        && !wer.getMainHandItem().is(GLAENZEND)
                        && !wer.getOffhandItem().is(GLAENZEND)));
        this.goalSelector.addGoal(3, new KlauGoal());
        this.goalSelector.addGoal(3, new PflueckGoal());
        this.goalSelector.addGoal(4, new BaumflugGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Lowest-priority move goal, with stop distance 4 and search area 8; it trails nearby mobs
        // when nothing above it runs.
        this.goalSelector.addGoal(6, new FollowMobGoal(this, 1.0, 4.0F, 8.0F));
        // The only target goal; whatever target it sets, automatTick turns into a hunt.
        this.targetSelector.addGoal(1, new VerteidigtGoal());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation that plans through air: doors are passed but never opened, and
        // floating lets paths cross water.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /* --------------------------------------------------------------- */
    /*  Zustände                                                         */
    /* --------------------------------------------------------------- */

    public Zustand zustand() {
        return zustand;
    }

    /**
     * Every state change goes through here: it clears the per-state tick counter and dive phase,
     * restores gravity, cancels sit orders, shows the sitting pose only for NEST_HEIM, and stops
     * the current path so the new state starts from rest. ziel, gestiegen, ansatz, target and nest
     * are kept, so callers set those themselves, as the departure in NEST_HEIM does before calling
     * it.
     */
    private void wechsle(Zustand neu) {
        this.zustand = neu;
        this.flugTicks = 0;
        this.stossPhase = 0;
        this.stossTicks = 0;
        this.setNoGravity(false);
        this.setOrderedToSit(false);
        this.setInSittingPose(neu == Zustand.NEST_HEIM);
        this.getNavigation().stop();
    }

    /** Grundzustand: am Nest oder bei der Hexe. */
    private Zustand heim() {
        // Home state whenever a hunt or trip ends: the nest while one is assigned, otherwise
        // following the owner.
        return hatNest() ? Zustand.NEST_HEIM : Zustand.FOLGT;
    }

    public boolean istBote() {
        return zustand == Zustand.BOTE_HIN || zustand == Zustand.BOTE_WEG;
    }

    public boolean istSchwarm() {
        return schwarm;
    }

    /**
     * Ruft einen Schwarmraben herbei, der das Opfer hetzt und danach
     * verschwindet.
     */
    @Nullable
    public static RabeEntity schwarm(ServerLevel level, ServerPlayer opfer) {
        // Null is returned if the type cannot be created here or the level refuses the entity. It
        // appears on a random point of a 10-block circle around the victim, 5 to 7 blocks above
        // it.
        RabeEntity rabe = FyrMod.RABE.get().create(level);
        if (rabe == null) return null;
        double winkel = level.random.nextDouble() * Math.PI * 2;
        double x = opfer.getX() + Math.cos(winkel) * 10;
        double z = opfer.getZ() + Math.sin(winkel) * 10;
        rabe.moveTo(x, opfer.getY() + 5 + level.random.nextInt(3), z,
                (float) Math.toDegrees(winkel) + 180f, 0f);
        // The flag is set before spawning and hunting, since flight avoidance, food, loot and the
        // end of hetzTick all check it; persistence keeps it from despawning mid-hunt, and
        // hetzTick removes it when the hunt ends.
        rabe.schwarm = true;
        rabe.setPersistenceRequired();
        if (!level.addFreshEntity(rabe)) return null;
        rabe.hetze(opfer);
        return rabe;
    }

    /* --------------------------------------------------------------- */
    /*  Der Automat                                                      */
    /* --------------------------------------------------------------- */

    private void folge(ServerLevel hier) {
        // Works only when the owner is in the same level. Distances are squared: beyond 20 blocks
        // it teleports one block above the owner, from 6 to 20 it paths to 1.5 above her,
        // re-planning every 10 ticks or when idle, under 2 it stops, and between 2 and 6 the
        // current path keeps running.
        LivingEntity hexe = getOwner();
        if (hexe == null || hexe.level() != hier) return;

        double abstand = distanceToSqr(hexe);
        if (abstand > 20 * 20) {
            teleportTo(hexe.getX(), hexe.getY() + 1, hexe.getZ());
            getNavigation().stop();
        } else if (abstand > 6 * 6) {
            if (tickCount % 10 == 0 || getNavigation().isDone()) {
                getNavigation().moveTo(hexe.getX(), hexe.getY() + 1.5, hexe.getZ(), 1.0);
            }
        } else if (abstand < 2 * 2) {
            getNavigation().stop();
        }
    }

    /** Bewegt den Vogel zu einem Punkt im Raum. Wahr, wenn er dort ist
     *  oder die Zeit um ist. */
    private boolean fliegeZu(Vec3 wo, double tempo, int hoechstens) {
        // flugTicks is shared with the calling state and zeroed by wechsle, so hoechstens counts
        // from entering that state. Paths are re-planned on ticks 1, 11, 21 and so on, or whenever
        // navigation is idle; arrival means a squared distance under 1.2, about 1.1 blocks.
        flugTicks++;
        if (flugTicks % 10 == 1 || getNavigation().isDone()) {
            getNavigation().moveTo(wo.x, wo.y, wo.z, tempo);
        }
        return position().distanceToSqr(wo) < 1.2 || flugTicks > hoechstens;
    }

    /**
     * Floor center of the nest block, lifted slightly so the raven sits on top; nest must be set.
     */
    private Vec3 nestMitte() {
        // Ein Stück über dem Blockboden, auf dem Nest.
        return Vec3.atBottomCenterOf(nest).add(0, 0.09375, 0);
    }

    /**
     * Runs every tick on the server through AutomatGoal. Any target, from VerteidigtGoal or other
     * code, becomes a hunt unless one is already running or the raven is on an errand; the switch
     * then advances the current state.
     */
    private void automatTick(ServerLevel hier) {
        // Hat er ein Ziel, hetzt er es.
        LivingEntity gegner = getTarget();
        if (gegner != null && zustand != Zustand.HETZT && !istBote()) {
            hetze(gegner);
        }

        switch (zustand) {
            case FOLGT -> folge(hier);

            case NEST_HEIM -> {
                // Steht das Nest nicht mehr, folgt er wieder der Hexe.
                if (tickCount % 20 == 0 && !nestSteht()) {
                    this.nest = null;
                    lasseFallen();
                    wechsle(Zustand.FOLGT);
                    return;
                }

                Vec3 heim = nestMitte();
                // Beyond 1.5 blocks it flies back with no time limit, and its sitting pose is
                // lifted so it does not fly seated.
                if (position().distanceToSqr(heim) > 1.5 * 1.5) {
                    // Zu weit vom Nest: hinfliegen, ohne aufzugeben.
                    setInSittingPose(false);
                    fliegeZu(heim, 1.0, Integer.MAX_VALUE);
                    return;
                }
                // Nah genug: genau aufs Nest setzen.
                if (position().distanceToSqr(heim) > 0.05) {
                    getNavigation().stop();
                    setPos(heim.x, heim.y, heim.z);
                    setDeltaMovement(Vec3.ZERO);
                }
                setInSittingPose(true);
                // Morgens, höchstens einmal am Tag und bei freiem Himmel
                // fliegt er aus.
                if (tickCount % 20 == 0 && !traegtBeute()
                        && hier.getDayTime() % 24000L < AUFBRUCH_BIS
                        && hier.getDayTime() >= fundFaellig
                        && himmelFrei(hier, this.nest)) {
                    // Departure needs a once-a-second tick, an empty beak, a time of day under
                    // 8000, the due time reached and an open sky column. fundFaellig moves to the
                    // start of the next day, e.g. dayTime 30000 gives (1 + 1) × 24000 = 48000, so
                    // there is at most one trip a day; ziel is set before wechsle because wechsle
                    // keeps it.
                    this.ziel = ausflugsziel(hier);
                    this.gestiegen = false;
                    this.fundFaellig = (hier.getDayTime() / 24000L + 1) * 24000L;
                    playSound(FyrMod.RABE_RUF.get(), 0.8F, 1.1F);
                    wechsle(Zustand.NEST_AUSFLUG);
                }
            }

            case NEST_AUSFLUG -> {
                // heim() still gives NEST_HEIM while nest is set, and that state's once-a-second
                // check then clears a nest that no longer belongs to the raven.
                if (ziel == null || !nestSteht()) { wechsle(heim()); return; }
                flugTicks++;
                // Climb: 0.22 blocks per tick straight up with gravity off, facing the target;
                // seven blocks take about 32 ticks, and after 100 ticks the climb counts as done
                // anyway. flugTicks is then zeroed so the flight limit below covers only level
                // flight.
                if (!gestiegen) {
                    double hoch = nest.getY() + AUSFLUG_HOEHE;
                    steige(0.22, (float) Math.toDegrees(Math.atan2(-(ziel.x - getX()), ziel.z - getZ())));
                    if (getY() >= hoch - 0.5 || flugTicks > 100) {
                        this.gestiegen = true;
                        this.flugTicks = 0;
                        this.setNoGravity(false);
                    }
                    return;
                }
                // Level flight runs through the move control instead of pathing, so no path to the
                // open-air point is needed; the raven vanishes after AUSFLUG_FLUG ticks or within
                // about 1.4 blocks of the target.
                getMoveControl().setWantedPosition(ziel.x, ziel.y, ziel.z, 1.0);
                // Verpufft, wenn er ankommt oder der Ausflug zu lange dauert.
                if (flugTicks > AUSFLUG_FLUG || position().distanceToSqr(ziel) < 2.0) {
                    verpuffe(hier);
                }
            }

            case NEST_RUECKWEG -> {
                // Checked every tick on the way home; a lost nest drops the find and the raven
                // follows its owner instead.
                if (!nestSteht()) {
                    this.nest = null;
                    lasseFallen();
                    wechsle(Zustand.FOLGT);
                    return;
                }
                flugTicks++;
                Vec3 heim = nestMitte();
                // Zu lange unterwegs: ans Nest versetzen.
                if (flugTicks > AUSFLUG_HOECHSTENS) teleportTo(heim.x, heim.y, heim.z);
                // Erst waagerecht hinflattern, dann hinunter.
                double dx = heim.x - getX(), dz = heim.z - getZ();
                // First a horizontal approach at speed 0.6, holding its current height, until
                // within half a block; only then does it sink 0.12 per tick, landing once within
                // 0.15 above the nest point.
                if (dx * dx + dz * dz > 0.5 * 0.5) {
                    getMoveControl().setWantedPosition(heim.x, getY(), heim.z, 0.6);
                    return;
                }
                // Senkrecht aufs Nest sinken.
                steige(-0.12, getYRot());
                if (getY() <= heim.y + 0.15) {
                    this.setNoGravity(false);
                    setPos(heim.x, heim.y, heim.z);
                    setDeltaMovement(Vec3.ZERO);
                    // Der nächste Ausflug ist erst am nächsten Tag fällig.
                    this.fundFaellig = (hier.getDayTime() / 24000L + 1) * 24000L;
                    playSound(FyrMod.RABE_RUF.get(), 0.8F, 1.3F);
                    wechsle(Zustand.NEST_HEIM);
                }
            }

            case HETZT -> hetzTick(hier);

            case BOTE_HIN -> {
                // The recipient is looked up by UUID in this level every tick, so a player who
                // left the level or went offline gives null.
                Player wem = gabeFuer != null
                        ? hier.getEntity(gabeFuer) instanceof Player p ? p : null : null;
                flugTicks++;
                // Ohne Empfänger, ohne Gabe oder nach zu langem Flug: Gabe
                // fallen lassen und abfliegen.
                if (wem == null || !traegtBeute() || flugTicks > 1200) {
                    lasseFallen();
                    abflug();
                    return;
                }
                getLookControl().setLookAt(wem);
                // Steered by the move control to 1.5 above the player at speed 1.2; the gift drops
                // once within 3 blocks horizontally and 5 vertically, after which the raven leaves
                // as BOTE_WEG.
                getMoveControl().setWantedPosition(wem.getX(), wem.getY() + 1.5, wem.getZ(), 1.2);
                double dx = wem.getX() - getX(), dz = wem.getZ() - getZ();
                if (dx * dx + dz * dz < 3.0 * 3.0 && Math.abs(wem.getY() - getY()) < 5) {
                    lasseFallen();
                    playSound(FyrMod.RABE_RUF.get(), 0.8F, 1.2F);
                    abflug();
                }
            }

            case BOTE_WEG -> {
                // abflug normally sets ziel; this covers a messenger loaded in BOTE_WEG, since
                // ziel is not saved. The point lies up to 20 blocks off on each horizontal axis
                // and 12 up, and after 200 ticks the raven is removed whether it arrived or not.
                if (ziel == null) {
                    ziel = position().add(getRandom().nextDouble() * 40 - 20,
                            12, getRandom().nextDouble() * 40 - 20);
                }
                flugTicks++;
                getMoveControl().setWantedPosition(ziel.x, ziel.y, ziel.z, 1.2);
                if (flugTicks > 200) discard();
            }
        }

    }

    /**
     * Direct vertical motion with gravity off, bypassing navigation: tempo is blocks per tick,
     * negative to sink, and blick is applied to yaw, body and head alike. Gravity comes back
     * through wechsle or the caller.
     */
    private void steige(double tempo, float blick) {
        this.setNoGravity(true);
        setDeltaMovement(0, tempo, 0);
        this.setYRot(blick);
        this.yBodyRot = blick;
        this.yHeadRot = blick;
    }

    private void abflug() {
        // Clearing gabeFuer first means a save during the leaving flight cannot restore BOTE_HIN.
        this.gabeFuer = null;
        this.ziel = position().add(getRandom().nextDouble() * 40 - 20,
                12, getRandom().nextDouble() * 40 - 20);
        wechsle(Zustand.BOTE_WEG);
    }

    /**
     * Der Raubflug: hoch, herab, Krallen voraus.
     */
    private void hetzTick(ServerLevel hier) {
        // Ends the hunt when the target is gone or dead or the HETZDAUER window, 400 ticks from
        // hetze, has passed. Otherwise it cycles through phases timed by stossTicks: approach,
        // climb to the start point, dive, pull-up, then back to the climb while time remains.
        LivingEntity opfer = getTarget();
        if (opfer == null || !opfer.isAlive() || hier.getGameTime() > hetzBis) {
            setTarget(null);
            this.hetzBis = 0;
            // Schwarmraben verschwinden danach, andere kehren heim.
            if (schwarm) {
                hier.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(),
                        6, 0.2, 0.2, 0.2, 0.02);
                discard();
                return;
            }
            wechsle(heim());
            return;
        }

        double dx = opfer.getX() - getX();
        double dz = opfer.getZ() - getZ();
        // Horizontal distance to the victim, used by phase 0 to decide when the attack run begins.
        double flach = Math.sqrt(dx * dx + dz * dz);
        stossTicks++;

        switch (stossPhase) {
            // Anfliegen und ausrichten.
            case 0 -> {
                // Phase 0 flies with gravity toward 1.5 above the victim at HETZTEMPO; within 8
                // blocks horizontally it picks a start point and enters phase 1.
                this.setNoGravity(false);
                getLookControl().setLookAt(opfer);
                getMoveControl().setWantedPosition(opfer.getX(),
                        opfer.getY() + 1.5, opfer.getZ(), HETZTEMPO);
                if (flach < 8.0) {
                    setzeAnsatz(opfer);
                    stossPhase = 1;
                    stossTicks = 0;
                }
            }
            // In den Anlauf über dem Opfer.
            case 1 -> {
                // Phase 1 glides toward the start point, blending 20% per tick toward 0.5 blocks
                // per tick; it dives when within 1.2 blocks or after 60 ticks. The null check
                // covers reaching phase 1 without a start point.
                this.setNoGravity(true);
                if (ansatz == null) setzeAnsatz(opfer);
                Vec3 richtung = ansatz.subtract(position());
                if (richtung.length() < 1.2 || stossTicks > 60) {
                    stossPhase = 2;
                    stossTicks = 0;
                    return;
                }
                schwinge(richtung.normalize().scale(0.5), 0.2);
            }
            // Der Sturz.
            case 2 -> {
                this.setNoGravity(true);
                // Aims at the victim's vertical middle; speed grows 0.05 per tick from 0.35, e.g.
                // 0.55 at tick 4, and holds at 0.85 from tick 10.
                Vec3 richtung = new Vec3(dx, opfer.getY()
                        + opfer.getBbHeight() * 0.5 - getY(), dz);
                // Im Sturz immer schneller, bis STOSS_TEMPO.
                double fahrt = Math.min(STOSS_TEMPO, 0.35 + 0.05 * stossTicks);
                schwinge(richtung.normalize().scale(fahrt), 0.3);
                // The dive ends at a squared distance under 3, about 1.7 blocks, or after 40
                // ticks; damage is dealt only within squared 4.5, about 2.1 blocks, so a timed-out
                // dive ending farther off misses.
                if (distanceToSqr(opfer) < 3.0 || stossTicks > 40) {
                    if (distanceToSqr(opfer) < 4.5) doHurtTarget(opfer);
                    stossPhase = 3;
                    stossTicks = 0;
                }
            }
            // Vorbei, wieder hochziehen.
            case 3 -> {
                this.setNoGravity(true);
                // Phase 3 keeps 94% of horizontal speed and adds 0.07 upward each tick; after
                // AUSLAUF ticks a new start point is taken from where it now is.
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x * 0.94, v.y + 0.07, v.z * 0.94);
                blickeNach(getDeltaMovement());
                if (stossTicks >= AUSLAUF) { setzeAnsatz(opfer); stossPhase = 1; stossTicks = 0; }
            }
            // Any unknown phase value restarts at the approach.
            default -> stossPhase = 0;
        }
    }

    /** Ansatzpunkt für den Sturz: schräg über dem Opfer, auf der Seite,
     *  auf der der Rabe schon ist. */
    private void setzeAnsatz(LivingEntity opfer) {
        // Example: a raven 3 blocks east and 4 south of the victim gives flach 5, so the start
        // point lies 3.6 east, 4.8 south and 5 above. Nearly overhead the look direction is used,
        // with a floor of 0.1 so the division stays finite when looking straight up or down.
        double dx = getX() - opfer.getX();
        double dz = getZ() - opfer.getZ();
        double flach = Math.sqrt(dx * dx + dz * dz);
        if (flach < 0.5) { // genau senkrecht über ihm: Dann tut's der Blick.
            Vec3 blick = getLookAngle();
            dx = blick.x;
            dz = blick.z;
            flach = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
        }
        this.ansatz = new Vec3(opfer.getX() + dx / flach * STOSS_ANLAUF,
                opfer.getY() + STOSS_HOEHE, opfer.getZ() + dz / flach * STOSS_ANLAUF);
    }

    /** Zieht die Bewegung hin zum Soll - weich, wie ein Vogel fliegt. */
    private void schwinge(Vec3 soll, double zug) {
        // Keeps 1 − zug of the current motion and adds zug of the wanted one; with zug 0.2,
        // starting at rest and wanting 0.5, speed goes 0.1, 0.18, 0.244 over three ticks.
        Vec3 v = getDeltaMovement().scale(1.0 - zug).add(soll.scale(zug));
        setDeltaMovement(v);
        blickeNach(v);
    }

    private void blickeNach(Vec3 richtung) {
        // Below 0.01 blocks per tick horizontally the heading is left alone, since atan2 of
        // near-zero parts gives an arbitrary angle; otherwise yaw, body and head face the motion,
        // yaw 0 facing +Z.
        if (richtung.horizontalDistanceSqr() < 1.0E-4) return;
        float gier = (float) Math.toDegrees(Math.atan2(-richtung.x, richtung.z));
        this.setYRot(gier);
        this.yBodyRot = gier;
        this.yHeadRot = gier;
    }

    /** Treibt den Zustandsautomaten für zahme Raben, Boten und
     *  Schwarmraben. */
    private class AutomatGoal extends Goal {
        /**
         * Holds only MOVE, so look goals can still run alongside it.
         */
        AutomatGoal() { this.setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // Continues exactly as long as it could start, so it stops once a raven is neither
            // tame, a messenger nor a swarm raven.
            return isTame() || istBote() || istSchwarm();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this the goal selector would tick it only every other tick, halving every
            // per-tick counter and motion of the automaton.
            return true;
        }

        @Override
        public void tick() {
            // Client copies never run the automaton.
            if (level() instanceof ServerLevel hier) automatTick(hier);
        }
    }

    /* --------------------------------------------------------------- */
    /*  Schulter                                                         */
    /* --------------------------------------------------------------- */

    public static boolean istRabe(@Nullable CompoundTag tag) {
        // A shoulder tag is recognised by its "id" entry alone; null or empty tags count as no
        // raven.
        return tag != null && !tag.isEmpty()
                && EntityType.byString(tag.getString("id"))
                .filter(t -> t == FyrMod.RABE.get()).isPresent();
    }

    /** Sitzt ein Rabe auf der Schulter des Spielers? */
    public static boolean sitztAufSchulter(Player spieler) {
        return istRabe(spieler.getShoulderEntityLeft())
                || istRabe(spieler.getShoulderEntityRight());
    }

    /**
     * Setzt diesen Raben der Hexe auf die Schulter. Was er trägt, lässt
     * er fallen; der Rabe selbst wird als Schulterwesen gespeichert und
     * verschwindet aus der Welt.
     */
    public boolean aufSchulter(ServerPlayer hexe) {
        // Order matters: the nest is released, loot dropped and state reset to FOLGT before
        // saving, so the shoulder tag holds a plain following raven. If the shoulder refuses,
        // false is returned and the raven stays in the world, having already left its nest and
        // dropped its loot.
        if (hatNest()) verlasseNest();
        lasseFallen();
        setTarget(null);
        this.hetzBis = 0;
        wechsle(Zustand.FOLGT);

        CompoundTag tag = new CompoundTag();
        tag.putString("id", getEncodeId());
        saveWithoutId(tag);

        // The world copy is removed only after the shoulder accepted the tag.
        if (!hexe.setEntityOnShoulder(tag)) return false;
        discard();
        return true;
    }

    /**
     * Nimmt die Raben von den Schultern der Hexe und gibt den nächsten
     * eigenen freien Raben in ihrer Nähe zurück.
     */
    @Nullable
    public static RabeEntity vonSchulterHolen(ServerPlayer hexe) {
        // Empties both shoulders through the mixin accessor; a raven tag still present afterwards
        // means nothing was set down. The result is whichever own tame raven without a nest is
        // nearest within 3 blocks.
        if (!sitztAufSchulter(hexe)) return null;
        ((PlayerSchulterAccessor) hexe).fyr$leereSchultern();
        if (sitztAufSchulter(hexe)) return null; // Nicht abgesetzt.
        return naechsterEigener(hexe, 3.0);
    }

    /**
     * Holt einen Raben von der Schulter der Hexe und setzt ihn an die
     * angegebene Stelle.
     */
    @Nullable
    public static RabeEntity absetzen(ServerPlayer hexe, BlockPos wo) {
        RabeEntity rabe = vonSchulterHolen(hexe);
        if (rabe == null) return null;
        // Places it at the block's horizontal center, slightly above its floor, facing the owner's
        // yaw, in FOLGT.
        rabe.moveTo(wo.getX() + 0.5, wo.getY() + 0.1, wo.getZ() + 0.5, hexe.getYRot(), 0f);
        rabe.wechsle(Zustand.FOLGT);
        return rabe;
    }

    /** Welcher eigene freie Rabe dieser Hexe steht am nächsten? */
    @Nullable
    public static RabeEntity naechsterEigener(ServerPlayer hexe, double weite) {
        // Nearest by squared distance among living, tame, owned ravens without a nest inside the
        // owner's box inflated by weite; null when there is none.
        RabeEntity best = null;
        double naechste = Double.MAX_VALUE;
        for (RabeEntity r : hexe.serverLevel().getEntitiesOfClass(RabeEntity.class,
                hexe.getBoundingBox().inflate(weite),
                r -> r.isAlive() && r.isTame() && r.isOwnedBy(hexe) && !r.hatNest())) {
            double d = r.distanceToSqr(hexe);
            if (d < naechste) {
                naechste = d;
                best = r;
            }
        }
        return best;
    }

    /**
     * Welcher Rabe geht auf die Jagd? Der auf der Schulter oder der
     * nächste freie in der Nähe. Ein Rabe mit Nest wird nicht geholt.
     */
    @Nullable
    public static RabeEntity hetzer(ServerPlayer hexe) {
        // A shoulder raven comes first; failing that, the nearest free own raven within HETZWEITE.
        RabeEntity rabe = vonSchulterHolen(hexe);
        return rabe != null ? rabe : naechsterEigener(hexe, HETZWEITE);
    }

    /** Schickt einen der Hexe gehörigen Raben auf ein bestimmtes Ziel. */
    @Nullable
    public static RabeEntity hetzAuf(ServerPlayer hexe, LivingEntity ziel) {
        // Rejects, in this order: the owner herself, a dead target, anything beyond 48 blocks, the
        // owner's own tamed animals, and anything she cannot see.
        if (ziel == hexe || !ziel.isAlive()) return null;
        if (ziel.distanceToSqr(hexe) > HETZ_SICHTWEITE * HETZ_SICHTWEITE) return null;
        if (ziel instanceof TamableAnimal zahm && zahm.isOwnedBy(hexe)) return null; // ihre Leute
        if (!hexe.hasLineOfSight(ziel)) return null; // nichts durch Wände hetzen
        RabeEntity rabe = hetzer(hexe);
        if (rabe == null) return null;
        rabe.hetze(ziel);
        return rabe;
    }

    /** Schickt den Raben auf ein Ziel. */
    public void hetze(LivingEntity ziel) {
        // Starts or restarts a hunt with a window of HETZDAUER ticks from now; ansatz must be
        // cleared here because wechsle keeps it, so the next climb picks a fresh start point.
        setTarget(ziel);
        this.hetzBis = level().getGameTime() + HETZDAUER;
        this.hackPause = 0;
        wechsle(Zustand.HETZT);
        this.stossPhase = 0;
        this.ansatz = null;
        playSound(FyrMod.RABE_RUF.get(), 1.0F, 1.3F);
    }

    /* --------------------------------------------------------------- */
    /*  Boten                                                            */
    /* --------------------------------------------------------------- */

    /**
     * Schickt einen Botenraben, der dem Spieler ein Stück der Gabe
     * bringt und danach davonfliegt.
     */
    @Nullable
    public static RabeEntity schickeMitGabe(ServerPlayer wem, ItemStack gabe) {
        // Appears at a random point 14 blocks from the player, at least 4 above the player and 3
        // above the surface there. It carries a one-item copy of the gift, with no drop timer, and
        // gabeFuer plus BOTE_HIN make the automaton fly it to the player.
        ServerLevel level = wem.serverLevel();
        RabeEntity rabe = FyrMod.RABE.get().create(level);
        if (rabe == null) return null;
        double winkel = level.random.nextDouble() * Math.PI * 2;
        double x = wem.getX() + Math.cos(winkel) * 14;
        double z = wem.getZ() + Math.sin(winkel) * 14;
        int boden = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(x), (int) Math.floor(z));
        double y = Math.max(wem.getY() + 4, boden + 3); // über dem Gelände
        rabe.moveTo(x, y, z, (float) Math.toDegrees(winkel) + 180f, 0f);
        rabe.entityData.set(BEUTE, gabe.copyWithCount(1)); // nur ein Stück
        rabe.beuteRest = 0; // kein Fallenlassen nach Zeit
        rabe.gabeFuer = wem.getUUID();
        rabe.wechsle(Zustand.BOTE_HIN);
        rabe.setPersistenceRequired();
        level.addFreshEntity(rabe);
        rabe.playSound(FyrMod.RABE_RUF.get(), 1.0F, 1.1F);
        return rabe;
    }

    /**
     * Ein Rabe auf der Schulter warnt vor Gefahr in der Nähe, höchstens
     * alle zehn Sekunden.
     */
    public static void warneVonSchulter(ServerPlayer hexe) {
        // The cooldown lives in the static map shared by all ravens, per player; the time is
        // stored only when danger was found, so an empty search starts no cooldown. Only the first
        // entity in list order is named.
        if (!sitztAufSchulter(hexe)) return;
        long jetzt = hexe.level().getGameTime();
        Long zuletzt = SCHULTER_WARNUNG.get(hexe.getUUID());
        if (zuletzt != null && jetzt - zuletzt < 200) return; // alle 10 Sekunden soll's reichen

        List<LivingEntity> nahe = hexe.level().getEntitiesOfClass(LivingEntity.class,
                hexe.getBoundingBox().inflate(WARNWEITE),
                e -> e.getType().is(WARNT_VOR) && e.isAlive());
        if (nahe.isEmpty()) return;

        SCHULTER_WARNUNG.put(hexe.getUUID(), jetzt);
        hexe.level().playSound(null, hexe.blockPosition(), FyrMod.RABE_RUF.get(),
                SoundSource.NEUTRAL, 1.2F, 0.8F);
        FyrMod.fluestere(hexe, Component.translatable("fyr.rabe.warnt",
                nahe.get(0).getName()));
    }

    /* --------------------------------------------------------------- */
    /*  Beute                                                            */
    /* --------------------------------------------------------------- */

    public ItemStack beute() {
        return entityData.get(BEUTE);
    }

    public boolean traegtBeute() {
        return !beute().isEmpty();
    }

    /** Steht ein Spieler ganz nah? */
    public boolean jemandNah() {
        return level().getNearestPlayer(this, 3.0) != null;
    }

    public void nimmBeute(ItemEntity fund) {
        // Takes exactly one item: the ground entity is removed when that empties it, otherwise
        // setItem stores the shrunk stack back. Starts the 1200-tick carry timer and 600 ticks
        // without crop searches.
        ItemStack stack = fund.getItem();
        entityData.set(BEUTE, stack.copyWithCount(1));
        stack.shrink(1);
        if (stack.isEmpty()) fund.discard();
        else fund.setItem(stack);
        this.beuteRest = BEUTE_DAUER;
        this.satt = SATT;
        playSound(SoundEvents.ITEM_PICKUP, 0.5F, 1.6F);
    }

    /** Was der Rabe im Schnabel trägt, fällt zu Boden. */
    public void lasseFallen() {
        // Server only, and nothing happens with an empty beak; the drop gets the default pick-up
        // delay, and the carry timer is cleared along with the stack.
        ItemStack stack = beute();
        if (stack.isEmpty() || !(level() instanceof ServerLevel hier)) return;
        ItemEntity drop = new ItemEntity(hier, getX(), getY(), getZ(), stack);
        drop.setDefaultPickUpDelay();
        hier.addFreshEntity(drop);
        entityData.set(BEUTE, ItemStack.EMPTY);
        this.beuteRest = 0;
    }

    /* --------------------------------------------------------------- */
    /*  Schlaf und Nest                                                  */
    /* --------------------------------------------------------------- */

    /** Nacht ist zwischen Tageszeit 12800 und 23200. */
    public boolean istNacht() {
        // Uses the time within the day, e.g. dayTime 37000 becomes 13000 and counts as night.
        long zeit = level().getDayTime();
        long tageszeit = zeit % 24000;
        return tageszeit >= 12800 && tageszeit <= 23200;
    }

    public boolean schlaeft() {
        // At night a wild raven on the ground sleeps; a tame one only while in NEST_HEIM. Asleep
        // ravens make no ambient call, do not flee and take no tree flights.
        return istNacht() && !isFlying()
                && (!isTame() || zustand == Zustand.NEST_HEIM);
    }

    /* --------------------------------------------------------------- */
    /*  Nest                                                             */
    /* --------------------------------------------------------------- */

    @Nullable
    public BlockPos nest() {
        return nest;
    }

    public boolean hatNest() {
        return nest != null;
    }

    public void zieheInsNest(BlockPos wo) {
        // The first trip is due a full day after moving in, e.g. at 30000 it becomes due at 54000;
        // the target is cleared so the automaton starts no hunt from the nest.
        this.nest = wo.immutable();
        this.fundFaellig = level().getDayTime() + FUNDDAUER;
        setTarget(null);
        wechsle(Zustand.NEST_HEIM);
    }

    public void verlasseNest() {
        // The nest block is freed only while it still records this raven, so another raven's nest
        // is left alone; loot falls, and a messenger keeps its state.
        if (nest != null && level() instanceof ServerLevel hier
                && hier.getBlockEntity(nest) instanceof RabennestBlockEntity be
                && be.gehoert(this)) {
            be.setzeRaben(null); // Das Nest ist wieder frei.
        }
        this.nest = null;
        this.ziel = null;
        this.gestiegen = false;
        lasseFallen();
        if (!istBote()) wechsle(Zustand.FOLGT); // Ein Bote bleibt bei seinem Auftrag.
    }

    public boolean nestSteht() {
        // True only while the block at nest still holds a nest block entity that reports this
        // raven as its own; a broken or reassigned nest counts as gone.
        return nest != null
                && level().getBlockEntity(nest) instanceof RabennestBlockEntity be
                && be.gehoert(this);
    }

    /**
     * Darf der Rabe ausfliegen? Über dem Nest oder über einer Säule bis
     * AUSWEG_WEITE daneben muss der Himmel frei sein.
     */
    public static boolean himmelFrei(ServerLevel level, BlockPos nest) {
        // Tries the column above the nest first, then the other 48 columns within 3 blocks; any
        // single free column allows the trip.
        if (saeuleFrei(level, nest)) return true;
        for (int dx = -AUSWEG_WEITE; dx <= AUSWEG_WEITE; dx++) {
            for (int dz = -AUSWEG_WEITE; dz <= AUSWEG_WEITE; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (saeuleFrei(level, nest.offset(dx, 0, dz))) return true;
            }
        }
        return false;
    }

    private static boolean saeuleFrei(ServerLevel level, BlockPos wo) {
        // A column is free when all 8 blocks above the position are air or leaves.
        for (int dy = 1; dy <= HIMMEL_FREI; dy++) {
            BlockState oben = level.getBlockState(wo.above(dy));
            // Laub zählt als frei.
            if (!oben.isAir() && !oben.is(BlockTags.LEAVES)) return false;
        }
        return true;
    }

    /** Ein Ziel in der Luft, ein Stück vom Nest entfernt. */
    private Vec3 ausflugsziel(ServerLevel hier) {
        // A random point 12 to 20 blocks out horizontally and 9 above the nest.
        double winkel = random.nextDouble() * Math.PI * 2;
        double weite = 12 + random.nextInt(9);
        return new Vec3(nest.getX() + 0.5 + Math.cos(winkel) * weite,
                nest.getY() + AUSFLUG_HOEHE + 2, nest.getZ() + 0.5 + Math.sin(winkel) * weite);
    }


    /** Der Rabe bringt vom Ausflug einen Fund mit, notfalls ein Goldnugget. */
    private void findeGlitzer(ServerLevel hier) {
        // The maggot flag is consumed here whatever the nest returns, and an empty result becomes
        // a gold nugget; a beuteRest of 0 keeps the find from dropping on a timer.
        boolean diebesgut = made;
        this.made = false;
        ItemStack fund = RabennestBlockEntity.glitzer(hier, diebesgut);
        if (fund.isEmpty()) fund = new ItemStack(Items.GOLD_NUGGET);
        entityData.set(BEUTE, fund);
        this.beuteRest = 0; // Den Fund trägt er bis ans Nest.
    }

    /** Der nächste Abend, mindestens 600 Ticks entfernt. */
    public static long naechsterAbend(long dayTime) {
        // Evening of the current day, pushed a day when less than 600 ticks away: dayTime 30000
        // gives 36000, while dayTime 35500 gives 60000.
        long abend = (dayTime / 24000L) * 24000L + ABEND;
        return abend < dayTime + 600L ? abend + 24000L : abend; // zu knapp: morgen.
    }

    /** Der Rabe verschwindet auf den Ausflug; das Nest verwahrt ihn bis
     *  zum Abend. */
    private void verpuffe(ServerLevel hier) {
        // Without a nest block entity the raven cannot be stored, so it goes back to NEST_HEIM,
        // whose check handles the missing nest. Otherwise it saves itself as a tag with its type
        // id, hands it to the nest with the next evening as return time, and leaves the world.
        if (!(hier.getBlockEntity(nest) instanceof RabennestBlockEntity be)) {
            wechsle(Zustand.NEST_HEIM);
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getEncodeId());
        saveWithoutId(tag);
        be.setzeUnterwegs(tag, naechsterAbend(hier.getDayTime()));
        hier.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.2, getZ(), 8, 0.2, 0.2, 0.2, 0.02);
        hier.playSound(null, blockPosition(), SoundEvents.PARROT_FLY, SoundSource.NEUTRAL, 0.6F, 0.7F);
        discard();
    }

    /**
     * Holt den Raben vom Ausflug zurück: Er erscheint über dem Nest, mit
     * einem Fund, und fliegt heim.
     */
    @Nullable
    public static RabeEntity kehreZurueck(ServerLevel hier, BlockPos nest, CompoundTag tag) {
        // Rebuilds the raven from its tag; a tag that does not make a raven gives null. The state
        // is set directly instead of through wechsle, with the trip fields reset by hand, and it
        // appears 7 blocks above the nest center carrying a find, then flies down through
        // NEST_RUECKWEG.
        if (!(EntityType.create(tag, hier).orElse(null) instanceof RabeEntity rabe)) return null;
        rabe.nest = nest.immutable();
        rabe.moveTo(nest.getX() + 0.5, nest.getY() + AUSFLUG_HOEHE, nest.getZ() + 0.5,
                hier.random.nextFloat() * 360f, 0f);
        rabe.findeGlitzer(hier);
        rabe.zustand = Zustand.NEST_RUECKWEG;
        rabe.flugTicks = 0;
        rabe.gestiegen = false;
        hier.addFreshEntity(rabe);
        rabe.playSound(FyrMod.RABE_RUF.get(), 0.8F, 1.1F);
        return rabe;
    }

    public long fundFaellig() {
        return fundFaellig;
    }

    public void setzeFundFaellig(long wann) {
        this.fundFaellig = wann;
    }

    /** Nimmt dem Raben seinen Fund ab. */
    public ItemStack nimmFund() {
        // Returns the carried stack, possibly empty, and clears it along with its timer.
        ItemStack fund = beute();
        entityData.set(BEUTE, ItemStack.EMPTY);
        this.beuteRest = 0;
        playSound(SoundEvents.ITEM_PICKUP, 0.5F, 1.4F);
        return fund;
    }

    /** Reizt dieses Stück einen freien Raben, danach zu greifen? */
    public boolean gefaellt(ItemStack stack) {
        // Only items in the shiny tag tempt a raven, and only while its beak is empty.
        return !traegtBeute() && stack.is(GLAENZEND);
    }

    /** Frisch ausgesät? */
    public static boolean frischGesaet(BlockState state) {
        // The first third of growth counts as fresh: with a maximum age of 7, ages 0 to 2, since 7
        // / 3 is 2 in integer division.
        return state.getBlock() instanceof CropBlock frucht
                && frucht.getAge(state) <= frucht.getMaxAge() / 3;
    }

    /** Wacht eine Vogelscheuche über diesem Beet? */
    public static boolean bewacht(Level level, BlockPos saat) {
        // Scans 25 × 7 × 25 blocks for the scarecrow block; the first hit ends the scan.
        for (BlockPos p : BlockPos.betweenClosed(
                saat.offset(-SCHEUCHWEITE, -3, -SCHEUCHWEITE),
                saat.offset(SCHEUCHWEITE, 3, SCHEUCHWEITE))) {
            if (level.getBlockState(p).is(FyrMod.VOGELSCHEUCHE.get())) return true;
        }
        return false;
    }

    /** Lockt tagsüber ab und zu Raben zu einem Feld nahe dem Spieler. */
    public static int lockeZumFeld(ServerLevel level, ServerPlayer spieler, boolean sicher) {
        // Without sicher it acts only by day and on one call in ten. The count limit includes tame
        // ravens near the field. One or two ravens appear 12 to 20 blocks from the field on the
        // surface ignoring leaves, or 2 above field level when that surface is more than 8 blocks
        // off; the number spawned is returned.
        if (!sicher && (!level.isDay() || level.random.nextInt(10) != 0)) return 0;
        BlockPos feld = feldNahe(level, spieler.blockPosition(), 24);
        if (feld == null) return 0;
        // Schon genug Raben in der Nähe?
        if (level.getEntitiesOfClass(RabeEntity.class, new AABB(feld).inflate(48.0)).size() >= FELD_RABEN) return 0;
        int anzahl = 1 + level.random.nextInt(2);
        int gekommen = 0;
        for (int i = 0; i < anzahl; i++) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            double abstand = 12 + level.random.nextInt(9);
            int x = feld.getX() + (int) Math.round(Math.cos(winkel) * abstand);
            int z = feld.getZ() + (int) Math.round(Math.sin(winkel) * abstand);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - feld.getY()) > 8) y = feld.getY() + 2;

            RabeEntity rabe = FyrMod.RABE.get().create(level);
            if (rabe == null) break;
            rabe.moveTo(x + 0.5, y + 1, z + 0.5, level.random.nextFloat() * 360f, 0f);
            level.addFreshEntity(rabe);
            gekommen++;
        }
        return gekommen;
    }

    /** Ackerboden in der Nähe. */
    @Nullable
    public static BlockPos feldNahe(ServerLevel level, BlockPos mitte, int weite) {
        // Samples every fourth column within weite, each from 4 below to 4 above: for weite 24
        // that is 13 × 13 × 9 = 1521 checks. The first farmland in scan order is returned, not the
        // nearest.
        for (int dx = -weite; dx <= weite; dx += 4) {
            for (int dz = -weite; dz <= weite; dz += 4) {
                for (int dy = -4; dy <= 4; dy++) {
                    BlockPos p = mitte.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.FARMLAND)) return p;
                }
            }
        }
        return null;
    }

    /** Darf der Rabe die Pflanze hier abpflücken? */
    public static boolean darfPfluecken(Level level, BlockPos pos) {
        // Freshness is checked first, so the larger scarecrow scan runs only for fresh crops.
        return frischGesaet(level.getBlockState(pos)) && !bewacht(level, pos);
    }

    /* --------------------------------------------------------------- */
    /*  Spielerreaktion                                                  */
    /* --------------------------------------------------------------- */

    @Override
    protected boolean shouldDropLoot() {
        // Swarm ravens drop no loot.
        return !schwarm && super.shouldDropLoot();
    }

    @Override
    public boolean isFood(ItemStack stack) {
        if (schwarm) return false; // Der Schwarm frisst nicht.
        // Pumpkin seeds are the taming food; the later branch for owned ravens leaves them out, so
        // on a tame raven they reach the base class.
        return stack.is(Items.PUMPKIN_SEEDS);
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Branches are tried in order: healing berries, taming seeds, maggot, then shoulder or
        // find; anything else goes to the base class. Owner branches return CONSUME on the client
        // so only the server changes state.
        ItemStack stack = spieler.getItemInHand(hand);

        // Die Tollkirschen heilen den Vogel.
        if (isTame() && isOwnedBy(spieler) && stack.is(FyrMod.BELLADONNA_BEEREN.get())
                && getHealth() < getMaxHealth()) {
            // Berries work only on the owner's damaged raven; players with infinite materials keep
            // the item.
            if (level().isClientSide) return InteractionResult.CONSUME;
            if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
            heal(TOLLKIRSCHE_HEILT);
            level().broadcastEntityEvent(this, (byte) 7); // Herzchen.
            playSound(SoundEvents.PARROT_EAT, 0.8F, 1.1F);
            return InteractionResult.SUCCESS;
        }

        // Kürbiskerne zähmen den wilden Raben.
        if (!isTame() && !istBote() && isFood(stack)) {
            // Each seed is used up and one in three tames; messengers are excluded here and swarm
            // ravens through isFood.
            if (!level().isClientSide) {
                if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
                if (random.nextInt(3) == 0) {
                    tame(spieler);
                    wechsle(Zustand.FOLGT);
                    level().broadcastEntityEvent(this, (byte) 7); // Herzchen.
                } else {
                    level().broadcastEntityEvent(this, (byte) 6); // Rauchwolken.
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        // Eine Made für den Raben.
        if (isTame() && isOwnedBy(spieler) && stack.is(FyrMod.MADE.get())) {
            if (level().isClientSide) return InteractionResult.CONSUME;
            ServerPlayer hexe = (ServerPlayer) spieler;
            // A refused maggot is not consumed and gives FAIL.
            if (!nimmMade()) {
                hexe.displayClientMessage(Component.translatable("fyr.rabe.made_schon"), true);
                return InteractionResult.FAIL;
            }
            if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
            level().playSound(null, blockPosition(), SoundEvents.PARROT_EAT,
                    SoundSource.NEUTRAL, 0.7F, 1.0F);
            hexe.displayClientMessage(Component.translatable("fyr.rabe.made_genommen"), true);
            return InteractionResult.SUCCESS;
        }

        // Eigene zahme Raben.
        if (isTame() && isOwnedBy(spieler) && hand == InteractionHand.MAIN_HAND && !isFood(stack)) {
            // Main hand only, so one click is not handled twice; seeds are excluded so they reach
            // the base class.
            if (level().isClientSide) return InteractionResult.CONSUME;
            ServerPlayer hexe = (ServerPlayer) spieler;

            // Schleichend: auf die Schulter.
            if (spieler.isShiftKeyDown()) {
                // Sneaking puts it on the shoulder; a full shoulder gives FAIL with a message.
                if (aufSchulter(hexe)) {
                    level().playSound(null, hexe.blockPosition(), SoundEvents.PARROT_FLY,
                            SoundSource.NEUTRAL, 0.5F, 0.8F);
                    hexe.displayClientMessage(Component.translatable("fyr.rabe.auf_schulter"), true);
                    return InteractionResult.SUCCESS;
                }
                hexe.displayClientMessage(Component.translatable("fyr.rabe.schulter_voll"), true);
                return InteractionResult.FAIL;
            }

            // A raven sitting in its nest with a find hands it over; other clicks pass.
            if (zustand == Zustand.NEST_HEIM && traegtBeute()) {
                FyrMod.gib(hexe, nimmFund());
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.PASS;
        }
        return super.mobInteract(spieler, hand);
    }

    /* --------------------------------------------------------------- */
    /*  Laufendes                                                        */
    /* --------------------------------------------------------------- */

    @Override
    public void die(DamageSource quelle) {
        // The nest is released after the base death handling, on the server only.
        super.die(quelle);
        if (!level().isClientSide && hatNest()) verlasseNest(); // Nest freigeben.
    }

    /* --------------------------------------------------------------- */
    /*  Wachsamkeit                                                      */
    /* --------------------------------------------------------------- */

    /** Das erste Wesen in Warnweite, vor dem der Rabe warnt. */
    @Nullable
    public LivingEntity siehtGefahr() {
        // Reports the first match in list order, not the nearest.
        List<LivingEntity> nahe = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(WARNWEITE),
                e -> e.getType().is(WARNT_VOR) && e.isAlive());
        return nahe.isEmpty() ? null : nahe.get(0);
    }

    private void warne(ServerLevel hier) {
        // Called every 20 ticks from aiStep, so a pause of 200 calls spans 4000 ticks. The call
        // sounds even without an online owner; the whisper needs the owner as a server player.
        if (warnPause > 0) { warnPause--; return; }
        LivingEntity gefahr = siehtGefahr();
        if (gefahr == null) return;

        // Ruft und flüstert der Besitzerin, wer kommt.
        hier.playSound(null, blockPosition(), FyrMod.RABE_RUF.get(),
                SoundSource.NEUTRAL, 1.2F, 0.8F);
        if (getOwner() instanceof ServerPlayer besitzer) {
            FyrMod.fluestere(besitzer, Component.translatable("fyr.rabe.warnt",
                    gefahr.getName()));
        }
        this.warnPause = 200;
    }

    @Override
    public void aiStep() {
        // Each server tick both timers count down and a loot timer reaching zero drops the item; a
        // beuteRest of 0 never triggers a drop. Tame ravens look for danger once a second.
        super.aiStep();
        flattere();
        if (level() instanceof ServerLevel hier) {
            if (satt > 0) satt--;
            if (beuteRest > 0 && --beuteRest <= 0) {
                // Die Zeit ist um, der Rabe lässt die Beute los.
                lasseFallen();
            }
            if (isTame() && tickCount % 20 == 0) warne(hier);
        }
    }

    private void flattere() {
        // In the air flapSpeed rises by 1.2 per tick and hits its cap of 1 at once; on the ground
        // it falls by 0.3 and reaches 0 within four ticks. Downward motion in the air is cut to
        // 60% each tick, giving a slow glide.
        this.oFlap = flap;
        this.oFlapSpeed = flapSpeed;
        flapSpeed += (!onGround() && !isPassenger() ? 4 : -1) * 0.3F;
        flapSpeed = Mth.clamp(flapSpeed, 0.0F, 1.0F);

        if (!onGround() && flapping < 1.0F) flapping = 1.0F;
        flapping *= 0.9F;

        Vec3 bewegung = getDeltaMovement();
        if (!onGround() && bewegung.y < 0.0) {
            setDeltaMovement(bewegung.multiply(1, 0.6, 1));
        }
        flap += flapping * 2.0F;
    }

    /** Bei Schaden fällt die Beute aus dem Schnabel, außer beim Hetzen. */
    @Override
    public boolean hurt(DamageSource quelle, float menge) {
        // Once damage has landed, a raven drops its loot on the server unless it is hunting.
        boolean getroffen = super.hurt(quelle, menge);
        if (getroffen && !level().isClientSide && zustand != Zustand.HETZT) lasseFallen();
        return getroffen;
    }

    /* --------------------------------------------------------------- */
    /*  Fliegen                                                          */
    /* --------------------------------------------------------------- */

    public boolean isFlying() {
        // Any raven off the ground counts as flying, which also keeps it awake.
        return !onGround();
    }

    protected boolean isFlapping() {
        // Checked by the base movement code; onFlap then sets the next wing sound 0 to 0.5 blocks
        // further, half of flapSpeed.
        return flyDist > nextFlap;
    }

    protected void onFlap() {
        playSound(SoundEvents.PARROT_FLY, 0.15F, 0.7F);
        nextFlap = flyDist + flapSpeed / 2.0F;
    }

    /**
     * Empty override, so ravens never take fall damage.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    /* --------------------------------------------------------------- */
    /*  Keine Fortpflanzung                                              */
    /* --------------------------------------------------------------- */

    @Override
    public boolean canMate(Animal other) {
        // Ravens never breed: no mate, no offspring, and they are never babies.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean isBaby() {
        return false;
    }

    /* --------------------------------------------------------------- */
    /*  Krächzen                                                         */
    /* --------------------------------------------------------------- */

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while asleep; otherwise the raven call at a base interval of 240.
        return schlaeft() ? null : FyrMod.RABE_RUF.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FyrMod.RABE_RUF.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FyrMod.RABE_RUF.get();
    }

    public float getVoicePitch() {
        // Pitch from 0.85 to 1.15, clustered around 1.0 as the difference of two random floats.
        return (random.nextFloat() - random.nextFloat()) * 0.15F + 1.0F;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    /* --------------------------------------------------------------- */
    /*  Speichern                                                        */
    /* --------------------------------------------------------------- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Optional keys are written only when set: loot with its timer, nest with its due time,
        // recipient, white variant and maggot; missing keys read back as defaults.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Schwarm", schwarm);
        tag.putString("Zustand", zustand.name());
        if (traegtBeute()) {
            tag.put("Beute", beute().save(registryAccess()));
            tag.putInt("BeuteRest", beuteRest);
        }
        if (nest != null) {
            tag.put("Nest", NbtUtils.writeBlockPos(nest));
            tag.putLong("FundFaellig", fundFaellig);
        }
        if (gabeFuer != null) tag.putUUID("GabeFuer", gabeFuer);
        if (istWeiss()) tag.putBoolean("Weiss", true);
        if (made) tag.putBoolean("Made", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        schwarm = tag.getBoolean("Schwarm");
        if (tag.contains("Beute")) {
            entityData.set(BEUTE, ItemStack.parse(registryAccess(), tag.getCompound("Beute"))
                    .orElse(ItemStack.EMPTY));
            beuteRest = tag.getInt("BeuteRest");
        }
        // Read unconditionally: without the keys nest becomes null and fundFaellig 0.
        nest = NbtUtils.readBlockPos(tag, "Nest").orElse(null);
        fundFaellig = tag.getLong("FundFaellig");
        gabeFuer = tag.hasUUID("GabeFuer") ? tag.getUUID("GabeFuer") : null;
        setzeWeiss(tag.getBoolean("Weiss"));
        made = tag.getBoolean("Made");

        // An unknown state name maps to FOLGT; without a saved state the nest decides between
        // NEST_HEIM and FOLGT.
        zustand = tag.contains("Zustand") ? Zustand.aus(tag.getString("Zustand"))
                : nest != null ? Zustand.NEST_HEIM : Zustand.FOLGT;
        // Eine Hetzjagd wird nach dem Laden nicht fortgesetzt. Ein Schwarmrabe
        // bleibt in HETZT, findet kein Ziel und verschwindet im nächsten Tick.
        if (zustand == Zustand.HETZT && !schwarm) zustand = heim();
        // Ein angefangener Ausflug beginnt wieder im Nest.
        if (zustand == Zustand.NEST_AUSFLUG) zustand = Zustand.NEST_HEIM;
        // Nest states without a nest, and a messenger without a recipient, cannot resume, so they
        // fall back to FOLGT and BOTE_WEG.
        if ((zustand == Zustand.NEST_HEIM || zustand == Zustand.NEST_RUECKWEG) && nest == null) {
            zustand = Zustand.FOLGT;
        }
        if (zustand == Zustand.BOTE_HIN && gabeFuer == null) {
            zustand = Zustand.BOTE_WEG;
        }
        // Runs last, after the base class has loaded the tame state it depends on.
        richteLeben();
    }

    /* --------------------------------------------------------------- */
    /*  Goals                                                            */
    /* --------------------------------------------------------------- */

    /** Ein freier zahmer Rabe hetzt, wer seine Besitzerin zuletzt
     *  angegriffen hat. */
    private class VerteidigtGoal extends TargetGoal {
        /**
         * Remembers the owner's last-hurt timestamp already answered, so each new hit on the owner
         * triggers one hunt.
         */
        private int zuletztGeschlagen;
        @Nullable private LivingEntity angreifer;

        VerteidigtGoal() {
            super(RabeEntity.this, false);
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // Only a free tame raven defends: not sitting on command, in no nest state, not a
            // messenger. It ignores the owner herself, other ravens and animals tamed by the same
            // owner; the rest must pass the default attack conditions.
            if (!isTame() || isOrderedToSit()) return false;
            if (zustand == Zustand.NEST_HEIM || zustand == Zustand.NEST_AUSFLUG
                    || zustand == Zustand.NEST_RUECKWEG || istBote()) {
                return false;
            }
            LivingEntity herr = getOwner();
            if (herr == null) return false;
            this.angreifer = herr.getLastHurtByMob();
            int stand = herr.getLastHurtByMobTimestamp();
            if (stand == zuletztGeschlagen || angreifer == null) return false;
            if (angreifer == herr || angreifer instanceof RabeEntity) return false;
            if (angreifer instanceof TamableAnimal zahm && zahm.getOwner() == herr) return false;
            return canAttack(angreifer, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            LivingEntity herr = getOwner();
            if (herr != null) this.zuletztGeschlagen = herr.getLastHurtByMobTimestamp();
            hetze(angreifer);
            super.start();
        }
    }

    /** Wilde Raben klauen Glänzendes, das herumliegt. */
    private class KlauGoal extends Goal {
        @Nullable private ItemEntity fund;

        KlauGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (isTame() || istBote() || traegtBeute()) return false;
            if (random.nextInt(20) != 0) return false; // nicht jeden Tick
            List<ItemEntity> funde = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(12, 6, 12),
                    it -> it.isAlive() && gefaellt(it.getItem()));
            this.fund = funde.isEmpty() ? null : funde.get(0);
            return fund != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once the item is gone or anything is carried.
            return fund != null && fund.isAlive() && !traegtBeute();
        }

        @Override
        public void tick() {
            if (fund == null) return;
            getLookControl().setLookAt(fund);
            getNavigation().moveTo(fund.getX(), fund.getY() + 0.5, fund.getZ(), 1.2);
            // Grabs within about 1.6 blocks (squared 2.5), then clears fund so the goal ends.
            if (distanceToSqr(fund) < 2.5) {
                nimmBeute(fund);
                fund = null;
            }
        }
    }

    /** Wilde Raben pflücken frische Saat, wo keine Vogelscheuche wacht. */
    private class PflueckGoal extends Goal {
        @Nullable private BlockPos saat;

        PflueckGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Skipped while satt runs. The box is 41 × 9 × 41 positions and the closest allowed
            // crop wins; immutable copies are needed because betweenClosed reuses one mutable
            // position.
            if (isTame() || istBote() || satt > 0) return false;
            if (random.nextInt(20) != 0) return false;
            this.saat = null;
            BlockPos mitte = blockPosition();
            double naechste = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-FELDWEITE, -4, -FELDWEITE),
                    mitte.offset(FELDWEITE, 4, FELDWEITE))) {
                if (darfPfluecken(level(), p)) {
                    double d = p.distSqr(mitte);
                    if (d < naechste) {
                        naechste = d;
                        this.saat = p.immutable();
                    }
                }
            }
            return saat != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Continues while the crop is still fresh; the scarecrow is rechecked on arrival.
            return saat != null && frischGesaet(level().getBlockState(saat));
        }

        @Override
        public void tick() {
            if (saat == null) return;
            getLookControl().setLookAt(Vec3.atCenterOf(saat));
            getNavigation().moveTo(saat.getX() + 0.5, saat.getY() + 0.5, saat.getZ() + 0.5, 1.2);
            // Within 1.6 blocks the crop is rechecked, broken without drops and satt set; saat is
            // cleared either way so the goal ends.
            if (blockPosition().closerThan(saat, 1.6)) {
                if (level() instanceof ServerLevel hier && darfPfluecken(hier, saat)) {
                    hier.destroyBlock(saat, false);
                    hier.playSound(null, saat, SoundEvents.CROP_BREAK,
                            SoundSource.NEUTRAL, 0.6F, 1.3F);
                    satt = SATT;
                }
                saat = null;
            }
        }
    }

    /** Wilde Raben fliegen gern auf Bäume. */
    private static class BaumflugGoal extends WaterAvoidingRandomFlyingGoal {
        /**
         * A static class, so it reaches the raven's own methods through this field.
         */
        private final RabeEntity rabe;

        BaumflugGoal(RabeEntity rabe, double speed) {
            super(rabe, speed);
            this.rabe = rabe;
        }

        @Override
        public boolean canUse() {
            // Wild, non-messenger, awake ravens only, on top of the base goal's conditions.
            return !rabe.isTame() && !rabe.istBote() && !rabe.schlaeft() && super.canUse();
        }

        @Nullable
        @Override
        protected Vec3 getPosition() {
            // When the random draw reaches probability a tree spot is tried first; with none
            // found, or otherwise, the base flying goal picks its own random position.
            Vec3 ziel = null;
            if (mob.getRandom().nextFloat() >= probability) ziel = baum();
            return ziel != null ? ziel : super.getPosition();
        }

        /** Ein freier Platz über Laub, Stamm oder Zaun in der Nähe. */
        @Nullable
        private Vec3 baum() {
            // Scans 7 × 13 × 7 positions around the raven, skipping its own block, and returns the
            // bottom center of the first empty two-block space above leaves, logs or fences in
            // scan order.
            BlockPos hier = mob.blockPosition();
            for (BlockPos p : BlockPos.betweenClosed(hier.offset(-3, -6, -3), hier.offset(3, 6, 3))) {
                if (hier.equals(p)) continue;
                BlockState unten = mob.level().getBlockState(p.below());
                boolean baum = unten.is(BlockTags.LEAVES) || unten.is(BlockTags.LOGS)
                        || unten.is(BlockTags.FENCES);
                if (baum && mob.level().isEmptyBlock(p) && mob.level().isEmptyBlock(p.above())) {
                    return Vec3.atBottomCenterOf(p);
                }
            }
            return null;
        }
    }
}
