package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.brauch.Wunschbrunnen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

/**
 * Der Wunschbrunnen: füllt beim ersten Takt seinen Schacht mit Wasser und nimmt
 * Silbernuggets, die in ihm landen, als Münze für einen Wunsch.
 */
public class WunschbrunnenBlockEntity extends BlockEntity {

    /** So hoch über dem Brunnen wird der Schacht mit Wasser gefüllt. */
    private static final int WASSERHOEHE = 2;
    /** Wie weit der nächste Spieler von der Münze entfernt sein darf, um als Werfer zu gelten. */
    private static final double WERFERWEITE = 6.0;

    private int takt = 0;
    /** Der Schacht wird nur einmal geprüft, statt bei jedem Takt neu. */
    private boolean geprueft = false;

    public WunschbrunnenBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.WUNSCHBRUNNEN_BE.get(), pos, zustand);
    }

    public static void serverTick(Level level, BlockPos pos, WunschbrunnenBlockEntity be) {
        if (!(level instanceof ServerLevel hier)) return;
        // takt counts every server tick, but the work below runs only on every tenth tick (10, 20,
        // 30 …).
        if (++be.takt % 10 != 0) return;

        // geprueft is set before the check, so a shaft that is not fully walled in is never
        // checked again.
        if (!be.geprueft) {
            be.geprueft = true;
            raeumeSchacht(hier, pos);
        }

        // The 0.05 inset keeps items in neighbouring blocks out. The box reaches 3 blocks up,
        // covering the well block and the WASSERHOEHE = 2 water blocks above it.
        AABB wasser = new AABB(pos.getX() + 0.05, pos.getY() + 0.05, pos.getZ() + 0.05,
                pos.getX() + 0.95, pos.getY() + 3.0, pos.getZ() + 0.95);
        List<ItemEntity> muenzen = hier.getEntitiesOfClass(ItemEntity.class, wasser,
                it -> it.isAlive() && it.getItem().is(FyrMod.SILBERNUGGET.get()));
        // A coin whose thrower has already wished today is refused, and the loop moves on to the
        // next coin.
        for (ItemEntity muenze : muenzen) {
            ServerPlayer werfer = werferVon(hier, muenze);
            if (werfer == null) continue; // ohne Werfer kein Wunsch
            if (Wunschbrunnen.nimmMuenze(hier, pos, werfer)) {
                ItemStack s = muenze.getItem();
                // Only one nugget is taken from the stack. An emptied stack removes the whole item
                // entity.
                s.shrink(1);
                if (s.isEmpty()) muenze.discard();
                else muenze.setItem(s);
                break; // eine Münze je Takt genügt
            }
        }
    }

    /**
     * Ist der Brunnen an allen vier Seiten fest ummauert, füllt sich der Schacht darüber mit
     * Wasserquellen, und angrenzender Magmablock wird zu bemoostem Bruchstein.
     */
    private static void raeumeSchacht(ServerLevel hier, BlockPos pos) {
        // Nur wenn alle vier Seiten fest sind.
        int wand = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (hier.getBlockState(pos.relative(d)).isSolid()) wand++;
        }
        // A single non-solid side stops the setup. No water is placed and no magma block is
        // changed.
        if (wand < 4) return;

        for (int y = 1; y <= WASSERHOEHE; y++) {
            BlockPos p = pos.above(y);
            BlockState s = hier.getBlockState(p);
            // Existing water source blocks are left as they are.
            if (s.getFluidState().isSource() && s.getFluidState().is(Fluids.WATER)) continue;
            if (s.isAir()) {
                hier.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
            } else {
                // Alles andere wird ebenfalls durch Wasser ersetzt.
                hier.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
            }
        }
        // y starts at 0, so the four neighbours of the well block itself are included.
        for (int y = 0; y <= WASSERHOEHE; y++) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos p = pos.above(y).relative(d);
                if (hier.getBlockState(p).is(Blocks.MAGMA_BLOCK)) {
                    hier.setBlock(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
                }
            }
        }
    }

    /**
     * Der Besitzer der Münze, sonst der nächste Spieler innerhalb von {@link #WERFERWEITE}
     * Blöcken; gibt es keinen, null.
     */
    private static ServerPlayer werferVon(ServerLevel level, ItemEntity muenze) {
        // The item's owner takes priority. Otherwise the nearest player within 6 blocks of the
        // coin counts as the thrower.
        if (muenze.getOwner() instanceof ServerPlayer p) return p;
        return level.getNearestPlayer(muenze, WERFERWEITE) instanceof ServerPlayer p ? p : null;
    }
}
