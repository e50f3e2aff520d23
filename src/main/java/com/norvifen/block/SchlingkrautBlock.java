package com.norvifen.block;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Schlingkraut: tritt ein lebendes Wesen hinein, das klein genug ist, schlägt es zu und hält es
 * fest. Es öffnet sich wieder, sobald niemand mehr darin steckt oder es aufgerissen wird.
 */
public class SchlingkrautBlock extends VergessenePflanzeBlock {

    public static final MapCodec<SchlingkrautBlock> CODEC = simpleCodec(SchlingkrautBlock::new);

    /** {@code true} = das Kraut ist zugeschlagen, der Griff hält fest. */
    public static final BooleanProperty ZU = BooleanProperty.create("zu");

    /**
     * Bremsung im offenen Kraut und für jeden, der nicht selbst der Gefangene ist.
     */
    private static final Vec3 GRIFF = new Vec3(0.25, 0.05, 0.25);
    /**
     * Bremsung des Gefangenen im geschlossenen Kraut.
     */
    private static final Vec3 GRIFF_ZU = new Vec3(0.35, 0.9, 0.35);
    /** Abstand in Ticks, in dem das geschlossene Kraut prüft, ob es noch jemanden hält. */
    public static final int PRUEFTAKT = 40;
    /**
     * Faktor auf den Abbaufortschritt, solange das Kraut geschlossen ist.
     */
    private static final float ZAEH_GESCHLOSSEN = 0.02F;
    /**
     * So oft muss ein Gefangener am geschlossenen Kraut reißen, bis es aufgeht.
     */
    public static final int RUCKE_NOETIG = 4;
    /** Höchster Abstand in Ticks zwischen zwei Rucken, damit sie zusammengezählt werden. */
    private static final long RUCK_FRIST = 60;
    /** Am Spieler abgelegt: wann er zuletzt am Kraut riss und wie oft hintereinander. */
    private static final String RUCK_ZEIT = "fyr_schling_zeit";
    private static final String RUCK_ZAHL = "fyr_schling_zahl";

    /** Die Gestalt des Krauts, flach über dem Boden. */
    private static final VoxelShape FORM = Block.box(3, 0, 3, 13, 4, 13);

    /** Größte Maße eines Wesens, das noch hineinpasst. */
    public static final float HOECHSTBREITE = 1.2F;
    public static final float HOECHSTHOEHE = 2.6F;

    /**
     * Wie lange ein geöffnetes Kraut ruht, ehe es wieder zuschlägt. In Ticks.
     */
    public static final int RUHE_NACH_OEFFNEN = 60;

    public SchlingkrautBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften);
        registerDefaultState(stateDefinition.any().setValue(ZU, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ZU);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        return FORM;
    }

    /**
     * Offen fällt das Kraut wie jeder Strauch; geschlossen ist es zäh.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player spieler, BlockGetter world, BlockPos pos) {
        float roh = super.getDestroyProgress(state, spieler, world, pos);
        if (!state.getValue(ZU)) return roh;
        // Wer selbst darin steckt, kann es nicht abbauen.
        if (steckt(pos, spieler)) return 0.0F;
        // A closed herb is mined at 2% of the normal rate. For example, a raw 0.5 per tick becomes
        // 0.01, so the break takes 100 ticks instead of 2. A player inside it gets 0 from the line
        // above and cannot mine it at all.
        return roh * ZAEH_GESCHLOSSEN;
    }

    /**
     * Wer hineinpasst, bleibt hängen: lebendig und klein genug.
     */
    public static boolean haeltFest(Entity wesen) {
        // Non-living or dead entities are never held, whatever their size.
        return wesen instanceof LivingEntity && wesen.isAlive() && passtHinein(wesen);
    }

    public static boolean passtHinein(Entity wesen) {
        // Both bounds are inclusive, so an entity exactly 1.2 wide and 2.6 tall still fits.
        return wesen.getBbWidth() <= HOECHSTBREITE && wesen.getBbHeight() <= HOECHSTHOEHE;
    }

    // Pro Dimension und Stelle, wann das Kraut zuletzt geöffnet wurde.
    private static final Map<GlobalPos, Long> ZULETZT_GEOEFFNET = new ConcurrentHashMap<>();

    public static boolean ruht(Level world, BlockPos pos) {
        GlobalPos stelle = GlobalPos.of(world.dimension(), pos);
        Long wann = ZULETZT_GEOEFFNET.get(stelle);
        if (wann == null) return false;
        // An entry expires the first time it is queried after the rest period. An herb opened at
        // tick 1000 rests through tick 1059 and can close again from tick 1060.
        if (world.getGameTime() - wann >= RUHE_NACH_OEFFNEN) {
            ZULETZT_GEOEFFNET.remove(stelle);
            return false;
        }
        return true;
    }

    public static void raeumeAuf() {
        ZULETZT_GEOEFFNET.clear();
    }

    // Zug zur Mitte: Anteil des Abstands, Obergrenze des Zugs und Nähe, ab der nur noch angehalten wird.
    private static final double FEDER = 0.55;
    private static final double HOECHSTZUG = 0.5;
    private static final double MITTE_NAH = 0.06;

    /**
     * Das erste Wesen, das in diesem Kraut festgehalten wird, oder {@code null}.
     */
    @Nullable
    public static LivingEntity gefangenes(Level world, BlockPos pos) {
        // The search box reaches 0.1 beyond the block, so an entity only touching its edge still
        // counts. Whichever match comes first is treated as the captive.
        List<LivingEntity> drin = world.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos).inflate(0.1), SchlingkrautBlock::haeltFest);
        return drin.isEmpty() ? null : drin.get(0);
    }

    /** Hält dieses Kraut gerade irgendein Wesen? */
    public static boolean haeltEtwas(Level world, BlockPos pos) {
        return gefangenes(world, pos) != null;
    }

    /**
     * Hält schon ein benachbartes geschlossenes Kraut dieses Wesen?
     */
    private static boolean schonGefangen(Level world, BlockPos pos, Entity wesen) {
        // Scans the 26 surrounding positions. A neighbour only counts if it is closed and its own
        // captive is this same entity, which keeps adjacent herbs from all snapping shut on one
        // victim.
        for (BlockPos nachbar : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (nachbar.equals(pos)) continue;
            BlockState nebenan = world.getBlockState(nachbar);
            if (nebenan.getBlock() instanceof SchlingkrautBlock && nebenan.getValue(ZU)
                    && wesen.equals(gefangenes(world, nachbar))) return true;
        }
        return false;
    }

    /**
     * Offen: bremst und schlägt zu. Geschlossen: hält den Gefangenen und zieht ihn zur Mitte,
     * andere werden nur gebremst.
     */
    @Override
    protected void entityInside(BlockState state, Level world, BlockPos pos, Entity wesen) {
        if (!haeltFest(wesen)) return;

        boolean zu = state.getValue(ZU);
        if (zu) {
            // Ist schon ein anderer gefangen, wird man nur gebremst.
            LivingEntity opfer = gefangenes(world, pos);
            // Everyone except the captive gets the lighter GRIFF brake and is never pulled.
            if (opfer != null && !opfer.equals(wesen)) {
                wesen.makeStuckInBlock(state, GRIFF);  // der Rest steckt nur fest
                return;
            }
            wesen.makeStuckInBlock(state, GRIFF_ZU);   // der Gefangene
            // The pull is applied only on the server. The client applies just the braking.
            if (!world.isClientSide) zieheZurMitte(pos, wesen);
            return;
        }

        wesen.makeStuckInBlock(state, GRIFF);          // offen: nur bremsen
        // Closing and all other state changes happen only on the server.
        if (world.isClientSide) return;

        // Nicht zuschlagen, wenn ein Nachbarkraut das Wesen schon hält oder dieses Kraut gerade ruht.
        if (schonGefangen(world, pos, wesen) || ruht(world, pos)) return;

        // Flag 3 notifies the neighbours and sends the new state to clients.
        world.setBlock(pos, state.setValue(ZU, true), 3);
        zieheZurMitte(pos, wesen);

        world.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_BREAK, SoundSource.BLOCKS, 0.8F, 0.6F);
        // This starts the check cycle. tick keeps rescheduling it for as long as someone is held.
        world.scheduleTick(pos, this, PRUEFTAKT);
    }

    /**
     * Zieht das Wesen waagerecht zur Blockmitte; nahe der Mitte wird es angehalten.
     */
    private static void zieheZurMitte(BlockPos pos, Entity wesen) {
        double dx = pos.getX() + 0.5 - wesen.getX();
        double dz = pos.getZ() + 0.5 - wesen.getZ();
        Vec3 v = wesen.getDeltaMovement();
        // Within 0.06 of the centre on both axes, only the horizontal motion is cleared and
        // vertical motion is kept. hasImpulse is set only when something actually changed.
        if (Math.abs(dx) < MITTE_NAH && Math.abs(dz) < MITTE_NAH) {
            if (v.x != 0.0 || v.z != 0.0) {
                wesen.setDeltaMovement(0.0, v.y, 0.0);
                wesen.hasImpulse = true;
            }
            return;
        }
        // Example: an offset of (0.4, 0.3) gives a pull of (0.22, 0.165), length 0.275, which is
        // left uncapped. An offset of (1.0, 0) gives 0.55, which is capped to 0.5.
        double zx = dx * FEDER;
        double zz = dz * FEDER;
        double weite = Math.sqrt(zx * zx + zz * zz);
        if (weite > HOECHSTZUG) {
            zx = zx / weite * HOECHSTZUG;
            zz = zz / weite * HOECHSTZUG;
        }
        // Divided by the GRIFF_ZU factors because makeStuckInBlock scales movement by them. A pull
        // of 0.5 is set as about 1.43, so after the 0.35 factor the entity actually moves about
        // 0.5.
        wesen.setDeltaMovement(zx / GRIFF_ZU.x, v.y, zz / GRIFF_ZU.z);
        wesen.hasImpulse = true;
    }

    /**
     * Schleichend benutzt öffnet man das geschlossene Kraut: wer draußen steht, sofort; wer selbst
     * darin steckt, muss sich Ruck um Ruck losreißen, bis {@link #RUCKE_NOETIG} erreicht sind.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player spieler, BlockHitResult hit) {
        if (spieler.isShiftKeyDown() && state.getValue(ZU)) {
            // The client only reports success, and the real work is left to the server.
            if (world.isClientSide) return InteractionResult.SUCCESS;
            if (steckt(pos, spieler)) return reisseLos(world, pos, state, spieler);
            oeffne(world, pos, state);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Steckt der Spieler selbst im Kraut?
     */
    private static boolean steckt(BlockPos pos, Player spieler) {
        return spieler.getBoundingBox().intersects(new AABB(pos).inflate(0.1));
    }

    /**
     * Ein Ruck: zählt ihn, solange er innerhalb der Frist auf den vorigen folgt, und öffnet das Kraut
     * beim letzten nötigen Ruck.
     */
    private InteractionResult reisseLos(Level world, BlockPos pos, BlockState state, Player spieler) {
        long jetzt = world.getGameTime();
        int bisher = 1;
        if (spieler.getPersistentData().contains(RUCK_ZEIT)
                && jetzt - spieler.getPersistentData().getLong(RUCK_ZEIT) <= RUCK_FRIST) {
            // The tug count carries on only if the previous tug came at most 60 ticks earlier.
            // Tugs at 100, 150, 200 and 250 count 1 through 4 and open the herb, while a gap of 61
            // starts again at 1.
            bisher = spieler.getPersistentData().getInt(RUCK_ZAHL) + 1;
        }
        spieler.getPersistentData().putLong(RUCK_ZEIT, jetzt);
        spieler.getPersistentData().putInt(RUCK_ZAHL, bisher);

        // Short of the needed count, a tug only answers back, with the pitch rising 0.08 each
        // time: 0.78, 0.86 and 0.94 for tugs one to three.
        if (bisher < RUCKE_NOETIG) {
            // Ein Knacken, das von Mal zu Mal höher klingt, und die Anzeige, wie weit es schon nachgibt.
            world.playSound(null, pos, SoundEvents.VINE_STEP, SoundSource.BLOCKS, 0.8F, 0.7F + bisher * 0.08F);
            spieler.displayClientMessage(Component.translatable(
                    "fyr.schlingkraut.reisst", bisher, RUCKE_NOETIG), true);
            return InteractionResult.SUCCESS;
        }
        // The count is reset so the next capture starts from the first tug again.
        spieler.getPersistentData().putInt(RUCK_ZAHL, 0);
        oeffne(world, pos, state);
        return InteractionResult.SUCCESS;
    }

    /**
     * Öffnet das Kraut und merkt sich den Zeitpunkt, damit es eine Weile ruht.
     */
    private void oeffne(Level world, BlockPos pos, BlockState state) {
        world.setBlock(pos, state.setValue(ZU, false), 3);
        // immutable() because the position passed in may be a mutable one, and a key that changes
        // afterwards would no longer be found in the map.
        ZULETZT_GEOEFFNET.put(GlobalPos.of(world.dimension(), pos.immutable()), world.getGameTime());
        world.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PLACE, SoundSource.BLOCKS, 0.9F, 1.2F);
    }

    /**
     * Solange jemand darin steckt, bleibt das Kraut zu; ist es leer, geht es auf.
     */
    @Override
    protected void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // A check still scheduled after the herb was opened by hand arrives here and does nothing.
        if (!state.getValue(ZU)) return;             // offen: nichts zu tun
        LivingEntity opfer = gefangenes(world, pos);
        if (opfer == null) {
            // Niemand mehr drin: aufgehen.
            world.setBlock(pos, state.setValue(ZU, false), 3);
            world.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PLACE, SoundSource.BLOCKS, 0.6F, 1.1F);
            return;
        }
        // The herb checks again every 40 ticks for as long as it holds someone.
        world.scheduleTick(pos, this, PRUEFTAKT);    // weiter prüfen
    }
}
