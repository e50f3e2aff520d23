package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.SyncbarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Träger von Anzeige und Zerfall.
 * <ul>
 *   <li>Trägt der Sockel das Buch, steigen auf dem Client kalte Seelenpartikel auf.</li>
 *   <li>Nach dem Nehmen zerfällt der Sockel binnen {@link #ZERFALL_TICKS} Ticks.</li>
 * </ul>
 */
public class PhylakteriumBlockEntity extends SyncbarBlockEntity {

    /** Zerfallsdauer in Ticks. */
    public static final int ZERFALL_TICKS = 50;

    /** Unter diesem Reststand mischt sich Seelenfeuer in den Zerfall. */
    public static final int RISSE_AB = 20;

    /** Verbleibende Zerfallsticks; {@code -1}, solange kein Zerfall läuft. */
    private int zerfall = -1;

    /** Tickzähler, um den kalten Hauch zu takten. */
    private int alter;

    public PhylakteriumBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.PHYLAKTERIUM_BE.get(), pos, state);
    }

    /** Ticks seit dem Laden. */
    public int alter() {
        return alter;
    }

    /** Anteil verfallen: 0 (Beginn) bis 1 (zerfallen). */
    public float zerfallsstand() {
        // -1 means no decay is running, which reads as 0.
        if (zerfall < 0) {
            return 0F;
        }
        // Worked values: 50 ticks left gives 0, 25 gives 0.5, and 0 gives 1.
        return 1F - zerfall / (float) ZERFALL_TICKS;
    }

    /** Startet den Zerfall und meldet ihn an die Clients. */
    public void beginneZerfall() {
        // This restarts the count at ZERFALL_TICKS, even if a decay is already running.
        zerfall = ZERFALL_TICKS;
        sync();
    }

    public void tick() {
        // alter is not saved, so it counts ticks since load. It also drives the 12-tick rhythm of
        // the breath.
        alter++;
        if (zerfall < 0) {
            // Trägt: kalter Hauch über dem Sockel
            if (level != null && level.isClientSide
                    && getBlockState().getValue(PhylakteriumBlock.TRAEGT) && alter % 12 == 0) {
                kalterHauch();
            }
            return;
        }
        // The counter drops on both sides, but only the server spawns effects and removes the
        // block.
        zerfall--;
        if (level instanceof ServerLevel welt) {
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 0.5;
            double z = worldPosition.getZ() + 0.5;
            // In the last 20 ticks, every third tick, the crackle pitch falls: 0.5 + 18 * 0.02 =
            // 0.86 at 18, down to 0.5 at 0.
            if (zerfall < RISSE_AB && zerfall % 3 == 0) {
                // Späte Phase: Seelenfeuer und Knacken, Tonhöhe sinkt
                welt.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 3, 0.25, 0.3, 0.25, 0.01);
                welt.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_STEP,
                        SoundSource.BLOCKS, 0.7F, 0.5F + zerfall * 0.02F);
            } else if (zerfall % 6 == 0) {
                welt.sendParticles(ParticleTypes.SOUL, x, y, z, 2, 0.2, 0.25, 0.2, 0.005);
            }
            // With ZERFALL_TICKS = 50, this is reached 50 server ticks after beginneZerfall.
            if (zerfall <= 0) {
                // Zerfall abgeschlossen: Sockel verschwindet
                welt.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
                welt.sendParticles(ParticleTypes.SOUL, x, y, z, 50, 0.4, 0.5, 0.4, 0.06);
                welt.playSound(null, worldPosition, SoundEvents.AMETHYST_CLUSTER_BREAK,
                        SoundSource.BLOCKS, 1.4F, 0.4F);
            }
        }
    }

    /** Zwei Seelenpartikel, leicht versetzt, steigen über dem Sockel auf. */
    private void kalterHauch() {
        if (this.level == null) {
            return;
        }
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.0;
        double z = worldPosition.getZ() + 0.5;
        for (int i = 0; i < 2; i++) {
            // The offsets range from -0.25 to +0.25 blocks around the centre.
            double wx = (level.random.nextDouble() - 0.5) * 0.5;
            double wz = (level.random.nextDouble() - 0.5) * 0.5;
            level.addParticle(ParticleTypes.SOUL, x + wx, y, z + wz, 0D, 0.01D, 0D);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // -1 is saved as well, and a missing key loads back as -1, so "no decay" survives a
        // reload.
        tag.putInt("Zerfall", zerfall);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        zerfall = tag.contains("Zerfall") ? tag.getInt("Zerfall") : -1;
    }
}
