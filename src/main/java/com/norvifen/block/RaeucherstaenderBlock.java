/*
 * Implements an incense stand with a BRENNT boolean block state property (default false), while
 * bundle, ash, burning and smoke colour are read from its block entity. Item use on the server
 * places a bundle, puts it out with a water bucket or lights it with flint and steel. Empty-hand
 * use and removal take out the ash first, else the bundle. On clients a ticker draws smoke, flames
 * and haze in the entity's colour; on the server the entity's own tick runs.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Der Räucherständer:
 *
 * <ul>
 *   <li>Bündel: auflegen,</li>
 *   <li>Feuerstein und Stahl: entzünden,</li>
 *   <li>Wassereimer: löschen,</li>
 *   <li>leere Hand: Asche ausräumen, sonst das Bündel abnehmen.</li>
 * </ul>
 */
public class RaeucherstaenderBlock extends Block implements EntityBlock {
    /** Brennt gerade ein Bündel? */
    public static final BooleanProperty BRENNT = BooleanProperty.create("brennt");

    // Umriss von Säule und Schale
    private static final VoxelShape FORM = Block.box(2, 0, 2, 14, 12.5, 14);

    public RaeucherstaenderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new stand starts with BRENNT false; the property must also be added in
        // createBlockStateDefinition, or setValue would throw.
        registerDefaultState(stateDefinition.any().setValue(BRENNT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BRENNT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RaeucherstaenderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Only this block's own entity type gets a ticker, and the casts in both lambdas rely on
        // this check.
        if (type != FyrMod.RAEUCHERSTAENDER_BE.get()) return null;
        if (level.isClientSide) {
            // Clients only render effects while the server runs the entity's logic; each side gets
            // exactly one of the two tickers.
            return (lvl, pos, st, be) -> rauchTick(lvl, pos, (RaeucherstaenderBlockEntity) be);
        }
        return (lvl, pos, st, be) -> RaeucherstaenderBlockEntity.serverTick(lvl, pos, st,
                (RaeucherstaenderBlockEntity) be);
    }

    @Nullable
    private static RaeucherstaenderBlockEntity staender(Level level, BlockPos pos) {
        // Returns null when no matching entity sits at pos, and every caller checks for that
        // before use.
        return level.getBlockEntity(pos) instanceof RaeucherstaenderBlockEntity be ? be : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        RaeucherstaenderBlockEntity be = staender(level, pos);
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Bündel auflegen
        if (RaeucherstaenderBlockEntity.istBuendel(stack)) {
            // The bundle leaves the stack only when legeAuf accepts it, and creative players keep
            // it. The branch reports success even on refusal, so a held bundle never falls through
            // to the default interaction.
            if (!level.isClientSide && be.legeAuf(stack)) {
                if (!player.hasInfiniteMaterials()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7F, 1.0F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // mit Wasser löschen
        if (stack.is(Items.WATER_BUCKET) && (be.brennt() || be.hatBuendel())) {
            if (!level.isClientSide && be.loesche(level, pos, state)) {
                level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8F, 1.1F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Feuerstein und Stahl entzünden das aufgelegte Bündel
        if (stack.is(Items.FLINT_AND_STEEL) && be.hatBuendel() && !be.brennt()) {
            // Durability is spent only when zuende reports that the bundle was lit.
            if (!level.isClientSide && be.zuende(level, pos, state)) {
                level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        RaeucherstaenderBlockEntity be = staender(level, pos);
        if (be == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Ash takes precedence: while ash is present only raeumeAsche is called, so nimmAb
            // waits for a later click.
            ItemStack heraus = be.hatAsche() ? be.raeumeAsche() : be.nimmAb();
            if (!heraus.isEmpty()) {
                FyrMod.gib(player, heraus);
                level.playSound(null, pos, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.6F, 1.2F);
            }
        }
        // Returns success even when nothing came out, so empty-hand use on the stand is always
        // consumed.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Client-Partikel und Geräusche des brennenden Ständers in seiner Rauchfarbe. */
    private static void rauchTick(Level level, BlockPos pos, RaeucherstaenderBlockEntity be) {
        // Runs every client tick but draws nothing unless the entity reports burning.
        if (!be.brennt()) return;
        RandomSource random = level.random;
        int farbe = be.getRauchFarbe();
        // Unpacks a 0xRRGGBB int into 0–1 channels; for example 0x8040C0 gives about 0.50, 0.25
        // and 0.75.
        Vector3f ton = new Vector3f((farbe >> 16 & 0xFF) / 255F,
                (farbe >> 8 & 0xFF) / 255F, (farbe & 0xFF) / 255F);

        double mx = pos.getX() + 0.5;
        double mz = pos.getZ() + 0.5;
        // Bowl height is three quarters of a block up, just below the 12.5/16 top of the outline.
        double schale = pos.getY() + 0.75;

        // Faden in die Höhe
        if (random.nextInt(2) == 0) {
            // With chance 1/2 per tick a dust mote of size 0.9–1.2 spawns within 0.05 of the
            // centre and 0.1–1.1 above the bowl, drifting upward.
            level.addParticle(new DustParticleOptions(ton, 0.9F + random.nextFloat() * 0.3F),
                    mx - 0.05 + random.nextDouble() * 0.1, schale + 0.1 + random.nextDouble() * 1.0,
                    mz - 0.05 + random.nextDouble() * 0.1, 0.0, 0.015, 0.0);
        }
        // In 1 of 7 ticks plain smoke rises from the bowl centre.
        if (random.nextInt(7) == 0) {
            level.addParticle(ParticleTypes.SMOKE, mx, schale + 0.1, mz, 0.0, 0.03, 0.0);
        }
        // Glutnester in der Schale
        if (random.nextInt(8) == 0) {
            // In 1 of 8 ticks a motionless small flame appears inside a 0.16-wide square in the
            // bowl.
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    mx - 0.08 + random.nextDouble() * 0.16, schale,
                    mz - 0.08 + random.nextDouble() * 0.16, 0.0, 0.0, 0.0);
        }
        // Holz knackt
        if (random.nextInt(70) == 0) {
            // About once per 70 ticks a quiet crackle plays at a pitch of 0.9–1.1; playLocalSound
            // is heard only on this client, which fits the client-only ticker.
            level.playLocalSound(mx, schale, mz, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS,
                    0.35F, 0.9F + random.nextFloat() * 0.2F, false);
        }
        // Dunst im Umkreis von bis zu acht Blöcken
        if (random.nextInt(2) == 0) {
            double winkel = random.nextDouble() * Math.PI * 2;
            // The distance is uniform from 0 to 8, so the haze gathers nearer the stand than an
            // even spread over the disc would.
            double abstand = random.nextDouble() * 8;
            level.addParticle(new DustParticleOptions(ton, 0.6F + random.nextFloat() * 0.3F),
                    mx + Math.cos(winkel) * abstand,
                    pos.getY() + 0.3 + random.nextDouble() * 1.8,
                    mz + Math.sin(winkel) * abstand,
                    0.0, 0.012, 0.0);
        }
        // Ring am Rand des Umkreises
        if (random.nextInt(2) == 0) {
            double winkel = random.nextDouble() * Math.PI * 2;
            // A radius of 7.7–8.3 traces the outer edge of the haze disc; for example winkel 0
            // with abstand 8 puts a mote 8 blocks toward positive X.
            double abstand = 7.7 + random.nextDouble() * 0.6;
            level.addParticle(new DustParticleOptions(ton, 0.8F),
                    mx + Math.cos(winkel) * abstand,
                    pos.getY() + 0.2 + random.nextDouble() * 1.2,
                    mz + Math.sin(winkel) * abstand,
                    0.0, 0.01, 0.0);
        }
    }

    /** Abgeräumt: Asche oder Bündel fallen heraus. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // Skips state-only changes such as toggling BRENNT, where the block stays the same, and
        // every client-side call.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            RaeucherstaenderBlockEntity be = staender(level, pos);
            if (be != null) {
                // Only one stack drops here: the ash if there is any, otherwise the bundle, the
                // same rule as for empty-hand use.
                ItemStack rest = be.hatAsche() ? be.raeumeAsche() : be.nimmAb();
                if (!rest.isEmpty()) popResource(serverLevel, pos, rest);
            }
        }
        // The parent call comes last so that the block entity can still be read above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
