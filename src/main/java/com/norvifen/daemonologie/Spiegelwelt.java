package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Die Spiegelwelt: wer einen daemonischen Hohlspiegel beruehrt, wird in eine eigene Dimension
 * gezogen — in eine Zelle aus Schattenstein, in der sein Klon wartet, solange der Raum noch nicht
 * gewonnen ist. Hinaus geht es ausserhalb des Kampfes durch den Spiegel an der Rueckwand.
 */
@EventBusSubscriber(modid = "fyr")
public final class Spiegelwelt {
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION, FyrMod.id("spiegelwelt"));

    /** Wie weit um einen Spieler nach Spiegeln gesucht wird. */
    public static final double SOG = 1.0D;

    /** Wie tief die Glasflaeche eines Spiegels ist und wie weit sie davor noch beruehrt. */
    private static final double BERUEHRUNG = 0.25D;

    // ---- Der Ort --------------------------------------------------------------------------------

    /** Die Seitenlaenge eines Kampfraums innen. */
    public static final int RAUM = 9;

    /** Wie hoch der Kampfraum innen ist. */
    private static final int HOEHE = 5;

    /** Auf welcher Hoehe der Boden jeder Zelle liegt. */
    private static final int BODEN_Y = 60;

    /** Der Abstand der Zellen voneinander. */
    private static final int RASTER = 48;

    /** Ersatz, wenn die Dimension nicht geladen werden konnte. */
    @Nullable
    public static ServerLevel ersatz;

    // ---- Der Zustand der Reisenden --------------------------------------------------------------

    /** Wo ein Gefangener herkam, welche Raeume er gewonnen hat — und in welchem Raum er gerade
     *  haust. Ueberlebt den Tod. */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_SPIEGEL = FyrMod.ATTACHMENTS.register("spiegelwelt",
            () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());

    private Spiegelwelt() {
    }

    /**
     * Uses the registered dimension when the server has it, otherwise ersatz. It is null only when
     * both are missing, which betrete logs before aborting.
     */
    @Nullable
    private static ServerLevel welt(MinecraftServer server) {
        ServerLevel welt = server.getLevel(DIMENSION);
        return welt != null ? welt : ersatz;
    }

    /** Ist dieser Spieler gerade in der Spiegelwelt? Der Zustand ueberlebt ein Beenden des
     *  Spiels — ein Neustart entlaesst ihn nicht. */
    public static boolean istDrinnen(ServerPlayer wer) {
        // A missing key reads as false, so a player with no stored state counts as outside. The
        // tag holds Drinnen, Kampf, Raum, Raeume, Gewonnen followed by a room number, Spiegel and
        // the Rueck fields.
        return wer.getData(ATT_SPIEGEL).getBoolean("Drinnen");
    }

    /** Setzt jemanden an eine Stelle in derselben oder einer anderen Dimension. */
    private static void versetze(ServerPlayer wer, ServerLevel ziel, Vec3 wo, float yaw) {
        // Within the same level a plain teleport is enough. Another dimension needs a transition,
        // and the player arrives there with zero velocity.
        if (wer.level() == ziel) {
            wer.teleportTo(ziel, wo.x, wo.y, wo.z, Set.of(), yaw, 0);
        } else {
            wer.changeDimension(new DimensionTransition(ziel, wo, Vec3.ZERO, yaw, 0, DimensionTransition.DO_NOTHING));
        }
    }

    // ---- Was jeder Raum kostet: seinen Schutzherrn ----------------------------------------------

    /** Hat der Spieler den Schutzherrn seines aktuellen Raums geschlagen? */
    public static boolean hatGewonnen(ServerPlayer wer) {
        CompoundTag tag = wer.getData(ATT_SPIEGEL);
        return hatGewonnen(tag, tag.getInt("Raum"));
    }

    /** Ob der Raum mit dieser Nummer gewonnen ist. */
    public static boolean hatGewonnen(CompoundTag tag, int raum) {
        return tag.getBoolean("Gewonnen" + raum);
    }

    /** Kaempft er gerade gegen seinen Klon? */
    public static boolean imKampf(ServerPlayer wer) {
        return wer.getData(ATT_SPIEGEL).getBoolean("Kampf");
    }

    /**
     * Works on a copy and stores it back with setData, so the attachment only changes through
     * setData and never by editing the live tag.
     */
    private static void setze(ServerPlayer wer, String feld, boolean wert) {
        CompoundTag tag = wer.getData(ATT_SPIEGEL).copy();
        tag.putBoolean(feld, wert);
        wer.setData(ATT_SPIEGEL, tag);
    }

    // ---- Wo die Zellen stehen -------------------------------------------------------------------

    /**
     * Der Mittelpunkt des Kampfraums dieses Spielers. Jeder bekommt anhand seiner UUID einen
     * festen Streifen in X mit Platz fuer {@link #RAEUME} Raeume im Abstand {@link #RASTER}.
     */
    public static BlockPos raumMitte(ServerPlayer wer) {
        // Reads the stored room number, so betrete must store it before calling this.
        return raumMitte(wer, wer.getData(ATT_SPIEGEL).getInt("Raum"));
    }

    public static BlockPos raumMitte(ServerPlayer wer, int nummer) {
        // Example: a hash whose remainder is 3 gives platz 21, so rooms 0 to 6 lie at X = 21*48 to
        // 27*48, that is 1008 to 1296. The largest possible X is (79999*7+6)*48 = 26,879,952.
        // Numbers outside 0 to RAEUME-1 are clamped, so every number stays in the player's own
        // strip.
        int platz = Math.floorMod(wer.getUUID().hashCode(), 80_000) * RAEUME;
        // Ein Streifen pro Reisendem, ein Quadrat pro Raum darin.
        return new BlockPos((platz + Math.max(0, Math.min(RAEUME - 1, nummer))) * RASTER, BODEN_Y + 1, 0);
    }

    // ---- Wie vielen Raeumen man schon trotzen kann ----------------------------------------------

    /** Wie viele Raeume diesem Spieler schon vergeben wurden. */
    public static int raeume(ServerPlayer wer) {
        return wer.getData(ATT_SPIEGEL).getInt("Raeume");
    }

    /** Wie viele Kampfraeume ein Spieler hoechstens haben kann. */
    public static final int RAEUME = 7;

    /**
     * Vergibt die naechste Raumnummer, oder -1, wenn schon alle vergeben sind.
     */
    public static int neuerRaum(ServerPlayer wer) {
        // Hands out 0 to RAEUME-1 in order and returns the count from before the increment.
        // Example: with 2 rooms given it stores 3 and returns 2. At 7 it stores nothing and
        // returns -1.
        int hat = raeume(wer);
        if (hat >= RAEUME) return -1;
        CompoundTag tag = wer.getData(ATT_SPIEGEL).copy();
        tag.putInt("Raeume", hat + 1);
        wer.setData(ATT_SPIEGEL, tag);
        return hat;
    }

    // ---- Hinein ---------------------------------------------------------------------------------

    /**
     * Zieht einen Spieler in seinen Kampfraum — ist der Raum schon gewonnen, ohne Kampf. Gibt
     * wahr, wenn etwas geschah.
     */
    public static boolean betrete(ServerPlayer wer, BlockPos spiegel) {
        // Someone already inside is never pulled in again, which also keeps the tick handler from
        // re-entering.
        if (!(wer.level() instanceof ServerLevel von) || istDrinnen(wer)) return false;
        ServerLevel welt = welt(von.getServer());
        if (welt == null) {
            FyrMod.LOGGER.warn("Die Spiegelwelt fehlt");
            return false;
        }

        // Der Rueckweg liegt ausserhalb des Sogs, sonst wuerde er gleich wieder hineingezogen.
        Vec3 rueck = ausserhalbDesSogs(von, wer.position(), spiegel);

        // All state goes into one copy and a single setData before the teleport. raumMitte below
        // reads Raum from the stored tag.
        CompoundTag tag = wer.getData(ATT_SPIEGEL).copy();
        tag.putString("RueckDim", von.dimension().location().toString());
        tag.putDouble("RueckX", rueck.x);
        tag.putDouble("RueckY", rueck.y);
        tag.putDouble("RueckZ", rueck.z);
        tag.putFloat("RueckYaw", wer.getYRot());
        tag.putLong("Spiegel", spiegel.asLong());

        // Die Raumnummer kommt vom Spiegel.
        BlockState zustand = von.getBlockState(spiegel);
        // If the block is no longer a SpiegelBlock, Raum keeps the value from the previous visit,
        // or 0 if it was never set.
        if (zustand.getBlock() instanceof SpiegelBlock) {
            tag.putInt("Raum", zustand.getValue(SpiegelBlock.RAUM));
        }

        // Ist der Raum schon gewonnen, gibt es keinen Kampf.
        boolean gewonnen = hatGewonnen(tag, tag.getInt("Raum"));
        // Drinnen is set before the move, so beimTick skips this player from now on. Kampf decides
        // whether beimTickDrinnen may let him out.
        tag.putBoolean("Kampf", !gewonnen);
        tag.putBoolean("Drinnen", true);
        wer.setData(ATT_SPIEGEL, tag);

        // baueRaum leaves an already built cell alone, so coming back reuses the room.
        BlockPos mitte = raumMitte(wer);
        baueRaum(welt, mitte);

        von.playSound(null, spiegel, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, 0.5F);
        von.sendParticles(ParticleTypes.PORTAL, wer.getX(), wer.getY() + 1, wer.getZ(), 40, 0.3, 0.6, 0.3, 0.5);

        // Puts the player at the floor centre, facing north towards the back-wall mirror four
        // blocks away. That is beyond the 1.5 block exit distance of beimTickDrinnen.
        versetze(wer, welt, new Vec3(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5), 180.0F);
        FyrMod.fluestere(wer, Component.translatable(gewonnen ? "fyr.spiegel.heim" : "fyr.spiegel.hinein"));

        if (!gewonnen) {
            // The clone appears three blocks south of the centre, behind the player.
            KlonEntity klon = KlonEntity.erscheine(welt, wer, mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 3.5);
            klon.setzeSpiegelkampf(true);
        }
        return true;
    }

    /** Ein Rueckkehrort, weit genug vom Spiegel entfernt, dass der Sog nicht mehr greift. */
    private static Vec3 ausserhalbDesSogs(ServerLevel welt, Vec3 wo, BlockPos spiegel) {
        // Distance is measured horizontally from the centre of the mirror's column, ignoring
        // height.
        Vec3 mitte = new Vec3(spiegel.getX() + 0.5, spiegel.getY(), spiegel.getZ() + 0.5);
        Vec3 weg = wo.subtract(mitte);

        // Steht er genau ueber der Mitte des Spiegels, geht es nach Sueden hinaus.
        if (weg.horizontalDistanceSqr() < 1.0E-4) {
            weg = new Vec3(0.0, 0.0, 1.0);
        }

        // The minimum is SOG + 1.5 = 2.5 blocks. Example: standing 0.5 east of the centre, the
        // return point moves to 2.5 east on the same line. At 2.5 or more the position is returned
        // unchanged.
        double schon = weg.horizontalDistance();
        double noetig = SOG + 1.5D;
        if (schon >= noetig) return wo;

        Vec3 richtung = new Vec3(weg.x, 0, weg.z).normalize();
        Vec3 ziel = mitte.add(richtung.scale(noetig));

        // Nahe der Spiegelhoehe einen freien Platz mit Boden suchen; sonst bleibt die alte Hoehe.
        for (int dy = 0; dy <= 3; dy++) {
            for (int vz : new int[]{0, -1, 1}) {
                // Heights are tried as +0 three times, then +1, -1, +1, +2, -2, +2, +3, -3, +3
                // relative to the mirror, so at each distance upward comes before downward. A spot
                // needs two air blocks above a non-air block.
                int y = spiegel.getY() + (vz == 0 ? dy : vz * dy);
                BlockPos fuss = BlockPos.containing(ziel.x, y, ziel.z);
                if (welt.getBlockState(fuss).isAir() && welt.getBlockState(fuss.above()).isAir() && !welt.getBlockState(fuss.below()).isAir()) {
                    return new Vec3(ziel.x, y, ziel.z);
                }
            }
        }
        // If no spot fits, the point keeps the player's own Y, without checking the blocks there.
        return new Vec3(ziel.x, wo.y, ziel.z);
    }

    // ---- Der Kampfraum --------------------------------------------------------------------------

    /**
     * Mauert eine Zelle aus Schattenstein auf, mit einer Seelenfackel an jeder Wand und einem
     * Hohlspiegel an der Nordwand.
     */
    private static void baueRaum(ServerLevel welt, BlockPos mitte) {
        // With r = 4 the shell spans -5 to 5 around the centre: 11 blocks wide with 9 inside. dy
        // from -1 to 5 puts the floor at BODEN_Y = 60 and the ceiling at 66, leaving air from 61
        // to 65. With RASTER 48, neighbouring shells are 37 blocks apart.
        int r = RAUM / 2;
        BlockPos boden = mitte.below();
        // Ein schon gebauter Raum wird nicht neu gebaut.
        if (welt.getBlockState(boden).is(FyrMod.SCHATTENSTEIN.get())) return;

        BlockState stein = FyrMod.SCHATTENSTEIN.get().defaultBlockState();
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                for (int dy = -1; dy <= HOEHE; dy++) {
                    boolean huelle = Math.abs(dx) > r || Math.abs(dz) > r || dy == -1 || dy == HOEHE;
                    // UPDATE_CLIENTS only sends the blocks to clients; no neighbour updates are
                    // triggered.
                    welt.setBlock(mitte.offset(dx, dy, dz), huelle ? stein : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        // Eine Seelenfackel an jeder Wand.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each torch sits on the inner side of its wall at Y 63, facing into the room. The
            // north one is above the two-block mirror at Y 61 and 62.
            BlockPos wand = mitte.relative(d, r + 1).above(2);
            welt.setBlock(wand.relative(d.getOpposite()), Blocks.SOUL_WALL_TORCH.defaultBlockState()
                    .setValue(WallTorchBlock.FACING, d.getOpposite()), Block.UPDATE_CLIENTS);
        }

        // Die Rueckwand: ein Hohlspiegel, der diesen Raum wieder verlaesst.
        BlockPos rueck = mitte.north(r);
        // The back-wall mirror is a plain HOHLSPIEGEL, which naherSpiegel ignores because it
        // reacts only to daemonic ones. Leaving goes through beimTickDrinnen. RAUM keeps the block
        // default.
        BlockState spiegel = FyrMod.HOHLSPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.FACING, Direction.SOUTH);
        welt.setBlock(rueck, spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS);
        welt.setBlock(rueck.above(), spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
    }

    /** Setzt den Raum wieder auf ungewonnen. */
    public static void wiederBewohnt(ServerPlayer wer, int raum) {
        setze(wer, "Gewonnen" + raum, false);
    }

    /** Der Schutzherr ist geschlagen: der Raum gilt als gewonnen, der Kampf ist vorbei, und der
     *  daemonische Spiegel draussen wird zu einem gewoehnlichen Hohlspiegel. */
    public static void gewonnen(ServerPlayer wer) {
        // Each setze re-reads the attachment, so the second call keeps the first call's change.
        // Spiegel and RueckDim stay in the tag for entwohne.
        setze(wer, "Gewonnen" + wer.getData(ATT_SPIEGEL).getInt("Raum"), true);
        setze(wer, "Kampf", false);
        FyrMod.fluestere(wer, Component.translatable("fyr.spiegel.gewonnen"));
        if (wer.level() instanceof ServerLevel s) {
            s.playSound(null, wer.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        // Reads the tag after both setze calls.
        entwohne(wer.server, wer.getData(ATT_SPIEGEL));
    }

    /**
     * Ersetzt beide Haelften des daemonischen Spiegels, durch den er kam, durch einen gewoehnlichen
     * Hohlspiegel mit derselben Ausrichtung, Haelfte, Raumnummer und demselben Besitzer.
     */
    private static void entwohne(MinecraftServer server, CompoundTag tag) {
        // Ohne gespeicherten Spiegel gibt es nichts zu tun.
        if (!tag.contains("Spiegel") || !tag.contains("RueckDim")) return;

        ServerLevel dort = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("RueckDim"))));
        if (dort == null) return;

        BlockPos unten = BlockPos.of(tag.getLong("Spiegel"));
        for (BlockPos p : new BlockPos[]{unten, unten.above()}) {
            BlockState alt = dort.getBlockState(p);
            // Halves that are gone or already ordinary are skipped, so a repeated call changes
            // nothing.
            if (!(alt.getBlock() instanceof SpiegelBlock spiegel) || !spiegel.istDaemonisch()) continue;
            // The owner is read before setBlock, because the replaced block gets a new block
            // entity. It is written back afterwards, or "" if there was none.
            String besitzer = dort.getBlockEntity(p) instanceof SpiegelBlockEntity be ? be.besitzer() : "";
            BlockState neu = FyrMod.HOHLSPIEGEL.get().defaultBlockState()
                    .setValue(SpiegelBlock.FACING, alt.getValue(SpiegelBlock.FACING))
                    .setValue(SpiegelBlock.HAELFTE, alt.getValue(SpiegelBlock.HAELFTE))
                    .setValue(SpiegelBlock.RAUM, alt.getValue(SpiegelBlock.RAUM));
            dort.setBlock(p, neu, Block.UPDATE_ALL);
            if (dort.getBlockEntity(p) instanceof SpiegelBlockEntity be) be.setzeBesitzer(besitzer);
        }
        dort.playSound(null, unten, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.6F, 1.6F);
    }

    /** Unterlegen: das Inventar ist weg, der Spiegel, durch den er kam, zerbricht, und er gilt
     *  nicht mehr als drinnen. */
    public static void verloren(ServerPlayer wer) {
        // The old tag is read before anything changes, because zerbrichSpiegel needs its Spiegel
        // and RueckDim. The tag written below drops those, the return position and Raum.
        CompoundTag tag = wer.getData(ATT_SPIEGEL);
        // This runs from the death event, so the inventory is emptied before death would drop it.
        wer.getInventory().clearContent();
        zerbrichSpiegel(wer.server, tag);

        // Was schon gewonnen war, bleibt gewonnen — nur der eben verlorene Raum nicht.
        CompoundTag neu = new CompoundTag();
        // Raeume is carried over, so the number of granted rooms never goes down.
        neu.putInt("Raeume", tag.getInt("Raeume"));
        // Only this visit's room loses its win; the other rooms' wins are copied over.
        int eben = tag.getInt("Raum");
        for (int r = 0; r < RAEUME; r++) {
            if (r == eben) continue;
            if (hatGewonnen(tag, r)) neu.putBoolean("Gewonnen" + r, true);
        }
        neu.putBoolean("Kampf", false);
        neu.putBoolean("Drinnen", false);
        wer.setData(ATT_SPIEGEL, neu);
        FyrMod.fluestere(wer, Component.translatable("fyr.spiegel.verloren"));
    }

    /** Zerbricht den Spiegel, durch den er kam. */
    private static void zerbrichSpiegel(MinecraftServer server, CompoundTag tag) {
        // Without both keys, or if the dimension is not loaded, nothing breaks.
        if (!tag.contains("Spiegel") || !tag.contains("RueckDim")) return;

        ServerLevel dort = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("RueckDim"))));
        if (dort == null) return;
        BlockPos p = BlockPos.of(tag.getLong("Spiegel"));
        // Only the stored position is checked; the block above it is removed regardless.
        if (!(dort.getBlockState(p).getBlock() instanceof SpiegelBlock)) return;
        // The block id is taken while the mirror still stands, before both halves go.
        dort.levelEvent(2001, p, Block.getId(dort.getBlockState(p)));
        dort.removeBlock(p.above(), false);
        dort.removeBlock(p, false);
    }

    /** Hinaus: zurueck an den gespeicherten Ort vor dem Spiegel, durch den man hineinging. */
    public static boolean verlasse(ServerPlayer wer) {
        CompoundTag tag = wer.getData(ATT_SPIEGEL);
        // Without a stored return point this returns false, and the player stays marked inside.
        if (!tag.contains("RueckDim")) return false;
        ServerLevel dort = wer.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("RueckDim"))));
        if (dort == null) return false;

        Vec3 ziel = new Vec3(tag.getDouble("RueckX"), tag.getDouble("RueckY"), tag.getDouble("RueckZ"));
        // Kampf and the Gewonnen flags stay as they are and only Drinnen is cleared, so
        // re-entering the same room goes by the stored win.
        versetze(wer, dort, ziel, tag.getFloat("RueckYaw"));
        setze(wer, "Drinnen", false);
        dort.playSound(null, BlockPos.containing(ziel), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.7F, 0.8F);
        return true;
    }

    // ---- Der Sog --------------------------------------------------------------------------------

    @SubscribeEvent
    static void beimTick(PlayerTickEvent.Post event) {
        // Runs on the server every tenth tick per player, never for spectators, and only outside.
        // beimTickDrinnen covers the inside, so at most one of the two acts.
        if (!(event.getEntity() instanceof ServerPlayer wer) || wer.tickCount % 10 != 0 || wer.isSpectator()) return;
        if (!(wer.level() instanceof ServerLevel s) || istDrinnen(wer)) return;

        BlockPos nah = naherSpiegel(s, wer);
        if (nah != null) betrete(wer, nah);
    }

    /** Drinnen fuehrt ausserhalb des Kampfes jeder Spiegel, an den man nah herantritt, wieder
     *  hinaus. */
    @SubscribeEvent
    static void beimTickDrinnen(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer wer) || wer.tickCount % 10 != 0 || wer.isSpectator()) return;
        if (!(wer.level() instanceof ServerLevel s) || !istDrinnen(wer)) return;
        // There is no way out while fighting the clone.
        if (imKampf(wer)) return;

        BlockPos hier = wer.blockPosition();
        int w = (int) Math.ceil(SOG);
        // w = 1 scans a 3 by 4 by 3 box from one below to two above the feet, 36 positions. A
        // mirror counts within 1.5 blocks (2.25 squared) of its block's bottom centre.
        for (BlockPos p : BlockPos.betweenClosed(hier.offset(-w, -1, -w), hier.offset(w, 2, w))) {
            if (s.getBlockState(p).getBlock() instanceof SpiegelBlock
                    && wer.distanceToSqr(p.getX() + 0.5, p.getY(), p.getZ() + 0.5) <= 2.25) {
                verlasse(wer);
                return;
            }
        }
    }

    @Nullable
    private static BlockPos naherSpiegel(ServerLevel s, ServerPlayer wer) {
        BlockPos hier = wer.blockPosition();
        int w = (int) Math.ceil(SOG);
        AABB leib = wer.getBoundingBox();

        // Same 36-position box as beimTickDrinnen, but only daemonic mirrors pull.
        for (BlockPos p : BlockPos.betweenClosed(hier.offset(-w, -1, -w), hier.offset(w, 2, w))) {
            BlockState z = s.getBlockState(p);
            if (!(z.getBlock() instanceof SpiegelBlock spiegel) || !spiegel.istDaemonisch()) continue;
            // betweenClosed reuses one mutable position, so it is copied before leaving the loop.
            if (beruehrt(leib, z, p)) return SpiegelBlock.untereHaelfte(z, p.immutable());
        }
        return null;
    }

    /** Beruehrt er die Glasflaeche des Spiegels oder steht knapp davor? */
    private static boolean beruehrt(AABB leib, BlockState z, BlockPos p) {
        // The glass is a slab BERUEHRUNG thick on one face of the block, picked by FACING. NORTH
        // falls into default.
        Direction blick = z.getValue(SpiegelBlock.FACING);
        AABB glas = switch (blick) {
            case SOUTH -> new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + BERUEHRUNG);
            case WEST -> new AABB(p.getX() + 1 - BERUEHRUNG, p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1);
            case EAST -> new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + BERUEHRUNG, p.getY() + 1, p.getZ() + 1);
            default -> new AABB(p.getX(), p.getY(), p.getZ() + 1 - BERUEHRUNG, p.getX() + 1, p.getY() + 1, p.getZ() + 1);
        };
        // ... oder knapp vor seiner Flaeche.
        AABB davor = glas.inflate(blick.getAxis() == Direction.Axis.X ? BERUEHRUNG : 0, 0, blick.getAxis() == Direction.Axis.Z ? BERUEHRUNG : 0);
        // The slab is widened by BERUEHRUNG on both sides of its thin axis only. Example: facing
        // SOUTH at z = 10, the glass spans 10.0 to 10.25 and the touch zone 9.75 to 10.5, over the
        // full width in X and Y.
        return leib.intersects(davor);
    }

    /**
     * Only a death during the fight counts as a loss. ATT_SPIEGEL is copied on death, so the state
     * written by verloren carries over to the respawned player.
     */
    @SubscribeEvent
    static void beimTod(LivingDeathEvent event) {
        // Wer im Kampf stirbt, hat verloren.
        if (event.getEntity() instanceof ServerPlayer wer && istDrinnen(wer)) {
            if (imKampf(wer)) verloren(wer);
            else setze(wer, "Drinnen", false);
        }
    }
}
