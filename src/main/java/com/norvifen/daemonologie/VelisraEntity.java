package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.netzwerk.LehrgespraechPaket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Velisra, eine gerufene Dämonin und Lehrmeisterin. Sie erscheint dort, wohin
 * {@link #rufe} sie ruft, und greift zunächst an. Mit einem Menschenherzen
 * besänftigt, bietet sie dem Rufer die noch offenen Lehren an, stellt eine
 * Prüfung und schaltet nach deren Erfüllung die gewählte Lehre frei.
 *
 * <p>Wird sie besiegt, lässt sie ein Dämonenherz und Dämonenhörner fallen.</p>
 *
 * <h1>Kampf</h1>
 * <p>Drei Phasen im Wechsel:</p>
 * <ul>
 *   <li><b>Nahangriff</b> (~6 s): die normale KI greift an.</li>
 *   <li><b>Blinzeln</b>: Teleport auf einen Kreis von {@value #BLINZEL_WEITE}
 *       Blöcken Radius um ihr Ziel.</li>
 *   <li><b>Fernkampf</b> (~5 s): schwarze Magie als Partikelstrahl mit
 *       Blindheit; ist das Ziel zu nah, weicht sie aus.</li>
 * </ul>
 *
 * <p>Geduld: nach {@value #GEDULD} Ticks ohne Ziel geht sie von selbst.</p>
 */
public class VelisraEntity extends Monster implements Lehrmeister, GeoEntity {

    /** Maße der Hitbox. */
    public static final float BREITE = 0.8f;
    public static final float HOEHE = 2.2f;

    /** Maximales Leben. */
    public static final double LEBEN = 60;

    /** Nahkampfschaden. */
    public static final double SCHADEN = 7;

    /** Dauer der Angriffs- bzw. Lockanimation in Ticks. */
    public static final int HIEB_TICKS = 25;
    public static final int LOCK_TICKS = 68;

    /** Ticks ohne Ziel, nach denen sie von selbst geht. */
    public static final int GEDULD = 6000;

    // --- Kampfphasen ----------------------------------------------------------

    /** Die Phasendauern in Ticks. */
    private static final int NAH_TICKS = 120;    // ~6 s
    private static final int FERN_TICKS = 100;   // ~5 s
    private static final double BLINZEL_WEITE = 8.0;

    private enum Kampf { NAH, BLINZELT, FERN }
    private Kampf kampf = Kampf.NAH;
    private int kampfUhr = NAH_TICKS;

    /** Der Takt, in dem sie im Fernkampf schwarze Magie wirft (~1,25 s). */
    private static final int WURF_TAKT = 25;

    /** Ihre aktuelle Aktion für die Animation: 0 keine, 1 locken, 2 angreifen. */
    private static final EntityDataAccessor<Integer> AKTION =
            SynchedEntityData.defineId(VelisraEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.velisra.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.velisra.walk");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.velisra.attack");
    private static final RawAnimation BECKON =
            RawAnimation.begin().thenPlay("animation.velisra.beckon");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Restdauer der Angriffsanimation in Ticks. */
    private int hiebt;
    /**
     * Remaining ticks of the beckon animation.
     */
    private int lockt;
    /**
     * Consecutive server ticks without a target.
     */
    private int leer;
    /** Wem ihr Erscheinen angekündigt wird. */
    @Nullable private ServerPlayer ansager;
    /** Restzeit bis zu ihrem Auftritt. */
    private int auftrittUhr;
    /** Wer sie gerufen hat. */
    private UUID rufer;
    /** Ob sie mit einem Menschenherzen besänftigt wurde. */
    private boolean befriedet;

    /** Ticks nach einer Lektion, bis sie von selbst geht. */
    private static final int ABSCHIED_TICKS = 8 * 20;
    private int abschied;
    /** Ob sie schon einmal gelehrt hat — der Ton des Abschieds. */
    private boolean hatGelehrt;


    @Nullable
    public UUID rufer() {
        return rufer;
    }

    public VelisraEntity(EntityType<? extends VelisraEntity> t, Level level) {
        super(t, level);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, LEBEN)
                .add(Attributes.ATTACK_DAMAGE, SCHADEN)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The action is synced so the client-side animation controller follows the server's
        // changes. It starts at 0, meaning no action.
        builder.define(AKTION, 0);
    }

    @Override
    protected void registerGoals() {
        // Swimming has top priority, so she does not sink while chasing.
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps her pursuing the target even when it is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));

        // Retaliating against an attacker takes priority over seeking the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                ziel -> !befriedet));
    }

    /**
     * Ruft sie an das Mal: sie erscheint dem Rufer zugewandt, nimmt ihn ins
     * Ziel und kündigt sich mit Seelenfeuer, Rauch und Ton an.
     */
    public static VelisraEntity rufe(ServerLevel level, BlockPos mal, ServerPlayer wer) {
        VelisraEntity sie = new VelisraEntity(FyrMod.VELISRA.get(), level);
        // Sie steht mittig auf dem Mal, dem Spieler zugewandt.
        sie.moveTo(mal.getX() + 0.5, mal.getY(), mal.getZ() + 0.5,
                wer.getYRot() + 180.0f, 0.0f);
        sie.rufer = wer.getUUID();
        // Bis zu ihrem Auftritt bleibt sie verborgen.
        Auftritt.verstecke(sie);
        level.addFreshEntity(sie);
        // 120 ticks, about 6 s, until her appearance. Auftritt.laufe counts this down each tick
        // and returns the new value.
        sie.auftrittUhr = Auftritt.DAUER;
        sie.setTarget(wer);
        sie.lockt = LOCK_TICKS;
        sie.entityData.set(AKTION, 1);

        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, sie.getX(), sie.getY() + 1.0, sie.getZ(),
                60, 0.5, 1.0, 0.5, 0.04);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, sie.getX(), sie.getY() + 1.0, sie.getZ(),
                40, 0.5, 1.0, 0.5, 0.02);
        level.playSound(null, mal, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 0.9f, 0.7f);

        sie.ansager = wer;
        return sie;
    }

    // --- Unterricht -----------------------------------------------------------

    /**
     * Der erste Fluch, den dieser Spieler noch nicht hat, in der Reihenfolge
     * von {@link Fluch#values()}; {@code null}, wenn er alle hat.
     */
    public static Fluch naechster(ServerPlayer spieler) {
        // Curses are checked in enum order, so the first missing one in that order wins.
        for (Fluch f : Fluch.values()) {
            if (!Fortschritt.hat(spieler, f.advancement())) return f;
        }
        return null;
    }

    /** Ob sie besänftigt ist. */
    public boolean befriedet() {
        return befriedet;
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // The client only reports success so the hand swings. All decisions are made on the
        // server.
        if (level().isClientSide || !(spieler instanceof ServerPlayer wer)) {
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Nur ihr Rufer kann mit ihr sprechen.
        if (rufer != null && !rufer.equals(wer.getUUID())) return InteractionResult.PASS;
        if (wer.getData(FyrMod.ATT_UNWUERDIG)) {
            FyrMod.fluestere(wer, Component.translatable("fyr.velisra.unwuerdig"));
            return InteractionResult.CONSUME;
        }

        ItemStack hand_stack = spieler.getItemInHand(hand);

        // Erst besänftigen, dann lehrt sie.
        if (!befriedet) {
            if (!hand_stack.is(FyrMod.MENSCHENHERZ.get())) {
                FyrMod.fluestere(wer, Component.translatable("fyr.velisra.will_herz"));
                return InteractionResult.CONSUME;
            }
            // The heart is consumed only on the first successful hand-in. The same click then goes
            // straight on to the trial or the dialogue.
            hand_stack.shrink(1);
            befriedet = true;
            // Clearing the last attacker as well keeps HurtByTargetGoal from picking the player
            // straight back up as a target.
            setTarget(null);
            setLastHurtByMob(null);
            lockt = LOCK_TICKS;
            entityData.set(AKTION, 1);
            playSound(SoundEvents.EVOKER_PREPARE_WOLOLO, 0.9f, 0.8f);
        }

        // Läuft schon eine Prüfung, wird nur sie gemessen.
        Pruefung.Art laufend = Pruefung.laufende(wer);
        if (laufend != null) {
            long jetzt = level().getDayTime();
            // Expiry is checked before fulfilment, so a trial that has lapsed fails even if its
            // task is done. Failure marks the player unworthy, which blocks all later talks with
            // her.
            if (Pruefung.verfallen(wer, jetzt)) {
                Pruefung.loesche(wer);
                wer.setData(FyrMod.ATT_UNWUERDIG, true);
                FyrMod.fluestere(wer, Component.translatable("fyr.velisra.versagt"));
                geht(true);
                return InteractionResult.CONSUME;
            }
            if (!Pruefung.erfuellt(wer)) {
                FyrMod.fluestere(wer, Pruefung.beschreibung(laufend));
                return InteractionResult.CONSUME;
            }
            Pruefung.loesche(wer);
            gibLektion(wer, offenesZiel(wer));
            return InteractionResult.CONSUME;
        }

        // Keine Prüfung offen: sie bietet die offenen Lehren an.
        oeffneGespraech(wer);
        return InteractionResult.CONSUME;
    }

    /** Öffnet beim Spieler das Lehrgespräch mit den offenen Lehren. */
    private void oeffneGespraech(ServerPlayer wer) {
        // If the client cannot receive this packet type, nothing is sent and the beckon animation
        // is not started either.
        if (!FyrMod.erreichbar(wer, LehrgespraechPaket.TYP)) return;
        PacketDistributor
                .sendToPlayer(wer, new LehrgespraechPaket(
                        getId(), offeneLehren(wer), hatGelehrt, redeFuer(wer)));
        lockt = LOCK_TICKS;
        entityData.set(AKTION, 1);
    }

    /**
     * Ihre Rede an diesen Spieler — je nach Stand der Dinge. Wer noch etwas zu
     * erbitten hat, hört die Lehren; wer schon gelehrt hat, hört den Abschied.
     */
    private String redeFuer(ServerPlayer wer) {
        if (hatGelehrt) {
            // Four speeches in all: whether she has taught before, crossed with whether anything
            // is still open.
            return offeneLehren(wer).isEmpty() ? "fyr.velisra.rede.abschied" : "fyr.velisra.rede.weiter";
        }
        return offeneLehren(wer).isEmpty() ? "fyr.velisra.rede.nichts_mehr" : "fyr.velisra.rede.waehle";
    }

    /**
     * Was Velisra ihm noch beibringen kann — je fehlendem Fluch ein Eintrag und,
     * wenn alle gelernt sind, die Klinge als letzte Lehre.
     */
    public static List<String> offeneLehren(ServerPlayer wer) {
        List<String> raus = new ArrayList<>();
        for (Fluch f : Fluch.values()) {
            if (Fortschritt.hat(wer, f.advancement())) continue;
            raus.add(Lehrliste.eintrag(f.getName(), "fyr.fluch." + f.getName()));
        }
        // The blade is offered only once every curse is learned and only until it is unlocked
        // itself, so the list is empty once everything is done.
        if (raus.isEmpty() && !Fortschritt.hat(wer, "klinge"))
            raus.add(Lehrliste.eintrag("klinge", "fyr.velisra.lehre.klinge"));
        return raus;
    }

    /** Nimmt die gewählte Lehre an: stellt die Prüfung, sonst nichts. */
    @Override
    public boolean nimmWahl(ServerPlayer wer, String lehre) {
        // All three must hold: she is pacified, the choice is one of the lessons currently open to
        // this player, and no trial is already running. Anything else is refused without side
        // effects.
        if (!befriedet) return false;
        if (!Lehrliste.hat(offeneLehren(wer), lehre)) return false;
        if (Pruefung.laufende(wer) != null) return false;
        Pruefung.Art aufgabe = "klinge".equals(lehre)
                ? Pruefung.fuerKlinge()
                : Pruefung.fuerFluch(Fluch.vonName(lehre));
        // The trial records the current day time and this entity's UUID along with the task.
        Pruefung.stelle(wer, aufgabe, level().getDayTime(), getUUID());
        // Die Wahl wird gemerkt, bis die Prüfung erfüllt ist.
        wer.getPersistentData().putString("FyrVelisraWahl", lehre);
        lockt = LOCK_TICKS;
        entityData.set(AKTION, 1);
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8f, 0.8f);
        FyrMod.fluestere(wer, Pruefung.beschreibung(aufgabe));
        return true;
    }

    private static String offenesZiel(ServerPlayer wer) {
        return wer.getPersistentData().getString("FyrVelisraWahl");
    }

    private static int gelernt(ServerPlayer wer) {
        int n = 0;
        for (Fluch f : Fluch.values()) if (Fortschritt.hat(wer, f.advancement())) n++;
        return n;
    }

    private void gibLektion(ServerPlayer wer, String gewaehlt) {
        // The stored choice is removed first, so it is gone even when no curse is left to teach
        // and the method returns early.
        wer.getPersistentData().remove("FyrVelisraWahl");
        if ("klinge".equals(gewaehlt)) {
            FyrMod.schalteFrei(wer, "klinge");
        } else {
            Fluch fluch = Fluch.vonName(gewaehlt);
            // If the stored choice names no curse, the first curse the player still lacks is
            // taught instead. naechster returns null only when he has all of them.
            if (fluch == null) fluch = naechster(wer);
            if (fluch == null) {
                FyrMod.fluestere(wer, Component.translatable("fyr.velisra.nichts_mehr"));
                return;
            }
            FyrMod.schalteFrei(wer, fluch.advancement());
        }
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.2, getZ(), 30, 0.4, 0.6, 0.4, 0.02);
        }
        // hatGelehrt is set before the dialogue reopens, so redeFuer already picks the "weiter" or
        // "abschied" speech. It is not saved, so after a reload she speaks as one who has not yet
        // taught.
        hatGelehrt = true;
        // Das Gespräch bleibt offen für weitere Lehren; danach geht sie.
        oeffneGespraech(wer);
        // She leaves 160 ticks (8 s) after the lesson unless the entity is removed earlier.
        abschied = ABSCHIED_TICKS;
    }

    /** Geht mit Rauch; zornig mit drohendem, sonst mit feierndem Laut. */
    private void geht(boolean zornig) {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(),
                    40, 0.5, 1.0, 0.5, 0.02);
            sl.playSound(null, blockPosition(),
                    zornig ? SoundEvents.EVOKER_PREPARE_ATTACK : SoundEvents.EVOKER_CELEBRATE,
                    SoundSource.HOSTILE, 1.0f, zornig ? 0.6f : 1.0f);
        }
        discard();
    }

    /** Schaltet einen Fluch frei und beendet den Kampf. */
    @SuppressWarnings("unused")
    private void lehre(ServerPlayer wer, Fluch fluch) {
        FyrMod.schalteFrei(wer, fluch.advancement());
        setTarget(null);
        setLastHurtByMob(null);
        lockt = LOCK_TICKS;
        entityData.set(AKTION, 1);

        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.2, getZ(),
                    30, 0.4, 0.6, 0.4, 0.02);
        }
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8f, 1.2f);

        FyrMod.fluestere(wer, Component.translatable("fyr.velisra.gelernt",
                Component.translatable(fluch.schluessel())));
    }

    // --- Kampf ----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (hiebt > 0) hiebt--;
        if (lockt > 0) lockt--;
        // The animation state only returns to 0 once both the attack and beckon timers have run
        // out, so whichever is longer keeps the last action showing.
        if (!level().isClientSide && hiebt == 0 && lockt == 0 && entityData.get(AKTION) != 0) {
            entityData.set(AKTION, 0);
        }
        auftrittUhr = Auftritt.laufe(this, auftrittUhr, Auftritt.VELISRA,
                ansager, "fyr.velisra.kommt");

        // The countdown only runs while abschied is above zero, and geht(false) fires exactly
        // once, on the tick it reaches zero. It is saved and restored, so a pending departure
        // survives a reload.
        if (abschied > 0 && --abschied == 0) geht(false);

        if (!level().isClientSide) {
            fuehreKampf();

            // Zu lange ohne Ziel: sie geht von selbst.
            leer = getTarget() == null ? leer + 1 : 0;
            if (leer > GEDULD) geht();
        }
    }

    /** Geht mit Rauch und einem leisen Zauberlaut. */
    private void geht() {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(),
                    40, 0.5, 1.0, 0.5, 0.02);
        }
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8f, 0.5f);
        discard();
    }

    private void fuehreKampf() {
        LivingEntity ziel = getTarget();
        // A missing or dead target, or pacification, puts the cycle back to a fresh melee phase
        // and makes sure her AI is switched on.
        if (ziel == null || !ziel.isAlive() || befriedet) {
            // Ohne Ziel oder besänftigt: Phasen zurücksetzen.
            kampf = Kampf.NAH;
            kampfUhr = NAH_TICKS;
            setNoAi(false);
            return;
        }
        if (kampfUhr > 0) kampfUhr--;

        switch (kampf) {
            case NAH -> {
                // Nahangriff: ihre normale KI tut die Arbeit.
                if (kampfUhr <= 0) {
                    kampf = Kampf.BLINZELT;
                    // She waits 8 ticks in this phase before the teleport.
                    kampfUhr = 8;
                }
            }
            case BLINZELT -> {
                // Teleport um das Ziel, einmal pro Phase.
                if (kampfUhr <= 0) {
                    blinzleFort(ziel);
                    kampf = Kampf.FERN;
                    kampfUhr = FERN_TICKS;
                }
            }
            case FERN -> {
                // Ist das Ziel näher als 5 Blöcke, weicht sie von ihm weg aus.
                if (distanceToSqr(ziel) < 25.0) {
                    // She heads for the point mirrored through her own position. If the target
                    // stands 3 blocks east of her, she walks to a spot 3 blocks west of her, at a
                    // speed factor of 1.2.
                    getNavigation().moveTo(getX() + (getX() - ziel.getX()), getY(),
                            getZ() + (getZ() - ziel.getZ()), 1.2);
                }
                // kampfUhr is decremented before this check, so a ranged phase that starts at 100
                // casts at 75, 50, 25 and 0. That is four casts per phase, and the last one falls
                // on the same tick as the switch back to melee.
                if (kampfUhr % WURF_TAKT == 0) wirfSchwarzeMagie(ziel);
                if (kampfUhr <= 0) {
                    kampf = Kampf.NAH;
                    kampfUhr = NAH_TICKS;
                }
            }
        }
    }

    /** Teleport auf einen Kreis um das Ziel, auf eine freie Stelle; bis zu 12 Versuche. */
    private void blinzleFort(LivingEntity ziel) {
        if (!(level() instanceof ServerLevel sl)) return;
        sl.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1.0, getZ(),
                40, 0.4, 0.8, 0.4, 0.4);
        for (int versuch = 0; versuch < 12; versuch++) {
            double winkel = random.nextDouble() * Math.PI * 2;
            double x = ziel.getX() + Math.cos(winkel) * BLINZEL_WEITE;
            double z = ziel.getZ() + Math.sin(winkel) * BLINZEL_WEITE;
            // The heightmap ignores leaves, so she lands on top of the highest solid or fluid
            // block in that column, not inside the canopy.
            BlockPos ort = sl.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(x, getY(), z));
            // The test uses her current bounding box shifted onto the centre of the surface block.
            // If all 12 tries collide, she stays where she is, but the portal particles and sound
            // still play.
            if (sl.noCollision(this, getBoundingBox().move(ort.getX() + 0.5 - getX(),
                    ort.getY() - getY(), ort.getZ() + 0.5 - getZ()))) {
                teleportTo(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5);
                break;
            }
        }
        sl.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1.0, getZ(),
                40, 0.4, 0.8, 0.4, 0.4);
        sl.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    /** Schwarze Magie: ein Partikelstrahl zum Ziel, Magieschaden und Blindheit. */
    private void wirfSchwarzeMagie(LivingEntity ziel) {
        if (!(level() instanceof ServerLevel sl)) return;
        Vec3 von = position().add(0, getEyeHeight() * 0.8, 0);
        Vec3 nach = ziel.position().add(0, ziel.getBbHeight() * 0.5, 0);
        Vec3 weg = nach.subtract(von);
        double laenge = weg.length();
        // One particle every half block, starting half a block out. At a distance of 4 blocks that
        // gives 7 particles, at 0.5 to 3.5.
        for (double t = 0.5; t < laenge; t += 0.5) {
            Vec3 p = von.add(weg.normalize().scale(t));
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
        ziel.hurt(damageSources().indirectMagic(this, this), 4.0f);
        if (ziel instanceof LivingEntity lebend) {
            lebend.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
        }
        sl.playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.9f, 1.3f);

        // Die Angriffsanimation für den Zauber abspielen.
        lockt = 0;
        hiebt = HIEB_TICKS;
        entityData.set(AKTION, 2);
    }

    // --- Schaden & Beute ------------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity ziel) {
        boolean getroffen = super.doHurtTarget(ziel);
        if (getroffen) {
            hiebt = HIEB_TICKS;
            entityData.set(AKTION, 2);
        }
        return getroffen;
    }

    /** Besiegt, lässt sie ein Dämonenherz und ein bis zwei Dämonenhörner zurück. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource quelle, boolean vonSpieler) {
        super.dropCustomDeathLoot(level, quelle, vonSpieler);
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHERZ.get()));
        // 1 + nextInt(2) yields one or two horns.
        spawnAtLocation(new ItemStack(FyrMod.DAEMONENHORN.get(), 1 + random.nextInt(2)));
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    // --- Töne -----------------------------------------------------------------

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.EVOKER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource quelle) { return SoundEvents.EVOKER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }

    // --- Persistenz -----------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The caller is only written when known. On reading, a missing key gives null, and missing
        // flags read as false or 0.
        if (rufer != null) tag.putUUID("Rufer", rufer);
        tag.putBoolean("Befriedet", befriedet);
        if (abschied > 0) tag.putInt("Abschied", abschied);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        rufer = tag.hasUUID("Rufer") ? tag.getUUID("Rufer") : null;
        befriedet = tag.getBoolean("Befriedet");
        abschied = tag.getInt("Abschied");
    }

    // --- Animation ------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        steuerung.add(new AnimationController<>(this, "bewegung", 4, this::bewegung));
        // No blend time, so attack and beckon start immediately. STOP ends the action layer when
        // the state is 0.
        steuerung.add(new AnimationController<>(this, "aktion", 0, this::aktion));
    }

    private PlayState bewegung(AnimationState<VelisraEntity> zustand) {
        return zustand.setAndContinue(zustand.isMoving() ? WALK : IDLE);
    }

    private PlayState aktion(AnimationState<VelisraEntity> zustand) {
        return switch (entityData.get(AKTION)) {
            case 1 -> zustand.setAndContinue(BECKON);
            case 2 -> zustand.setAndContinue(ATTACK);
            default -> PlayState.STOP;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Wer sie gerufen hat. */
    public UUID ruferFuerProbe() {
        return rufer;
    }

}
