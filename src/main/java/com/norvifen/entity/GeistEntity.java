package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Geistwirkung;
import com.norvifen.item.KristallglasItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Ein geringer Geist. Er schwebt über dem Grund und schaut, ob ein
 * Ungeerdeter in Reichweite tritt. Dann greift er an, legt eine Pause ein
 * und verschwindet, wenn er seine Versuche aufgebraucht hat oder keine
 * Geduld mehr besitzt.
 *
 * Mit einem leeren Kristallglas lässt er sich fangen.
 */
public class GeistEntity extends Entity {

    /** Angriff und Pause, in Spielticks. */
    public static final int ANGRIFF = 80;
    /**
     * At 20 ticks per second an attack lasts 4 s (80) and the pause after it 8 s (160). GEDULD of
     * 1200 is 60 s.
     */
    public static final int PAUSE   = 160;
    /** Wie oft ein Geist angreifen darf. */
    public static final int VERSUCHE = 3;
    /** Reichweite in Blöcken, in der er einen Ungeerdeten bemerkt. */
    public static final double SUCHWEITE = 8.0;
    /** Höhe über dem Rufpunkt, in der er erscheint. */
    private static final double SCHWEBT = 1.2;
    /** Höchstalter in Ticks – dann verschwindet er von selbst. */
    public static final int GEDULD = 1200;
    /** Schwebehöhe über dem Grund. */
    private static final double SCHWEBEHOEHE = 1.0;

    /** Art des Geistes, mit dem Client abgeglichen. */
    private static final EntityDataAccessor<String> ART = SynchedEntityData
            .defineId(GeistEntity.class, EntityDataSerializers.STRING);

    /**
     * Counts server ticks only. It drives both the hum interval and the GEDULD limit.
     */
    private int alter;
    /**
     * Counts attacks that have started. It rises even when the target leaves before the effect
     * lands.
     */
    private int versuche;
    /** Wartezeit bis zum nächsten Anlauf (herunterzählend; 0 = einsatzbereit). */
    private int wartet;
    /** Restzeit des gerade laufenden Angriffs (herunterzählend). */
    private int greiftAn;

    /**
     * With no collision and no gravity, the only vertical movement comes from the setPos in
     * schweben().
     */
    public GeistEntity(EntityType<? extends GeistEntity> type, Level welt) {
        super(type, welt);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Appears SCHWEBT (1.2) above the point, then schweben() eases it toward ground plus
     * SCHWEBEHOEHE (1.0).
     */
    public GeistEntity(Level welt, Geistart art, Vec3 wo) {
        this(FyrMod.GEIST.get(), welt);
        this.setArt(art);
        this.setPos(wo.x, wo.y + SCHWEBT, wo.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder bauer) {
        // The client shows WINDLING until the server's value arrives.
        bauer.define(ART, Geistart.WINDLING.getSerializedName());
    }

    public void setArt(Geistart art) {
        this.entityData.set(ART, art.getSerializedName());
    }

    /**
     * Never returns null: a name ausNamen does not recognise falls back to WINDLING.
     */
    public Geistart art() {
        Geistart art = Geistart.ausNamen(this.entityData.get(ART));
        return art == null ? Geistart.WINDLING : art;
    }

    /**
     * Rechte Maustaste mit einem leeren Kristallglas in der Hand: der Geist
     * wird gefangen und das Glas mit seiner Art gefüllt.
     */
    @Override
    public InteractionResult interact(Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        // Any other item passes, so normal interaction with that item still happens.
        if (!hat.is(FyrMod.KRISTALLGLAS.get())) return InteractionResult.PASS;

        // A filled glass leaves the spirit untouched. Both sides report success, so the click
        // stops here.
        if (KristallglasItem.gefuellt(hat)) {
            // Ein Glas fasst nur einen.
            if (!this.level().isClientSide)
                spieler.displayClientMessage(Component.translatable("fyr.geist.glas_voll"), true);
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        // The client only acknowledges the click. Every stack change and the discard happen on the
        // server.
        if (this.level().isClientSide) return InteractionResult.SUCCESS;
        Geistart art = this.art();
        // The copy is taken before shrink(1). Shrinking a single glass empties the stack, and a
        // later copy would be empty too.
        ItemStack gefuellt = hat.copyWithCount(1);
        KristallglasItem.fuelle(gefuellt, art);
        hat.shrink(1);
        // If the inventory is full, the filled glass drops at the player instead of being lost.
        if (!spieler.getInventory().add(gefuellt)) spieler.drop(gefuellt, false);
        this.level().playSound(null, this.blockPosition(), FyrMod.GEIST_GEFANGEN.get(),
                SoundSource.NEUTRAL, 0.9f, 1.0f);
        if (this.level() instanceof ServerLevel welt)
            welt.sendParticles(staub(), this.getX(), this.getY(), this.getZ(), 22,
                    0.3, 0.3, 0.3, 0.02);
        this.discard();
        return InteractionResult.CONSUME;
    }

    @Override
    public void tick() {
        // schweben() runs on both sides so the bobbing looks smooth on the client. The counters
        // below only advance on the server.
        super.tick();
        schweben();

        if (this.level().isClientSide) {
            // Etwas Staub in seiner Farbe, nicht unter Wasser.
            if (this.random.nextInt(3) == 0 && !this.isInWater())
                this.level().addParticle(staub(),
                        this.getX(), this.getY(), this.getZ(), 0, 0.01, 0);
            return;
        }

        alter++;
        // Alle drei Sekunden ein leiser Summton, damit man weiß, was da ist.
        if (alter % 60 == 0)
            this.level().playSound(null, this.blockPosition(), FyrMod.GEIST_SUMMT.get(),
                    SoundSource.NEUTRAL, 0.35f, 1.0f);

        // Runs at tick 1201 at the latest. Once VERSUCHE attempts are used, the attack in progress
        // may still finish before it vanishes.
        if (alter > GEDULD || (versuche >= VERSUCHE && greiftAn == 0)) {
            verschwinde();
            return;
        }

        if (greiftAn > 0) {
            // The decrement comes before wirkeAufOpfer(), so the first attack tick reaches it with
            // greiftAn = ANGRIFF - 1 = 79.
            greiftAn--;
            wirkeAufOpfer();
            if (greiftAn == 0) wartet = PAUSE;
            return;
        }
        // The search only runs once both greiftAn and wartet are 0.
        if (wartet > 0) { wartet--; return; }

        // Einsatzbereit: nach einem Ungeerdeten in Reichweite suchen
        // (Blöcke sind kein Hindernis).
        Player opfer = sucheUngeerdeten();
        // The player found here only decides whether an attack starts. wirkeAufOpfer() searches
        // again on every tick.
        if (opfer != null) {
            greiftAn = ANGRIFF;
            versuche++;
            this.level().playSound(null, this.blockPosition(),
                    FyrMod.GEIST_GREIFT_AN.get(), SoundSource.NEUTRAL, 0.9f, 1.0f);
        }
    }

    /** Schwebt ruhig über der Oberfläche – der Abstand bleibt, wie hoch
     *  der Boden wogt. */
    private void schweben() {
        // Target height is ground + 1.0 plus a sine bob of ±0.05 with a period of about 78 ticks.
        // Adding getId() offsets the phase so several spirits do not bob in step.
        double ziel = grundUnterMir() + SCHWEBEHOEHE
                + Math.sin((this.tickCount + this.getId()) * 0.08) * 0.05;
        // Moves 20 % of the gap per tick, capped at ±0.08. A gap of 1 block gives 0.2, clipped to
        // 0.08.
        double hub = Math.max(-0.08, Math.min(0.08, (ziel - this.getY()) * 0.2));
        this.setPos(this.getX(), this.getY() + hub, this.getZ());
    }

    /** Die Oberfläche unter dem Geist (Block oder Flüssigkeit), höchstens
     *  sechs Blöcke tief gesucht. */
    private double grundUnterMir() {
        BlockPos.MutableBlockPos p = this.blockPosition().mutable();
        // Checks its own block and the six below it, seven positions in all.
        for (int i = 0; i <= 6; i++) {
            FluidState fluid = this.level().getFluidState(p);
            // Fluid is tested first, so over water the surface counts, not the bottom.
            if (!fluid.isEmpty())
                return p.getY() + fluid.getHeight(this.level(), p);
            VoxelShape form = this.level().getBlockState(p)
                    .getCollisionShape(this.level(), p);
            // Blocks without a collision shape (air, grass) are skipped. A half slab yields its
            // top at +0.5.
            if (!form.isEmpty()) return p.getY() + form.max(Direction.Axis.Y);
            p.move(0, -1, 0);
        }
        // Returning one below the current Y makes the target the current height, so with no ground
        // in range it holds its height.
        return this.getY() - 1;
    }

    /** Ob der Geist sich diesen Spieler vornimmt (Geerdete sind gefeit). */
    public boolean nimmtSichVor(Player spieler) {
        // Der Animageist greift niemanden an.
        if (this.art() == Geistart.ANIMAGEIST) return false;
        if (spieler.isSpectator() || !spieler.isAlive()) return false;
        // Compares squared distances: 8² = 64. Blocks in between are ignored.
        if (spieler.distanceToSqr(this) > SUCHWEITE * SUCHWEITE) return false;
        return !spieler.hasEffect(FyrMod.ERDUNG);
    }

    @Nullable
    private Player sucheUngeerdeten() {
        // Takes the first match in the level's player list, not the nearest player.
        for (Player p : this.level().players())
            if (nimmtSichVor(p)) return p;
        return null;
    }

    /**
     * Wirkt im ersten Tick des Angriffs die Art auf den Ungeerdeten; ist
     * keiner mehr da, bricht der Angriff ab.
     */
    private void wirkeAufOpfer() {
        Player opfer = sucheUngeerdeten();
        if (opfer == null) {
            // Kein Opfer mehr in Reichweite – Pause neu.
            greiftAn = 0;
            wartet = PAUSE;
            return;
        }
        // Applies the effect once per attack, on its first tick only. If nobody is in range then,
        // the attempt is used up with no effect.
        if (greiftAn == ANGRIFF - 1) {
            Geistwirkung.treffe(this.art(), opfer, this);
        }
    }

    private void verschwinde() {
        if (this.level() instanceof ServerLevel welt) {
            welt.sendParticles(staub(), this.getX(), this.getY(), this.getZ(), 16,
                    0.3, 0.3, 0.3, 0.02);
        }
        this.level().playSound(null, this.blockPosition(), FyrMod.GEIST_ENTWEICHT.get(),
                SoundSource.NEUTRAL, 0.8f, 1.0f);
        this.discard();
    }

    private ParticleOptions staub() {
        // farbe is read as 0xRRGGBB, so 0xFF8000 becomes (1.0, 0.5, 0.0).
        int farbe = this.art().farbe();
        return new DustParticleOptions(new Vector3f(
                ((farbe >> 16) & 0xFF) / 255f,
                ((farbe >> 8)  & 0xFF) / 255f,
                (farbe & 0xFF)         / 255f), 1.1f);
    }

    // ------------------------------------------------------------------
    // Ein Geist nimmt keinen Schaden und lässt sich nicht schieben; nur der
    // Fang im Kristallglas bindet ihn.
    // ------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        return false;
    }

    @Override
    public boolean isPickable() {
        // Keeps it targetable by the crosshair so interact() can still fire, although hurt()
        // always refuses.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // An unrecognised name keeps the synced default.
        Geistart art = Geistart.ausNamen(tag.getString("Art"));
        if (art != null) this.setArt(art);
        // Missing keys read as 0, which means a fresh spirit ready to attack.
        this.alter = tag.getInt("Alter");
        this.versuche = tag.getInt("Versuche");
        this.wartet = tag.getInt("Wartet");
        this.greiftAn = tag.getInt("GreiftAn");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Art", this.art().getSerializedName());
        tag.putInt("Alter", alter);
        tag.putInt("Versuche", versuche);
        tag.putInt("Wartet", wartet);
        tag.putInt("GreiftAn", greiftAn);
    }

    /** Wie oft der Geist schon angesetzt hat. */
    public int versuche() { return versuche; }
}
