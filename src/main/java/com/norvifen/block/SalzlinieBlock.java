/*
 * Places a flat salt trace on the ground that links up with neighbouring traces and blocks only
 * entities whose type is tagged FyrMod.UNHEILIG. The four side flags start false; verbunden fills
 * them from the current neighbours, and updateShape keeps them in step whenever a horizontal
 * neighbour changes. For tagged entities the collision shape is a two-block wall, and for every
 * other query it is empty. The line disappears when the block below loses its sturdy top face,
 * when Verwischen.spuelt reports it washed away from a side, or on a random tick while rain falls
 * on it.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Salzlinie: eine flache Spur am Boden, über die alle Wesen hinweggehen, nur Unheilige stehen
 * vor ihr wie vor einer Mauer. Regen und Fortspülen lösen sie auf.
 */
public class SalzlinieBlock extends Block {

    /**
     * One pixel tall over the full block, used as the outline for every state.
     */
    private static final VoxelShape UMRISS = Block.box(0, 0, 0, 16, 1, 16);
    /** Die Mauer, die Unheiligen entgegensteht, zwei Blöcke hoch. */
    private static final VoxelShape MAUER = Block.box(0, 0, 0, 16, 32, 16);

    /**
     * Ob nach der jeweiligen Seite eine weitere Salzlinie anschließt.
     */
    public static final BooleanProperty NORD = BooleanProperty.create("nord");
    public static final BooleanProperty OST = BooleanProperty.create("ost");
    public static final BooleanProperty SUED = BooleanProperty.create("sued");
    public static final BooleanProperty WEST = BooleanProperty.create("west");

    public SalzlinieBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
        // All sides start unconnected, so a state only shows links after verbunden or updateShape
        // has set them.
        registerDefaultState(stateDefinition.any()
                .setValue(NORD, false).setValue(OST, false).setValue(SUED, false).setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORD, OST, SUED, WEST);
    }

    /**
     * Any non-horizontal direction also lands in the default branch and maps to WEST. Both callers
     * (the HORIZONTAL loop and the isHorizontal check) pass only horizontal directions.
     */
    private static BooleanProperty seite(Direction richtung) {
        return switch (richtung) {
            case NORTH -> NORD;
            case EAST -> OST;
            case SOUTH -> SUED;
            default -> WEST;
        };
    }

    /** Der Grundzustand, verbunden mit allen waagerecht benachbarten Salzlinien. */
    public BlockState verbunden(LevelAccessor welt, BlockPos pos) {
        BlockState zustand = defaultBlockState();
        // Visits the four horizontal directions and sets one flag per direction.
        for (Direction richtung : Direction.Plane.HORIZONTAL) {
            // A side counts as connected only when the neighbour is this very block, so other
            // blocks leave it false.
            zustand = zustand.setValue(seite(richtung),
                    welt.getBlockState(pos.relative(richtung)).is(this));
        }
        return zustand;
    }

    /** Ob diese Wesensart zu den Unheiligen zählt. */
    public static boolean unheilig(EntityType<?> art) {
        // Membership in the entity-type tag is the only test, and both the collision shape and any
        // outside caller rely on it.
        return art.is(FyrMod.UNHEILIG);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // The same thin outline is used for selection whatever the connection flags say.
        return UMRISS;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Alle anderen gehen hindurch, als wäre sie nicht da; Unheilige stehen vor einer Mauer.
        if (ctx instanceof EntityCollisionContext ectx) {
            Entity wesen = ectx.getEntity();
            // getEntity may be null, for example when the context was not created for a specific
            // entity; such queries fall through to the empty shape.
            if (wesen != null && unheilig(wesen.getType())) {
                // MAUER is 32 pixels tall, so a tagged entity meets a two-block wall.
                return MAUER;
            }
        }
        // An empty collision shape lets every other entity walk through as if nothing were there.
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader world, BlockPos pos) {
        BlockPos unten = pos.below();
        // The line survives only on a block whose upward face is sturdy.
        return world.getBlockState(unten).isFaceSturdy(world, unten, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar, LevelAccessor welt,
                                     BlockPos pos, BlockPos nachbarPos) {
        // Survival is rechecked only when the change comes from below; returning air removes the
        // line.
        if (richtung == Direction.DOWN && !state.canSurvive(welt, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Wird sie von dieser Seite fortgespült, löst sie sich auf.
        if (Verwischen.spuelt(welt, pos, richtung)) {
            // loeseAuf runs before air is returned, so its effects happen while the position still
            // belongs to this block.
            Verwischen.loeseAuf(welt, pos);
            return Blocks.AIR.defaultBlockState();
        }
        // Die Verbindung zur Nachbarseite nachführen.
        if (richtung.getAxis().isHorizontal()) {
            // Sets only the flag for the side that changed; changes from above fall through to the
            // default handling.
            return state.setValue(seite(richtung), nachbar.is(this));
        }
        return super.updateShape(state, richtung, nachbar, welt, pos, nachbarPos);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel welt, BlockPos pos, RandomSource zufall) {
        // isRaining alone is global; isRainingAt additionally requires rain to actually fall at
        // this position.
        if (welt.isRaining() && welt.isRainingAt(pos)) {
            // Passing false means the removal is not treated as a block being moved.
            welt.removeBlock(pos, false);
            welt.playSound(null, pos, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.6F, 1.4F);
            // Eight splash particles spread 0.3 wide and 0.05 high just above the ground, with
            // zero speed.
            welt.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, 8, 0.3, 0.05, 0.3, 0);
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader welt, BlockPos pos, BlockState zustand) {
        // Pick-block yields a salt crystal item, not an item of this block.
        return new ItemStack(FyrMod.SALZKRISTALL.get());
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter world, BlockPos pos) {
        // Lets skylight pass down through the line unchanged.
        return true;
    }
}
