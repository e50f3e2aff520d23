package com.norvifen;
import com.norvifen.block.AlrauneBlock;
import com.norvifen.block.BelladonnaBlock;
import com.norvifen.block.DornenroseBlock;
import com.norvifen.block.EisenhutBlock;
import com.norvifen.block.FlammenmoosBlock;
import com.norvifen.block.KandelaberBlock;
import com.norvifen.block.LeuchtkleeBlock;
import com.norvifen.block.MoerserBlock;
import com.norvifen.block.MondblumeBlock;
import com.norvifen.block.NixenblueteBlock;
import com.norvifen.block.PuppenregalBlock;
import com.norvifen.block.SalbeiBlock;
import com.norvifen.block.SchlingkrautBlock;
import com.norvifen.block.TrockengestellBlock;
import com.norvifen.block.entity.DornenroseBlockEntity;
import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.buch.BuchItem;
import com.norvifen.effect.EisenhautEffect;
import com.norvifen.effect.ErdungEffect;
import com.norvifen.effect.LinderungEffect;
import com.norvifen.effect.NixenatemEffect;
import com.norvifen.effect.SchleierblickEffect;
import com.norvifen.item.OhrstoepselItem;
import com.norvifen.item.SchlammItem;
import com.norvifen.item.SchleierscherbeItem;
import com.norvifen.item.SchleiersudItem;
import com.norvifen.item.SchriftrolleItem;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The id "fyr" must match the namespace passed to every DeferredRegister below.
 */
@Mod("fyr")
public class FyrMod {

    /**
     * BLOCKS and ITEMS come first because every later initializer calls register on them while the
     * class loads.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fyr");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fyr");
    public static final DeferredHolder<MobEffect, ErdungEffect> ERDUNG =
            FyrMod.MOB_EFFECTS.register("erdung", ErdungEffect::new);
    public static final DeferredHolder<MobEffect, SchleierblickEffect> SCHLEIERBLICK =
            FyrMod.MOB_EFFECTS.register("schleierblick", SchleierblickEffect::new);
    public static final DeferredHolder<MobEffect, NixenatemEffect> NIXENATEM =
            FyrMod.MOB_EFFECTS.register("nixenatem", NixenatemEffect::new);
    public static final DeferredHolder<MobEffect, LinderungEffect> LINDERUNG =
            FyrMod.MOB_EFFECTS.register("linderung", LinderungEffect::new);
    public static final DeferredHolder<MobEffect, EisenhautEffect> EISENHAUT =
            FyrMod.MOB_EFFECTS.register("eisenhaut", EisenhautEffect::new);
    /**
     * With noOcclusion, the faces of neighbouring blocks are not culled behind this block.
     */
    public static final DeferredBlock<Block> MOERSER = BLOCKS.register(
            "moerser",
            () -> new MoerserBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5f).sound(SoundType.STONE).noOcclusion())
    );

    public static final DeferredBlock<Block> TROCKENGESTELL = BLOCKS.register(
            "trockengestell",
            () -> new TrockengestellBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD)
                    .noOcclusion())
    );

    public static final DeferredBlock<Block> PUPPENREGAL = BLOCKS.register(
            "puppenregal",
            () -> new PuppenregalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.2f).sound(SoundType.WOOD)
                    .noOcclusion())
    );

    /**
     * This field must stay above the first BLOCK_ENTITIES.register call. Static fields initialize
     * top to bottom, so a register call on it while it is still null would fail during class
     * loading.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    /**
     * HEXENKUEBEL is qualified with FyrMod. because Java rejects a simple-name reference to a
     * static field declared further down, even inside a lambda. The supplier only runs during
     * registration, after class initialization and after blocks are registered, so get() then
     * returns the block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexenkuebelBlockEntity>> HEXENKUEBEL_BE =
            BLOCK_ENTITIES.register("hexenkuebel",
                    () -> BlockEntityType.Builder.of(HexenkuebelBlockEntity::new, FyrMod.HEXENKUEBEL.get())
                            .build(null));

    /**
     * build(null) registers the type without a data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MoerserBlockEntity>> MOERSER_BE =
            BLOCK_ENTITIES.register("moerser",
                    () -> BlockEntityType.Builder.of(MoerserBlockEntity::new, MOERSER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrockengestellBlockEntity>> TROCKENGESTELL_BE =
            BLOCK_ENTITIES.register("trockengestell",
                    () -> BlockEntityType.Builder.of(TrockengestellBlockEntity::new,
                            TROCKENGESTELL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PuppenregalBlockEntity>> PUPPENREGAL_BE =
            BLOCK_ENTITIES.register("puppenregal",
                    () -> BlockEntityType.Builder.of(PuppenregalBlockEntity::new,
                            PUPPENREGAL.get()).build(null));

    /**
     * This uses the same qualified forward reference as the Hexenkuebel type. RAEUCHERSTAENDER is
     * only read when this supplier runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RaeucherstaenderBlockEntity>> RAEUCHERSTAENDER_BE =
            BLOCK_ENTITIES.register("raeucherstaender",
                    () -> BlockEntityType.Builder.of(RaeucherstaenderBlockEntity::new,
                            FyrMod.RAEUCHERSTAENDER.get()).build(null));

    /**
     * The XZ offset gives each position its own fixed horizontal shift. Belladonna, Nixenbluete
     * and Dornenrose below stay centered.
     */
    public static final DeferredBlock<Block> ALRAUNE = BLOCKS.register(
            "alraune",
            () -> new AlrauneBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    public static final DeferredBlock<Block> MONDBLUME = BLOCKS.register(
            "mondblume",
            () -> new MondblumeBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    public static final DeferredBlock<Block> BELLADONNA = BLOCKS.register(
            "belladonna",
            () -> new BelladonnaBlock(pflanze())
    );

    public static final DeferredBlock<Block> EISENHUT = BLOCKS.register(
            "eisenhut",
            () -> new EisenhutBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    public static final DeferredBlock<Block> NIXENBLUETE = BLOCKS.register(
            "nixenbluete",
            () -> new NixenblueteBlock(pflanze())
    );

    public static final DeferredBlock<Block> SALBEI = BLOCKS.register(
            "salbei",
            () -> new SalbeiBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    /**
     * The light level is a constant 9 for every state. The XZ offset shifts each plant sideways by
     * a fixed amount derived from its position.
     */
    public static final DeferredBlock<Block> LEUCHTKLEE = BLOCKS.register(
            "leuchtklee",
            () -> new LeuchtkleeBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ)
                    .lightLevel(state -> 9))
    );

    /**
     * randomTicks turns on the block's random-tick callback. DESTROY makes a piston break the
     * block instead of pushing it.
     */
    public static final DeferredBlock<Block> SCHLINGKRAUT = BLOCKS.register(
            "schlingkraut",
            () -> new SchlingkrautBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().strength(0.2f)
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY))
    );

    public static final DeferredBlock<Block> DORNENROSE = BLOCKS.register(
            "dornenrose",
            () -> new DornenroseBlock(pflanze())
    );

    /**
     * This glows at a constant 7, dimmer than Leuchtklee's 9.
     */
    public static final DeferredBlock<Block> FLAMMENMOOS = BLOCKS.register(
            "flammenmoos",
            () -> new FlammenmoosBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ)
                    .lightLevel(state -> 7))
    );

    /**
     * Each of these items shares its block's name and places that block.
     */
    public static final DeferredItem<BlockItem> LEUCHTKLEE_ITEM =
            ITEMS.registerSimpleBlockItem("leuchtklee", LEUCHTKLEE);
    public static final DeferredItem<BlockItem> SCHLINGKRAUT_ITEM =
            ITEMS.registerSimpleBlockItem("schlingkraut", SCHLINGKRAUT);
    public static final DeferredItem<BlockItem> DORNENROSE_ITEM =
            ITEMS.registerSimpleBlockItem("dornenrose", DORNENROSE);
    public static final DeferredItem<BlockItem> FLAMMENMOOS_ITEM =
            ITEMS.registerSimpleBlockItem("flammenmoos", FLAMMENMOOS);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DornenroseBlockEntity>> DORNENROSE_BE =
            BLOCK_ENTITIES.register("dornenrose",
                    () -> BlockEntityType.Builder.of(DornenroseBlockEntity::new, DORNENROSE.get())
                            .build(null));

    public static final DeferredItem<Item> BUCH_KRAEUTER = ITEMS.register(
            "buch_kraeuterbuch",
            () -> new BuchItem("kraeuterbuch", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_VOLKSBRAUCH = ITEMS.register(
            "buch_volksbrauch",
            () -> new BuchItem("volksbrauch", new Item.Properties().stacksTo(1))
    );

    /**
     * Epic rarity colors the name, and stacksTo(1) keeps each book a single item.
     */
    public static final DeferredItem<Item> BUCH_FAE =
            ITEMS.register("buch_fae", () ->
                    new BuchItem("fae", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)) {
                        // This always renders the enchantment glint, whether or not the stack has
                        // enchantments.
                        @Override
                        public boolean isFoil(ItemStack stack) {
                            return true;
                        }
                    });

    public static final DeferredItem<Item> SCHRIFTROLLE = ITEMS.register(
            "schriftrolle_zweiter_zirkel",
            () -> new SchriftrolleItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );

    public static final DeferredItem<Item> BUCH_BINDUNG = ITEMS.register(
            "buch_bindung",
            () -> new BuchItem("bindung", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_NEKROMANTIE = ITEMS.register(
            "buch_nekromantie",
            () -> new BuchItem("nekromantie", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_DAEMONOLOGIE = ITEMS.register(
            "buch_daemonologie",
            () -> new BuchItem("daemonologie", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> TONKRUG_ROH = ITEMS.registerSimpleItem("tonkrug_roh");
    public static final DeferredItem<Item> TONKRUG = ITEMS.registerSimpleItem("tonkrug");
    public static final DeferredItem<Item> SCHLEIERSUD =
            ITEMS.register("schleiersud", () -> new SchleiersudItem(new Item.Properties().stacksTo(1)));

    /**
     * Durations are in ticks at 20 per second, so 3600 is 3 minutes. The effects sit in suppliers,
     * so the holders are only read when a supplier is called, after registration.
     */
    public static final DeferredItem<Item> ERDUNGSSUD =
            sud("erdungssud", false, List.of(() -> new MobEffectInstance(ERDUNG, 3600)));
    /**
     * 200 ticks is 10 seconds of Regeneration. The 1200 and 2400 below are one and two minutes.
     */
    public static final DeferredItem<Item> SALBEISUD =
            sud("salbeisud", true, List.of(() -> new MobEffectInstance(MobEffects.REGENERATION, 200)));
    public static final DeferredItem<Item> MONDLICHTSUD =
            sud("mondlichtsud", false, List.of(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 1200)));
    public static final DeferredItem<Item> NIXENSUD =
            sud("nixensud", false, List.of(() -> new MobEffectInstance(NIXENATEM, 1200)));
    public static final DeferredItem<Item> LEBENSSUD =
            sud("lebenssud", false, List.of(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400)));

    /**
     * 7200 ticks is 6 minutes, the longest effect in this class.
     */
    public static final DeferredItem<Item> REINER_SCHLEIERSUD =
            sud("reiner_schleiersud", false, List.of(() -> new MobEffectInstance(SCHLEIERBLICK, 7200)));

    public static final DeferredItem<Item> SCHLAMM =
            ITEMS.register("schlamm", () -> new SchlammItem(new Item.Properties()));

    /**
     * Shards stack to 16 rather than the default 64.
     */
    public static final DeferredItem<Item> SCHLEIERSCHERBE_ITEM =
            ITEMS.register("schleierscherbe", () -> new SchleierscherbeItem(new Item.Properties().stacksTo(16)));

    /**
     * The light level of 12 ignores the state, so the candelabra always glows. A piston breaks it
     * rather than moving it.
     */
    public static final DeferredBlock<Block> KANDELABER = BLOCKS.register(
            "kandelaber",
            () -> new KandelaberBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(2f).sound(SoundType.METAL)
                    .noOcclusion().lightLevel(zustand -> 12).pushReaction(PushReaction.DESTROY))
    );
    public static final DeferredItem<BlockItem> KANDELABER_ITEM =
            ITEMS.registerSimpleBlockItem("kandelaber", KANDELABER);

    public static final DeferredItem<Item> OHRSTOEPSEL =
            ITEMS.register("ohrstoepsel", () -> new OhrstoepselItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ALRAUNENWURZEL = ITEMS.registerSimpleItem("alraunenwurzel");
    /**
     * ItemNameBlockItem places the plant block but shows the item's own name instead of the
     * block's.
     */
    public static final DeferredItem<Item> ALRAUNENSAMEN = ITEMS.register("alraunensamen",
            () -> new ItemNameBlockItem(ALRAUNE.get(), new Item.Properties()));
    public static final DeferredItem<Item> MONDBLUETEN = ITEMS.registerSimpleItem("mondblueten");
    public static final DeferredItem<Item> MONDBLUMENSAMEN = ITEMS.register("mondblumensamen",
            () -> new ItemNameBlockItem(MONDBLUME.get(), new Item.Properties()));
    /**
     * alwaysEdible lets the berries be eaten at full hunger. With chance 1.0, every bite applies 8
     * seconds of Poison (160 ticks) and 4 seconds of Blindness (80 ticks).
     */
    public static final DeferredItem<Item> BELLADONNA_BEEREN = ITEMS.register("belladonna_beeren",
            () -> new Item(new Item.Properties().food(
                    new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 160), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.BLINDNESS, 80), 1.0f)
                            .build()
            )));
    public static final DeferredItem<Item> BELLADONNASAMEN = ITEMS.register("belladonnasamen",
            () -> new ItemNameBlockItem(BELLADONNA.get(), new Item.Properties()));
    public static final DeferredItem<Item> EISENHUTBLUETE = ITEMS.registerSimpleItem("eisenhutbluete");
    public static final DeferredItem<Item> EISENHUTSAMEN = ITEMS.register("eisenhutsamen",
            () -> new ItemNameBlockItem(EISENHUT.get(), new Item.Properties()));
    /**
     * This plain item shares its path with the block but places nothing. Planting goes through
     * NIXENKNOLLE.
     */
    public static final DeferredItem<Item> NIXENBLUETE_ITEM = ITEMS.registerSimpleItem("nixenbluete");
    public static final DeferredItem<Item> NIXENKNOLLE = ITEMS.register("nixenknolle",
            () -> new PlaceOnWaterBlockItem(NIXENBLUETE.get(), new Item.Properties()) {
                // By default a PlaceOnWaterBlockItem reports the placed block's translation key.
                // This override returns the item's own key, so the tuber keeps its own name, like
                // the seed items.
                @Override public String getDescriptionId() { return getOrCreateDescriptionId(); }
            });
    public static final DeferredItem<Item> SALBEIBLAETTER = ITEMS.registerSimpleItem("salbeiblaetter");
    public static final DeferredItem<Item> SALBEISAMEN = ITEMS.register("salbeisamen",
            () -> new ItemNameBlockItem(SALBEI.get(), new Item.Properties()));

    public static final DeferredItem<Item> WEISSDORNBLUETE = ITEMS.registerSimpleItem("weissdornbluete");
    public static final DeferredItem<Item> SCHWARZDORNBLUETE = ITEMS.registerSimpleItem("schwarzdornbluete");

    public static final DeferredItem<Item> GETROCKNETE_SALBEIBLAETTER = ITEMS.registerSimpleItem("getrocknete_salbeiblaetter");
    public static final DeferredItem<Item> GETROCKNETE_ALRAUNENWURZEL = ITEMS.registerSimpleItem("getrocknete_alraunenwurzel");
    public static final DeferredItem<Item> GETROCKNETE_MONDBLUETEN = ITEMS.registerSimpleItem("getrocknete_mondblueten");
    public static final DeferredItem<Item> GETROCKNETE_TOLLKIRSCHEN = ITEMS.registerSimpleItem("getrocknete_tollkirschen");
    public static final DeferredItem<Item> GETROCKNETE_EISENHUTBLUETE = ITEMS.registerSimpleItem("getrocknete_eisenhutbluete");
    public static final DeferredItem<Item> GETROCKNETE_NIXENBLUETEN = ITEMS.registerSimpleItem("getrocknete_nixenblueten");

    public static final DeferredItem<Item> SALBEIPULVER = ITEMS.registerSimpleItem("salbeipulver");
    public static final DeferredItem<Item> ALRAUNENPULVER = ITEMS.registerSimpleItem("alraunenpulver");
    public static final DeferredItem<Item> MONDBLUETENPULVER = ITEMS.registerSimpleItem("mondbluetenpulver");
    public static final DeferredItem<Item> TOLLKIRSCHENPULVER = ITEMS.registerSimpleItem("tollkirschenpulver");
    public static final DeferredItem<Item> EISENHUTPULVER = ITEMS.registerSimpleItem("eisenhutpulver");
    public static final DeferredItem<Item> NIXENBLUETENPULVER = ITEMS.registerSimpleItem("nixenbluetenpulver");

    public static final DeferredItem<Item> TALG =
            ITEMS.register("talg", () -> new Item(new Item.Properties()));

    /**
     * 800 ticks is 40 seconds. The 1200 and 2400 below are one and two minutes.
     */
    public static final DeferredItem<Item> WUNDSALBE =
            salbe("wundsalbe", List.of(() -> new MobEffectInstance(LINDERUNG, 800)));
    /**
     * FyrMod. qualifies a field declared further down. The effect holder is only read when the
     * supplier in the list is called.
     */
    public static final DeferredItem<Item> WANDERSALBE =
            salbe("wandersalbe", List.of(() -> new MobEffectInstance(FyrMod.STEIGSCHRITT, 1200)));
    public static final DeferredItem<Item> EISENHAUTSALBE =
            salbe("eisenhautsalbe", List.of(() -> new MobEffectInstance(EISENHAUT, 2400)));

}
