package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.zeichen.Zeichenart;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Der Kobold: ein zahmer Vertrauter, der Gaben annimmt, Dienste verrichtet
 * (siehe {@link Koboldgang}) und im Kampf springt und Scherben wirft.
 */
public class KoboldEntity extends TamableAnimal {

    /** Abklingzeit des Schleiersprungs in Ticks. */
    private static final int SPRUNG_COOLDOWN = 200; // 10 s
    /** Ticks bis zum nächsten Scherbenwurf. */
    private static final int WURF_COOLDOWN = 160; // 8 s
    /** Wie lange ein Kobold einen Auftrag ausführt (Ticks). 60 s. */
    public static final int DIENST_DAUER = 1_200;

    private int sprungCooldown = 0;
    private int wurfCooldown = 0;
    /**
     * True while the jump or throw goal runs. hurt() then reduces damage.
     */
    private boolean imSprung = false;
    /**
     * Set only from a save, and readAdditionalSaveData clears it again.
     */
    private int dienstRest = 0;

    /** Wen der Kobold erwählt hat (geteilt mit dem Client). */
    private static final EntityDataAccessor<java.util.Optional<UUID>> ERWAEHLT =
        SynchedEntityData.defineId(KoboldEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Was der Kobold gerade in der Hand hält — geteilt, damit man sieht, was er
     * trägt und überreicht.
     */
    private static final EntityDataAccessor<ItemStack> IN_DER_HAND =
        SynchedEntityData.defineId(KoboldEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Was der Kobold gerade in der Hand hält (identisch auf Client und Server). */
    public ItemStack inDerHand() {
        return entityData.get(IN_DER_HAND);
    }

    /** Ohrstellung für das Modell. */
    public float ohrStellung = -0.52f; // Ruhestellung leicht nach außen

    /** Index der Farbvariante. Geteilt → Client zeigt sie. */
    private static final EntityDataAccessor<Integer> VARIANTE =
        SynchedEntityData.defineId(KoboldEntity.class, EntityDataSerializers.INT);

    /** Anzahl der Farbvarianten. */
    public static final int VARIANTEN = 4;

    // === Der Besuch: der Kobold holt eine Gabe und bringt den Lohn. ============

    /** Macht er gerade so einen Besuch? */
    private boolean besuch = false;
    /** Die Gabe am Boden, die er holt (kann fehlen, wenn jemand sie aufhob). */
    private net.minecraft.world.entity.item.ItemEntity besuchGabe;
    /** Der Spieler, dem er es bringt. */
    private net.minecraft.world.entity.player.Player besuchSpieler;
    /** Was er beim Verschwinden fallen lässt. */
    private java.util.List<net.minecraft.world.item.ItemStack> besuchLohn = java.util.List.of();
    /** Verstrichene Besuchs-Ticks (Rückfall, falls etwas hängt). */
    private int besuchTimer = 0;
    /** Für Speichern/Laden: die UUID der liegenden Gabe. */
    private java.util.UUID besuchGabeRest;
    /** 0 = Anlauf, 1 = Gabe greifen, 2 = warten, dann Verschwinden. */
    private int besuchPhase = 0;

    /** Reichweite, in der Spieler ihn sehen und davon erfahren. */
    private static final double SICHTWEITE = 12.0;

    public KoboldEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // The server rolls a variant here. finalizeSpawn, besuche, kehrtHeim, schliessePakt and
        // loading may overwrite it.
        if (!level.isClientSide) setVariante(level.getRandom().nextInt(VARIANTEN));
    }

    /**
     * 40 health and a follow range of 24 blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.ATTACK_DAMAGE, 3.0)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until the server sets them, ERWAEHLT is empty, VARIANTE is 0 and the hand is empty.
        builder.define(ERWAEHLT, Optional.empty());
        builder.define(VARIANTE, 0);
        builder.define(IN_DER_HAND, ItemStack.EMPTY);
    }

    /** Ob ein Spieler in unmittelbarer Nähe ist. */
    public boolean jemandNah() {
        // Any player within 4 blocks.
        return level().getNearestPlayer(this, 4.0) != null;
    }

    /** Gleicht die geteilte Hand mit der gehaltenen Gabe ab. */
    private void zeigeHand() {
        ItemStack zeig = gabeInDerHand;
        // Sets only on change, so the value is not resent every tick. The copy keeps the synced
        // stack apart from the held one.
        if (!ItemStack.matches(entityData.get(IN_DER_HAND), zeig)) entityData.set(IN_DER_HAND, zeig.copy());
    }

    public int variante() {
        return entityData.get(VARIANTE);
    }

    public void setVariante(int v) {
        // floorMod keeps the value in 0..3 for any input. For example, -1 gives 3 and 5 gives 1.
        entityData.set(VARIANTE, Math.floorMod(v, VARIANTEN));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance schwierigkeit,
                                        MobSpawnType art, @Nullable SpawnGroupData daten) {
        setVariante(level.getRandom().nextInt(VARIANTEN));
        return super.finalizeSpawn(level, schwierigkeit, art, daten);
    }

    public Optional<UUID> erwaehlt() {
        return entityData.get(ERWAEHLT);
    }

    public void erwaehle(@Nullable UUID wer) {
        entityData.set(ERWAEHLT, Optional.ofNullable(wer));
    }

    @Override
    public void tame(Player spieler) {
        super.tame(spieler);
        erwaehle(spieler.getUUID());
    }

    @Override
    public void setOwnerUUID(@Nullable UUID besitzer) {
        super.setOwnerUUID(besitzer);
        // A null owner leaves the chosen player unchanged.
        if (besitzer != null) erwaehle(besitzer);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 with MOVE, LOOK, JUMP and TARGET lets a visit override every other goal while
        // besuch is set.
        goalSelector.addGoal(0, new BesuchGoal());
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new GabenGoal());
        // The throw at priority 4 outranks the jump and melee at 5. Those two share a priority and
        // do not interrupt each other.
        goalSelector.addGoal(4, new ScherbenwurfGoal());
        goalSelector.addGoal(5, new SchleiersprungGoal());
        // The true flag keeps him chasing a target he cannot see.
        goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(6, new FolgeGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
    }

    /** Die Farbe der Vertrauten dieses Spielers; beim ersten Mal zufällig gewählt und gemerkt. */
    public static int farbeFuer(net.minecraft.world.entity.player.Player spieler, ServerLevel level) {
        if (spieler instanceof net.minecraft.server.level.ServerPlayer sp) {
            // A negative value means no colour yet. The first call rolls one and stores it, so all
            // of this player's kobolds share it.
            int f = sp.getData(FyrMod.ATT_KOBOLD_FARBE);
            if (f < 0) { f = level.getRandom().nextInt(VARIANTEN); sp.setData(FyrMod.ATT_KOBOLD_FARBE, f); }
            return f;
        }
        // Other players get a fresh random colour on each call, and nothing is stored.
        return level.getRandom().nextInt(VARIANTEN);
    }

    /**
     * Lässt einen Kobold kommen: er erscheint bei der Gabe, nimmt sie, lässt den
     * Lohn fallen und verschwindet. {@code gabe} darf null sein — dann tritt er
     * einfach auf.
     */
    public static void besuche(ServerLevel level, net.minecraft.core.BlockPos herkunft,
                                net.minecraft.world.entity.player.Player spieler,
                                net.minecraft.world.entity.item.ItemEntity gabe,
                                java.util.List<net.minecraft.world.item.ItemStack> lohn) {
        // create may return null, and then nobody comes.
        KoboldEntity kobold = FyrMod.KOBOLD.get().create(level);
        if (kobold == null) return;
        // Wo? Bei der Gabe, sonst über dem Herkunftsblock.
        net.minecraft.world.phys.Vec3 ort = gabe != null
            ? gabe.position()
            : net.minecraft.world.phys.Vec3.atBottomCenterOf(herkunft.above());
        // Erscheine über keinem Block, der ihn festhielte.
        var ecke = net.minecraft.core.BlockPos.containing(ort);
        // If the spot is inside a colliding block, he appears one block higher.
        if (!level.getBlockState(ecke).getCollisionShape(level, ecke).isEmpty()) {
            ort = ort.add(0, 1, 0);
        }
        kobold.moveTo(ort.x, ort.y, ort.z, level.getRandom().nextFloat() * 360, 0);
        kobold.besuch = true;
        kobold.besuchGabe = gabe;
        kobold.getNavigation().stop();
        kobold.besuchSpieler = spieler;
        kobold.erwaehle(spieler.getUUID()); // er schaut zu diesem Spieler
        // Die Farbe, die zu diesem Spieler gehört.
        kobold.setVariante(farbeFuer(spieler, level));
        // Copied so later changes to the caller's list leave the reward as it was.
        kobold.besuchLohn = new java.util.ArrayList<>(lohn);
        // Keeps the visitor from despawning before the visit ends.
        kobold.setPersistenceRequired();
        level.addFreshEntity(kobold);
        puff(level, kobold.position());
    }

    /** Rauchwolke und Teleportklang. */
    private static void puff(ServerLevel level, net.minecraft.world.phys.Vec3 ort) {
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
            ort.x, ort.y + 0.5, ort.z, 12, 0.25, 0.35, 0.25, 0.01);
        level.playSound(null, net.minecraft.core.BlockPos.containing(ort),
            net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
            net.minecraft.sounds.SoundSource.NEUTRAL, 0.35f, 1.6f);
    }

    /** Verschwinden: liegengebliebene Gabe entfernen, Lohn fallen lassen. */
    private void verpuffe() {
        if (level() instanceof ServerLevel serverLevel) {
            // besuchGabeRest is filled only by readAdditionalSaveData, so this lookup runs only
            // for a visit restored from a save. A fresh visit has already taken its gift in phase 1.
            if (besuchGabeRest != null) {
                var e = serverLevel.getEntity(besuchGabeRest);
                if (e instanceof net.minecraft.world.entity.item.ItemEntity ie) ie.discard();
            }
            for (net.minecraft.world.item.ItemStack stack : besuchLohn) {
                // Each reward stack is copied, so besuchLohn keeps its own stacks.
                var drop = new net.minecraft.world.entity.item.ItemEntity(serverLevel, getX(), getY() + 0.3, getZ(), stack.copy());
                drop.setDeltaMovement(0, 0.1, 0);
                // Kostbares soll nicht verfallen.
                if (stack.is(FyrMod.KOBOLDNADEL.get()) || stack.is(FyrMod.KOBOLDBRIEF.get()))
                    drop.setUnlimitedLifetime();
                serverLevel.addFreshEntity(drop);
            }
            puff(serverLevel, position());
        }
        // The entity is removed on either side; drops and effects happen only on the server.
        discard();
    }

    private class BesuchGoal extends Goal {
        BesuchGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP, Goal.Flag.TARGET)); }

        @Override
        public boolean canUse() { return besuch; }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            besuchTimer++;
            // Spieler weg oder der Besuch dauert zu lang? Dann verschwinden.
            if (besuchSpieler == null || !besuchSpieler.isAlive() || besuchTimer > 600) {
                verpuffe();
                return;
            }
            // Immer zum Spieler schauen.
            getLookControl().setLookAt(besuchSpieler, 30f, 30f);
            switch (besuchPhase) {
                case 0: // Anlauf.
                    // He stands for 40 ticks (2 s) before grabbing.
                    if (besuchTimer >= 40) besuchPhase = 1;
                    break;
                case 1: // Gabe greifen.
                    if (besuchGabe != null && besuchGabe.isAlive()) {
                        // He takes one item of the ground stack; the rest stays. If the gift is
                        // already gone, he grabs nothing and moves on.
                        setItemInHand(InteractionHand.MAIN_HAND, nimmEines(besuchGabe));
                        besuchGabe = null;
                    }
                    getNavigation().stop(); // still halten
                    besuchPhase = 2;
                    besuchTimer = 0;
                    break;
                // Vanishes 35 ticks after the grab.
                case 2: if (besuchTimer >= 35) verpuffe(); break;
                // Any other phase value ends the visit.
                default: verpuffe(); break;
            }
        }
    }

    // ===== Der Nahkampftreffer =====

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity ziel) {
        boolean getroffen = super.doHurtTarget(ziel);
        if (getroffen && level() instanceof ServerLevel welt) {
            welt.sendParticles(
                new DustParticleOptions(new org.joml.Vector3f(0.79f, 0.59f, 0.25f), 0.7f),
                ziel.getX(), ziel.getY() + ziel.getBbHeight() * 0.6, ziel.getZ(),
                5, 0.2, 0.2, 0.2, 0.02);
            welt.playSound(null, ziel.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_WEAK,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.6f);
        }
        return getroffen;
    }

    /**
     * Solange er im Sprung oder Scherbenwurf ist, hält seine Haut:
     * Treffer prallen zu großem Teil ab.
     */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource quelle, float schaden) {
        if (imSprung && !quelle.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // While imSprung is set, 10 damage, for example, becomes 3.5. Sources that bypass
            // invulnerability keep their full amount.
            schaden *= 0.35f;
        }
        return super.hurt(quelle, schaden);
    }

    // ===== Wer ihn sieht, erfährt von ihm =====

    private void wirdGesehen() {
        // Checks once per second (every 20 ticks).
        if (tickCount % 20 != 0) return; // nicht jeden Tick gucken
        if (!(level() instanceof ServerLevel welt)) return;
        for (var spieler : welt.getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class,
                getBoundingBox().inflate(SICHTWEITE))) {
            if (FyrMod.hatErreicht(spieler, "kobold_gesehen")) continue;
            if (spieler.hasLineOfSight(this)) FyrMod.schalteFrei(spieler, "kobold_gesehen");
        }
    }

    @Override
    public void tick() {
        super.tick();
        // zeigeHand runs before tickeUebergabe, so a hand cleared in the handover shows on the
        // next tick.
        if (!level().isClientSide) { zeigeHand(); wirdGesehen(); }
        if (sprungCooldown > 0) sprungCooldown--;
        if (wurfCooldown > 0) wurfCooldown--;
        // Server only. This is the only caller of tickeUebergabe.
        if (uebergabeRest > 0 && !level().isClientSide) tickeUebergabe();
        // Counts down ERSCHOEPFUNG (1200 ticks, 60 s). He stands up only if he was not sitting
        // before hilfAmKessel.
        if (erschoepft > 0 && !level().isClientSide) {
            erschoepft--;
            // Ist die Erschöpfung vorbei, steht er wieder auf, falls er vorher nicht saß.
            if (erschoepft <= 0 && !sassVorher) setOrderedToSit(false);
        }
    }

    /** Ob er sich nach der Kesselhilfe noch erholt. */
    public boolean erschoepft() { return erschoepft > 0; }

    /** Ist nie im Dienst. */
    public boolean imDienst() {
        return false;
    }

    // === Die Übergabe: der Kobold trägt eine Gabe sichtbar und reicht sie dann. ===

    private net.minecraft.world.item.ItemStack gabeInDerHand = net.minecraft.world.item.ItemStack.EMPTY;
    private int uebergabeRest = 0;
    private String uebergabeText = "";

    /** Wie lang er eine Gabe hält, bevor er sie reicht (Ticks). 5 Sekunden. */
    private static final int UEBERGABE_DAUER = 100;

    /** Ob er gerade etwas in den Händen trägt. */
    public boolean uebergibt() { return uebergabeRest > 0; }

    /**
     * Der Kobold zeigt, was er mitbringt, und übergibt es. {@code text} ist der
     * Übersetzungsschlüssel der Zeile, die beim Übergeben an den Besitzer geht.
     */
    public void ueberreiche(net.minecraft.world.item.ItemStack gabe, String text) {
        // Nothing happens on the client or for an empty stack. The copy keeps the caller's stack
        // apart.
        if (!(level() instanceof ServerLevel welt) || gabe.isEmpty()) return;
        this.gabeInDerHand = gabe.copy();
        this.uebergabeText = text;
        this.uebergabeRest = UEBERGABE_DAUER;
        setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, gabeInDerHand);
        // Er holt etwas hervor — man SIEHT es.
        welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.0f),
            getX(), getY() + 1.1, getZ(), 12, 0.25, 0.25, 0.25, 0.02);
        welt.playSound(null, blockPosition(),
            net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
            net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.4f);
    }

    private void tickeUebergabe() {
        if (uebergabeRest <= 0 || !(level() instanceof ServerLevel welt)) return;
        uebergabeRest--;

        // Only an online ServerPlayer owner counts. Without one, the gift drops where he stands
        // and no line is sent.
        var herrin = (getOwner() instanceof net.minecraft.server.level.ServerPlayer sp) ? sp : null;
        // Er geht zu seinem Besitzer hin, solange noch Zeit ist.
        if (herrin != null) {
            getLookControl().setLookAt(herrin, 30f, 30f);
            // Of the 100 ticks, he walks toward the owner during the first 60 (3 s) while more
            // than 2 blocks away. He stands still for the last 40.
            if (uebergabeRest > 40 && distanceToSqr(herrin) > 4.0)
                getNavigation().moveTo(herrin, 1.15);
            else
                getNavigation().stop();
        }

        // Funken-Schweif, damit der Weg der Übergabe sichtbar ist.
        if (uebergabeRest % 5 == 0)
            welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 0.7f),
                getX(), getY() + 1.0, getZ(), 2, 0.2, 0.15, 0.2, 0.01);

        // The handover happens only on the tick the counter reaches 0.
        if (uebergabeRest > 0) return;

        // Übergabe! Die Hand leeren, die Gabe vor den Besitzer legen.
        setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        // The drop lands 0.6 blocks from the owner, on the kobold's side. For example, owner at
        // x=0 and kobold at x=5 gives x=0.6.
        net.minecraft.world.phys.Vec3 wo = herrin != null
            ? herrin.position().add(position().subtract(herrin.position()).normalize().scale(0.6))
            : position();
        var drop = new net.minecraft.world.entity.item.ItemEntity(welt, wo.x, wo.y + 1.0, wo.z, gabeInDerHand.copy());
        drop.setDeltaMovement(0, 0.06, 0);
        drop.setUnlimitedLifetime(); // kostbar — soll nicht verfallen
        // No pickup delay, so the owner can take it at once.
        drop.setNoPickUpDelay();
        welt.addFreshEntity(drop);
        welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.3f),
            wo.x, wo.y + 1.0, wo.z, 20, 0.3, 0.3, 0.3, 0.03);
        welt.playSound(null, blockPosition(),
            net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
            net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.1f);
        if (herrin != null && !uebergabeText.isEmpty())
            FyrMod.fluestere(herrin, net.minecraft.network.chat.Component.translatable(uebergabeText));
        // Cleared after the drop, so zeigeHand shows an empty hand on the next tick.
        this.gabeInDerHand = net.minecraft.world.item.ItemStack.EMPTY;
        this.uebergabeText = "";
    }

    /**
     * Der Kobold nimmt den Auftrag an und verschwindet. Die eigentliche Arbeit
     * übernimmt {@link Koboldgang}.
     *
     * @param ergebnis das, was der Dienst einbringt
     */
    public void beginneDienst(net.minecraft.world.item.ItemStack ergebnis) {
        if (!(level() instanceof ServerLevel welt)) return;
        // Without an online owner nothing happens and the kobold stays.
        if (!(getOwner() instanceof net.minecraft.server.level.ServerPlayer besitzer)) return;
        Koboldgang.beginne(besitzer, this, ergebnis, DIENST_DAUER);
        puff(welt, position());
        FyrMod.fluestere(besitzer, net.minecraft.network.chat.Component.translatable("fyr.kobold.dienst_begonnen"));
        // The kobold is removed here; the service goes on in Koboldgang.
        discard();
    }

    // === Der Kessel: Kobolde können Hand anlegen =====================

    /** Verbleibende Erschöpfungs-Ticks nach der Kesselhilfe. */
    private int erschoepft = 0;
    private boolean sassVorher = false; // ob er saß, bevor er mitanpackte

    /** Der Kobold tritt an den Kessel und hilft mit. */
    public void hilfAmKessel(net.minecraft.core.BlockPos kessel) {
        if (!(level() instanceof ServerLevel welt)) return;
        getLookControl().setLookAt(net.minecraft.world.phys.Vec3.atCenterOf(kessel));
        getNavigation().stop();
        welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.0f),
            kessel.getX() + 0.5, kessel.getY() + 0.9, kessel.getZ() + 0.5,
            16, 0.3, 0.1, 0.3, 0.02);
        welt.playSound(null, kessel, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
            net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.3f);
        // Danach setzt er sich und erholt sich.
        sassVorher = isOrderedToSit();
        setOrderedToSit(true);
        erschoepft = ERSCHOEPFUNG;
        if (getOwner() instanceof net.minecraft.server.level.ServerPlayer sp)
            FyrMod.fluestere(sp, net.minecraft.network.chat.Component.translatable("fyr.kobold.kessel_hand"));
    }

    public static final int ERSCHOEPFUNG = 1_200; // 60 s

    /** Sucht einen zahmen, freien Kobold des Spielers in Reichweite. */
    @org.jetbrains.annotations.Nullable
    public static KoboldEntity findePartner(ServerLevel level,
                                            net.minecraft.world.entity.player.Player spieler, double reichweite) {
        // Returns the first match in list order, not the nearest.
        for (KoboldEntity k : level.getEntitiesOfClass(KoboldEntity.class,
                spieler.getBoundingBox().inflate(reichweite)))
            if (k.isTame() && k.isOwnedBy(spieler) && !k.imDienst()) return k;
        return null;
    }

    // ===== Der Scherbenwurf: wegspringen, zwei Würfe, dann zurück =====

    private class ScherbenwurfGoal extends Goal {
        private static final Vector3f SCHLEIER = new Vector3f(0.62f, 0.42f, 0.78f);

        private static final double WURFWEITE = 8.0;
        private static final int ERSTE = 8;
        private static final int ZWEITE = 18;
        private static final int RUECKKEHR = 30;

        private int schritt;
        private LivingEntity ziel;

        ScherbenwurfGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (besuch || isOrderedToSit() || wurfCooldown > 0) return false;
            LivingEntity kandidat = getTarget();
            if (kandidat == null || !kandidat.isAlive()) return false;
            double abstand = distanceToSqr(kandidat);
            // 400 is 20 blocks squared.
            if (abstand > 400.0) return false;
            return wurfOrt(kandidat) != null;
        }

        @Override
        public boolean canContinueToUse() {
            // At one step per tick, the throws come at ticks 8 and 18 and the return at 30. The
            // goal ends on the tick after.
            return ziel != null && ziel.isAlive() && schritt <= RUECKKEHR;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            ziel = getTarget();
            schritt = 0;
            getNavigation().stop();
            net.minecraft.world.phys.Vec3 ort = wurfOrt(ziel);
            // Pushing schritt past RUECKKEHR makes canContinueToUse false at once. stop() still
            // sets the throw cooldown.
            if (ort == null) { schritt = RUECKKEHR + 1; return; }

            verpuffe(position());
            teleportTo(ort.x, ort.y, ort.z);
            lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, ziel.getEyePosition());
            setYBodyRot(getYRot());
            verpuffe(position());

            // From here until stop(), incoming hits are reduced in hurt().
            imSprung = true;
        }

        @Override
        public void tick() {
            if (ziel == null) return;
            schritt++;
            getLookControl().setLookAt(ziel, 30f, 30f);

            if (schritt == ERSTE || schritt == ZWEITE) wirf(ziel);

            if (schritt == RUECKKEHR) {
                // If nothing within 1.6 blocks of the target is free, he stays at the throw spot.
                net.minecraft.world.phys.Vec3 zurueck = nahOrt(ziel);
                if (zurueck != null) {
                    verpuffe(position());
                    teleportTo(zurueck.x, zurueck.y, zurueck.z);
                    lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                        ziel.getEyePosition());
                    setYBodyRot(getYRot());
                    verpuffe(position());
                }
            }
        }

        @Override
        public void stop() {
            imSprung = false;
            // Every end of the sequence costs 160 ticks (8 s), even a dead target or no spot
            // found.
            wurfCooldown = WURF_COOLDOWN;
            ziel = null;
        }

        /** Wirft eine Schleierscherbe in Richtung {@code aufWen}. */
        private void wirf(LivingEntity aufWen) {
            if (!(level() instanceof ServerLevel welt)) return;
            var scherbe = new SchleierscherbeEntity(welt, KoboldEntity.this);
            // Aims from 0.2 below its own eyes at the target's eyes. shoot uses speed 1.5 and
            // spread 1.0.
            Vec3 richtung = aufWen.getEyePosition().subtract(getEyePosition().subtract(0, 0.2, 0));
            scherbe.shoot(richtung.x, richtung.y, richtung.z, 1.5f, 1.0f);
            welt.addFreshEntity(scherbe);
            welt.playSound(null, blockPosition(),
                net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_BREAK,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.4f);
            swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        }

        @Nullable
        private net.minecraft.world.phys.Vec3 wurfOrt(LivingEntity aufWen) {
            for (int i = 0; i < 10; i++) {
                // Ten spots 36° apart on a circle of radius 8 around the target. The first free
                // one wins, starting on the +X side.
                double winkel = i * (Math.PI * 2.0 / 10);
                net.minecraft.world.phys.Vec3 kandidat =
                    aufWen.position().add(Math.cos(winkel) * WURFWEITE, 0, Math.sin(winkel) * WURFWEITE);
                if (istFrei(kandidat)) return kandidat;
            }
            return null;
        }

        @Nullable
        private net.minecraft.world.phys.Vec3 nahOrt(LivingEntity aufWen) {
            for (int i = 0; i < 8; i++) {
                double winkel = i * (Math.PI * 2.0 / 8);
                // Eight spots 45° apart, 1.6 blocks from the target.
                var kandidat = aufWen.position().add(Math.cos(winkel) * 1.6, 0, Math.sin(winkel) * 1.6);
                if (istFrei(kandidat)) return kandidat;
            }
            return null;
        }

        private void verpuffe(net.minecraft.world.phys.Vec3 wo) {
            if (!(level() instanceof ServerLevel welt)) return;
            welt.sendParticles(new DustParticleOptions(SCHLEIER, 1.4f),
                wo.x, wo.y + 0.6, wo.z, 14, 0.22, 0.4, 0.22, 0.02);
            puff(welt, wo);
            welt.playSound(null, net.minecraft.core.BlockPos.containing(wo),
                net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.5f, 1.6f);
        }

        private boolean istFrei(net.minecraft.world.phys.Vec3 ort) {
            // Shifts the current box so its feet stand at ort. The spot needs no collision there
            // and a non-air block below.
            var raum = getBoundingBox().move(ort.x - getX(), ort.y - getY(), ort.z - getZ());
            return level().noCollision(KoboldEntity.this, raum)
                && !level().getBlockState(net.minecraft.core.BlockPos.containing(ort).below()).isAir();
        }
    }

    // ===== Der Schleiersprung: aufladen, hinter das Ziel springen, zuschlagen =====

    private class SchleiersprungGoal extends Goal {

        private static final Vector3f BERNSTEIN = new Vector3f(0.79f, 0.59f, 0.25f);
        private static final Vector3f TIEF = new Vector3f(0.45f, 0.30f, 0.55f);

        private static final int AUFLADUNG = 18;

        private int aufladung;
        private int erholung;
        private boolean gesprungen;

        SchleiersprungGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity ziel = getTarget();
            if (besuch || isOrderedToSit() || sprungCooldown > 0) return false;
            if (ziel == null || !ziel.isAlive()) return false;
            double abstand = distanceToSqr(ziel);
            // These are squared distances, so only targets between 3 and 16 blocks away qualify.
            // Closer ones are left to melee.
            if (abstand <= 9.0 || abstand >= 256.0) return false;
            return sprungOrt(ziel) != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends once the jump has happened and the 12 recovery ticks have run out, or when the
            // target is gone.
            return getTarget() != null && getTarget().isAlive() && !(gesprungen && erholung <= 0);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            aufladung = AUFLADUNG;
            erholung = 12;
            gesprungen = false;
            getNavigation().stop();
            imSprung = true;
            level().playSound(null, blockPosition(),
                net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.5f);
        }

        @Override
        public void stop() {
            imSprung = false;
        }

        @Override
        public void tick() {
            LivingEntity ziel = getTarget();
            if (ziel == null) return;
            getLookControl().setLookAt(ziel, 30f, 30f);

            if (!gesprungen) {
                aufladung--;
                wirbel();
                if (aufladung <= 0) springe(ziel);
            } else {
                erholung--;
            }
        }

        private void wirbel() {
            if (!(level() instanceof ServerLevel welt)) return;
            // anteil climbs from 1/18 on the first charging tick to 1 at release. Over that time
            // the spiral radius shrinks from about 0.87 to 0.3 blocks and its height rises from
            // about 0.28 to 0.85.
            float anteil = 1.0f - aufladung / (float) AUFLADUNG;
            double radius = 0.9 - 0.6 * anteil;
            for (int arm = 0; arm < 2; arm++) {
                // The two arms sit half a turn apart and advance 0.55 rad per tick.
                double winkel = tickCount * 0.55 + arm * Math.PI;
                welt.sendParticles(new DustParticleOptions(BERNSTEIN, 0.8f + anteil * 0.5f),
                    getX() + Math.cos(winkel) * radius, getY() + 0.25 + anteil * 0.6,
                    getZ() + Math.sin(winkel) * radius, 1, 0.01, 0.01, 0.01, 0.0);
            }
            // Marks 4 ticks before the jump.
            if (aufladung == 4) {
                welt.sendParticles(new DustParticleOptions(TIEF, 1.4f),
                    getX(), getY() + 0.6, getZ(), 10, 0.3, 0.4, 0.3, 0.02);
                welt.playSound(null, blockPosition(),
                    net.minecraft.sounds.SoundEvents.PORTAL_TRIGGER,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 0.25f, 1.9f);
            }
        }

        @org.jetbrains.annotations.Nullable
        private net.minecraft.world.phys.Vec3 sprungOrt(LivingEntity ziel) {
            net.minecraft.world.phys.Vec3 blick = ziel.getLookAngle();
            net.minecraft.world.phys.Vec3 flach = new net.minecraft.world.phys.Vec3(blick.x, 0, blick.z);
            // Looking straight up or down leaves almost no horizontal part. +Z is used then,
            // because a near-zero vector has no direction to normalize to.
            flach = flach.lengthSqr() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : flach.normalize();
            for (int i = 0; i < 8; i++) {
                // Turns are tried in this order: 0, -45°, +45°, -90°, +90°, -135°, +135°, -180°.
                // Spots nearest to straight behind the target win, alternating sides.
                double drehung = i == 0 ? 0 : (i % 2 == 0 ? 1 : -1) * Math.ceil(i / 2.0) * (Math.PI / 4);
                net.minecraft.world.phys.Vec3 richtung = flach.yRot((float) drehung);
                // The candidate lies 1.3 blocks behind the target, measured against where it
                // looks. For example, a target at z=10 facing +Z gives z=8.7.
                net.minecraft.world.phys.Vec3 kandidat = ziel.position().subtract(richtung.scale(1.3));
                if (istFrei(kandidat)) return kandidat;
            }
            return null;
        }

        private boolean istFrei(net.minecraft.world.phys.Vec3 ort) {
            var raum = getBoundingBox().move(ort.x - getX(), ort.y - getY(), ort.z - getZ());
            return level().noCollision(KoboldEntity.this, raum)
                && !level().getBlockState(net.minecraft.core.BlockPos.containing(ort).below()).isAir();
        }

        private void springe(LivingEntity ziel) {
            // Goals only tick on the server, so this cast holds here.
            ServerLevel welt = (ServerLevel) level();
            net.minecraft.world.phys.Vec3 ort = sprungOrt(ziel);
            // With no free spot at jump time, the goal is marked done without a hit and without
            // setting sprungCooldown. It may start again as soon as its 12 recovery ticks end.
            if (ort == null) {
                gesprungen = true;
                return;
            }

            net.minecraft.world.phys.Vec3 herkunft = position();
            welt.sendParticles(new DustParticleOptions(TIEF, 1.6f),
                herkunft.x, herkunft.y + 0.6, herkunft.z, 18, 0.25, 0.45, 0.25, 0.03);
            puff(welt, herkunft);

            teleportTo(ort.x, ort.y, ort.z);
            lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, ziel.getEyePosition());
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());

            for (int i = 1; i < 8; i++) {
                net.minecraft.world.phys.Vec3 zwischen = herkunft.lerp(ort, i / 8.0);
                welt.sendParticles(new DustParticleOptions(BERNSTEIN, 0.7f),
                    zwischen.x, zwischen.y + 0.5, zwischen.z, 1, 0.05, 0.05, 0.05, 0.0);
            }
            puff(welt, ort);

            swing(net.minecraft.world.InteractionHand.MAIN_HAND);
            // A fixed 8 damage, separate from the ATTACK_DAMAGE attribute that melee uses.
            boolean getroffen = ziel.hurt(damageSources().mobAttack(KoboldEntity.this), 8.0f);
            if (getroffen) {
                net.minecraft.world.phys.Vec3 stoss = ziel.position().subtract(position());
                // knockback pushes opposite to the given x/z, so the negated offset drives the
                // target away from the kobold.
                ziel.knockback(1.4, -stoss.x, -stoss.z);
                // Amplifier 1 is Slowness II, for 60 ticks (3 s).
                ziel.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true));
                welt.sendParticles(ParticleTypes.CRIT,
                    ziel.getX(), ziel.getY() + ziel.getBbHeight() * 0.6, ziel.getZ(),
                    18, 0.35, 0.4, 0.35, 0.30);
                welt.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    ziel.getX(), ziel.getY() + ziel.getBbHeight() * 0.5, ziel.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
                welt.playSound(null, ziel.blockPosition(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.3f);
                welt.playSound(null, ziel.blockPosition(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.15f);
            }

            // The 200-tick (10 s) cooldown starts only after a jump that found a landing spot,
            // whether or not the hit landed.
            sprungCooldown = SPRUNG_COOLDOWN;
            gesprungen = true;
        }
    }

    // === Die Gaben: er holt eine Gabe in seiner Reichweite und nimmt sie an. ==

    private class GabenGoal extends Goal {
        @org.jetbrains.annotations.Nullable
        private net.minecraft.world.entity.item.ItemEntity gabe;

        GabenGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Wild, sitting, visiting, exhausted or carrying kobolds fetch nothing.
            if (!isTame() || imDienst() || besuch || isOrderedToSit() || erschoepft() || uebergibt()) return false;
            if (!(level() instanceof ServerLevel)) return false;
            // Items under pickup delay are skipped. The first match within 8 blocks of his box is
            // taken, not the nearest.
            gabe = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    getBoundingBox().inflate(8.0),
                    e -> e.isAlive() && !e.hasPickUpDelay() && nimmtAn(e.getItem()))
                .stream().findFirst().orElse(null);
            return gabe != null;
        }

        @Override
        public boolean canContinueToUse() {
            return gabe != null && gabe.isAlive() && !imDienst();
        }

        @Override
        public void tick() {
            if (gabe == null) return;
            getLookControl().setLookAt(gabe.position());
            getNavigation().moveTo(gabe, 1.15);
            // Squared distance, so within about 1.41 blocks.
            if (distanceToSqr(gabe) < 2.0) {
                nimmGabe(gabe);
                gabe = null;
            }
        }
    }

    private boolean nimmtAn(net.minecraft.world.item.ItemStack stack) {
        // Milch: der Vertraute trinkt, wenn er verletzt ist.
        if (stack.is(net.minecraft.world.item.Items.MILK_BUCKET)) return getHealth() < getMaxHealth();
        // Was einen Auftrag verlangt, nimmt er an.
        return FyrMod.koboldDienst(stack) != null;
    }

    /**
     * Nimmt genau ein Stück vom Stapel am Boden und gibt es zurück. Der Rest bleibt liegen; ein
     * leerer Stapel verschwindet.
     */
    public static net.minecraft.world.item.ItemStack nimmEines(net.minecraft.world.entity.item.ItemEntity gabe) {
        net.minecraft.world.item.ItemStack stack = gabe.getItem();
        net.minecraft.world.item.ItemStack eines = stack.copyWithCount(1);
        // shrink changes the ground stack, which is discarded when empty and set back otherwise.
        stack.shrink(1);
        if (stack.isEmpty()) gabe.discard(); else gabe.setItem(stack);
        return eines;
    }

    private void nimmGabe(net.minecraft.world.entity.item.ItemEntity item) {
        // Without an online owner, the gift stays on the ground.
        if (!(level() instanceof ServerLevel welt) || !(getOwner() instanceof net.minecraft.server.level.ServerPlayer besitzer)) return;
        var stack = item.getItem();

        // Milch heilt den Kobold statt ihn in eine Aufgabe zu schicken.
        if (stack.is(net.minecraft.world.item.Items.MILK_BUCKET)) {
            heileMit(welt, 4.0f, net.minecraft.sounds.SoundEvents.GENERIC_DRINK);
            // The milk bucket becomes an empty bucket in place on the ground.
            item.setItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BUCKET));
            return;
        }

        var ergebnis = FyrMod.koboldDienst(stack);
        if (ergebnis == null) return; // nimmt er nicht
        // Mondbrot nährt ihn.
        if (stack.is(FyrMod.MONDBROT.get()) && getHealth() < getMaxHealth())
            heileMit(welt, 8.0f, net.minecraft.sounds.SoundEvents.GENERIC_EAT);

        setItemInHand(InteractionHand.MAIN_HAND, nimmEines(item));
        welt.playSound(null, blockPosition(),
            net.minecraft.sounds.SoundEvents.ITEM_PICKUP, net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.4f);

        if (ergebnis.isEmpty()) {
            // Leeres Ergebnis: er reicht eine Zeichennotiz — höchstens einmal am Tag.
            long heute = level().getDayTime() / 24000L;
            int gelernt = besitzer.getData(FyrMod.ATT_ZEICHEN);
            // With all Zeichenart learned, no note is given. The item is still used up and he
            // heals 4.
            if (gelernt >= Zeichenart.values().length) {
                FyrMod.fluestere(besitzer, net.minecraft.network.chat.Component.translatable("fyr.zeichen.alle_gelernt"));
                setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
                heal(4.0f);
                return;
            }
            // One note per owner per day. A second gift on the same day is used up for 4 health.
            if (besitzer.getData(FyrMod.ATT_ZEICHEN_TAG) == heute) {
                FyrMod.fluestere(besitzer, net.minecraft.network.chat.Component.translatable("fyr.zeichen.heute_genug"));
                setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
                heal(4.0f);
                return;
            }
            // The day is stored before the note is handed over.
            besitzer.setData(FyrMod.ATT_ZEICHEN_TAG, heute);
            setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            ueberreiche(new net.minecraft.world.item.ItemStack(FyrMod.ZEICHENNOTIZ.get()),
                "fyr.zeichen.notiz_gereicht");
        } else {
            beginneDienst(ergebnis);
        }
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                             net.minecraft.world.InteractionHand hand) {
        player.getItemInHand(hand);
        // Der Besitzer lässt ihn mit der Haupthand sitzen oder aufstehen.
        if (isTame() && isOwnedBy(player) && hand == InteractionHand.MAIN_HAND) {
            // The toggle happens on the server only. sidedSuccess reports success to both sides.
            if (!level().isClientSide) setOrderedToSit(!isOrderedToSit());
            return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    /** Heilt den Vertrauten und zeigt es an (Milch, Mondbrot). */
    private void heileMit(ServerLevel welt, float menge, net.minecraft.sounds.SoundEvent ton) {
        heal(menge);
        welt.playSound(null, blockPosition(), ton, net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.1f);
        welt.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
            getX(), getY() + 0.7, getZ(), 4, 0.25, 0.25, 0.25, 0.02);
    }

    /**
     * Stirbt ein zahmer Kobold, lässt er eine Träne fallen; sein Name wird beim
     * Besitzer gemerkt, und Pakt, Nadel und Vertrauen werden zurückgesetzt.
     */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource damageSource) {
        if (!level().isClientSide && isTame() && level() instanceof ServerLevel welt) {
            spawnAtLocation(new net.minecraft.world.item.ItemStack(
                FyrMod.KOBOLDTRAENE.get()));

            if (getOwner() instanceof net.minecraft.server.level.ServerPlayer besitzer) {
                // den Namen merken: wer ihn zurückholt, bekommt ihn wieder
                besitzer.setData(FyrMod.ATT_VERTRAUTER_NAME,
                    getCustomName() != null ? getCustomName().getString() : "");
                besitzer.setData(FyrMod.ATT_PAKT, false);
                besitzer.setData(FyrMod.ATT_NADEL, false);
                besitzer.setData(FyrMod.ATT_VERTRAUEN, 0);
                FyrMod.schalteFrei(besitzer, "heimholung");
                FyrMod.fluestere(besitzer, net.minecraft.network.chat.Component.translatable(
                    "fyr.kobold.tod",
                    getCustomName() != null ? getCustomName() : getName()));
            }
            puff(welt, position());
        }
        // The drop and the owner updates happen before the superclass death handling.
        super.die(damageSource);
    }

    /** Namen für Kobolde, die noch keinen haben. */
    private static final String[] NAMEN = {
        "Fyx", "Zilpo", "Mokk", "Rikkit", "Snuk", "Grindel", "Tibbin", "Vexel",
    };

    /**
     * Ruft einen Vertrauten zurück: ein neuer Kobold, der den gemerkten Namen
     * und die Farbe des Besitzers trägt.
     */
    @org.jetbrains.annotations.Nullable
    public static KoboldEntity kehreZurueck(ServerLevel level,
            net.minecraft.server.level.ServerPlayer besitzer,
            Vec3 ort, float blickWinkel) {
        KoboldEntity kobold = FyrMod.KOBOLD.get().create(level);
        if (kobold == null) return null;
        kobold.moveTo(ort.x, ort.y, ort.z, blickWinkel, 0.0f);
        // kehrtHeim runs first, so a remembered name wins over a random one.
        kobold.kehrtHeim(besitzer);
        // kein gemerkter Name: einen zufälligen geben
        if (!kobold.hasCustomName())
            kobold.setCustomName(net.minecraft.network.chat.Component.literal(
                NAMEN[level.random.nextInt(NAMEN.length)]));
        kobold.setCustomNameVisible(true);
        kobold.setPersistenceRequired();
        level.addFreshEntity(kobold);
        return kobold;
    }

    /**
     * Bindet einen vorhandenen Kobold als Vertrauten an einen Besitzer und
     * übernimmt dessen gemerkten Namen und Farbe.
     */
    @org.jetbrains.annotations.Nullable
    public void kehrtHeim(net.minecraft.server.level.ServerPlayer besitzer) {
        setTame(true, true);
        // Through the override, this also sets the chosen player to the owner.
        setOwnerUUID(besitzer.getUUID());
        String name = besitzer.getData(FyrMod.ATT_VERTRAUTER_NAME);
        if (name != null && !name.isEmpty()) {
            setCustomName(net.minecraft.network.chat.Component.literal(name));
            setCustomNameVisible(true);
        }
        // Die gemerkte Farbe, falls es schon eine gibt.
        int farbe = besitzer.getData(FyrMod.ATT_KOBOLD_FARBE);
        // A negative stored colour means none yet, so the kobold keeps its rolled variant.
        if (farbe >= 0) setVariante(farbe);
    }

    /** Schließt den Pakt: ein neuer, zahmer Kobold mit zufälligem Namen. */
    public static KoboldEntity schliessePakt(ServerLevel level,
                                              java.util.UUID besitzerId, Vec3 ort, float blickWinkel) {
        KoboldEntity kobold = FyrMod.KOBOLD.get().create(level);
        if (kobold == null) return null;
        kobold.moveTo(ort.x, ort.y, ort.z, blickWinkel, 0.0f);
        kobold.setTame(true, true);
        kobold.setOwnerUUID(besitzerId);
        String name = NAMEN[level.random.nextInt(NAMEN.length)];
        kobold.setCustomName(net.minecraft.network.chat.Component.literal(name));
        kobold.setCustomNameVisible(true);
        // Ist der Besitzer online, merkt er sich Name und Farbe.
        var spieler = level.getServer().getPlayerList().getPlayer(besitzerId);
        if (spieler != null) {
            spieler.setData(FyrMod.ATT_VERTRAUTER_NAME, name);
            kobold.setVariante(farbeFuer(spieler, level));
        }
        level.addFreshEntity(kobold);
        return kobold;
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Erschoepft", erschoepft);
        tag.putInt("Variante", variante());
        tag.putBoolean("SassVorher", sassVorher);
        // The handover is stored only while it runs, and after loading it resumes from the stored
        // uebergabeRest.
        if (uebergabeRest > 0) {
            tag.putInt("UebergabeRest", uebergabeRest);
            tag.putString("UebergabeText", uebergabeText);
            if (!gabeInDerHand.isEmpty())
                tag.put("GabeInDerHand", gabeInDerHand.save(level().registryAccess()));
        }
        // Only the visit flag, the gift's UUID and the reward are written. Player, phase and timer
        // are not. After a reload besuchSpieler is null, so the first BesuchGoal tick calls
        // verpuffe. That removes the remembered gift and drops the reward.
        if (besuch) {
            tag.putBoolean("Besuch", true);
            if (besuchGabe != null && besuchGabe.isAlive())
                tag.putUUID("BesuchGabe", besuchGabe.getUUID());
            var lohn = new net.minecraft.nbt.ListTag();
            for (var s : besuchLohn) lohn.add(s.save(level().registryAccess()));
            tag.put("BesuchLohn", lohn);
        }
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A positive stored DienstRest is cleared, and the entity is made visible, vulnerable,
        // active and audible again.
        dienstRest = tag.getInt("DienstRest");
        erschoepft = tag.getInt("Erschoepft");
        setVariante(tag.getInt("Variante")); // Altsaves ohne Feld → 0
        // ERWAEHLT is not saved, so it is rebuilt from the owner on load.
        if (getOwnerUUID() != null) erwaehle(getOwnerUUID());
        sassVorher = tag.getBoolean("SassVorher");
        uebergabeRest = tag.getInt("UebergabeRest");
        uebergabeText = tag.getString("UebergabeText");
        gabeInDerHand = tag.contains("GabeInDerHand")
            ? net.minecraft.world.item.ItemStack.parse(level().registryAccess(), tag.getCompound("GabeInDerHand"))
                .orElse(net.minecraft.world.item.ItemStack.EMPTY)
            : net.minecraft.world.item.ItemStack.EMPTY;
        // Alter Dienstzustand: wieder sichtbar, verwundbar und handlungsfähig machen.
        if (dienstRest > 0) {
            dienstRest = 0;
            setInvisible(false);
            setInvulnerable(false);
            setNoAi(false);
            setSilent(false);
        }
        if (tag.getBoolean("Besuch")) {
            besuch = true;
            var lohn = new java.util.ArrayList<net.minecraft.world.item.ItemStack>();
            // 10 is the compound tag type, so each entry is one saved stack. Entries that fail to
            // parse are dropped.
            for (var t : tag.getList("BesuchLohn", 10))
                net.minecraft.world.item.ItemStack.parse(level().registryAccess(), (net.minecraft.nbt.CompoundTag) t)
                    .ifPresent(lohn::add);
            besuchLohn = lohn;
            if (tag.hasUUID("BesuchGabe")) besuchGabeRest = tag.getUUID("BesuchGabe");
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance.
        return false; // Vertraute verschwinden nicht von selbst
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public net.minecraft.world.entity.AgeableMob getBreedOffspring(
            ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        // Kobolds produce no offspring.
        return null;
    }

    @Override
    public boolean isFood(net.minecraft.world.item.ItemStack stack) {
        // No item counts as breeding food.
        return false;
    }

    // === Mitreisen: Schritt halten, und neben den Besitzer treten, wenn er abreißt =====

    /** Ab dieser Entfernung holt er auf. */
    private static final double LAUFEN = 10.0;
    /** Ab dieser Entfernung tritt er direkt neben den Besitzer. */
    private static final double SCHLEIER = 20.0;
    /** Näher als das folgt er nicht. */
    private static final double GENUG = 3.0;

    /**
     * Folgt seinem Besitzer in derselben Welt:
     *   - Abstand über {@link #LAUFEN}: er läuft ihm nach; findet er keinen Weg, tritt er neben ihn.
     *   - Abstand über {@link #SCHLEIER}: er tritt sofort neben ihn.
     */
    private class FolgeGoal extends Goal {

        private LivingEntity herrin;
        /** Ticks bis zur nächsten Wegentscheidung. */
        private int pause;

        FolgeGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!isTame() || isOrderedToSit() || besuch || imDienst()) return false;
            if (isPassenger()) return false;
            var g = getOwner();
            if (g == null || g.isSpectator()) return false;
            // Follows only within the owner's own level, never across dimensions.
            if (g.level() != level()) return false;
            // Closer than 3 blocks, he does not start following.
            if (distanceToSqr(g) < GENUG * GENUG) return false;
            herrin = g;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return herrin != null && !isOrderedToSit() && !besuch && !imDienst()
                && herrin.level() == level() && distanceToSqr(herrin) > GENUG * GENUG;
        }

        @Override
        public void stop() {
            herrin = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            if (herrin == null) return;
            getLookControl().setLookAt(herrin, 10.0f, getMaxHeadXRot());
            double abstand = distanceTo(herrin);

            // Wegfindung nicht jeden Tick neu starten (wäre teuer und zuckig).
            if (--pause > 0) return;
            // pause starts at 0, so the first tick decides at once, then every 10 ticks (0.5 s).
            // Between 3 and 10 blocks no new path is set.
            pause = 10;

            // Over 20 blocks away, he teleports straight away.
            if (abstand > SCHLEIER) {
                trittZu(herrin); // weit ab: er steht neben ihm
                return;
            }
            // Between 10 and 20 blocks he runs, and if no path is found he teleports.
            if (abstand > LAUFEN) {
                // Nachlaufen; ohne Weg direkt neben ihn treten.
                if (!getNavigation().moveTo(herrin, 1.25)) trittZu(herrin);
            }
        }
    }

    /**
     * Er teleportiert sich auf einen freien Platz neben dem Besitzer.
     */
    private void trittZu(LivingEntity herrin) {
        if (!(level() instanceof ServerLevel welt)) return;

        var platz = sucheLandeplatz(herrin);
        if (platz == null) return; // nirgends frei: lieber bleiben, wo er ist

        puff(welt, position());
        getNavigation().stop();
        // Lands in the middle of the block.
        teleportTo(platz.getX() + 0.5, platz.getY(), platz.getZ() + 0.5);
        puff(welt, position());
    }

    /**
     * Sucht einen Platz, an dem er stehen kann, ohne in einem Block zu stecken —
     * zuerst vor dem Besitzer in Blickrichtung, dann bei ihm, dann ringsum.
     */
    @org.jetbrains.annotations.Nullable
    private net.minecraft.core.BlockPos sucheLandeplatz(LivingEntity herrin) {
        // Wohin sieht er? Da will er gesehen werden.
        net.minecraft.world.phys.Vec3 blick = herrin.getLookAngle();
        net.minecraft.world.phys.Vec3 flach = new net.minecraft.world.phys.Vec3(blick.x, 0, blick.z);
        // Same fallback to +Z when the owner looks straight up or down.
        flach = flach.lengthSqr() < 1.0e-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : flach.normalize();

        // Erst VOR ihm (dem Blick nach), dann bei ihm, dann ringsum.
        net.minecraft.core.BlockPos mitte = net.minecraft.core.BlockPos.containing(
            herrin.position().add(flach.scale(1.6)));
        net.minecraft.core.BlockPos beiIhr = herrin.blockPosition();

        // Tries 1.6 blocks ahead along the owner's view first, then the owner's own block, then
        // the rings.
        net.minecraft.core.BlockPos gefunden = bodenUnter(mitte);
        if (gefunden != null) return gefunden;
        gefunden = bodenUnter(beiIhr);
        if (gefunden != null) return gefunden;

        // Rings of radius 1 to 3, border cells only: 8, 16 and 24 cells, 48 in all.
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Inner cells were already tried in a smaller ring.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue; // nur der Rand
                    gefunden = bodenUnter(beiIhr.offset(dx, 0, dz));
                    if (gefunden != null) return gefunden;
                }
            }
        }
        return null;
    }

    /** Ein Feld, das Boden unter sich, Platz über sich und nicht im Wasser hat. */
    @org.jetbrains.annotations.Nullable
    private net.minecraft.core.BlockPos bodenUnter(net.minecraft.core.BlockPos oben) {
        // Scans from oben down as far as 6 blocks, never above oben.
        for (int tief = 0; tief <= 6; tief++) {
            net.minecraft.core.BlockPos p = oben.below(tief);
            net.minecraft.core.BlockPos boden = p.below();
            if (level().getBlockState(boden).isAir()) continue;        // kein Boden aus Luft
            if (!frei(p) || !frei(p.above())) continue;                // 2 Blöcke Platz
            // A non-air block below that has no collision shape is rejected.
            if (level().getBlockState(boden).getCollisionShape(level(), boden).isEmpty()) continue; // fester Boden nötig
            return p;
        }
        return null;
    }

    /** Ob der Block ohne Kollision und nicht flüssig ist. */
    private boolean frei(net.minecraft.core.BlockPos p) {
        var st = level().getBlockState(p);
        // Liquids are excluded even though they have no collision shape.
        return st.getCollisionShape(level(), p).isEmpty() && !st.liquid();
    }
}
