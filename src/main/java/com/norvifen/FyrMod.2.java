package com.norvifen;
import com.norvifen.effect.BleischrittEffect;
import com.norvifen.effect.BrandschutzEffect;
import com.norvifen.effect.EisenhautEffect;
import com.norvifen.effect.ErdungEffect;
import com.norvifen.effect.HeiligesWasserEffect;
import com.norvifen.effect.LiebreizEffect;
import com.norvifen.effect.LinderungEffect;
import com.norvifen.effect.NixenatemEffect;
import com.norvifen.effect.PechEffect;
import com.norvifen.effect.RutschigeHaendeEffect;
import com.norvifen.effect.SchleierblickEffect;
import com.norvifen.effect.SchwundEffect;
import com.norvifen.effect.SonnenscheuEffect;
import com.norvifen.effect.SpinnengriffEffect;
import com.norvifen.effect.SpinnenscheuEffect;
import com.norvifen.effect.SteigschrittEffect;
import com.norvifen.effect.TaubeZungeEffect;
import com.norvifen.effect.TotengeruchEffect;
import com.norvifen.effect.WasserblaseEffect;
import com.norvifen.effect.WuchsEffect;
import com.norvifen.effect.WurzelstandEffect;
import com.norvifen.entity.Koboldgang;
import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The id "fyr" has to match the namespace string passed to every register and every
 * ResourceLocation below. Otherwise entries land under a different namespace than the mod's assets
 * and data.
 */
@Mod("fyr")
public class FyrMod {

    /**
     * Blocks and their items go through separate registers. Each block item refers to its block
     * holder, not to a Block instance, so declaration order between the two does not matter.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fyr");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fyr");
    /**
     * Every effect below is created by its supplier only when this register fires. The static
     * holders are not usable before registration has run.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "fyr");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "fyr");
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fyr");

    /**
     * Each attachment string is the key under which the value is saved. The field name can change
     * freely, but changing the string orphans stored data. Because of serialize, values persist
     * with the player. Because of copyOnDeath, they carry over to the respawned player instead of
     * resetting to the default.
     */
    public static final Supplier<AttachmentType<Long>> ATT_GEHETZT = ATTACHMENTS.register(
            "gehetzt", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG).copyOnDeath().build());

    /**
     * The field name and the saved key differ. Only "flueche_nachgereicht" matters for stored
     * data.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_FLUECHE_ALT = ATTACHMENTS.register(
            "flueche_nachgereicht", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    public static final Supplier<AttachmentType<Boolean>> ATT_AUGEN = ATTACHMENTS.register(
            "koboldaugen", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    public static final Supplier<AttachmentType<Boolean>> ATT_STEINKREIS = ATTACHMENTS.register(
            "steinkreis_wink", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * A player with nothing stored reads -1 here, not 0. Readers must treat -1 as the unset case.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_KOBOLD_FARBE = ATTACHMENTS.register(
            "kobold_farbe", () -> AttachmentType.builder(() -> -1)
                    .serialize(Codec.INT).copyOnDeath().build());

    /**
     * KEINER is what every player without a stored value reads. Koboldgang.CODEC must be able to
     * encode it, or saving a player who never had it set would fail.
     */
    public static final Supplier<AttachmentType<Koboldgang>> ATT_KOBOLDGANG = ATTACHMENTS.register(
            "koboldgang", () -> AttachmentType.builder(() -> Koboldgang.KEINER)
                    .serialize(Koboldgang.CODEC).copyOnDeath().build());

    public static final Supplier<AttachmentType<Integer>> ATT_ZEICHEN = ATTACHMENTS.register(
            "kobold_zeichen", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).copyOnDeath().build());

    public static final Supplier<AttachmentType<Boolean>> ATT_SPUR = ATTACHMENTS.register(
            "spur_genommen", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Unset reads as -100L rather than 0 or -1. Code comparing this against a stored day sees a
     * gap of at least 100 on first use.
     */
    public static final Supplier<AttachmentType<Long>> ATT_JAEGER_TAG = ATTACHMENTS.register(
            "jaeger_tag", () -> AttachmentType.builder(() -> -100L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    public static final Supplier<AttachmentType<String>> ATT_WUNSCH = ATTACHMENTS.register(
            "wunsch", () -> AttachmentType.builder(() -> "")
                    .serialize(Codec.STRING).copyOnDeath().build());
    public static final Supplier<AttachmentType<Long>> ATT_WUNSCH_FAELLIG = ATTACHMENTS.register(
            "wunsch_faellig", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    /**
     * Unset reads as -1L, which is distinct from any stored day that is zero or larger.
     */
    public static final Supplier<AttachmentType<Long>> ATT_WUNSCH_TAG = ATTACHMENTS.register(
            "wunsch_tag", () -> AttachmentType.builder(() -> -1L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    /**
     * Like wunsch_tag, unset reads as -1L.
     */
    public static final Supplier<AttachmentType<Long>> ATT_ZEICHEN_TAG = ATTACHMENTS.register(
            "kobold_zeichen_tag", () -> AttachmentType.builder(() -> -1L)
                    .serialize(Codec.LONG).copyOnDeath().build());

    public static final DeferredHolder<MobEffect, ErdungEffect> ERDUNG = MOB_EFFECTS.register("erdung", ErdungEffect::new);

    /**
     * createVariableRangeEvent makes the hearing range grow with playback volume. The path inside
     * each ResourceLocation repeats the register name, so the event's own location matches its
     * registry id and the matching sounds.json key. Rename both together.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_ERSCHEINT =
            SOUNDS.register("geist_erscheint", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_erscheint")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_SUMMT =
            SOUNDS.register("geist_summt", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_summt")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_GREIFT_AN =
            SOUNDS.register("geist_greift_an", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_greift_an")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_GEFANGEN =
            SOUNDS.register("geist_gefangen", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_gefangen")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_ENTWEICHT =
            SOUNDS.register("geist_entweicht", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_entweicht")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> BESEELUNG_FAEHRT_EIN =
            SOUNDS.register("beseelung_faehrt_ein", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "beseelung_faehrt_ein")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GOLEM_ERWACHT =
            SOUNDS.register("golem_erwacht", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "golem_erwacht")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> RUF_LAEUFT =
            SOUNDS.register("ruf_laeuft", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "ruf_laeuft")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> ALRAUNENSCHREI =
            SOUNDS.register("alraunenschrei", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "alraunenschrei")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> RABE_RUF =
            SOUNDS.register("rabe_ruf", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "rabe_ruf")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> EULE_RUF =
            SOUNDS.register("eule_ruf", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "eule_ruf")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> MOERSERN =
            SOUNDS.register("moersern", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "moersern")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> SCHLEIER_BEGINN =
            SOUNDS.register("schleier_beginn", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_beginn")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> SCHLEIER_ENDE =
            SOUNDS.register("schleier_ende", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_ende")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> FAE_STIMME =
            SOUNDS.register("fae_stimme", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "fae_stimme")));

    /**
     * Here the field name and the sound id differ. Only "eintrag" must match the asset key and the
     * location built on the next lines.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> EINTRAG_SOUND =
            SOUNDS.register("eintrag", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr",
            "eintrag")));

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB,
                    "fyr");

    public static final DeferredHolder<MobEffect, SchleierblickEffect> SCHLEIERBLICK =
            MOB_EFFECTS.register("schleierblick", SchleierblickEffect::new);

    public static final DeferredHolder<MobEffect, NixenatemEffect> NIXENATEM =
            MOB_EFFECTS.register("nixenatem", NixenatemEffect::new);

    public static final DeferredHolder<MobEffect, WasserblaseEffect> WASSERBLASE =
            MOB_EFFECTS.register("wasserblase", WasserblaseEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> STEIGSCHRITT =
            MOB_EFFECTS.register("steigschritt", () -> new SteigschrittEffect()
                    .addAttributeModifier(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT,
                            ResourceLocation.fromNamespaceAndPath("fyr", "steigschritt"), 0.6,
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredHolder<MobEffect, TotengeruchEffect> TOTENGERUCH =
            MOB_EFFECTS.register("totengeruch", TotengeruchEffect::new);

    public static final DeferredHolder<MobEffect, SpinnenscheuEffect> SPINNENSCHEU =
            MOB_EFFECTS.register("spinnenscheu", SpinnenscheuEffect::new);

    public static final DeferredHolder<MobEffect, LinderungEffect> LINDERUNG =
            MOB_EFFECTS.register("linderung", LinderungEffect::new);

    public static final DeferredHolder<MobEffect, PechEffect> PECH =
            MOB_EFFECTS.register("pech", PechEffect::new);

    public static final DeferredHolder<MobEffect, TaubeZungeEffect> TAUBE_ZUNGE =
            MOB_EFFECTS.register("taube_zunge", TaubeZungeEffect::new);

    public static final DeferredHolder<MobEffect, RutschigeHaendeEffect> RUTSCHIGE_HAENDE =
            MOB_EFFECTS.register("rutschige_haende", RutschigeHaendeEffect::new);

    public static final DeferredHolder<MobEffect, WuchsEffect> WUCHS =
            MOB_EFFECTS.register("wuchs", WuchsEffect::new);

    public static final DeferredHolder<MobEffect, SchwundEffect> SCHWUND =
            MOB_EFFECTS.register("schwund", SchwundEffect::new);

    public static final DeferredHolder<MobEffect, LiebreizEffect> LIEBREIZ =
            MOB_EFFECTS.register("liebreiz", LiebreizEffect::new);

    public static final DeferredHolder<MobEffect, EisenhautEffect> EISENHAUT =
            MOB_EFFECTS.register("eisenhaut", EisenhautEffect::new);

    public static final DeferredHolder<MobEffect, SpinnengriffEffect> SPINNENGRIFF =
            MOB_EFFECTS.register("spinnengriff", SpinnengriffEffect::new);

    public static final DeferredHolder<MobEffect, BrandschutzEffect> BRANDSCHUTZ =
            MOB_EFFECTS.register("brandschutz", BrandschutzEffect::new);

    public static final DeferredHolder<MobEffect, HeiligesWasserEffect> HEILIGES_WASSER =
            MOB_EFFECTS.register("heiliges_wasser", HeiligesWasserEffect::new);

    public static final DeferredHolder<MobEffect, WurzelstandEffect> WURZELSTAND =
            MOB_EFFECTS.register("wurzelstand", WurzelstandEffect::new);

    public static final DeferredHolder<MobEffect, SonnenscheuEffect> SONNENSCHEU =
            MOB_EFFECTS.register("sonnenscheu", SonnenscheuEffect::new);

    public static final DeferredHolder<MobEffect, BleischrittEffect> BLEISCHRITT =
            MOB_EFFECTS.register("bleischritt", BleischrittEffect::new);

    /**
     * The light function reads FERTIG on every state. HexenkuebelBlock must declare that property
     * in its state definition, or getValue throws. Light is 7 only while FERTIG is true and 0
     * otherwise.
     */
    public static final DeferredBlock<Block> HEXENKUEBEL = BLOCKS.register("hexenkuebel",
            () -> new com.norvifen.block.HexenkuebelBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WARPED_STEM)
                    .strength(2.0f).sound(net.minecraft.world.level.block.SoundType.COPPER).noOcclusion()
                    .lightLevel(s -> s.getValue(com.norvifen.block.HexenkuebelBlock.FERTIG) ? 7 : 0)));
    /**
     * registerSimpleBlockItem gives the item the same id as its block. Models, loot tables and
     * recipes that name the item use "hexenkuebel" too. The same holds for the other block items
     * below.
     */
    public static final DeferredItem<BlockItem> HEXENKUEBEL_ITEM = ITEMS.registerSimpleBlockItem("hexenkuebel", HEXENKUEBEL);

    public static final DeferredBlock<Block> MOERSER = BLOCKS.register("moerser",
            () -> new com.norvifen.block.MoerserBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.STONE)
                    .strength(1.5f).sound(net.minecraft.world.level.block.SoundType.STONE).noOcclusion()));
    public static final DeferredItem<BlockItem> MOERSER_ITEM = ITEMS.registerSimpleBlockItem("moerser", MOERSER);

    public static final DeferredBlock<Block> TROCKENGESTELL = BLOCKS.register("trockengestell",
            () -> new com.norvifen.block.TrockengestellBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.0f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> TROCKENGESTELL_ITEM = ITEMS.registerSimpleBlockItem("trockengestell", TROCKENGESTELL);

    /**
     * With requiresCorrectToolForDrops the block drops nothing unless the tool counts as correct
     * for it. That is decided by block tags, so the block must be tagged accordingly.
     */
    public static final DeferredBlock<Block> KRISTALLKUGEL = BLOCKS.register("kristallkugel",
            () -> new com.norvifen.block.KristallkugelBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.QUARTZ)
                    .strength(1.5f).sound(net.minecraft.world.level.block.SoundType.AMETHYST).noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> KRISTALLKUGEL_ITEM = ITEMS.registerSimpleBlockItem("kristallkugel", KRISTALLKUGEL);

    public static final DeferredBlock<Block> PUPPENREGAL = BLOCKS.register("puppenregal",
            () -> new com.norvifen.block.PuppenregalBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.2f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> PUPPENREGAL_ITEM = ITEMS.registerSimpleBlockItem("puppenregal", PUPPENREGAL);

    /**
     * Same rule as the Hexenkuebel: RaeucherstaenderBlock must define BRENNT. The block gives
     * light 5 only while it burns.
     */
    public static final DeferredBlock<Block> RAEUCHERSTAENDER = BLOCKS.register("raeucherstaender",
            () -> new com.norvifen.block.RaeucherstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.0f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()
                    .lightLevel(s -> s.getValue(com.norvifen.block.RaeucherstaenderBlock.BRENNT) ? 5 : 0)));
    public static final DeferredItem<BlockItem> RAEUCHERSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("raeucherstaender", RAEUCHERSTAENDER);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "fyr");
    /**
     * IMenuTypeExtension.create takes a factory of window id, inventory and a
     * RegistryFriendlyByteBuf. The client-side constructor therefore reads whatever extra data the
     * server writes when it opens the menu. Writer and reader must agree byte for byte.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.BrieftischMenu>> BRIEFTISCH_MENU =
            MENUS.register("brieftisch",
                    () -> IMenuTypeExtension.create(com.norvifen.post.BrieftischMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.PoststationMenu>> POSTSTATION_MENU =
            MENUS.register("poststation",
                    () -> IMenuTypeExtension.create(com.norvifen.post.PoststationMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.BriefMenu>> BRIEF_MENU =
            MENUS.register("brief",
                    () -> IMenuTypeExtension.create(com.norvifen.post.BriefMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.gui.EsseMenu>> ESSE_MENU =
            MENUS.register("esse",
                    () -> IMenuTypeExtension.create(com.norvifen.gui.EsseMenu::new));
}
