/*
 * Handles a right-click with this item on two kinds of block, and does nothing for any other
 * block. A block whose class is WachsendeSchleierpflanzeBlock is passed to its own sofortReifen. A
 * MODRIGER_STAMM block gets its PILZE raised to HOECHSTENS, together with matching trunks in line
 * with it along its ACHSE. useOn picks the branch, fuelleReihe walks the row, and fuelle rewrites
 * one block state at a time.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.ModrigerStammBlock;
import com.norvifen.block.WachsendeSchleierpflanzeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Wachstumsstab (zum Prüfen): eine Schleierpflanze reift sofort, ein
 * modriger Stamm trägt mitsamt seiner Reihe sofort alle Pilze.
 */
public class WachstumsstabItem extends Item {

    public WachstumsstabItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Level level = kontext.getLevel();
        BlockPos pos = kontext.getClickedPos();
        BlockState zustand = level.getBlockState(pos);
        boolean pflanze = zustand.getBlock() instanceof WachsendeSchleierpflanzeBlock;
        // Any other block returns PASS, so the click falls through to whatever the game does next.
        // The check runs on both sides, so client and server agree on the result.
        if (!pflanze && !zustand.is(FyrMod.MODRIGER_STAMM.get())) return InteractionResult.PASS;

        // Only the server changes blocks and sends particles. The client does no work and only
        // reports the result.
        if (level instanceof ServerLevel welt) {
            if (zustand.getBlock() instanceof WachsendeSchleierpflanzeBlock kraut) {
                kraut.sofortReifen(welt, pos, zustand);
            } else {
                fuelleReihe(welt, pos, zustand);
            }
            // The server sends 12 particles centred on the block, spread 0.4 on each axis, at
            // speed 0.02.
            welt.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    12, 0.4, 0.4, 0.4, 0.02);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so both sides treat
        // the click as used.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Füllt den Stamm und die gleichen Stämme bis zu zwei Blöcke weit entlang seiner Achse. */
    private static void fuelleReihe(ServerLevel welt, BlockPos pos, BlockState zustand) {
        Direction.Axis achse = zustand.getValue(ModrigerStammBlock.ACHSE);
        fuelle(welt, pos);
        // Walks outward from pos in both directions of the axis, at offsets 1 to REIHE − 1, after
        // the clicked trunk has been filled. A full row therefore holds at most 2·REIHE − 1
        // trunks.
        for (Direction richtung : new Direction[]{Direction.get(Direction.AxisDirection.POSITIVE, achse),
                Direction.get(Direction.AxisDirection.NEGATIVE, achse)}) {
            // A gap ends the row on that side.
            for (int i = 1; i < ModerpasteItem.REIHE; i++) {
                BlockPos nachbar = pos.relative(richtung, i);
                // Only the block is compared, not its state, so a neighbouring trunk lying on a
                // different axis still counts as part of the row.
                if (!welt.getBlockState(nachbar).is(zustand.getBlock())) break;
                fuelle(welt, nachbar);
            }
        }
    }

    private static void fuelle(ServerLevel welt, BlockPos pos) {
        BlockState zustand = welt.getBlockState(pos);
        // The state is read fresh at each position because neighbours can differ from the clicked
        // trunk in PILZE and BRAUN. A trunk that already has mushrooms keeps its BRAUN value.
        BlockState voll = zustand.setValue(ModrigerStammBlock.PILZE, ModrigerStammBlock.HOECHSTENS);
        // As in the block entity's growth step, the first mushroom decides the kind.
        if (zustand.getValue(ModrigerStammBlock.PILZE) == 0) {
            voll = voll.setValue(ModrigerStammBlock.BRAUN, welt.random.nextBoolean());
        }
        // Flag 2 sends the change to clients without triggering neighbour updates.
        welt.setBlock(pos, voll, 2);
    }
}
