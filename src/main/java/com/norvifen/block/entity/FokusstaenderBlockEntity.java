/*
 * Holds at most one item on a pedestal, which a player can take out or place by hand, and can lock
 * it to a ritual mark position. While locked, the server rechecks every 60 ticks whether a
 * RitualmalBlockEntity still needs this pedestal and unlocks it if none does. On the client, the
 * ornament turns and sways faster while locked, and dust rises over a held item. Each state change
 * calls sync() so clients see the new item and flags. The item, the lock flag, the hover flag and
 * the mark position are saved; the tick counter and animation values are not.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;
import com.norvifen.ritual.Ritualkreis;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fokusständer — hält eine Gabe. „Gebunden" hält sie fest, solange ein
 * Ritualmal den Ständer braucht
 */
public class FokusstaenderBlockEntity extends SyncbarBlockEntity {

    private ItemStack gabe = ItemStack.EMPTY;
    private boolean gebunden;
    /**
     * Only incremented on the server while locked, and not saved, so after a reload the 60-tick
     * check interval starts again from zero.
     */
    private int takt;

    /**
     * Das Ritualmal, an das der Fokus gebunden ist
     */
    @Nullable
    private BlockPos malOrt;

    // Client-Animation — die Zier dreht und wiegt
    private float drehung;
    /**
     * Previous-tick values let drehung(partialTick) and wiege(partialTick) interpolate between
     * ticks; they exist only on the client and are never saved.
     */
    private float drehungAlt;
    private float wiege;
    private float wiegeAlt;

    /**
     * Set only through schwebe and cleared by verzehre; it is saved and synced, but nothing in
     * this class reads it to change behaviour.
     */
    private boolean schwebt;

    public FokusstaenderBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.FOKUSSTAENDER_BE.get(), pos, zustand);
    }

    public ItemStack gabe() {
        return gabe;
    }

    public boolean gebunden() {
        return gebunden;
    }

    public boolean schwebt() {
        return schwebt;
    }

    public void schwebe(boolean an) {
        // Sends an update only on a real change, so repeated calls with the same value cost
        // nothing.
        if (schwebt != an) {
            schwebt = an;
            sync();
        }
    }

    /**
     * Bindet oder löst den Fokus, ohne ein bestimmtes Mal
     */
    public void binde(boolean an) {
        binde(an, null);
    }

    public void binde(boolean an, @Nullable BlockPos mal) {
        // Returns early only when both the flag and the mark match, so rebinding to a different
        // mark still resyncs even if already locked.
        if (gebunden == an && Objects.equals(malOrt, mal)) {
            return;
        }
        gebunden = an;
        // Gelöst vergisst er das Mal
        malOrt = an ? mal : null;
        sync();
    }

    /**
     * Spieler: nimmt die Gabe heraus oder legt ein Stück aus der Hand
     * ein; gebunden lässt er sich nicht anfassen
     */
    public void greifeZu(Player spieler, ItemStack hand) {
        // A locked pedestal refuses both taking and placing; the true argument shows the message
        // in the action bar instead of chat.
        if (gebunden) {
            spieler.displayClientMessage(Component.translatable("fyr.staender.gebunden"), true);
            return;
        }
        // Taking has priority: clicking with a full hand on an occupied pedestal returns the held
        // item rather than swapping it.
        if (!gabe.isEmpty()) {
            FyrMod.gib(spieler, gabe);
            gabe = ItemStack.EMPTY;
            geraeusch(SoundEvents.ITEM_PICKUP, 0.9F);
            sync();
            return;
        }
        if (hand.isEmpty()) {
            return;
        }
        // Only one item is taken from the hand; players with infinite materials keep their stack
        // unchanged.
        gabe = hand.copyWithCount(1);
        if (!spieler.hasInfiniteMaterials()) {
            hand.shrink(1);
        }
        geraeusch(SoundEvents.ITEM_FRAME_ADD_ITEM, 1.0F);
        sync();
    }

    /** Gibt die Gabe heraus und räumt den Ständer leer */
    public ItemStack verzehre() {
        // Returns the held stack itself, or an empty stack, and also clears the lock, hover flag
        // and mark so the pedestal is fully reset.
        ItemStack weg = gabe;
        gabe = ItemStack.EMPTY;
        gebunden = false;
        schwebt = false;
        malOrt = null;
        sync();
        return weg;
    }

    /** Lässt die Gabe als Gegenstand fallen */
    public void schuetteAus(Level level, BlockPos pos) {
        if (gabe.isEmpty()) {
            return;
        }
        // Drops at the block centre, 0.9 above its base; unlike verzehre it leaves the lock flags
        // untouched and sends no sync.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, gabe);
        gabe = ItemStack.EMPTY;
    }

    // ── Rendern ──────────────────────────────────────────────

    /** Interpolierte Zier-Drehung */
    public float drehung(float partialTick) {
        return Mth.lerp(partialTick, drehungAlt, drehung);
    }

    /** Interpoliertes Wiegen */
    public float wiege(float partialTick) {
        return Mth.lerp(partialTick, wiegeAlt, wiege);
    }

    // ── Beleben ──────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, FokusstaenderBlockEntity staender) {
        if (level.isClientSide) {
            // Die Zier dreht und wiegt, gebunden schneller
            staender.drehungAlt = staender.drehung;
            // Wraps the angle and shifts the old value back by a full turn, e.g. locked 358 + 4 =
            // 362 % 360 = 2, old 358 > 2 becomes -2, so the lerp runs -2 to 2 instead of spinning
            // back through 356 degrees.
            staender.drehung = (staender.drehung + (staender.gebunden ? 4.0F : 1.1F)) % 360.0F;
            if (staender.drehungAlt > staender.drehung) {
                staender.drehungAlt -= 360F;
            }

            staender.wiegeAlt = staender.wiege;
            // Same wrap in radians: when the sway passes TWO_PI the old value is lowered by TWO_PI
            // so the interpolation stays short.
            staender.wiege = (staender.wiege + (staender.gebunden ? 0.12F : 0.05F)) % Mth.TWO_PI;
            if (staender.wiegeAlt > staender.wiege) {
                staender.wiegeAlt -= Mth.TWO_PI;
            }
        }

        // Unlocked pedestals stop here on both sides, so the check and the dust below only run
        // while locked.
        if (!staender.gebunden) {
            return;
        }

        if (!level.isClientSide) {
            // Alle 60 Ticks prüfen, ob ihn noch ein Mal braucht; sonst lösen
            staender.takt++;
            // Checks only when the counter is a multiple of 60; binde(false) also forgets the mark
            // and syncs.
            if (staender.takt % 60 == 0 && !staender.wirdGebraucht(level, pos)) {
                staender.binde(false);
            }
            return;
        }

        // Gebunden mit Gabe: Schleierstaub perlt über dem Fokus auf
        if (staender.gabe.isEmpty()) {
            return;
        }
        // Spawns on about 18% of client ticks, one particle within ±0.2 of the centre
        // horizontally, 0.85 to 1.15 above the base, drifting slowly upward.
        if (level.random.nextFloat() > 0.18F) {
            return;
        }
        level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 0.7F),
                pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.4,
                pos.getY() + 0.85 + level.random.nextDouble() * 0.3,
                pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.4,
                0, 0.01, 0);
    }

    /**
     * Braucht noch ein Ritualmal diesen Ständer?
     */
    private boolean wirdGebraucht(Level level, BlockPos pos) {
        if (malOrt != null) {
            // An ein bestimmtes Mal gebunden: nur dieses zählt
            return level.getBlockEntity(malOrt) instanceof RitualmalBlockEntity mal
                    && mal.brauchtStaender(pos);
        }
        // Sonst alle Male bis zum größten Kreis im Umkreis absuchen
        int weite = Ritualkreis.RADIEN[Ritualkreis.RADIEN.length - 1] + 1;
        // Scans a box reaching one past the last RADIEN entry sideways and two blocks up and down,
        // e.g. a last entry of 7 gives 17 × 5 × 17 = 1445 positions, and stops at the first mark
        // that needs this position.
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-weite, -2, -weite), pos.offset(weite, 2, weite))) {
            if (level.getBlockEntity(p) instanceof RitualmalBlockEntity mal && mal.brauchtStaender(pos)) {
                return true;
            }
        }
        return false;
    }

    private void geraeusch(SoundEvent klang, float hoehe) {
        // The level is null before the entity is placed in a world; a null player makes the sound
        // play for every nearby player, including the one acting.
        if (level != null) {
            level.playSound(null, worldPosition, klang, SoundSource.BLOCKS, 0.7F, hoehe);
        }
    }

    // ── Speichern ────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty item is left out of the tag; loading treats a missing key as empty.
        if (!gabe.isEmpty()) {
            tag.put("Gabe", gabe.save(registries));
        }
        tag.putBoolean("Gebunden", gebunden);
        tag.putBoolean("Schwebt", schwebt);
        if (malOrt != null) {
            tag.putLong("Mal", malOrt.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A stack that fails to parse falls back to empty instead of throwing.
        gabe = tag.contains("Gabe")
                ? ItemStack.parse(registries, tag.getCompound("Gabe")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        gebunden = tag.getBoolean("Gebunden");
        schwebt = tag.getBoolean("Schwebt");
        // The mark position is stored as a packed long and unpacked with BlockPos.of.
        malOrt = tag.contains("Mal") ? BlockPos.of(tag.getLong("Mal")) : null;
    }
}
