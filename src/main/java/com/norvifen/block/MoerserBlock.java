package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.MoerserBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Mörser:
 *
 * <ul>
 *   <li>mit einer Zutat in der Hand: hineingeben (Flüssigkeiten lassen ihr Gefäß zurück),</li>
 *   <li>leere Hand: reiben; die dritte Reibung stößt das Mahlen an,</li>
 *   <li>leere Hand bei fertiger Salbe: die Salbe herausnehmen,</li>
 *   <li>schleichend mit leerer Hand: die letzte Zutat wieder herausnehmen.</li>
 * </ul>
 *
 * Das Mahlen endet mit einem geplanten Block-Tick nach {@link MoerserBlockEntity#MAHLDAUER}.
 * Ging dieser Tick verloren, vollendet der nächste Griff das Mahlen.
 */
public class MoerserBlock extends Block implements EntityBlock {

    // Umriss der Schale
    private static final VoxelShape FORM = Block.box(3, 0, 3, 13, 7, 13);

    public MoerserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MoerserBlockEntity(pos, state);
    }

    @Nullable
    private static MoerserBlockEntity moerser(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MoerserBlockEntity be ? be : null;
    }

    /** Eine Zutat hineingeben. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        MoerserBlockEntity be = moerser(level, pos);
        if (be == null || stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A grinding, full or salve-holding mortar takes nothing; the click goes on to the
        // empty-hand path, so it still rubs or hands out the salve.
        if (be.mahlt() || be.hatFertigeSalbe() || be.getInhalt().size() >= MoerserBlockEntity.MAX_ZUTATEN) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level instanceof ServerLevel hier) {
            // fuegeHinzu refuses while the last rub is still settling.
            if (!be.fuegeHinzu(stack)) return ItemInteractionResult.FAIL;
            boolean fluessig = MoerserBlockEntity.istFluessig(stack);
            if (!player.hasInfiniteMaterials()) {
                // The liquid's vessel is read before the stack shrinks, and goes back to the player.
                ItemStack gefaess = fluessig ? MoerserBlockEntity.leeresGefaess(stack) : null;
                stack.shrink(1);
                if (gefaess != null) FyrMod.gib(player, gefaess);
            }
            hier.playSound(null, pos, fluessig ? SoundEvents.BUCKET_EMPTY : SoundEvents.GRASS_PLACE,
                    SoundSource.BLOCKS, 0.7F, 1.1F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Reiben, die fertige Salbe nehmen oder (schleichend) die letzte Zutat zurücknehmen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        MoerserBlockEntity be = moerser(level, pos);
        if (be == null) return InteractionResult.PASS;

        // Der Tick ging verloren: das Mahlen jetzt vollenden.
        if (level instanceof ServerLevel hier && be.haengtFest(hier)) {
            vollende(hier, pos, be);
            return InteractionResult.SUCCESS;
        }

        // Die fertige Salbe bleibt in der Schale, bis sie jemand herausnimmt.
        if (be.hatFertigeSalbe()) {
            if (!level.isClientSide) {
                FyrMod.gib(player, be.entnehmeSalbe());
                level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // An empty bowl has nothing to rub, so the click passes on.
        if (be.getInhalt().isEmpty()) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel hier)) return InteractionResult.SUCCESS;

        if (player.isShiftKeyDown()) {
            ItemStack zurueck = be.entnehmen();
            if (zurueck.isEmpty()) return InteractionResult.FAIL;
            FyrMod.gib(player, zurueck);
            hier.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        be.merkeMahler(player.getUUID());
        return switch (be.reiben(hier, pos)) {
            case LEER -> InteractionResult.PASS;
            // Still grinding or the pestle still moving: the click is refused.
            case BESCHAEFTIGT -> InteractionResult.FAIL;
            case GERIEBEN -> {
                hier.playSound(null, pos, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 0.6F, 1.2F);
                yield InteractionResult.SUCCESS;
            }
            case ANGESTOSSEN -> {
                hier.playSound(null, pos, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 0.8F, 0.9F);
                // The grinding ends with this block's tick once MAHLDAUER has passed.
                hier.scheduleTick(pos, this, MoerserBlockEntity.MAHLDAUER);
                yield InteractionResult.SUCCESS;
            }
        };
    }

    /** Das Mahlen ist um. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        MoerserBlockEntity be = moerser(level, pos);
        if (be != null && be.mahlt()) vollende(level, pos, be);
    }

    private static void vollende(ServerLevel level, BlockPos pos, MoerserBlockEntity be) {
        be.vollende(level, pos);
        level.playSound(null, pos, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.7F, 0.8F);
    }

    /** Abgeräumt: Zutaten und Salbe fallen heraus, Flüssigkeiten versickern. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            MoerserBlockEntity be = moerser(level, pos);
            if (be != null) be.ausschuetten(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
