/*
 * Brewing cauldron block with a crossbeam whose recipes and brewing state live in
 * HexenkuebelBlockEntity, while this class handles placement, shapes, heat checks and input.
 * Clicks go through useItemOn, which fills water into an empty cauldron, resets a non-empty one
 * with ash, or draws a finished potion into a matching vessel. Rain can also fill it. On the
 * server, item entities that land inside while the cauldron is heated and in the ANSATZ status are
 * passed to gabe, together with a tame, free kobold found nearby. The block entity's serverTick
 * runs only on the server, and animateTick shows bubbles and sparkles on the client.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.norvifen.entity.KoboldEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Hexenkessel.
 *
 * <p>Zustand und Rezepte liegen in {@link HexenkuebelBlockEntity}. Der Block prüft,
 * ob es darunter brennt ({@link #istBeheizt}), und reicht Klicks und hineingeworfene
 * Gaben an die Blockentität weiter.
 */
public class HexenkuebelBlock extends Block implements EntityBlock {

    /** Ein fertiger Trank im Kessel. */
    public static final BooleanProperty FERTIG = BooleanProperty.create("fertig");

    /** Die Achse, entlang der der Balken über dem Kessel liegt. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** Blöcke, die den Kessel von unten beheizen dürfen. */
    public static final TagKey<Block> HITZE = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("fyr", "hexenkuebel_hitze"));

    /* Kessel mit Querbalken; die Kollision spart das Innere aus. */
    private static final VoxelShape KESSEL = Block.box(3, 1, 3, 13, 9, 13);
    /**
     * Box coordinates are in sixteenths of a block, so this beam spans the full X width at height
     * 14 to 16 and is 4 wide on Z (6 to 10).
     */
    private static final VoxelShape BALKEN_X = Block.box(0, 14, 6, 16, 16, 10);
    private static final VoxelShape BALKEN_Z = Block.box(6, 14, 0, 10, 16, 16);
    private static final VoxelShape OUTLINE_X = Shapes.or(KESSEL, BALKEN_X);
    private static final VoxelShape OUTLINE_Z = Shapes.or(KESSEL, BALKEN_Z);
    /**
     * The hollow starts at y 3, above the kessel floor that begins at 1, and reaches past the
     * kessel top at 9, so it removes the whole upper interior.
     */
    private static final VoxelShape INNEN = Block.box(4, 3, 4, 12, 14, 12);
    /**
     * ONLY_FIRST keeps only the outline parts outside INNEN, so entities collide with the walls,
     * floor and beam but not with the bowl's inside.
     */
    private static final VoxelShape COLLISION_X = Shapes.join(OUTLINE_X, INNEN, BooleanOp.ONLY_FIRST);
    private static final VoxelShape COLLISION_Z = Shapes.join(OUTLINE_Z, INNEN, BooleanOp.ONLY_FIRST);

    public HexenkuebelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // By default the cauldron has no finished potion and its beam runs along X.
        // getStateForPlacement overrides the axis when a player places it.
        registerDefaultState(stateDefinition.any()
                .setValue(FERTIG, false)
                .setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property read or set elsewhere in this class must be registered here, or getValue
        // and setValue on the state throw.
        builder.add(FERTIG, AXIS);
    }

    /** Der Balken liegt quer zur Blickrichtung des Spielers. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The beam runs sideways to the player's view. A player facing north gets east from
        // getClockWise, so the axis is X.
        return defaultBlockState().setValue(AXIS,
                context.getHorizontalDirection().getClockWise().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline includes the interior, so targeting and the selection box cover the full
        // bowl even though the collision shape does not.
        return state.getValue(AXIS) == Direction.Axis.X ? OUTLINE_X : OUTLINE_Z;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? COLLISION_X : COLLISION_Z;
    }

    // ==================================================================
    //  Hitze
    // ==================================================================

    /**
     * Steht unter dem Kessel ein {@code hexenkuebel_hitze}-Block? Blöcke mit
     * {@code LIT} zählen nur, wenn sie brennen.
     */
    public static boolean istBeheizt(LevelReader level, BlockPos pos) {
        // Only the block directly below counts, not blocks further down or beside it.
        BlockState unten = level.getBlockState(pos.below());
        if (!unten.is(HITZE)) return false;
        // Tagged blocks without a LIT property always heat. Tagged blocks that have LIT heat only
        // while it is true.
        return !unten.hasProperty(BlockStateProperties.LIT) || unten.getValue(BlockStateProperties.LIT);
    }

    // ==================================================================
    //  Blockentity + Server-Ticker
    // ==================================================================

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexenkuebelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and neither does any other block entity type, so brewing progress
        // advances only in serverTick.
        if (!level.isClientSide && type == FyrMod.HEXENKUEBEL_BE.get()) {
            return (lvl, pos, st, be) -> HexenkuebelBlockEntity.serverTick(lvl, pos, st, (HexenkuebelBlockEntity) be);
        }
        return null;
    }

    @Nullable
    private static HexenkuebelBlockEntity kessel(Level level, BlockPos pos) {
        // Yields null when there is no block entity or it has another type. Every caller treats
        // null as nothing to do.
        return level.getBlockEntity(pos) instanceof HexenkuebelBlockEntity be ? be : null;
    }

    // ==================================================================
    //  Hand
    // ==================================================================

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        HexenkuebelBlockEntity be = kessel(level, pos);
        // Without a cauldron entity the click falls back to the default item use.
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // -------- Wasser rein --------
        if (be.getStatus() == HexenkuebelBlockEntity.Status.LEER && stack.is(Items.WATER_BUCKET)) {
            // The client only reports success so the hand swings. The bucket swap, the filling and
            // the sound happen on the server.
            if (!level.isClientSide) {
                // createFilledResult turns the water bucket into an empty bucket in the same hand.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
                be.fuelleWasser();
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so other hand
            // handlers do not also run.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // -------- Asche rein: setzt einen nicht leeren Kessel zurück --------
        if (stack.is(FyrMod.ASCHE.get()) && be.getStatus() != HexenkuebelBlockEntity.Status.LEER) {
            if (!level.isClientSide) {
                // Players with infinite materials keep their ash. Everyone else loses one piece
                // per reset.
                if (!player.hasInfiniteMaterials()) stack.shrink(1);
                // Ash resets the cauldron in every non-empty status. A water bucket on an already
                // filled cauldron therefore falls through to here and then on to the potion check.
                be.zuruecksetzen();
                level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // -------- Gefäß hin, Trank her --------
        if (be.getStatus() == HexenkuebelBlockEntity.Status.FERTIG && be.istRichtigesGefaess(stack)) {
            if (!level.isClientSide) {
                // abfuellen may return an empty stack. The held vessel then stays as it is and no
                // sound plays, but the click still counts as success.
                ItemStack ergebnis = be.abfuellen();
                if (!ergebnis.isEmpty()) {
                    player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, ergebnis));
                    level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 0.9f);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Every other item, and any of the above in the wrong status, passes to the default
        // interaction.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    // ==================================================================
    //  Regen
    // ==================================================================

    @Override
    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, Biome.Precipitation niederschlag) {
        // Snow and dry weather are ignored.
        if (niederschlag != Biome.Precipitation.RAIN) return;
        // Nur fünf Prozent der Regenaufrufe füllen den Kessel.
        if (level.getRandom().nextFloat() >= 0.05f) return;

        // A cauldron that already has water is left alone, so rain never overwrites brewing
        // contents.
        if (level.getBlockEntity(pos) instanceof HexenkuebelBlockEntity be && !be.hatWasser()) {
            be.fuelleWasser();
            level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.5f, 1.1f);
        }
    }

    // ==================================================================
    //  Gaben
    // ==================================================================

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        // Gifts are handled only on the server. Clients see the result through synced entities and
        // sounds.
        if (level.isClientSide) return;
        if (!(entity instanceof ItemEntity itemEntity)) return;
        HexenkuebelBlockEntity be = kessel(level, pos);
        // Items that land in an unheated cauldron, or in a status other than ANSATZ, are neither
        // consumed nor thrown out.
        if (be == null || be.getStatus() != HexenkuebelBlockEntity.Status.ANSATZ || !istBeheizt(level, pos)) return;

        // The throw counts as from a known thrower only if the item's owner is a player. Other
        // owners are treated like an unknown thrower.
        Entity werfer = itemEntity.getOwner() instanceof Player p ? p : null;

        /* Ein zahmer, freier Kobold in der Nähe; bei bekanntem Werfer nur einer von dessen. */
        KoboldEntity helfer = null;
        if (level instanceof ServerLevel sl) {
            // AABB(pos) is the unit cube of the block, and inflate(8) widens it to a 17-block cube
            // centred on it. The first kobold that qualifies, in the order returned, becomes the
            // helper.
            for (KoboldEntity k : sl.getEntitiesOfClass(KoboldEntity.class, new AABB(pos).inflate(8))) {
                if (!k.isTame() || k.imDienst() || k.erschoepft()) continue;
                // The cast cannot fail because werfer is set only from a Player.
                if (werfer != null && !k.isOwnedBy((LivingEntity) werfer)) continue;
                helfer = k;
                break;
            }
        }

        ItemStack stack = itemEntity.getItem();
        // The item's registry key, in the form "namespace:path", is what gabe matches recipes
        // against.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

        HexenkuebelBlockEntity.GabenErgebnis ergebnis = be.gabe(id, level.isNight(), helfer);
        /* Ohne Kobold wird die Gabe unverbraucht wieder herausgeworfen. */
        if (ergebnis == HexenkuebelBlockEntity.GabenErgebnis.KOBOLD_FEHLT) {
            // The gift is thrown back whole, and the early return below skips consumption.
            HexenkuebelBlock.wirfHinaus(itemEntity, pos);
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4f, 1.6f);
            if (werfer instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("fyr.kessel.kobold_fehlt"), true);
            } else {
                /* Ohne Spieler als Werfer erfahren es die Spieler in der Nähe. */
                for (Player nah : level.players()) {
                    // A squared distance below 64 means within 8 blocks of the block centre.
                    if (nah.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0 && nah instanceof ServerPlayer sp) {
                        sp.displayClientMessage(Component.translatable("fyr.kessel.kobold_fehlt"), true);
                    }
                }
            }
            return;
        }

        /* Genau ein Stück wird verbraucht, der Rest fliegt wieder heraus. */
        stack.shrink(1);
        // When the last piece is used the entity is removed. Otherwise the remainder is thrown
        // back out so it is not offered again right away.
        if (stack.isEmpty()) itemEntity.discard();
        else {
            itemEntity.setItem(stack);
            HexenkuebelBlock.wirfHinaus(itemEntity, pos);
        }
        if (ergebnis == HexenkuebelBlockEntity.GabenErgebnis.VERDORBEN) {
            level.playSound(null, pos, SoundEvents.SLIME_BLOCK_BREAK, SoundSource.BLOCKS, 1.0f, 0.7f);
            // The spoiled result drops one SCHLAMM item. Its starting point is overwritten by
            // wirfHinaus before it is added.
            ItemEntity schlamm = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                    new ItemStack(FyrMod.SCHLAMM.get()));
            HexenkuebelBlock.wirfHinaus(schlamm, pos);
            // The entity joins the world only after its position, velocity and pickup delay have
            // been set.
            level.addFreshEntity(schlamm);
        } else {
            // The splash pitch varies randomly from 0.9 to 1.3.
            level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.6f, 0.9f + level.random.nextFloat() * 0.4f);
        }
    }

    /** Wirft den Gegenstand in zufälliger Richtung aus dem Kessel. */
    private static void wirfHinaus(ItemEntity entity, BlockPos pos) {
        // The angle is uniform over the full circle, so the item can fly out in any horizontal
        // direction.
        double winkel = entity.level().random.nextDouble() * Math.PI * 2;
        double vx = Math.cos(winkel);
        double vz = Math.sin(winkel);
        // Starting 0.6 from the centre and 1.2 above the base puts the item outside the block's
        // cell. For winkel 0 this is x+1.1, y+1.2, z+0.5.
        entity.setPos(pos.getX() + 0.5 + vx * 0.6, pos.getY() + 1.2, pos.getZ() + 0.5 + vz * 0.6);
        // It moves outward at 0.4 horizontally and 0.3 upward. For winkel 0 the velocity is (0.4,
        // 0.3, 0).
        entity.setDeltaMovement(vx * 0.4, 0.3, vz * 0.4);
        // Twenty ticks (one second) pass before anyone can pick it up.
        entity.setPickUpDelay(20);
    }

    // ==================================================================
    //  Partikel
    // ==================================================================

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        HexenkuebelBlockEntity be = kessel(level, pos);
        // Bubbling depends on the block entity's status and the heat below. It is false when the
        // client has no entity.
        boolean koechelt = be != null
                && (be.getStatus() == HexenkuebelBlockEntity.Status.ANSATZ
                || be.getStatus() == HexenkuebelBlockEntity.Status.BRAUT)
                && istBeheizt(level, pos);

        // A one-in-six chance per animation tick keeps the bubbles sparse. They appear in the
        // middle half of the bowl, at x and z offsets from 0.25 to 0.75.
        if (koechelt && random.nextInt(6) == 0) {
            level.addParticle(ParticleTypes.BUBBLE_POP,
                    pos.getX() + 0.25 + random.nextDouble() * 0.5,
                    pos.getY() + 0.55,
                    pos.getZ() + 0.25 + random.nextDouble() * 0.5,
                    0, 0.02, 0);
        }
        // Sparkles follow the FERTIG block state property, not the entity status. They rise just
        // above the top of the block with a one-in-four chance each tick.
        if (state.getValue(FERTIG) && random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.3 + random.nextDouble() * 0.4,
                    pos.getY() + 1.05,
                    pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                    0, 0.015, 0);
        }
    }
}
