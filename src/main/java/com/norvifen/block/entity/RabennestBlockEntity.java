package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.entity.RabeEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

/**
 * Das Nest eines Raben: merkt sich dessen Kennung und hält seine Daten,
 * solange er unterwegs ist.
 */
public class RabennestBlockEntity extends SyncbarBlockEntity {

    /** Loot-Tabelle für den Glitzerfund. */
    public static final ResourceKey<LootTable> GLITZER =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("fyr", "gameplay/rabennest"));

    /** Loot-Tabelle für das Diebesgut. */
    public static final ResourceKey<LootTable> DIEBESGUT =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("fyr", "gameplay/rabennest_made"));

    /** Kennung des eigenen Raben. */
    @Nullable
    private UUID rabe;
    /** Solange der Rabe unterwegs ist: seine gespeicherten Daten. */
    @Nullable
    private CompoundTag unterwegs;
    /** Wann er zurückkehrt (Tageszeit). */
    private long rueckkehr = 0;
    /** Tickzähler; die Rückkehr wird nur jeden 20. Tick geprüft. */
    private int takt = 0;

    public RabennestBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.RABENNEST_BE.get(), pos, state);
    }

    @Nullable
    public UUID rabenKennung() {
        return rabe;
    }

    /** Setzt den Raben dieses Nestes. */
    public void setzeRaben(@Nullable UUID kennung) {
        rabe = kennung;
        sync();
    }

    /** True, wenn der Rabe zu diesem Nest gehört. */
    public boolean gehoert(RabeEntity wer) {
        return rabe != null && rabe.equals(wer.getUUID());
    }

    // ---- Der Rabe unterwegs ----

    public boolean istUnterwegs() { return unterwegs != null; }

    public long rueckkehr() { return rueckkehr; }

    /** Setzt nur die Rückkehrzeit. */
    public void setzeRueckkehr(long wann) { rueckkehr = wann; setChanged(); }

    /** Merkt sich den Raben als unterwegs bis zur Tageszeit {@code wann}. */
    public void setzeUnterwegs(CompoundTag tag, long wann) {
        // The tag is kept as given. legeMadeBereit later writes into this same tag.
        unterwegs = tag;
        rueckkehr = wann;
        setChanged();
    }

    /** Prüft alle 20 Ticks, ob der Rabe zurückkehren soll. */
    public static void serverTick(Level level, BlockPos pos, RabennestBlockEntity be) {
        if (!(level instanceof ServerLevel hier) || be.unterwegs == null) return;
        // takt counts only while the raven is away and is not saved, so after loading the first
        // check can be up to 20 ticks later.
        if (++be.takt % 20 != 0) return;
        // rueckkehr must be in the same day-time scale as getDayTime, not game time.
        if (hier.getDayTime() < be.rueckkehr) return;
        // Rabe kehrt ans Nest zurück
        RabeEntity rabe = RabeEntity.kehreZurueck(hier, pos, be.unterwegs);
        // The trip ends even when kehreZurueck returns null. The stored id then stays unchanged.
        be.unterwegs = null;
        if (rabe != null) be.rabe = rabe.getUUID();
        be.setChanged();
    }

    /** Der Rabe kehrt sofort zurück und verlässt das Nest gleich wieder. */
    public void holeSofortZurueck(ServerLevel hier, BlockPos pos) {
        if (unterwegs == null) return;
        RabeEntity rabe = RabeEntity.kehreZurueck(hier, pos, unterwegs);
        unterwegs = null;
        if (rabe != null) rabe.verlasseNest();
    }

    /** Der lebende Rabe dieses Nestes, falls geladen. */
    @Nullable
    public RabeEntity rabe(ServerLevel level) {
        if (rabe == null) return null;
        // getEntity finds only loaded entities. A dead raven also yields null.
        return level.getEntity(rabe) instanceof RabeEntity r && r.isAlive() ? r : null;
    }

    /**
     * Markiert eine Made für den Raben unterwegs; false, wenn keiner unterwegs
     * ist oder schon eine bereitliegt.
     */
    public boolean legeMadeBereit() {
        // A missing "Made" key reads as false, so at most one maggot is set per trip.
        if (unterwegs == null || unterwegs.getBoolean("Made")) return false;
        unterwegs.putBoolean("Made", true);
        setChanged();
        return true;
    }

    // ---- Der Glitzerschatz ----

    /** Ein zufälliger Glitzerfund. */
    public static ItemStack glitzer(ServerLevel level) {
        return glitzer(level, false);
    }

    /** Ein zufälliger Fund; {@code diebesgut} wählt die Diebesgut-Tabelle. */
    public static ItemStack glitzer(ServerLevel level, boolean diebesgut) {
        LootTable tabelle = level.getServer().reloadableRegistries().getLootTable(diebesgut ? DIEBESGUT : GLITZER);
        // The EMPTY parameter set gives the table no position or entity to condition on.
        List<ItemStack> wurf = tabelle.getRandomItems(new LootParams.Builder(level).create(LootContextParamSets.EMPTY));
        // Only the first rolled item is used. An empty roll gives EMPTY.
        return wurf.isEmpty() ? ItemStack.EMPTY : wurf.get(0);
    }

    // ---- Persistenz ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (rabe != null) tag.putUUID("Rabe", rabe);
        // Rueckkehr is saved only while away. After loading without it, rueckkehr is 0.
        if (unterwegs != null) {
            tag.put("Unterwegs", unterwegs);
            tag.putLong("Rueckkehr", rueckkehr);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        rabe = tag.hasUUID("Rabe") ? tag.getUUID("Rabe") : null;
        unterwegs = tag.contains("Unterwegs") ? tag.getCompound("Unterwegs") : null;
        rueckkehr = tag.getLong("Rueckkehr");
    }
}
