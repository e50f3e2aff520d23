package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.ModrigerStammBlock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tick und Zustand des modrigen Stamms. Ein Stamm trägt bis zu drei Pilze
 * (PILZE) und lässt neue nachreifen; der erste Pilz legt die Art fest (BRAUN).
 */
public class ModrigerStammBlockEntity extends BlockEntity {

    /** Bis ein Pilz reift, vergeht ein Spieltag. */
    public static final long REIFEZEIT = 24000L;

    /** Chance auf eine Made: eins zu fünf. */
    public static final int MADE_CHANCE = 5;

    /**
     * Long.MIN_VALUE cannot be a real due time, so it marks a clock that was never set.
     */
    private static final long NIE = Long.MIN_VALUE;

    /** Tageszeit, zu der der nächste Pilz reift. {@link #NIE}: noch keine Uhr gestellt. */
    private long faellig = NIE;

    public ModrigerStammBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.MODRIGER_STAMM_BE.get(), pos, state);
    }

    /** Ob der Stamm gerade einen Pilz trägt. */
    public boolean traegtPilz() {
        return getBlockState().getValue(ModrigerStammBlock.PILZE) > 0;
    }

    /** Stellt die Uhr für den nächsten Pilz neu. */
    public void beginneReifen(Level level) {
        // Day time 5000 makes the next mushroom due at 29000.
        faellig = level.getDayTime() + REIFEZEIT;
        setChanged();
    }

    /**
     * Nimmt dem Stamm einen Pilz ab. War der Stamm voll, beginnt die
     * Reifezeit für den nächsten jetzt.
     */
    public ItemStack pflueckeEinen(Level level, BlockState zustand) {
        int vorher = zustand.getValue(ModrigerStammBlock.PILZE);
        boolean braun = zustand.getValue(ModrigerStammBlock.BRAUN);
        // Flag 2 sends the change to clients without notifying neighbours. The count never goes
        // below 0.
        level.setBlock(worldPosition,
                zustand.setValue(ModrigerStammBlock.PILZE,
                        Math.max(0, vorher - 1)), 2);
        // schritt stops the clock at three mushrooms, so only picking from a full trunk needs a
        // restart. Below three, the running clock continues.
        if (vorher >= 3) {
            beginneReifen(level);     // war voll, der nächste fängt jetzt an
        }
        return new ItemStack(braun ? Items.BROWN_MUSHROOM : Items.RED_MUSHROOM);
    }

    /** Ob dabei eine Made gefunden wird. */
    public static boolean madeDabei(Level level) {
        // nextInt(5) is 0 in one of five cases.
        return level.random.nextInt(MADE_CHANCE) == 0;
    }

    /** Ticker: prüft einmal pro Sekunde. */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ModrigerStammBlockEntity be) {
        // Runs on every 20th game tick, once per second.
        if ((level.getGameTime() % 20) != 0) {
            return;
        }
        schritt(level, be);
    }

    /** Ein Reifeschritt: lässt einen Pilz wachsen, sobald er fällig ist. */
    public static void schritt(Level level, ModrigerStammBlockEntity be) {
        BlockState zustand = be.getBlockState();
        int drauf = zustand.getValue(ModrigerStammBlock.PILZE);
        if (drauf >= 3) {
            return;                     // schon vollständig: Ruhe
        }

        long jetzt = level.getDayTime();

        // Noch keine Uhr gestellt, oder die Tageszeit sprang zurück: Uhr neu stellen.
        if (be.faellig == NIE || be.faellig > jetzt + REIFEZEIT) {
            be.beginneReifen(level);
            return;
        }

        if (jetzt < be.faellig) {
            return;
        }
        BlockState neu = zustand.setValue(ModrigerStammBlock.PILZE, drauf + 1);
        // Only the first mushroom picks the kind. Later mushrooms keep it.
        if (drauf == 0) {
            // Der erste Pilz entscheidet die Art.
            neu = neu.setValue(ModrigerStammBlock.BRAUN, level.random.nextBoolean());
        }
        level.setBlock(be.worldPosition, neu, 2);
        // Every new mushroom waits a full REIFEZEIT from the moment the previous one grew.
        be.beginneReifen(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("Faellig", faellig);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        faellig = tag.contains("Faellig") ? tag.getLong("Faellig") : NIE;
    }

    // --- Client-Update

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries only the due time, through saveAdditional.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
