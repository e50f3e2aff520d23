/*
 * Holds one item stack and, once the world's day time reaches the next midnight after the item was
 * laid down, replaces it with the first stack rolled from a loot table. The field faelligAb stores
 * that due day time: lege and tausche set it, nimm resets it to -1, and tauschFaellig fills it in
 * on demand when it is missing. serverTick runs the check once every 20 game ticks, and
 * tauscheNachSchlaf runs the same check when called. Each change calls sync, and both fields are
 * kept in NBT.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Tauschschale: Man legt ein Ding hinein, und zur nächsten Mitternacht
 * liegt dafür ein Geschenk aus der Beutetabelle darin.
 */
public class TauschschaleBlockEntity extends SyncbarBlockEntity {

    /**
     * tausche rolls this table with the EMPTY parameter set, so the table gets no position, entity
     * or tool context.
     */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>
            TAUSCH = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.LOOT_TABLE,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "gameplay/wegschrein"));

    /** Tageszeit der Mitternacht in Ticks */
    public static final long MITTERNACHT = 18000L;

    private ItemStack inhalt = ItemStack.EMPTY;

    /** Tageszeit, ab der der Tausch fällig ist — -1: noch nicht festgelegt */
    private long faelligAb = -1L;

    public TauschschaleBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.TAUSCHSCHALE_BE.get(), pos, state);
    }

    public ItemStack inhalt() {
        return inhalt;
    }

    /** Die nächste Mitternacht nach einer Tageszeit — wann der Tausch reift */
    public static long naechsteMitternacht(long weltzeit) {
        // Example: weltzeit 30000 gives tagStart 24000 and stunde 6000, which is below 18000, so
        // the result is 42000. Weltzeit 43000 gives stunde 19000, so the result is the following
        // day's midnight, 66000. At exactly 18000 the comparison fails, so the result is also the
        // next day's midnight.
        long tagStart = weltzeit / 24000L * 24000L;
        long stunde = weltzeit % 24000L;
        return stunde < MITTERNACHT ? tagStart + MITTERNACHT : tagStart + 24000L + MITTERNACHT;
    }

    /** Eine Sache hinlegen — die Mitternacht danach wird sie umtauschen. */
    public void lege(ItemStack stack) {
        inhalt = stack;
        // Without a level, the due time stays -1, and the first server check in tauschFaellig
        // fills it in.
        faelligAb = level != null ? naechsteMitternacht(level.getDayTime()) : -1L;
        sync();
    }

    /** Nehmen, was gerade liegt. */
    public ItemStack nimm() {
        ItemStack raus = inhalt;
        inhalt = ItemStack.EMPTY;
        faelligAb = -1L;
        sync();
        return raus;
    }

    public boolean tauschFaellig(ServerLevel level) {
        if (inhalt.isEmpty()) return false;
        // This also covers saved data that has no FaelligAb entry, which loads as -1.
        if (faelligAb < 0) faelligAb = naechsteMitternacht(level.getDayTime());
        return level.getDayTime() >= faelligAb;
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        // The check is paced by game time, but due dates are measured in day time.
        if (level.getGameTime() % 20L != 0L) return;
        if (tauschFaellig(level)) tausche(level, pos);
    }

    /** Nach dem Schlafen tauschen, falls der Tausch fällig ist. */
    public boolean tauscheNachSchlaf(ServerLevel level, BlockPos pos) {
        if (!tauschFaellig(level)) return false;
        tausche(level, pos);
        return true;
    }

    /** Ersetzt den Inhalt durch das erste Stück aus der Beutetabelle. */
    public void tausche(ServerLevel level, BlockPos pos) {
        net.minecraft.world.level.storage.loot.LootTable tabelle = level.getServer()
                .reloadableRegistries().getLootTable(TAUSCH);
        java.util.List<ItemStack> gaben = tabelle.getRandomItems(
                new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.EMPTY));
        // An empty roll leaves the bowl empty. Only the first stack of the roll is kept.
        inhalt = gaben.isEmpty() ? ItemStack.EMPTY : gaben.get(0);
        // This re-arms the bowl for the following midnight, so the gift itself will be swapped
        // again if nobody takes it.
        faelligAb = naechsteMitternacht(level.getDayTime());
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, 10, 0.2, 0.1, 0.2, 0.02);
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.9f);
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty stack writes no key, and loadAdditional reads a missing key back as EMPTY.
        if (!inhalt.isEmpty()) tag.put("Inhalt", inhalt.save(registries));
        tag.putLong("FaelligAb", faelligAb);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inhalt = tag.contains("Inhalt")
                ? ItemStack.parse(registries, tag.getCompound("Inhalt")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        // A missing key means no due time yet, and tauschFaellig computes one later.
        faelligAb = tag.contains("FaelligAb") ? tag.getLong("FaelligAb") : -1L;
    }
}
