package com.norvifen;
import com.norvifen.block.BriefkastenBlock;
import com.norvifen.block.BrieftischBlock;
import com.norvifen.block.EulenstaenderBlock;
import com.norvifen.block.FaekesselBlock;
import com.norvifen.block.FokusstaenderBlock;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.KreidezeichenBlock;
import com.norvifen.block.RitualmalBlock;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.block.SchleierschaleBlock;
import com.norvifen.block.SteinaltarBlock;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.block.entity.BrieftischBlockEntity;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.block.entity.SchleierschaleBlockEntity;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;
import com.norvifen.item.BesenItem;
import com.norvifen.item.BriefItem;
import com.norvifen.item.GolemkernItem;
import com.norvifen.item.KoboldkompassItem;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.KreideItem;
import com.norvifen.item.KreiszirkelItem;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.MetarisMorphisItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.PuppeItem;
import com.norvifen.item.QuelleimerItem;
import com.norvifen.item.RitualkreideItem;
import com.norvifen.item.SeelenruneItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.item.WiederrufItem;
import com.norvifen.item.ZehrpuppeItem;
import com.norvifen.item.ZeichennotizItem;
import com.norvifen.zeichen.Zeichenart;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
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
 * The mod id must equal the "fyr" namespace given to the three registers below, since every entry
 * is registered as fyr:<name>.
 */
@Mod("fyr")
public class FyrMod {
    // === Registries ===
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fyr");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fyr");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    // === Hohlspiegel ===
    public static final DeferredBlock<Block> HOHLSPIEGEL = BLOCKS.register("hohlspiegel",
            () -> SpiegelBlock.hohl(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(1.5f).sound(SoundType.GLASS)
                    .noOcclusion().lightLevel(s -> 1)));

    // === Brieftisch ===
    public static final DeferredBlock<Block> BRIEFTISCH = BLOCKS.register("brieftisch",
            () -> new BrieftischBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.2f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * registerSimpleBlockItem is given the block's own name, so the item id equals the block id,
     * fyr:brieftisch. Keep the two names equal when renaming either one.
     */
    public static final DeferredItem<BlockItem> BRIEFTISCH_ITEM = ITEMS.registerSimpleBlockItem("brieftisch", BRIEFTISCH);
    /**
     * The supplier calls BRIEFTISCH.get() inside the lambda because the deferred block holds no
     * value until block registration has run. NeoForge registers blocks before block entity types,
     * so the lookup succeeds there. Passing null to build attaches no data fixer type. The same
     * holds for every block entity type below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrieftischBlockEntity>> BRIEFTISCH_BE =
            BLOCK_ENTITIES.register("brieftisch", () -> BlockEntityType.Builder
                    .of(BrieftischBlockEntity::new, BRIEFTISCH.get()).build(null));

    // === Brief ===
    public static final DeferredItem<Item> BRIEF = ITEMS.register("brief",
            () -> new BriefItem(new Item.Properties().stacksTo(1)));

    // === Eulenständer ===
    public static final DeferredBlock<Block> EULENSTAENDER = BLOCKS.register("eulenstaender",
            () -> new EulenstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> EULENSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("eulenstaender", EULENSTAENDER);

    // === Briefkasten ===
    public static final DeferredBlock<Block> BRIEFKASTEN = BLOCKS.register("briefkasten",
            () -> new BriefkastenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.6f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> BRIEFKASTEN_ITEM = ITEMS.registerSimpleBlockItem("briefkasten", BRIEFKASTEN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BriefkastenBlockEntity>> BRIEFKASTEN_BE =
            BLOCK_ENTITIES.register("briefkasten", () -> BlockEntityType.Builder
                    .of(BriefkastenBlockEntity::new, BRIEFKASTEN.get()).build(null));

    // === Puppen ===
    public static final DeferredItem<Item> ROHE_PUPPE = ITEMS.register("rohe_puppe",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SCHUTZPUPPE = ITEMS.register("schutzpuppe",
            () -> new PuppeItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * durability(6) gives six points of damage before the item breaks. Setting durability also
     * limits the stack to a single item.
     */
    public static final DeferredItem<Item> ZEHRPUPPE = ITEMS.register("zehrpuppe",
            () -> new ZehrpuppeItem(new Item.Properties().stacksTo(1).durability(6)
                    .rarity(Rarity.UNCOMMON)));

    // === Rohstoffe ===
    public static final DeferredItem<Item> SCHLEIERKRISTALL = ITEMS.registerSimpleItem("schleierkristall");
    public static final DeferredItem<Item> FARBLOSER_AMETHYST = ITEMS.registerSimpleItem("farbloser_amethyst");
    public static final DeferredItem<Item> KOBOLDKOMPASS = ITEMS.register("koboldkompass",
            () -> new KoboldkompassItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> QUELLEIMER = ITEMS.register("quelleimer",
            () -> new QuelleimerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> KRISTALLGLAS = ITEMS.register("kristallglas",
            () -> new KristallglasItem(new Item.Properties().stacksTo(1)));
    // === Golem ===
    public static final DeferredItem<Item> GOLEMKERN = ITEMS.register("golemkern",
            () -> new GolemkernItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SPURNADEL = ITEMS.register("spurnadel",
            () -> new SpurnadelItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SEELENRUNE = ITEMS.register("seelenrune",
            () -> new SeelenruneItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> METARIS_MORPHIS = ITEMS.register("metaris_morphis",
            () -> new MetarisMorphisItem(new Item.Properties()));
    // === Dolche ===
    public static final DeferredItem<Item> EISENDOLCH = ITEMS.register("eisendolch",
            () -> new net.minecraft.world.item.SwordItem(
                    net.minecraft.world.item.Tiers.IRON,
                    new Item.Properties().attributes(
                            net.minecraft.world.item.SwordItem.createAttributes(
                                    net.minecraft.world.item.Tiers.IRON, 1, -1.6f))));
    /**
     * Same tier and attribute arguments as EISENDOLCH; only the rarity differs. With iron's attack
     * bonus of 2 the damage modifier is 1 + 2 = 3, giving 4 damage over the player's base of 1. A
     * speed modifier of -1.6 on a base of 4 gives 2.4 attacks per second, so the dagger is faster
     * and weaker than an iron sword.
     */
    public static final DeferredItem<Item> HEXENDOLCH = ITEMS.register("hexendolch",
            () -> new net.minecraft.world.item.SwordItem(
                    net.minecraft.world.item.Tiers.IRON,
                    new Item.Properties().attributes(
                            net.minecraft.world.item.SwordItem.createAttributes(
                                    net.minecraft.world.item.Tiers.IRON, 1, -1.6f))
                            .rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> QUELLSTEIN = ITEMS.registerSimpleItem("quellstein");
    // === Widerruf ===
    public static final DeferredItem<Item> WIDERRUF = ITEMS.register("widerruf",
            () -> new WiederrufItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> KOBOLDTRAENE = ITEMS.registerSimpleItem("koboldtraene");

    // === Kreide ===
    public static final DeferredItem<Item> KREIDE = ITEMS.register("kreide",
            () -> new KreideItem(new Item.Properties().stacksTo(1).durability(16)));

    /**
     * noCollission lets entities walk through the mark, and PushReaction.DESTROY makes a piston
     * break it rather than move it. Ritualzeichen, Ritualmal and Koboldzeichen use the same two
     * settings.
     */
    public static final DeferredBlock<Block> KREIDEZEICHEN = BLOCKS.register("kreidezeichen",
            () -> new KreidezeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));

    // Leuchtende Variante der Kreide
    public static final DeferredItem<Item> LEUCHTKREIDE = ITEMS.register("leuchtkreide",
            () -> new KreideItem(new Item.Properties().stacksTo(1).durability(16), true));

    /**
     * Koboldkreide gets 8 durability points, against 16 for the plain and glowing Kreide.
     */
    public static final DeferredItem<Item> KOBOLDKREIDE = ITEMS.register("koboldkreide",
            () -> new KoboldkreideItem(new Item.Properties().stacksTo(1).durability(8)));

    // === Zeichennotiz ===
    public static final DeferredItem<Item> ZEICHENNOTIZ = ITEMS.register("zeichennotiz",
            () -> new ZeichennotizItem(new Item.Properties().stacksTo(1)));

    // === Zirkel (Kreisradius 3/5/7) ===
    public static final DeferredItem<Item> ZIRKEL_KLEIN = ITEMS.register("zirkel_klein",
            () -> new KreiszirkelItem(3, new Item.Properties().stacksTo(1)));
    /**
     * The first KreiszirkelItem argument is the radius named in the section heading. The three
     * sizes differ only in that value.
     */
    public static final DeferredItem<Item> ZIRKEL_MITTEL = ITEMS.register("zirkel_mittel",
            () -> new KreiszirkelItem(5, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ZIRKEL_GROSS = ITEMS.register("zirkel_gross",
            () -> new KreiszirkelItem(7, new Item.Properties().stacksTo(1)));

    // === Ortsrune ===
    public static final DeferredItem<Item> ORTSRUNE = ITEMS.register("ortsrune",
            () -> new OrtsruneItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> BESEN = ITEMS.register("besen",
            () -> new BesenItem(new Item.Properties().stacksTo(1).durability(192)));

    // === Ritualkreide ===
    public static final DeferredItem<Item> RITUALKREIDE = ITEMS.register("ritualkreide",
            () -> new RitualkreideItem(false, new Item.Properties().stacksTo(1).durability(64)));
    // Goldene Variante der Ritualkreide
    public static final DeferredItem<Item> GOLDENE_RITUALKREIDE = ITEMS.register("goldene_ritualkreide",
            () -> new RitualkreideItem(true, new Item.Properties().stacksTo(1).durability(8)));

    // === Ritualzeichen + Ritualmal ===
    public static final DeferredBlock<Block> RITUALZEICHEN = BLOCKS.register("ritualzeichen",
            () -> new RitualzeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));
    public static final DeferredBlock<Block> RITUALMAL = BLOCKS.register("ritualmal",
            () -> new RitualmalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * This type lists only RITUALMAL as a valid block, so a Ritualzeichen block cannot hold this
     * block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualmalBlockEntity>> RITUALMAL_BE =
            BLOCK_ENTITIES.register("ritualmal", () -> BlockEntityType.Builder
                    .of(RitualmalBlockEntity::new, RITUALMAL.get()).build(null));

    // === Fokusständer ===
    public static final DeferredBlock<Block> FOKUSSTAENDER = BLOCKS.register("fokusstaender",
            () -> new FokusstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.0f, 6.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Because the block requires the correct tool for drops, mining it by hand yields nothing,
     * including this item. strength(2.0f, 6.0f) sets hardness 2 and blast resistance 6 separately.
     */
    public static final DeferredItem<BlockItem> FOKUSSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("fokusstaender", FOKUSSTAENDER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FokusstaenderBlockEntity>> FOKUSSTAENDER_BE =
            BLOCK_ENTITIES.register("fokusstaender", () -> BlockEntityType.Builder
                    .of(FokusstaenderBlockEntity::new, FOKUSSTAENDER.get()).build(null));

    // === Golemgestell ===
    public static final DeferredBlock<Block> GOLEMGESTELL = BLOCKS.register("golemgestell",
            () -> new GolemgestellBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> GOLEMGESTELL_ITEM = ITEMS.registerSimpleBlockItem("golemgestell", GOLEMGESTELL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GolemgestellBlockEntity>> GOLEMGESTELL_BE =
            BLOCK_ENTITIES.register("golemgestell", () -> BlockEntityType.Builder
                    .of(GolemgestellBlockEntity::new, GOLEMGESTELL.get()).build(null));

    // === Faekessel ===
    public static final DeferredBlock<Block> FAEKESSEL = BLOCKS.register("faekessel",
            () -> new FaekesselBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.0f, 8.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> FAEKESSEL_ITEM = ITEMS.registerSimpleBlockItem("faekessel", FAEKESSEL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FaekesselBlockEntity>> FAEKESSEL_BE =
            BLOCK_ENTITIES.register("faekessel", () -> BlockEntityType.Builder
                    .of(FaekesselBlockEntity::new, FAEKESSEL.get()).build(null));

    // === Schleierschale ===
    public static final DeferredBlock<Block> SCHLEIERSCHALE = BLOCKS.register("schleierschale",
            () -> new SchleierschaleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.5f, 7.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> SCHLEIERSCHALE_ITEM = ITEMS.registerSimpleBlockItem("schleierschale", SCHLEIERSCHALE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SchleierschaleBlockEntity>> SCHLEIERSCHALE_BE =
            BLOCK_ENTITIES.register("schleierschale", () -> BlockEntityType.Builder
                    .of(SchleierschaleBlockEntity::new, SCHLEIERSCHALE.get()).build(null));

    // === Ritualstein ===
    public static final DeferredBlock<Block> RITUALSTEIN = BLOCKS.register("ritualstein",
            () -> new RitualsteinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.5f, 7.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> RITUALSTEIN_ITEM = ITEMS.registerSimpleBlockItem("ritualstein", RITUALSTEIN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualsteinBlockEntity>> RITUALSTEIN_BE =
            BLOCK_ENTITIES.register("ritualstein", () -> BlockEntityType.Builder
                    .of(RitualsteinBlockEntity::new, RITUALSTEIN.get()).build(null));

    // === Steinaltar (sehr hohe Härte und Explosionsresistenz) ===
    public static final DeferredBlock<Block> STEINALTAR = BLOCKS.register("steinaltar",
            () -> new SteinaltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(50.0f, 1200.0f)
                    .sound(SoundType.DEEPSLATE_BRICKS).noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * strength(50, 1200) matches obsidian's hardness and blast resistance, so ordinary explosions
     * do not break the altar. requiresCorrectToolForDrops means it drops nothing when mined
     * without a suitable tool.
     */
    public static final DeferredItem<BlockItem> STEINALTAR_ITEM = ITEMS.registerSimpleBlockItem("steinaltar", STEINALTAR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteinaltarBlockEntity>> STEINALTAR_BE =
            BLOCK_ENTITIES.register("steinaltar", () -> BlockEntityType.Builder
                    .of(SteinaltarBlockEntity::new, STEINALTAR.get()).build(null));

    // === Koboldzeichen ===
    // Leuchtet nur, wenn die Zeichenart LICHT ist.
    public static final DeferredBlock<Block> KOBOLDZEICHEN = BLOCKS.register("koboldzeichen",
            () -> new KoboldzeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).instabreak()
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(KoboldzeichenBlock.ART)
                            == Zeichenart.LICHT ? 14 : 0)));
    /**
     * The lightLevel function above reads KoboldzeichenBlock.ART from every state, so every state
     * of that block must carry the ART property or getValue throws. This block entity type accepts
     * only KOBOLDZEICHEN.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KoboldzeichenBlockEntity>> KOBOLDZEICHEN_BE =
            BLOCK_ENTITIES.register("koboldzeichen", () -> BlockEntityType.Builder
                    .of(KoboldzeichenBlockEntity::new, KOBOLDZEICHEN.get()).build(null));

    // === Daemonologie ===
    // Ein gemeinsamer BlockEntity-Typ für Daemonenspiegel und Hohlspiegel.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiegelBlockEntity>> SPIEGEL_BE =
            BLOCK_ENTITIES.register("spiegel", () -> BlockEntityType.Builder
                    .of(SpiegelBlockEntity::new, DAEMONENSPIEGEL.get(), HOHLSPIEGEL.get()).build(null));

    // Stundenglas: Zielzeiten (Tageszeit in Ticks) und ihre Übersetzungsschlüssel, gleich indiziert
    public static final long[] ZIELZEITEN = {18000L, 23500L, 6000L, 12500L};
    /**
     * Each key belongs to the time at the same index in ZIELZEITEN, so both arrays must keep the
     * same length and order. A day is 24000 ticks and tick 0 is sunrise at 6:00, so 6000 is noon
     * and 18000 is midnight, matching the mittag and mitternacht keys.
     */
    public static final String[] ZIELTEXTE = {"fyr.stundenglas.mitternacht", "fyr.stundenglas.morgen",
            "fyr.stundenglas.mittag", "fyr.stundenglas.abend"};
}
