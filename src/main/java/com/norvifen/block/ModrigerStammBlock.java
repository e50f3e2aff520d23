/*
 * Defines a lying rotten log that carries a block entity and holds a mushroom level from 0 to 3. A
 * player can pick mushrooms from it with an empty hand. Picking runs on the server: the block
 * entity hands out one mushroom stack, which is tossed above the log, sometimes together with a
 * grub. When the log is removed by a player or in any other way, matching logs up to two blocks
 * away in each horizontal direction are cleared too. A static flag stops the neighbours' own
 * removal from starting the clearing again.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.ModrigerStammBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein liegender, modriger Stamm, auf dem Pilze wachsen. Die Pilze lassen sich
 * pflücken; dabei fällt manchmal eine Made mit heraus. Wird der Stamm abgebaut,
 * fallen gleiche Stämme in seiner Nachbarschaft mit.
 */
public class ModrigerStammBlock extends Block implements EntityBlock {

    /** Wie voll der Stamm mit Pilzen ist, von nackt bis dicht voller Pilze. */
    public static final IntegerProperty PILZE = IntegerProperty.create("pilze", 0, 3);
    /** Das Größte, was PILZE annehmen kann. */
    public static final int HOECHSTENS = 3;

    /** Ob der Stamm braun ist. */
    public static final BooleanProperty BRAUN = BooleanProperty.create("braun");

    /** Entlang welcher Waagerechten der Stamm liegt. */
    public static final EnumProperty<Direction.Axis> ACHSE = EnumProperty.create("achse",
            Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);

    /** Welche Stelle eines mehrblockigen Stammes dies ist, entlang seiner Achse. */
    public static final IntegerProperty PLATZ = IntegerProperty.create("platz", 0, 2);

    /**
     * A new log starts bare and not brown, lying along X at position 0.
     */
    public ModrigerStammBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(PILZE, 0).setValue(BRAUN, false).setValue(ACHSE, Direction.Axis.X)
                .setValue(PLATZ, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PILZE, BRAUN, ACHSE, PLATZ);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ModrigerStammBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the server ticks, and only when the requested type is this mod's log block entity
        // type.
        if (level.isClientSide() || type != FyrMod.MODRIGER_STAMM_BE.get()) return null;
        return (lvl, pos, st, be) -> ModrigerStammBlockEntity.serverTick(lvl, pos, st,
                (ModrigerStammBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult hit) {
        // On a bare log, PASS lets the interaction fall through to other handling.
        if (state.getValue(PILZE) <= 0) return InteractionResult.PASS;
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ModrigerStammBlockEntity be) {
            ItemStack pilz = be.pflueckeEinen(level, state);
            gibHeraus(level, pos, pilz);
            // Manchmal steckt eine Made mit darin.
            if (ModrigerStammBlockEntity.madeDabei(level)) {
                gibHeraus(level, pos, new ItemStack(FyrMod.MADE.get()));
            }
            level.playSound(null, pos, SoundEvents.GRASS_BREAK, SoundSource.BLOCKS, 0.8f,
                    0.9f + level.random.nextFloat() * 0.2f);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    private static void gibHeraus(Level level, BlockPos pos, ItemStack was) {
        // An empty stack, for example one returned by pflueckeEinen, is not dropped.
        if (was.isEmpty()) return;
        // The item appears centred, 1.1 blocks above the base of the log. It gets a random
        // sideways push of at most 0.04 on each horizontal axis and 0.08 upward.
        ItemEntity wo = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.1,
                pos.getZ() + 0.5, was);
        wo.setDefaultPickUpDelay();
        wo.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.08,
                0.08, (level.random.nextDouble() - 0.5) * 0.08);
        level.addFreshEntity(wo);
    }

    /** Die Pilze ragen oben aus dem Stamm heraus. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // With mushrooms, the outline gains a 12x12 pixel box on top, reaching from y 16 to 21.
        if (state.getValue(PILZE) <= 0) return super.getShape(state, level, pos, context);
        return Shapes.or(super.getShape(state, level, pos, context),
                Block.box(2, 16, 2, 14, 21, 14));
    }

    /** Die Pilze haben keine Kollision. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // The collision uses only the base shape and leaves out the mushroom box.
        return super.getShape(state, level, pos, context);
    }

    // region Abbau

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player spieler) {
        // When a player breaks the log, the clearing runs here first, and stumm is true for
        // players with infinite materials, so those players get no mud. The later onRemove call
        // for this block finds the neighbours already gone.
        if (level instanceof ServerLevel) zerfalle(level, pos, state, spieler.hasInfiniteMaterials());
        return super.playerWillDestroy(level, pos, state, spieler);
    }

    /** Verhindert, dass das Abräumen über onRemove der entfernten Nachbarn erneut ausgelöst wird. */
    private static boolean zerfaellt = false;

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // This is skipped for a change to another state of the same block, such as a new PILZE
        // value, and for piston moves. Any other removal clears silently, without mud.
        if (!level.isClientSide() && !state.is(neu.getBlock()) && !bewegt) {
            zerfalle(level, pos, state, true);
        }
        super.onRemove(state, level, pos, neu, bewegt);
    }

    private static void zerfalle(Level level, BlockPos pos, BlockState state, boolean stumm) {
        // The flag is static and shared by all logs. While raeumeAb removes a neighbour, that
        // neighbour's onRemove comes back here and returns at once.
        if (zerfaellt) return;
        zerfaellt = true;
        // The finally block resets the flag even if the removal throws, so later breaks still
        // clear their neighbours.
        try { raeumeAb(level, pos, state, stumm); } finally { zerfaellt = false; }
    }

    private static void raeumeAb(Level level, BlockPos pos, BlockState state, boolean stumm) {
        // The broken block itself yields one mud item unless stumm is set.
        if (!stumm) popResource(level, pos, new ItemStack(Blocks.MUD));
        // Gleiche Stämme bis zu zwei Blöcke weit in jeder Waagerechten fallen mit.
        for (Direction richtung : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            // The loop walks at most two steps per direction and stops at the first block that is
            // not this log, so a gap ends the chain. For example, breaking a log with matching
            // logs 1, 2 and 3 blocks to the east removes the first two and keeps the third. Any
            // log of this block counts, whatever its ACHSE or PLATZ.
            for (int i = 1; i < 3; i++) {
                BlockPos nachbar = pos.relative(richtung, i);
                if (!level.getBlockState(nachbar).is(state.getBlock())) break;
                if (!stumm) popResource(level, nachbar, new ItemStack(Blocks.MUD));
                // Removing with isMoving false still runs the neighbour's onRemove, which the flag
                // turns into an immediate return.
                level.removeBlock(nachbar, false);
            }
        }
    }

    // endregion
}
