package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Ein Stein des Altarsystems - baut sich selbst zusammen, sobald sechs Steine ein Rechteck bilden.
 *
 * <p>Allein ist der Stein nur ein Stück Boden. Stehen sechs so beisammen, dass sie ein
 * Rechteck von 2x3 oder 3x2 bilden, verbinden sie sich, und einer von ihnen wird zur Mitte;
 * dessen Block-Entity ist der Altar ({@link #ordne} stellt die Zustände der Steine ringsum
 * ein).</p> */
public class RitualsteinBlock extends Block implements EntityBlock {
    public static final MapCodec<RitualsteinBlock> CODEC = simpleCodec(RitualsteinBlock::new);

    /**
     * Each flag marks a link to the neighbour on that side inside the rectangle; MITTE marks the
     * stone whose block entity is the altar.
     */
    public static final BooleanProperty NORD = BooleanProperty.create("nord");
    public static final BooleanProperty SUED = BooleanProperty.create("sued");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty OST = BooleanProperty.create("ost");
    public static final BooleanProperty MITTE = BooleanProperty.create("mitte");

    /**
     * 13/16 of a block high alone, 14/16 once linked.
     */
    private static final VoxelShape FORM_EINZELN = Block.box(0, 0, 0, 16, 13, 16);
    private static final VoxelShape FORM_VERBUNDEN = Block.box(0, 0, 0, 16, 14, 16);

    public RitualsteinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORD, false).setValue(SUED, false).setValue(WEST, false)
                .setValue(OST, false).setValue(MITTE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORD, SUED, WEST, OST, MITTE);
    }

    /** Ist der Stein mit mindestens einem Nachbarn verbunden? */
    public static boolean verbunden(BlockState st) {
        return st.getValue(NORD) || st.getValue(SUED) || st.getValue(WEST) || st.getValue(OST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return verbunden(state) ? FORM_VERBUNDEN : FORM_EINZELN;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualsteinBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != FyrMod.RITUALSTEIN_BE.get()) return null;
        return (l, pos, st, be) -> RitualsteinBlockEntity.tick(l, pos, (RitualsteinBlockEntity)be);
    }

    /** Die Nordwest-Ecke des Rechtecks, zu dem dieser Stein gehört, oder {@code null}, wenn er
     * zu keinem gehört. */
    @Nullable
    public static BlockPos sucheEcke(BlockGetter level, BlockPos pos) {
        Rechteck r = sucheRechteck(level, pos);
        return r == null ? null : r.ecke();
    }

    /** Ein Bund aus Steinen: die Nordwest-Ecke, dazu Breite (x) und Tiefe (z). */
    public record Rechteck(BlockPos ecke, int breite, int tiefe) {
        /** Der Punkt der Mitte: bei 3x2 eins nach Osten, bei 2x3 eins nach Süden. */
        BlockPos mitte() {
            // The centre lies on the north or west edge: a 3x2 with its corner at (0,0) has its
            // centre at (1,0), a 2x3 at (0,1).
            return breite > tiefe ? ecke.offset(1, 0, 0) : ecke.offset(0, 0, 1);
        }

        /** Liegt dieser Stein im Bund? */
        boolean enthaelt(BlockPos pos) {
            // Example: with the corner at x=5, z=5, a 3x2 contains x 5 to 7 and z 5 to 6.
            int dx = pos.getX() - ecke.getX(), dz = pos.getZ() - ecke.getZ();
            return dx >= 0 && dz >= 0 && dx < breite && dz < tiefe;
        }
    }

    /** Das Rechteck, zu dem dieser Stein gehört.
     *
     * <p>Ist der Stein bereits gültig verbunden, gilt sein bestehender Bund; sonst wird jede
     * 2x3/3x2-Lage aus Steinen um ihn geprüft, deren Steine noch keinem anderen Bund
     * angehören.</p> */
    @Nullable
    public static Rechteck sucheRechteck(BlockGetter level, BlockPos pos) {
        Rechteck eigenes = rechteckAusZustand(level, pos);
        // An existing valid bond wins, so another arrangement that also fits cannot pull a stone
        // away from it.
        if (eigenes != null) return eigenes;
        // All 2x3 placements are tried before any 3x2; the first that fits wins.
        for (int[] mass : new int[][]{{2, 3}, {3, 2}}) {
            int breite = mass[0], tiefe = mass[1];
            for (int dx = 0; dx < breite; dx++) {
                for (int dz = 0; dz < tiefe; dz++) {
                    // Shifts the corner so that pos sits at (dx, dz) inside the candidate; each
                    // size gives six candidates.
                    Rechteck r = new Rechteck(pos.offset(-dx, 0, -dz), breite, tiefe);
                    if (istRechteck(level, r.ecke(), breite, tiefe) && alleFrei(level, r)) return r;
                }
            }
        }
        return null;
    }

    /** Liest das Rechteck aus den Verbindungszuständen der Steine ab. Gültig ist es nur, wenn
     * es 2x3 oder 3x2 misst, den Stein enthält und jeder Stein darin genau zu seinen Nachbarn
     * im Rechteck verbunden ist. */
    @Nullable
    private static Rechteck rechteckAusZustand(BlockGetter level, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        if (!st.is(FyrMod.RITUALSTEIN.get()) || !verbunden(st)) return null;
        BlockPos ecke = pos;
        // Walks west, then north, at most three steps each, to find the corner.
        for (int i = 0; i < 3 && istVerbundenNach(level, ecke, WEST); i++) ecke = ecke.west();
        for (int i = 0; i < 3 && istVerbundenNach(level, ecke, NORD); i++) ecke = ecke.north();
        int breite = 1, tiefe = 1;
        // Ausdehnung von der Ecke aus nach Osten und nach Süden zählen.
        for (BlockPos p = ecke; breite < 4 && istVerbundenNach(level, p, OST); p = p.east()) breite++;
        for (BlockPos p = ecke; tiefe < 4 && istVerbundenNach(level, p, SUED); p = p.south()) tiefe++;
        boolean passendeMasse = (breite == 2 && tiefe == 3) || (breite == 3 && tiefe == 2);
        Rechteck r = new Rechteck(ecke, breite, tiefe);
        if (!passendeMasse || !r.enthaelt(pos) || !istRechteck(level, ecke, breite, tiefe)) return null;
        // Jeder Stein muss genau zu den Nachbarn innerhalb des Rechtecks verbunden sein.
        for (int x = 0; x < breite; x++) for (int z = 0; z < tiefe; z++) {
            BlockState s = level.getBlockState(ecke.offset(x, 0, z));
            // Links must match the position exactly: a stone in column 0 must not link west, and
            // one in the last row must not link south.
            if (s.getValue(WEST) != (x > 0) || s.getValue(OST) != (x < breite - 1)
                    || s.getValue(NORD) != (z > 0) || s.getValue(SUED) != (z < tiefe - 1)) {
                return null;
            }
        }
        return r;
    }

    /** Ist hier ein Stein, der zur angegebenen Seite verbunden ist? */
    private static boolean istVerbundenNach(BlockGetter level, BlockPos pos, BooleanProperty seite) {
        BlockState st = level.getBlockState(pos);
        return st.is(FyrMod.RITUALSTEIN.get()) && st.getValue(seite);
    }

    /** Kein Stein des Bunds gehört schon einem anderen Rechteck an. */
    private static boolean alleFrei(BlockGetter level, Rechteck r) {
        for (int x = 0; x < r.breite(); x++) for (int z = 0; z < r.tiefe(); z++) {
            Rechteck anderes = rechteckAusZustand(level, r.ecke().offset(x, 0, z));
            // A stone already bound to a different valid rectangle blocks this candidate; the same
            // rectangle, by record equality of corner and size, does not.
            if (anderes != null && !anderes.equals(r)) return false;
        }
        return true;
    }

    private static boolean istRechteck(BlockGetter level, BlockPos ecke, int breite, int tiefe) {
        for (int x = 0; x < breite; x++)
            for (int z = 0; z < tiefe; z++)
                if (!level.getBlockState(ecke.offset(x, 0, z)).is(FyrMod.RITUALSTEIN.get())) return false;
        return true;
    }

    /** Wo steht der Altar dieses Steins? */
    @Nullable
    public static BlockPos mitteVon(BlockGetter level, BlockPos pos) {
        Rechteck r = sucheRechteck(level, pos);
        return r == null ? null : r.mitte();
    }

    /** Der Zustand, den dieser Stein im Bund tragen soll - ohne Bund sind alle Verbindungen aus. */
    public static BlockState rolleFuer(BlockGetter level, BlockPos pos, BlockState st) {
        Rechteck r = sucheRechteck(level, pos);
        if (r == null) {
            return st.setValue(NORD, false).setValue(SUED, false).setValue(WEST, false)
                    .setValue(OST, false).setValue(MITTE, false);
        }
        int dx = pos.getX() - r.ecke().getX(), dz = pos.getZ() - r.ecke().getZ();
        // Example, 3x2 with the corner at (0,0): the stone at dx=2, dz=1 links west and north
        // only.
        return st.setValue(WEST, dx > 0).setValue(OST, dx < r.breite() - 1)
                .setValue(NORD, dz > 0).setValue(SUED, dz < r.tiefe() - 1)
                .setValue(MITTE, pos.equals(r.mitte()));
    }

    /** Die Steine im Umkreis von drei Blöcken um {@code pos} neu ordnen (nur auf dem Server). */
    public static void ordne(LevelAccessor level, BlockPos pos) {
        if (level.isClientSide()) return;
        // Covers a 7x7 square on the same height, enough for every stone of any rectangle that
        // contains pos.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            BlockPos p = pos.offset(x, 0, z);
            BlockState st = level.getBlockState(p);
            if (st.is(FyrMod.RITUALSTEIN.get())) {
                BlockState soll = rolleFuer(level, p, st);
                // Writes only changed states; flag 3 updates neighbours and sends the change to
                // clients, and each write makes horizontal neighbours run updateShape again.
                if (soll != st) level.setBlock(p, soll, 3);
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState alt, boolean bewegt) {
        super.onPlace(state, level, pos, alt, bewegt);
        // Neighbours are reordered only after the default placement handling has run.
        ordne(level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        ordne(level, pos);
    }

    /** Ändert sich ein waagrechter Nachbar, wird die Rolle im Bund neu bestimmt. */
    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // Stones above or below never affect the bond, so vertical updates keep the default.
        if (richtung.getAxis().isHorizontal()) return rolleFuer(level, pos, state);
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Mit leerer Hand die Ladung des Altars zeigen, geduckt den Aufsatz herunternehmen.
        BlockPos mitte = mitteVon(level, pos);
        // Without a bond, or without an altar entity at its centre, the click passes on.
        if (mitte == null || !(level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar))
            return InteractionResult.PASS;
        if (!level.isClientSide) {
            if (spieler.isShiftKeyDown()) altar.nimmHerunter(spieler);
            else altar.zeigeLadung(spieler);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult treffer) {
        BlockPos mitte = mitteVon(level, pos);
        if (mitte == null || !(level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Auf dem Client nur Aufsätze und Quellsteine als Erfolg melden.
        if (level.isClientSide) {
            // The client cannot see the server's outcome, so it predicts success from the item
            // alone.
            boolean greift = Aufsatz.fuer(stack) != null
                    || stack.is(FyrMod.QUELLSTEIN.get());
            return greift ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the server, legeAuf decides; on failure the default block interaction still runs.
        return altar.legeAuf(spieler, stack) ? ItemInteractionResult.SUCCESS
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Wer den Altar mit Vorrat abbaut, erfährt, wie viel dabei verloren geht. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player spieler) {
        // Only the MITTE stone holds the charge; the amount is shown above the hotbar.
        if (!level.isClientSide && state.getValue(MITTE)
                && level.getBlockEntity(pos) instanceof RitualsteinBlockEntity altar
                && altar.ladung() > 0) {
            spieler.displayClientMessage(Component.translatable("fyr.altar.vorrat_verloren", altar.ladung()), true);
        }
        return super.playerWillDestroy(level, pos, state, spieler);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // Der Altar zerbricht - und schüttet, was ihm anvertraut war.
        if (!state.is(neu.getBlock())
                && level.getBlockEntity(pos) instanceof RitualsteinBlockEntity altar) {
            altar.schuetteAus(level, pos);
        }
        super.onRemove(state, level, pos, neu, bewegt);
        // Einen Tick später die Steine ringsum neu ordnen.
        if (!state.is(neu.getBlock()) && !level.isClientSide) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(d)).is(this)) level.scheduleTick(pos.relative(d), this, 1);
            }
        }
    }
}
