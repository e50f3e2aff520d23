/*
 * Defines a flat chalk mark that lies on one face of a neighbouring block. The mark is shaped as a
 * circle or an arrow and may be drawn with glowing chalk. FLAECHE names the side the mark faces,
 * so the support block sits one step the opposite way. getShape, canSurvive, grund and updateShape
 * all derive the support position that way. The mark has an outline but no collision, and picking
 * it returns the chalk kind recorded in LEUCHTET.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Zeichen aus Kreide: ein Kreis oder ein Pfeil in eine Himmelsrichtung.
 * Hält sich nur, solang der Grund steht.
 */
public class KreidezeichenBlock extends Block {

    /**
     * The codec rebuilds the block from its Properties only; state values come from
     * createBlockStateDefinition.
     */
    public static final MapCodec<KreidezeichenBlock> CODEC = simpleCodec(KreidezeichenBlock::new);

    /**
     * KREIS is a circle and the other four values are arrows toward a compass direction,
     * serialized under the lowercase names given in Form.
     */
    public static final EnumProperty<Form> FORM = EnumProperty.create("form", Form.class);

    /**
     * Auf welcher Fläche der Schreibgrund liegt (die Richtung vom Grund zur
     * Kreide) – so hängt das Zeichen auf Decke, Boden oder Wand.
     */
    public static final DirectionProperty FLAECHE = DirectionProperty.create("flaeche");
    /** Ob das Zeichen mit Leuchtkreide gezogen wurde. */
    public static final BooleanProperty LEUCHTET = BooleanProperty.create("leuchtet");

    /**
     * Each shape covers a full 16x16 face but is only 0.25 pixels thick. UNTEN lies on the floor,
     * OBEN under the ceiling, and the other four lie against the north, south, west and east sides
     * of the block space.
     */
    private static final VoxelShape UNTEN = box(0, 0, 0, 16, 0.25, 16);
    private static final VoxelShape OBEN = box(0, 15.75, 0, 16, 16, 16);
    private static final VoxelShape NORD = box(0, 0, 0, 16, 16, 0.25);
    private static final VoxelShape SUED = box(0, 0, 15.75, 16, 16, 16);
    private static final VoxelShape WEST = box(0, 0, 0, 0.25, 16, 16);
    private static final VoxelShape OST = box(15.75, 0, 0, 16, 16, 16);

    public KreidezeichenBlock(Properties properties) {
        super(properties);
        // A new mark defaults to a circle lying on the floor, with its support below and facing
        // up, drawn in ordinary chalk.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FORM, Form.KREIS)
                .setValue(FLAECHE, Direction.UP)
                .setValue(LEUCHTET, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public enum Form implements StringRepresentable {
        KREIS("kreis"),
        NORD("nord"),
        OST("ost"),
        SUED("sued"),
        WEST("west");

        private final String name;

        Form(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /** Die Pfeilform, die in eine Himmelsrichtung zeigt; sonst der Kreis. */
        public static Form pfeil(Direction richtung) {
            // Only the four horizontal directions have arrows, so UP and DOWN fall through to the
            // circle; for example pfeil(Direction.UP) gives KREIS.
            return switch (richtung) {
                case NORTH -> NORD;
                case SOUTH -> SUED;
                case EAST -> OST;
                case WEST -> WEST;
                default -> KREIS;
            };
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here before the constructor's setValue calls can
        // refer to them.
        builder.add(FORM, FLAECHE, LEUCHTET);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape hugs the support side, which is opposite FLAECHE. For example, FLAECHE = NORTH
        // puts the support to the south, so SUED (z from 15.75 to 16) is returned. All six
        // directions are covered, so no default branch is needed.
        return switch (state.getValue(FLAECHE)) {
            case UP -> UNTEN;
            case DOWN -> OBEN;
            case NORTH -> SUED;
            case SOUTH -> NORD;
            case EAST -> WEST;
            case WEST -> OST;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities pass through the mark; only the outline from getShape is used for targeting it.
        return Shapes.empty();
    }

    /** Das Zeichen hält kein Himmelslicht auf. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Die Wand hinter dem Zeichen – der Schreibgrund in Gegenrichtung der Fläche. */
    public static BlockPos grund(BlockState state, BlockPos pos) {
        // This is the same calculation canSurvive uses: with FLAECHE = UP the support is the block
        // below.
        return pos.relative(state.getValue(FLAECHE).getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The mark survives only if the support block's face pointing back at the mark, its
        // FLAECHE side, is sturdy.
        Direction flaeche = state.getValue(FLAECHE);
        BlockPos grund = pos.relative(flaeche.getOpposite());
        return level.getBlockState(grund).isFaceSturdy(level, grund, flaeche);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // Verwischen.vergeht receives the update direction and the direction toward the support. A
        // non-null result replaces this state and ends the update; otherwise the default block
        // handling applies.
        BlockState verwischt = Verwischen.vergeht(state, level, pos,
                richtung, state.getValue(FLAECHE).getOpposite());
        if (verwischt != null) return verwischt;
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // The picked item follows LEUCHTET: glowing marks give LEUCHTKREIDE and ordinary ones give
        // KREIDE.
        return new ItemStack(state.getValue(LEUCHTET)
                ? FyrMod.LEUCHTKREIDE.get() : FyrMod.KREIDE.get());
    }

}
