/*
 * Replaces a two-block mirror with a short-lived entity for a fixed number of ticks, then puts the
 * mirror back. starte reads the mirror's facing, clears both halves quietly and spawns this entity
 * on the lower position with the facing, target stone, room value and owner. Each server tick
 * advances a synced counter, sends a particle column over the target stone during one window, and
 * at DAUER calls lande. lande rebuilds both halves at fuss(), passes the owner to their block
 * entities and discards the entity. Clients only read the synced counter, facing and target stone,
 * and keep a smoothed display tick from them.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Der fliegende Spiegel. Aufstieg, Strom \u00fcber dem Mal, Abstieg; bei der
 * Landung wird der Spiegelblock wieder gesetzt.
 */
public class SpiegelflugEntity extends Entity {

    /**
     * The three phases add up to DAUER = 40 + 100 + 40 = 180 ticks, and tick() lands the mirror
     * once the counter reaches 180.
     */
    public static final int AUFSTIEG = 40;     // Ticks, Sockel -> Schwebe
    public static final int STROM = 100;       // Ticks \u00fcber dem Raum
    public static final int ABSTIEG = 40;      // Ticks, Schwebe -> erdseitig
    public static final int DAUER = AUFSTIEG + STROM + ABSTIEG;

    /** Schwebeh\u00f6he \u00fcber dem Mal-Stein. */
    public static final double HOEHE = 4.0;

    public static final int SOG_DAUER = 34;

    /**
     * TICK, BLICK and MAL are synced to clients so rendering can time and place itself; raum and
     * besitzer are plain fields that are not synced and live on the server and in NBT.
     */
    private static final EntityDataAccessor<Integer> TICK =
            SynchedEntityData.defineId(SpiegelflugEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BLICK =
            SynchedEntityData.defineId(SpiegelflugEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<net.minecraft.core.BlockPos> MAL =
            SynchedEntityData.defineId(SpiegelflugEntity.class, EntityDataSerializers.BLOCK_POS);

    private static final DustParticleOptions RAUCH =
            new DustParticleOptions(new Vector3f(0.06f, 0.05f, 0.08f), 1.4f);

    private int raum;
    private String besitzer = "";
    private int anzeigeTick;

    public SpiegelflugEntity(EntityType<? extends SpiegelflugEntity> art, Level level) {
        super(art, level);
        // No physics and no gravity keep the entity where starte placed it, unmoved by collisions
        // or falling.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static SpiegelflugEntity starte(ServerLevel level, BlockPos unten, int raum,
                                           String besitzer, BlockPos mal) {
        BlockState alt = level.getBlockState(unten);
        // Facing is read before the block is cleared, since afterwards the position holds air; a
        // block without FACING falls back to SOUTH.
        Direction blick = alt.hasProperty(SpiegelBlock.FACING)
                ? alt.getValue(SpiegelBlock.FACING) : Direction.SOUTH;
        // Sockel still entfernen
        int leise = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        // UPDATE_CLIENTS with UPDATE_KNOWN_SHAPE sends the change to clients but skips neighbour
        // and shape updates, so removing one half does not make the other half or nearby blocks
        // react.
        level.setBlock(unten.above(), Blocks.AIR.defaultBlockState(), leise);
        level.setBlock(unten, Blocks.AIR.defaultBlockState(), leise);

        SpiegelflugEntity flug = new SpiegelflugEntity(FyrMod.SPIEGELFLUG.get(), level);
        // The entity stands centred on the lower block at its floor height, so fuss() later
        // resolves to that same block.
        flug.moveTo(unten.getX() + 0.5, unten.getY(), unten.getZ() + 0.5, 0, 0);
        flug.entityData.set(BLICK, blick.get2DDataValue());
        // immutable() copies a mutable position, so later changes by the caller cannot alter the
        // stored target.
        flug.entityData.set(MAL, mal.immutable());
        flug.raum = raum;
        flug.besitzer = besitzer == null ? "" : besitzer;
        level.addFreshEntity(flug);

        level.playSound(null, unten, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0f, 0.5f);
        return flug;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(TICK, 0);
        b.define(BLICK, Direction.SOUTH.get2DDataValue());
        b.define(MAL, net.minecraft.core.BlockPos.ZERO);
    }

    public net.minecraft.core.BlockPos mal() {
        return entityData.get(MAL);
    }

    /** Schwebepunkt \u00fcber dem Mal-Stein. */
    public Vec3 schwebepunkt() {
        net.minecraft.core.BlockPos mal = mal();
        // The point is one block above the stone plus HOEHE: a stone at y 64 gives y 69.0, centred
        // on the block.
        return new Vec3(mal.getX() + 0.5, mal.getY() + 1 + HOEHE, mal.getZ() + 0.5);
    }

    public int flugTick() {
        return entityData.get(TICK);
    }

    /**
     * Client-seitige gegl\u00e4ttete Zeit fuer den Renderer. Weicht sie um mehr als
     * drei Ticks vom synchronisierten Servertick ab, springt sie auf diesen.
     */
    public int anzeigeTick() {
        return anzeigeTick;
    }

    public Direction blick() {
        return Direction.from2DDataValue(entityData.get(BLICK));
    }

    public int raum() {
        return raum;
    }

    public BlockPos fuss() {
        // The 0.01 lift keeps a Y a hair below a whole number from rounding into the block
        // beneath: 63.9999 gives 64, not 63.
        return BlockPos.containing(getX(), getY() + 0.01, getZ());
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel welt)) {
            int server = flugTick();
            // The display tick advances by one and snaps when it is more than three ticks off.
            // Display 50 with server 55 gives 51, off by 4, so it jumps to 55; with server 53 it
            // stays at 51.
            anzeigeTick = Math.abs((anzeigeTick + 1) - server) > 3
                    ? server
                    : anzeigeTick + 1;
            return;
        }
        // Only the server advances TICK, and the new value reaches clients through synced data.
        int t = flugTick() + 1;
        entityData.set(TICK, t);

        // The column runs for t from 10 (a quarter of AUFSTIEG) through 105.
        if (t >= AUFSTIEG * 0.25 && t < 106) {
            // anteil stays 0 before tick 40, then grows by 1/100 per tick: tick 70 gives 0.3 and
            // tick 105 gives 0.65.
            float anteil = Math.max(0f, (t - AUFSTIEG) / (float) STROM);
            strom(welt, anteil);
        }
        if (t >= DAUER) {
            lande(welt);
        }
    }

    private void strom(ServerLevel welt, float anteil) {
        net.minecraft.core.BlockPos mal = mal();
        double x = mal.getX() + 0.5;
        double z = mal.getZ() + 0.5;
        double y0 = mal.getY() + 1;
        // The column top sits 3.85 blocks above the stone's top face, just under the hover point.
        double bis = HOEHE - 0.15;

        // aufsteigende Saeule aus Wirbelpartikeln
        int zahl = 3 + (int) (anteil * 5);
        // Particle count grows with anteil: 3 at anteil 0, and 3 + (int)(0.65 × 5) = 6 at tick
        // 105.
        for (int i = 0; i < zahl; i++) {
            double ox = (welt.random.nextDouble() - 0.5) * 1.4;
            double oz = (welt.random.nextDouble() - 0.5) * 1.4;
            // With a count of 0, sendParticles treats the three offsets as a motion vector scaled
            // by speed 1.0, so each particle aims back across the axis by its own offset and up by
            // bis.
            welt.sendParticles(FyrMod.SOG.get(),
                    x + ox, y0 + 0.05 + welt.random.nextDouble() * 0.2, z + oz,
                    0, -ox, bis, -oz, 1.0);
        }
        if (welt.random.nextInt(2) == 0) {     // dunkler steigender Rauch
            // This local t is a fraction from 0 to 0.8 of the column height, separate from the
            // flight counter, so the smoke starts at most about 3.1 blocks above the stone.
            double t = welt.random.nextDouble() * 0.8;
            welt.sendParticles(RAUCH,
                    x + (welt.random.nextDouble() - 0.5) * 0.3,
                    y0 + t * bis,
                    z + (welt.random.nextDouble() - 0.5) * 0.3,
                    0, 0, 0.14, 0, 1.0);
        }
        // Tintenstaub am Boden, Rauch an der Spitze der Saeule
        if (welt.random.nextInt(3) == 0) {
            welt.sendParticles(ParticleTypes.SQUID_INK, x, y0 + 0.1, z, 2, 0.4, 0.05, 0.4, 0.01);
        }
        // Large smoke at the top appears only once anteil is above 0, which is from tick 41.
        if (anteil > 0f && welt.random.nextInt(3) == 0) {
            welt.sendParticles(ParticleTypes.LARGE_SMOKE, x, y0 + bis, z, 1, 0.3, 0.1, 0.3, 0.0);
        }
        // flugTick() already holds the incremented t, so the sound fires at ticks 20, 40, 60, 80
        // and 100, with pitch rising from 0.4 to 0.58.
        int t = flugTick();
        if (t % 20 == 0) {
            welt.playSound(null, mal, SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS,
                    0.5f, 0.4f + anteil * 0.3f);
        }
    }

    private void lande(ServerLevel welt) {
        BlockPos unten = fuss();
        Direction blick = blick();
        // raum is clamped to 0..6 before it is set as RAUM, so a saved 9 lands as 6 and a negative
        // value as 0.
        BlockState grund = FyrMod.DAEMONENSPIEGEL.get().defaultBlockState()
                .setValue(SpiegelBlock.FACING, blick)
                .setValue(SpiegelBlock.RAUM, Math.max(0, Math.min(6, raum)));
        // Beide Haelften setzen.
        welt.setBlock(unten, grund.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.LOWER), 3);
        // Flag 3 (UPDATE_NEIGHBORS | UPDATE_CLIENTS) lets the rebuilt halves notify neighbours,
        // unlike the quiet removal in starte. Both halves are set before the loop, so it finds a
        // SpiegelBlockEntity at whichever half has one.
        welt.setBlock(unten.above(), grund.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER), 3);
        for (net.minecraft.core.BlockPos p : new net.minecraft.core.BlockPos[]{unten, unten.above()}) {
            if (welt.getBlockEntity(p) instanceof SpiegelBlockEntity be) {
                be.setzeBesitzer(besitzer);
            }
        }
        welt.playSound(null, unten, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 0.5f);
        welt.sendParticles(ParticleTypes.PORTAL,
                unten.getX() + 0.5, unten.getY() + 1.0, unten.getZ() + 0.5,
                40, 0.4, 0.8, 0.4, 0.4);
        // Removal ends ticking, so the placement above happens only once.
        discard();
    }

    /** Zur schnellen Probe: bis kurz vor die Landung vorspulen. */
    public void beschleunigeFuerProbe() {
        // This sets the counter to 179, so the next server tick reaches DAUER and lands; the
        // column is skipped on that tick because 180 is past 105.
        entityData.set(TICK, DAUER - 1);
    }

    /**
     * The entity is not pickable and takes no damage, so players can neither target nor destroy it
     * during its ticks.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource quelle, float staerke) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0 or an empty string: no Mal gives the origin, and Blick 0 maps
        // through from2DDataValue to SOUTH, the same default as defineSynchedData.
        entityData.set(TICK, tag.getInt("Tick"));
        entityData.set(BLICK, tag.getInt("Blick"));
        entityData.set(MAL, net.minecraft.core.BlockPos.of(tag.getLong("Mal")));
        this.raum = tag.getInt("Raum");
        this.besitzer = tag.getString("Besitzer");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Tick", flugTick());
        // Facing is stored as its 2D data value and the target as a packed long, the forms
        // readAdditionalSaveData reads back.
        tag.putInt("Blick", entityData.get(BLICK));
        tag.putLong("Mal", mal().asLong());
        tag.putInt("Raum", raum);
        tag.putString("Besitzer", besitzer);
    }
}
