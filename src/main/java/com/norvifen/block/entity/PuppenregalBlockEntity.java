/*
 * Keeps up to three dolls on a shelf, one per slot, and records each server-side shelf position
 * per dimension in a shared static map. setLevel adds the position, while removal and chunk unload
 * take it out again unless a newer live shelf already stands there. findePuppe walks that map and
 * looks only at chunks that are already loaded, matching a doll by item and owner UUID. A Fund
 * then points at one shelf slot so the doll can be damaged or broken. The slots are saved and
 * loaded through ContainerHelper.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.item.PuppeItem;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Das Puppenregal: trägt bis zu drei Puppen. Geladene Regale werden je
 * Dimension gemerkt, damit findePuppe sie ohne Chunk-Laden durchsuchen kann.
 */
public class PuppenregalBlockEntity extends SyncbarBlockEntity {

    /**
     * Sets the size of the slot list and bounds every slot loop, including the search in
     * findePuppe.
     */
    public static final int PLAETZE = 3;

    /** Geladene Regale je Dimension – für findePuppe. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> GELADENE = new ConcurrentHashMap<>();

    /**
     * Empty slots hold ItemStack.EMPTY rather than null, so every slot check uses isEmpty().
     */
    private final NonNullList<ItemStack> puppen = NonNullList.withSize(PLAETZE, ItemStack.EMPTY);

    public PuppenregalBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.PUPPENREGAL_BE.get(), pos, state);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Only the server registers positions, because findePuppe runs on the server; immutable()
        // stores a fixed copy so the set entry cannot change later.
        if (!level.isClientSide) {
            GELADENE.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet())
                    .add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removed shelves must leave the map so that findePuppe stops visiting their positions.
        melde_ab();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unloading also deregisters; if the chunk loads again, its shelves come back through
        // setLevel.
        melde_ab();
    }

    /**
     * Abmelden nur, wenn kein anderes lebendes Regal an der Position steht:
     * sonst löscht ein altes Regal den Eintrag seines Nachfolgers.
     */
    private void melde_ab() {
        if (level == null || level.isClientSide) return;
        if (level instanceof ServerLevel server) {
            // The right shift turns block coordinates into chunk coordinates, flooring negative
            // values: x=37 gives chunk 2 and x=-1 gives chunk -1. getChunkNow returns null instead
            // of loading the chunk.
            LevelChunk chunk = server.getChunkSource().getChunkNow(
                    worldPosition.getX() >> 4, worldPosition.getZ() >> 4);
            // CHECK only looks up an existing block entity and never creates one, so this test
            // cannot place a new shelf.
            if (chunk != null && chunk.getBlockEntity(worldPosition,
                    LevelChunk.EntityCreationType.CHECK) instanceof PuppenregalBlockEntity anderes
                    && anderes != this && !anderes.isRemoved()) {
                return; // ein Nachfolger lebt an dieser Position: nicht anrühren
            }
        }
        Set<BlockPos> orte = GELADENE.get(level.dimension());
        if (orte != null) orte.remove(worldPosition);
    }

    public static void raeumeAuf() {
        // Drops every registration in every dimension at once.
        GELADENE.clear();
    }

    /** Legt eine Puppe auf den ersten freien Platz. */
    public boolean legeAuf(ItemStack stack, Player spieler) {
        for (int i = 0; i < PLAETZE; i++) {
            if (puppen.get(i).isEmpty()) {
                // split(1) takes one doll off the caller's stack, so the held stack shrinks by
                // one.
                puppen.set(i, stack.split(1));
                sync();
                if (level != null) level.playSound(null, worldPosition, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 1.1f);
                return true;
            }
        }
        return false;
    }

    /** Nimmt die letzte Puppe vom Regal und gibt sie dem Spieler. */
    public boolean nimmHerunter(Player spieler) {
        // Searches from the highest slot down, so the highest occupied slot is emptied first.
        for (int i = PLAETZE - 1; i >= 0; i--) {
            if (!puppen.get(i).isEmpty()) {
                FyrMod.gib(spieler, puppen.get(i));
                // The slot is cleared after the doll is handed over, so the shelf no longer holds
                // that stack.
                puppen.set(i, ItemStack.EMPTY);
                sync();
                if (level != null) level.playSound(null, worldPosition, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.7f, 1.2f);
                return true;
            }
        }
        return false;
    }

    /** Was an Puppen hing, fällt als Item heraus. */
    public void ausschuetten(ServerLevel level, BlockPos pos) {
        for (int i = 0; i < PLAETZE; i++) {
            if (!puppen.get(i).isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, puppen.get(i));
                puppen.set(i, ItemStack.EMPTY);
            }
        }
    }

    public NonNullList<ItemStack> puppen() {
        return puppen;
    }

    // ---- Suche nach einer Puppe ----

    /** Eine gefundene Puppe: Regal plus Platz. */
    public record Fund(PuppenregalBlockEntity regal, int platz) {
        public ItemStack puppe() {
            // Returns the stack stored in the slot itself, so changes to it act on the shelf
            // directly.
            return regal.puppen.get(platz);
        }

        /** Entfernt die Puppe aus dem Regal. */
        public void zerbrich() {
            regal.puppen.set(platz, ItemStack.EMPTY);
            regal.sync();
            if (regal.level != null) regal.level.playSound(null, regal.worldPosition, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1f, 0.7f);
        }

        /** Verbraucht einen Haltbarkeitspunkt; beim letzten zerbricht die Puppe. */
        public void nutzeAb() {
            ItemStack puppe = puppe();
            // With max damage 10, a doll at damage 9 breaks (9+1 >= 10), while one at damage 8
            // moves to 9. A doll is therefore removed instead of reaching full damage.
            if (puppe.getDamageValue() + 1 >= puppe.getMaxDamage()) zerbrich();
            else { puppe.setDamageValue(puppe.getDamageValue() + 1); regal.sync(); }
        }
    }

    /** Sucht eine Puppe per Item und Träger nur in geladenen Regalen. */
    @Nullable
    public static Fund findePuppe(MinecraftServer server, Item art, UUID traeger) {
        for (Map.Entry<ResourceKey<Level>, Set<BlockPos>> eintrag : GELADENE.entrySet()) {
            // A dimension key with no matching level on this server is skipped.
            ServerLevel welt = server.getLevel(eintrag.getKey());
            if (welt == null) continue;
            for (BlockPos pos : eintrag.getValue()) {
                // nur bereits geladene Chunks, ohne sie zu laden
                LevelChunk chunk = welt.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
                if (chunk == null) continue;
                // A registered position can now hold some other block, so anything that is not a
                // shelf is skipped.
                if (!(chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) instanceof PuppenregalBlockEntity regal)) continue;
                for (int i = 0; i < PLAETZE; i++) {
                    ItemStack puppe = regal.puppen.get(i);
                    // The first match in map, position and slot order wins; if the doll has no
                    // owner, equals returns false.
                    if (puppe.is(art) && traeger.equals(PuppeItem.traeger(puppe))) return new Fund(regal, i);
                }
            }
        }
        // Null means no loaded shelf holds a matching doll.
        return null;
    }

    // ---- Persistenz ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, puppen, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // clear() resets every slot to EMPTY without shrinking the list, so slots missing from the
        // tag stay empty.
        puppen.clear();
        ContainerHelper.loadAllItems(tag, puppen, registries);
    }
}
