package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.geist.Geistart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Gemeinsame Grundlage für alle Golems: Heimat, Besitzer, Leib (die Stoffe,
 * aus denen er gebaut ist), Animationen sowie Abbau und Tod.
 */
public abstract class GolemEntity extends PathfinderMob implements GeoEntity {

    // Heimatort des Golems; ohne ihn gilt sein eigener Standort
    @Nullable private BlockPos heimat;

    /** Der Spieler, dem der Golem gehört – nur er kann ihn abbauen.
     *  {@code null}: herrenlos. */
    @Nullable private UUID besitzer;

    /**
     * There is no check here. null makes the golem ownerless, so any sneaking player can dismantle
     * it.
     */
    public void setzeBesitzer(@Nullable UUID wer) { this.besitzer = wer; }

    @Nullable public UUID besitzer() { return besitzer; }

    protected GolemEntity(EntityType<? extends GolemEntity> type, Level welt) {
        super(type, welt);
    }

    public static AttributeSupplier.Builder eigenschaften() {
        // STEP_HEIGHT 1.0 lets it step up full blocks without jumping.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first so it does not sink, and work outranks looking
        // around.
        goalSelector.addGoal(0, new FloatGoal(this));
        // registerGoals() runs from the Mob constructor, before subclass fields are set.
        // arbeitsziel() must not rely on them.
        goalSelector.addGoal(1, arbeitsziel());
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /** Das eigentliche Arbeitsziel der jeweiligen Art. */
    protected abstract Goal arbeitsziel();

    // ------------------------------------------------------------------
    // Animation – jede Art benennt ihre Züge und ihr Modell; die Regler
    // baut die Grundlage.
    // ------------------------------------------------------------------

    /** Name des Modells, wie er in den Animationsnamen steht. */
    protected abstract String modell();

    /** Die Züge, die das Modell besitzt. */
    public abstract List<String> animationen();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Auslösbare Aktionszüge der Art. Standard: keine. */
    protected List<String> aktionen() { return List.of(); }

    /** Abspieltempo der Aktionszüge. */
    protected double aktionsTempo() { return 1.0; }

    /**
     * Ob eine Aktion als einmaliger Durchlauf ausgelöst wird; sonst bleibt sie auf ihrem letzten
     * Bild stehen, bis eine andere sie ablöst.
     */
    protected boolean einmalig(String aktion) { return true; }

    /** Der volle Name, unter dem das Modell seinen Zug kennt. */
    public String animationsname(String name) { return "animation." + modell() + "." + name; }

    protected RawAnimation schleife(String name) {
        return RawAnimation.begin().thenLoop(animationsname(name));
    }

    /** Die Haltung, die der Lauf fordert – jede Art benennt nur ihre Züge. */
    protected RawAnimation haltung(boolean bewegtSich) {
        // isMoving comes from the animation state, so walk and idle switch with actual movement.
        return schleife(bewegtSich ? "walk" : "idle");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar steuerung) {
        // 4 ticks of blending between idle and walk.
        steuerung.add(new AnimationController<>(this, "haltung", 4, zustand ->
                zustand.setAndContinue(haltung(zustand.isMoving()))));

        // Zweiter Regler für die auslösbaren Aktionszüge; ohne Auslöser steht er still.
        AnimationController<GolemEntity> aktion = new AnimationController<>(
                this, AKTION, 2, zustand -> PlayState.STOP);
        // Each action is registered under its short name. zeige() must pass exactly that name.
        for (String name : aktionen()) {
            String anim = animationsname(name);
            aktion.triggerableAnim(name, einmalig(name)
                    ? RawAnimation.begin().thenPlayXTimes(anim, 1)
                    : RawAnimation.begin().thenPlayAndHold(anim));
        }
        // The speed applies to every action of this controller alike.
        aktion.setAnimationSpeed(aktionsTempo());
        steuerung.add(aktion);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Löst einen Aktionszug aus (nur auf dem Server). */
    public void zeige(String aktion) {
        // Triggered from the server only. Calls on the client do nothing.
        if (!this.level().isClientSide) this.triggerAnim(AKTION, aktion);
    }

    /** Wird gerufen, wenn ein Spieler den Golem mit leerer Hand anspricht. Standard: nichts. */
    protected void angesprochen(Player spieler) { }

    /** Die Art des Geistes, der diesen Leib belebt. Standard: Animageist. */
    public Geistart geist() { return Geistart.ANIMAGEIST; }

    /**
     * Stored immutable, so a mutable position passed in cannot change the home afterwards.
     */
    public void setzeHeimat(BlockPos wo) { this.heimat = wo.immutable(); }

    /**
     * Never null. With no home set it follows the golem's current position.
     */
    public BlockPos heimat() { return heimat == null ? this.blockPosition() : heimat; }

    /**
     * Golems never despawn by distance or in peaceful mode.
     */
    @Override
    public boolean removeWhenFarAway(double abstand) { return false; }

    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }

    /** Golems lassen sich an die Leine nehmen. */
    @Override
    public boolean canBeLeashed() { return true; }

    /**
     * Mit leerer Hand: Schleichklick startet die Kistenzuordnung, sonst gibt
     * der Golem Auskunft. Mit etwas in der Hand gilt das übliche Verhalten.
     */
    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        // With an item in hand the vanilla behaviour applies, such as leashing.
        if (!hat.isEmpty()) return super.mobInteract(spieler, hand);
        if (!this.level().isClientSide) {
            // Only on the server, where the player is a ServerPlayer.
            if (spieler.isShiftKeyDown()) schleichKlick((ServerPlayer) spieler);
            else {
                spieler.displayClientMessage(auskunft(), true);
                angesprochen(spieler);
            }
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /**
     * Used both as the controller name and in triggerAnim(). The two must stay identical.
     */
    public static final String AKTION = "aktion";

    // ------------------------------------------------------------------
    // Leib: die Stoffe, aus denen der Golem gebaut ist.
    // ------------------------------------------------------------------

    private final List<ItemStack> leib = new ArrayList<>();

    /** Setzt den Leib (als Kopien der Stacks). */
    public void setzeLeib(List<ItemStack> stoff) {
        // Stores copies, so later changes to the caller's stacks do not alter the body.
        this.leib.clear();
        for (ItemStack s : stoff) this.leib.add(s.copy());
    }

    public List<ItemStack> leib() { return Collections.unmodifiableList(leib); }

    /** Ein Schleicher klickt den Golem an: Zuordnungsmodus (Kistenhalter). */
    protected void schleichKlick(ServerPlayer spieler) {
        // Golems that are not Kistenhalter ignore a sneak-click without any message.
        if (this instanceof GolemZuordnung.Kistenhalter)
            GolemZuordnung.beginne(spieler, this);
    }

    /** Ein schleichender Schlag des Besitzers (oder bei herrenlosen Golems
     *  eines jeden) baut den Golem ab, statt ihn zu verletzen. */
    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        // Counts only a direct hit by the sneaking player himself, not projectiles or hits through
        // another entity.
        if (!this.level().isClientSide && quelle.getDirectEntity() instanceof Player spieler
                && quelle.getEntity() == spieler && spieler.isShiftKeyDown()) {
            if (besitzer != null && !besitzer.equals(spieler.getUUID()))
                spieler.displayClientMessage(Component.translatable("fyr.golem.nicht_deiner"), true);
            else
                baueAb(spieler);
            // A sneaking hit never deals damage, whether it dismantles the golem or is refused.
            return false;
        }
        return super.hurt(quelle, staerke);
    }

    /** Gibt mitgeführte Ladung frei, bevor der Golem vergeht. Standard: nichts. */
    protected void schuetteAus() { }

    /** Baut den Golem ab: Ladung und ganzer Leib fallen heraus. */
    public void baueAb(Player spieler) {
        if (!(this.level() instanceof ServerLevel welt)) return;
        // Order: cargo first, then copies of the body, then clear, so a second call drops no body
        // items again.
        schuetteAus();
        for (ItemStack s : leib) this.spawnAtLocation(s.copy());
        leib.clear();
        welt.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                        new ItemStack(FyrMod.GOLEMKERN.get())),
                getX(), getY() + getBbHeight() * 0.6, getZ(), 14, 0.2, 0.2, 0.2, 0.05);
        welt.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 10,
                0.3, 0.1, 0.3, 0.02);
        welt.playSound(null, this.blockPosition(), SoundEvents.WOOD_BREAK,
                SoundSource.NEUTRAL, 0.9f, 0.7f);
        if (spieler instanceof ServerPlayer sp)
            FyrMod.fluestere(sp, Component.translatable("fyr.golem.abgebaut"));
        this.discard();
    }

    /** Die Auskunft, die der Golem beim Ansprechen gibt. */
    protected abstract Component auskunft();

    /** Beim Tod bleibt nur ein Teil des Leibes erhalten. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel welt, DamageSource quelle, boolean warSpieler) {
        super.dropCustomDeathLoot(welt, quelle, warSpieler);
        schuetteAus();
        // Ein Viertel (aufgerundet) des Leibes bleibt, der Rest geht verloren.
        int bruch = (leib.size() + 3) / 4;
        for (int i = 0; i < bruch && i < leib.size(); i++)
            this.spawnAtLocation(leib.get(i).copy());
        // Cleared so the body cannot drop a second time.
        leib.clear();
        welt.sendParticles(new DustParticleOptions(new Vector3f(0.37f, 0.55f, 0.23f), 1.0f),
                getX(), getY() + 0.4, getZ(), 16, 0.2, 0.2, 0.2, 0.0);
        welt.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.NEUTRAL, 0.8f, 0.8f);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Home is only written when set. Reading checks only HeimX.
        if (heimat != null) {
            tag.putInt("HeimX", heimat.getX());
            tag.putInt("HeimY", heimat.getY());
            tag.putInt("HeimZ", heimat.getZ());
        }
        ListTag liste = new ListTag();
        for (ItemStack s : leib) liste.add(s.save(this.registryAccess()));
        tag.put("Leib", liste);
        if (besitzer != null) tag.putUUID("Besitzer", besitzer);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("HeimX"))
            heimat = new BlockPos(tag.getInt("HeimX"), tag.getInt("HeimY"), tag.getInt("HeimZ"));
        leib.clear();
        // 10 is the NBT compound type. Entries that fail to parse are left out.
        for (Tag element : tag.getList("Leib", 10))
            ItemStack.parse(this.registryAccess(), element).ifPresent(leib::add);
        // Without a stored UUID the golem becomes ownerless.
        besitzer = tag.hasUUID("Besitzer") ? tag.getUUID("Besitzer") : null;
    }
}
