/*
 * Forms a forge from four stones laid as a 2x2 square on one level, each stone recording its
 * corner in ECKE while the north-west anchor's EsseBlockEntity holds the forge. On every placement
 * and removal, ordneNeu re-checks each stone within two blocks. It uses sucheVerbund to find a
 * valid square's anchor and copies that anchor's beseelt flag into BRENNT. Using a Kristallglas
 * holding a Glutling on any stone of a complete square makes the anchor beseelt, and an empty hand
 * opens the anchor's menu. Only the anchor ticks and shows flames, and removing a burning stone
 * puts out the anchor next to it.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.item.KristallglasItem;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Essstein: vier Steine im 2x2-Quadrat bilden zusammen eine Esse. Jeder
 * Stein weiss ueber seinen BlockState, welche Ecke des Verbunds er ist; die
 * Block-Entity der Nordwest-Ecke traegt die Esse.
 */
public class EsssteinBlock extends Block implements EntityBlock {

    public static final MapCodec<EsssteinBlock> CODEC = simpleCodec(EsssteinBlock::new);

    /** Welche Ecke des Vierquadranten-Verbunds dieser Block ist. */
    public static final EnumProperty<Ecke> ECKE = EnumProperty.create("ecke", Ecke.class);
    /** Ob die Esse beseelt ist und brennt. */
    public static final BooleanProperty BRENNT = BlockStateProperties.LIT;

    public EsssteinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New stones start as ALLEIN and unlit; the onPlace call to ordneNeu then assigns the real
        // corner.
        registerDefaultState(this.stateDefinition.any()
                .setValue(ECKE, Ecke.ALLEIN)
                .setValue(BRENNT, false));
    }

    // ----- Standort im Verbund --------------------------------------------------

    /** Lage in der 2x2-Grundflaeche; ALLEIN gehoert zu keinem Verbund. */
    public enum Ecke implements StringRepresentable {
        /**
         * ALLEIN shares the offsets (0, 0) with NORDWEST, so callers must rule out ALLEIN before
         * using dx and dz, as verbundAusZustand and form do; dx counts toward +x (east) and dz
         * toward +z (south) from the anchor.
         */
        ALLEIN("allein", 0, 0),
        NORDWEST("nordwest", 0, 0),
        NORDOST("nordost", 1, 0),
        SUEDWEST("suedwest", 0, 1),
        SUEDOST("suedost", 1, 1);

        private final String name;
        private final int dx;
        private final int dz;

        Ecke(String name, int dx, int dz) {
            this.name = name;
            this.dx = dx;
            this.dz = dz;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * Only zero versus non-zero is tested, so any non-zero offset counts as 1 and ALLEIN is
         * never returned: fuer(1, 0) gives NORDOST and fuer(0, 1) gives SUEDWEST.
         */
        static Ecke fuer(int dx, int dz) {
            return dx == 0 ? (dz == 0 ? NORDWEST : SUEDWEST) : (dz == 0 ? NORDOST : SUEDOST);
        }
    }

    // ----- Kollisions- und Sichtform --------------------------------------------

    private static final Map<Ecke, VoxelShape> FORMEN = new EnumMap<>(Ecke.class);

    /**
     * Each corner's shape is built on first request and then reused from FORMEN.
     */
    private static VoxelShape form(Ecke ecke) {
        return FORMEN.computeIfAbsent(ecke, e -> {
            if (e == Ecke.ALLEIN) return Shapes.block();
            boolean ost = e.dx == 1;
            boolean sued = e.dz == 1;
            // The boxes are drawn for the north-west corner, with a north wall at z 0 to 3, a west
            // wall at x 0 to 3, a post at the outer corner and a floor. kasten mirrors them so the
            // walls of each corner sit on the outer rim of the square and its centre stays open.
            return Shapes.or(
                    // Aussenwand entlang der x-Achse
                    kasten(4, 0, 0, 16, 12, 3, ost, sued),
                    // Aussenwand entlang der z-Achse
                    kasten(0, 0, 4, 3, 12, 16, ost, sued),
                    // Eckpfosten
                    kasten(0, 0, 0, 4, 14, 4, ost, sued),
                    // Boden
                    kasten(3, 0, 3, 16, 4, 16, ost, sued));
        });
    }

    /** Kasten in Pixelkoordinaten, fuer oestliche und suedliche Ecken gespiegelt. */
    private static VoxelShape kasten(double x0, double y0, double z0,
                                     double x1, double y1, double z1,
                                     boolean ost, boolean sued) {
        // Mirroring swaps and flips the bounds so x0 stays below x1: the north wall's x 4 to 16
        // becomes 0 to 12 for an eastern corner. The temporary variable is needed because x0 is
        // overwritten first.
        if (ost) {
            double t = x0;
            x0 = 16 - x1;
            x1 = 16 - t;
        }
        if (sued) {
            double t = z0;
            z0 = 16 - z1;
            z1 = 16 - t;
        }
        return Block.box(x0, y0, z0, x1, y1, z1);
    }

    @Override
    protected VoxelShape getShape(BlockState zustand, BlockGetter level, BlockPos pos, CollisionContext kontext) {
        // The shape depends only on ECKE; BRENNT has no effect on it.
        return form(zustand.getValue(ECKE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bauer) {
        bauer.add(ECKE, BRENNT);
    }

    // ----- Verbund -------------------------------------------------------------

    /**
     * Sucht den Verbund, der diesen Standort einschliesst. Erst der aktuelle
     * Zustand, dann alle vier Deckungen. Dadurch kann ein neuer Essesteinblock
     * nicht still einen zweiten Verbund ueber bereits belegte Ecken schieben.
     */
    @Nullable
    public static BlockPos sucheVerbund(Level level, BlockPos pos) {
        // A stone already labelled into a consistent square returns that square's anchor at once.
        BlockPos eigener = verbundAusZustand(level, pos);
        if (eigener != null) return eigener;
        // Nur ein neuer, vollstaendig freier Standort darf einen Verbund bilden.
        for (int dx = -1; dx <= 0; dx++)
            for (int dz = -1; dz <= 0; dz++) {
                // The four candidate anchors are pos, and pos shifted west, north, or both; the
                // north-west-most square is tried first. For pos (5, 5) the order is (4, 4), (4,
                // 5), (5, 4), (5, 5).
                BlockPos nw = pos.offset(dx, 0, dz);
                // istQuadrat needs four stones, and alleFrei rejects the square if any of them is
                // already labelled into a different square.
                if (istQuadrat(level, nw) && alleFrei(level, nw))
                    return nw;
            }
        return null;
    }

    @Nullable
    private static BlockPos verbundAusZustand(Level level, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        // Non-stones and ALLEIN stones belong to no square.
        if (!st.is(FyrMod.ESSSTEIN.get()) || st.getValue(ECKE) == Ecke.ALLEIN) return null;
        Ecke ecke = st.getValue(ECKE);
        // Subtracting the corner offset gives the anchor: a SUEDOST stone at (6, 6) points to (5,
        // 5).
        BlockPos nw = pos.offset(-ecke.dx, 0, -ecke.dz);
        // istQuadrat must pass before the loop, because getValue(ECKE) throws on a block without
        // that property; after it, any stone whose label does not match its offset, such as one
        // still ALLEIN, makes the square invalid.
        if (!istQuadrat(level, nw)) return null;
        for (int x = 0; x <= 1; x++)
            for (int z = 0; z <= 1; z++)
                if (level.getBlockState(nw.offset(x, 0, z)).getValue(ECKE) != Ecke.fuer(x, z))
                    return null;
        return nw;
    }

    /**
     * A stone whose labels already lead to this same anchor still counts as free, so an existing
     * square passes again when it is re-checked.
     */
    private static boolean alleFrei(Level level, BlockPos nw) {
        for (int x = 0; x <= 1; x++)
            for (int z = 0; z <= 1; z++) {
                BlockPos anderer = verbundAusZustand(level, nw.offset(x, 0, z));
                if (anderer != null && !anderer.equals(nw)) return false;
            }
        return true;
    }

    /**
     * Only the block type at the same y is checked, not the labels.
     */
    private static boolean istQuadrat(Level level, BlockPos nw) {
        for (int x = 0; x <= 1; x++)
            for (int z = 0; z <= 1; z++)
                if (!level.getBlockState(nw.offset(x, 0, z)).is(FyrMod.ESSSTEIN.get()))
                    return false;
        return true;
    }

    /**
     * Setzt nach jeder Veraenderung Ecke und Flamme aller Essesteine im
     * Umkreis neu.
     */
    public static void ordneNeu(Level level, BlockPos pos) {
        // Runs only on the server; clients get the new states through the block update.
        if (level.isClientSide) return;
        // The 5x5 area around pos covers every stone that could share a square with pos, plus one
        // ring beyond.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                BlockState zustand = level.getBlockState(p);
                if (!zustand.is(FyrMod.ESSSTEIN.get())) continue;
                // Stones are relabelled one at a time, and setBlock changes the world at once, so
                // later sucheVerbund calls in the same pass see labels written earlier in it.
                BlockPos nw = sucheVerbund(level, p);
                Ecke ecke = Ecke.ALLEIN;
                boolean brennt = false;
                if (nw != null) {
                    // The corner is the stone's offset from the anchor, and BRENNT copies the
                    // anchor entity's beseelt flag; without an anchor the stone becomes ALLEIN and
                    // unlit.
                    ecke = Ecke.fuer(p.getX() - nw.getX(), p.getZ() - nw.getZ());
                    brennt = level.getBlockEntity(nw) instanceof EsseBlockEntity esse && esse.beseelt();
                }
                // States are written only when a value differs, and UPDATE_CLIENTS sends them to
                // clients without neighbour updates.
                if (zustand.getValue(ECKE) != ecke || zustand.getValue(BRENNT) != brennt) {
                    level.setBlock(p, zustand.setValue(ECKE, ecke).setValue(BRENNT, brennt), Block.UPDATE_CLIENTS);
                }
            }
    }

    @Override
    public void onPlace(BlockState zustand, Level level, BlockPos pos, BlockState alt, boolean bewegt) {
        super.onPlace(zustand, level, pos, alt, bewegt);
        // The new stone is already in the world here, so istQuadrat counts it.
        ordneNeu(level, pos);
    }

    @Override
    public void onRemove(BlockState zustand, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // weg is false for the state-only changes made by ordneNeu, so relabelling neither spills
        // contents nor puts out the fire.
        boolean weg = !zustand.is(neu.getBlock());
        // Beim Abbau schuettet die Esse ihren Inhalt aus.
        if (weg && level.getBlockEntity(pos) instanceof EsseBlockEntity esse) {
            // Spills this stone's own block entity before super removes it.
            esse.schuetteAus(level, pos);
        }
        if (weg && zustand.getValue(BRENNT)) {
            // Fehlt ein Stein einer brennenden Esse, erlischt sie.
            for (int dx = -1; dx <= 0; dx++)
                for (int dz = -1; dz <= 0; dz++) {
                    // The anchors that could include this stone lie at offsets -1 to 0; pos itself
                    // is skipped because its entity is being removed. Removing a SUEDOST stone at
                    // (6, 6) checks (5, 5), (5, 6) and (6, 5).
                    BlockPos ecke = pos.offset(dx, 0, dz);
                    if (!ecke.equals(pos) && level.getBlockEntity(ecke) instanceof EsseBlockEntity halter
                            && halter.beseelt())
                        halter.setzeBeseelt(false);
                }
            // Twelve large smoke particles and the extinguish sound mark the fire going out at the
            // removed stone.
            if (level instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                        12, 0.3, 0.2, 0.3, 0.02);
                server.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0F, 0.8F);
            }
        }
        // The block entity is removed here, before the surrounding stones are relabelled.
        super.onRemove(zustand, level, pos, neu, bewegt);
        if (weg) {
            // Erst nachdem der Verbund bereits als aufgebrochen gilt, dürfen die
            // verbliebenen drei Ecken ihr eigenes Teilmodell wiederfinden.
            ordneNeu(level, pos);
        }
    }

    // ----- Bedienung der Esse --------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState zustand, Level level,
                                              BlockPos pos, Player spieler, InteractionHand hand,
                                              BlockHitResult treffer) {
        if (!stack.is(FyrMod.KRISTALLGLAS.get()))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // The checks run on both sides, so the client also returns SUCCESS and swings the hand for
        // an incomplete square or a wrong spirit.
        BlockPos nw = sucheVerbund(level, pos);
        if (nw == null) {
            if (!level.isClientSide)
                spieler.displayClientMessage(Component.translatable("fyr.esse.unvollstaendig"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // The glass must hold a GLUTLING; any other spirit, or none, only shows a hint.
        if (KristallglasItem.geist(stack) != Geistart.GLUTLING) {
            if (!level.isClientSide)
                spieler.displayClientMessage(Component.translatable("fyr.esse.braucht_glutling"), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;

        // A forge that is already beseelt keeps the glass, but the call still returns CONSUME.
        if (level.getBlockEntity(nw) instanceof EsseBlockEntity esse && !esse.beseelt()) {
            esse.setzeBeseelt(true);
            stack.shrink(1);
            // Glassplitter, als zerbreche das Kristallglas
            level.levelEvent(2001, pos.above(), Block.getId(Blocks.GLASS.defaultBlockState()));
            level.playSound(null, nw, FyrMod.BESEELUNG_FAEHRT_EIN.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            // Calling ordneNeu at the anchor reaches all four stones, which lie within two blocks
            // of it, and sets BRENNT on each.
            ordneNeu(level, nw);
        }
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState zustand, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Whichever stone is clicked, the menu opened is the anchor's, and it is opened at the
        // anchor's position.
        BlockPos nw = sucheVerbund(level, pos);
        if (nw == null) {
            if (!level.isClientSide)
                spieler.displayClientMessage(Component.translatable("fyr.esse.unvollstaendig"), true);
            return InteractionResult.SUCCESS;
        }
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(nw) instanceof EsseBlockEntity esse && spieler instanceof ServerPlayer wer)
            wer.openMenu(esse, nw);
        return InteractionResult.CONSUME;
    }

    @Override
    public void animateTick(BlockState zustand, Level level, BlockPos pos, RandomSource zufall) {
        // Nur die Nordwest-Ecke zeigt Flammen, sonst erschienen sie viermal.
        if (!zustand.getValue(BRENNT) || zustand.getValue(ECKE) != Ecke.NORDWEST) return;
        // Flammen ueber der Mitte des Verbunds.
        double x = pos.getX() + 1.0 + (zufall.nextDouble() - 0.5) * 0.5;
        // x and z start at pos + 1.0, the point where the four stones meet, jittered by up to 0.25
        // either way; y sits just above the anchor block.
        double y = pos.getY() + 1.02;
        double z = pos.getZ() + 1.0 + (zufall.nextDouble() - 0.5) * 0.5;
        // Each animation tick has a 35% chance of a flame, a 12% chance of smoke and a 6% chance
        // of a crackle sound played locally at the square's centre.
        if (zufall.nextFloat() < 0.35f)
            level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.02 + zufall.nextDouble() * 0.01, 0.0);
        if (zufall.nextFloat() < 0.12f) {
            level.addParticle(ParticleTypes.SMOKE, x, y + 0.10, z, 0.0, 0.03, 0.0);
        }
        if (zufall.nextFloat() < 0.06f) {
            level.playLocalSound(pos.getX() + 1.0, pos.getY() + 0.5, pos.getZ() + 1.0,
                    SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.5f, 0.8f + zufall.nextFloat() * 0.3f, false);
        }
    }

    // ----- Block-Entity --------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState zustand) {
        // Every stone gets an EsseBlockEntity, but only the anchor's entity is used as the forge.
        return new EsseBlockEntity(pos, zustand);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState zustand,
                                                                  BlockEntityType<T> art) {
        // Nur die Nordwest-Ecke tickt; sonst liefe die Esse mehrfach.
        if (!level.isClientSide && art == FyrMod.ESSE_BE.get()) {
            // ALLEIN stones and the other three corners get no ticker.
            if (zustand.getValue(ECKE) != Ecke.NORDWEST) return null;
            // art matched ESSE_BE above, so be is cast to EsseBlockEntity for the static tick
            // method.
            return (welt, pos, z, be) -> EsseBlockEntity.tick(welt, pos, z, (EsseBlockEntity) be);
        }
        return null;
    }
}
