package com.norvifen;
import com.norvifen.buch.BuchItem;
import com.norvifen.item.SchleiersudItem;
import com.norvifen.item.SchriftrolleItem;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every registry entry in this class lives under the namespace "fyr", the same string as the mod
 * id. Java runs static initializers top to bottom, so ITEMS and the block holders read by the
 * fields below must already be initialized at that point in declaration order.
 */
@Mod("fyr")
public class FyrMod {

    // ════════════════════════════════════════════════════════════════════════
    // Creative Tab
    // ════════════════════════════════════════════════════════════════════════

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fyr");

    // ── Block-Items ──────────────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> HEXENKUEBEL_ITEM =
            ITEMS.registerSimpleBlockItem("hexenkuebel", HEXENKUEBEL);
    /**
     * registerSimpleBlockItem gives each item the same registry name as its block. Each string
     * must therefore match the name under which the block was registered.
     */
    public static final DeferredItem<BlockItem> MOERSER_ITEM =
            ITEMS.registerSimpleBlockItem("moerser", MOERSER);
    public static final DeferredItem<BlockItem> TROCKENGESTELL_ITEM =
            ITEMS.registerSimpleBlockItem("trockengestell", TROCKENGESTELL);
    public static final DeferredItem<BlockItem> KRISTALLKUGEL_ITEM =
            ITEMS.registerSimpleBlockItem("kristallkugel", KRISTALLKUGEL);
    public static final DeferredItem<BlockItem> PUPPENREGAL_ITEM =
            ITEMS.registerSimpleBlockItem("puppenregal", PUPPENREGAL);
    public static final DeferredItem<BlockItem> RAEUCHERSTAENDER_ITEM =
            ITEMS.registerSimpleBlockItem("raeucherstaender", RAEUCHERSTAENDER);
    public static final DeferredItem<BlockItem> LEUCHTKLEE_ITEM =
            ITEMS.registerSimpleBlockItem("leuchtklee", LEUCHTKLEE);
    public static final DeferredItem<BlockItem> SCHLINGKRAUT_ITEM =
            ITEMS.registerSimpleBlockItem("schlingkraut", SCHLINGKRAUT);
    public static final DeferredItem<BlockItem> DORNENROSE_ITEM =
            ITEMS.registerSimpleBlockItem("dornenrose", DORNENROSE);
    public static final DeferredItem<BlockItem> FLAMMENMOOS_ITEM =
            ITEMS.registerSimpleBlockItem("flammenmoos", FLAMMENMOOS);

    // ── Bücher ───────────────────────────────────────────────────────────────

    public static final DeferredItem<Item> BUCH_KRAEUTER = ITEMS.register("buch_kraeuterbuch",
            () -> new BuchItem("kraeuterbuch", new Item.Properties().stacksTo(1)));
    /**
     * The two-argument constructor takes only the book key. The ritual books below pass a category
     * as an extra second argument.
     */
    public static final DeferredItem<Item> BUCH_VOLKSBRAUCH = ITEMS.register("buch_volksbrauch",
            () -> new BuchItem("volksbrauch", new Item.Properties().stacksTo(1)));
    /**
     * The anonymous subclass makes only this book always show the enchantment glint, whatever the
     * stack holds. The other books use BuchItem unchanged.
     */
    public static final DeferredItem<Item> BUCH_FAE = ITEMS.register("buch_fae",
            () -> new BuchItem("fae", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)) {
                @Override public boolean isFoil(ItemStack stack) { return true; }
            });
    /**
     * Saved worlds and data files refer to the registry name, not the field name. Renaming
     * "schriftrolle_zweiter_zirkel" leaves existing stacks pointing at an id that no longer
     * exists.
     */
    public static final DeferredItem<Item> SCHRIFTROLLE = ITEMS.register("schriftrolle_zweiter_zirkel",
            () -> new SchriftrolleItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    // Rituelle Bücher (Kategorie "ritualmagie")
    public static final DeferredItem<Item> BUCH_BINDUNG = ITEMS.register("buch_bindung",
            () -> new BuchItem("bindung", "ritualmagie", new Item.Properties().stacksTo(1)));
    /**
     * The category "ritualmagie" is repeated as a literal in each ritual book. Keep the three
     * spellings identical so the books share one category.
     */
    public static final DeferredItem<Item> BUCH_NEKROMANTIE = ITEMS.register("buch_nekromantie",
            () -> new BuchItem("nekromantie", "ritualmagie", new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> BUCH_DAEMONOLOGIE = ITEMS.register("buch_daemonologie",
            () -> new BuchItem("daemonologie", "ritualmagie", new Item.Properties().stacksTo(1)));

    // Tonkrug – unglasiert und glasiert
    public static final DeferredItem<Item> TONKRUG_ROH = ITEMS.registerSimpleItem("tonkrug_roh");
    public static final DeferredItem<Item> TONKRUG = ITEMS.registerSimpleItem("tonkrug");

    // Sude
    public static final DeferredItem<Item> SCHLEIERSUD = ITEMS.register("schleiersud",
            () -> new SchleiersudItem(new Item.Properties().stacksTo(1)));
    /**
     * sud receives suppliers rather than ready instances, so every use builds a fresh
     * MobEffectInstance. An applied instance counts its duration down and must not be shared
     * between uses. The supplier also reads ERDUNG only when it is called. 3600 ticks at 20 ticks
     * per second is 3 minutes.
     */
    public static final DeferredItem<Item> ERDUNGSSUD = sud("erdungssud", false,
            List.of(() -> new MobEffectInstance(ERDUNG, 3600)));
    /**
     * 200 ticks of regeneration is 10 seconds.
     */
    public static final DeferredItem<Item> SALBEISUD = sud("salbeisud", true,
            List.of(() -> new MobEffectInstance(MobEffects.REGENERATION, 200)));
    public static final DeferredItem<Item> MADE = ITEMS.registerSimpleItem("made");


    /**
     * The builder and displayItems lambdas run only when the tab is built, after registration has
     * finished, so calling get() on the deferred items is deferred until that point. The icon is
     * passed as a supplier for the same reason. withTabsBefore(COMBAT) places this tab after the
     * vanilla combat tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FYR_TAB = CREATIVE_MODE_TABS.register(
            "fyr_tab", () -> CreativeModeTab.builder()
                    .title(net.minecraft.network.chat.Component.translatable("itemGroup.fyr"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> BUCH_KRAEUTER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The tab shows items in the order of these accept calls, so add new
                        // entries where they should appear. Each stack may be added only once per
                        // tab, because adding the same item twice makes the tab build throw. This
                        // also covers the wood-set loop and the separate leaf entries further
                        // down, so a block returned by alle() must not also be listed here by
                        // hand.
                        output.accept(BUCH_KRAEUTER.get());
                        output.accept(BUCH_VOLKSBRAUCH.get());
                        output.accept(BUCH_FAE.get());
                        output.accept(SCHRIFTROLLE.get());
                        output.accept(BUCH_BINDUNG.get());
                        output.accept(BUCH_NEKROMANTIE.get());
                        output.accept(BUCH_DAEMONOLOGIE.get());
                        output.accept(HEXENKUEBEL_ITEM.get());
                        output.accept(MOERSER_ITEM.get());
                        output.accept(TROCKENGESTELL_ITEM.get());
                        output.accept(RAEUCHERSTAENDER_ITEM.get());
                        output.accept(TONKRUG_ROH.get());
                        output.accept(TONKRUG.get());
                        output.accept(SCHLEIERSUD.get());
                        output.accept(SALBEISUD.get());
                        output.accept(MONDLICHTSUD.get());
                        output.accept(NIXENSUD.get());
                        output.accept(LEBENSSUD.get());
                        output.accept(REINER_SCHLEIERSUD.get());
                        output.accept(TALG.get());
                        output.accept(GETROCKNETE_SALBEIBLAETTER.get());
                        output.accept(GETROCKNETE_ALRAUNENWURZEL.get());
                        output.accept(GETROCKNETE_MONDBLUETEN.get());
                        output.accept(GETROCKNETE_TOLLKIRSCHEN.get());
                        output.accept(GETROCKNETE_EISENHUTBLUETE.get());
                        output.accept(GETROCKNETE_NIXENBLUETEN.get());
                        output.accept(SALBEIPULVER.get());
                        output.accept(ALRAUNENPULVER.get());
                        output.accept(MONDBLUETENPULVER.get());
                        output.accept(TOLLKIRSCHENPULVER.get());
                        output.accept(EISENHUTPULVER.get());
                        output.accept(NIXENBLUETENPULVER.get());

                        output.accept(TRAUMRAUCH.get());
                        output.accept(SEGENSRAUCH.get());
                        output.accept(LOCKRAUCH.get());
                        output.accept(LINDRAUCH.get());
                        output.accept(ASCHE.get());

                        output.accept(MONDBROT.get());

                        output.accept(KOBOLDNOTIZ.get());
                        output.accept(KOBOLDBRIEF.get());
                        output.accept(STEINKREISBRIEF.get());
                        output.accept(KOBOLDNADEL.get());
                        output.accept(KOBOLDTRAENE.get());

                        output.accept(WIDERRUF.get());
                        output.accept(QUELLSTEIN.get());
                        output.accept(SCHLEIERASCHE.get());
                        output.accept(SCHLEIERSCHALE_ITEM.get());
                        output.accept(FAEKESSEL_ITEM.get());
                        output.accept(STEINALTAR_ITEM.get());
                        output.accept(RITUALSTEIN_ITEM.get());

                        output.accept(HEXENHERZ.get());
                        output.accept(LEUCHTKLEE_ITEM.get());
                        output.accept(SCHLINGKRAUT_ITEM.get());
                        output.accept(DORNENROSE_ITEM.get());
                        output.accept(FLAMMENMOOS_ITEM.get());

                        output.accept(VOGELSCHEUCHE_ITEM.get());
                        output.accept(RABENNEST_ITEM.get());
                        output.accept(MODRIGER_STAMM_ITEM.get());
                        output.accept(MODERPASTE.get());
                        output.accept(MADE.get());
                        output.accept(EULENSTAENDER_ITEM.get());
                        output.accept(BRIEFKASTEN_ITEM.get());
                        output.accept(WUNSCHSTEIN_ITEM.get());
                        output.accept(BRIEFTISCH_ITEM.get());
                        output.accept(BRIEF.get());
                        output.accept(RABENFEDER.get());
                        output.accept(RABENEI.get());
                        output.accept(JAEGERABZEICHEN.get());
                        output.accept(WARNNOTIZ.get());

                        output.accept(GIFTAPFEL.get());
                        output.accept(TAUSCHSCHALE_ITEM.get());

                        output.accept(MENSCHENHERZ.get());
                        output.accept(FAULIGES_HIRN.get());
                        output.accept(RUNENKNOCHEN.get());
                        output.accept(EKTOPLASMA.get());
                        output.accept(TOTENSTAB.get());
                        output.accept(OPFERDOLCH.get());

                        output.accept(BLUTFLASCHE.get());
                        output.accept(BLUTALTAR_ITEM.get());
                        output.accept(SPIEGEL_ITEM.get());
                        output.accept(DAEMONENSPIEGEL_ITEM.get());
                        output.accept(HOHLSPIEGEL_ITEM.get());
                        output.accept(SCHATTENSTEIN_ITEM.get());
                        output.accept(METARIS_MUTANDIS.get());

                        output.accept(DAEMONENHERZ.get());
                        output.accept(DAEMONENHORN.get());
                        output.accept(DORNMAUL_SAMEN.get());

                        output.accept(CREEPLING.get());
                        output.accept(SPINNENBEIN.get());
                        output.accept(GEBRATENES_SPINNENBEIN.get());
                        output.accept(CREEPERMAGEN.get());
                        output.accept(FAESTAUB.get());

                        output.accept(SCHLEIERSCHERBE_ITEM.get());
                        output.accept(SCHLEIERKRISTALL.get());

                        output.accept(KANDELABER_ITEM.get());
                        output.accept(RITUALKREIDE.get());
                        output.accept(GOLDENE_RITUALKREIDE.get());
                        output.accept(LEUCHTKREIDE.get());

                        output.accept(BESEN.get());
                        output.accept(KRISTALLGLAS.get());

                        output.accept(GOLEMKERN.get());
                        output.accept(GOLEMGESTELL_ITEM.get());

                        output.accept(EISENPULVER.get());
                        output.accept(KUPFERPULVER.get());
                        output.accept(GOLDPULVER.get());
                        output.accept(SILBERPULVER.get());

                        output.accept(QUELLEIMER.get());
                        output.accept(ERDUNGSSUD.get());

                        output.accept(ESSSTEIN_ITEM.get());
                        output.accept(ORTSRUNE.get());
                        output.accept(ZIRKEL_KLEIN.get());
                        output.accept(ZIRKEL_MITTEL.get());
                        output.accept(ZIRKEL_GROSS.get());
                        output.accept(FOKUSSTAENDER_ITEM.get());

                        output.accept(KREIDE.get());
                        output.accept(KOBOLDKREIDE.get());
                        output.accept(SPURNADEL.get());
                        output.accept(KOBOLDKOMPASS.get());

                        output.accept(ROHE_PUPPE.get());
                        output.accept(SCHUTZPUPPE.get());
                        output.accept(ZEHRPUPPE.get());
                        output.accept(PUPPENREGAL_ITEM.get());

                        output.accept(FARBLOSER_AMETHYST.get());
                        output.accept(KRISTALLKUGEL_ITEM.get());

                        output.accept(SEELENRUNE.get());
                        output.accept(METARIS_MORPHIS.get());
                        output.accept(EISENDOLCH.get());
                        output.accept(HEXENDOLCH.get());

                        output.accept(ZEICHENNOTIZ.get());

                        output.accept(WUNDSALBE.get());
                        output.accept(WANDERSALBE.get());
                        output.accept(EISENHAUTSALBE.get());
                        output.accept(BRANDSALBE.get());
                        output.accept(SPINNENSALBE.get());
                        output.accept(TOTENSALBE.get());
                        output.accept(SCHLAMM.get());
                        output.accept(OHRSTOEPSEL.get());

                        output.accept(ALRAUNENSAMEN.get());
                        output.accept(ALRAUNENWURZEL.get());
                        output.accept(MONDBLUMENSAMEN.get());
                        output.accept(MONDBLUETEN.get());
                        output.accept(WEISSDORNBLUETE.get());
                        output.accept(SCHWARZDORNBLUETE.get());
                        output.accept(BELLADONNASAMEN.get());
                        output.accept(BELLADONNA_BEEREN.get());
                        output.accept(EISENHUTSAMEN.get());
                        output.accept(EISENHUTBLUETE.get());
                        output.accept(NIXENKNOLLE.get());
                        output.accept(NIXENBLUETE_ITEM.get());
                        output.accept(SALBEISAMEN.get());
                        output.accept(SALBEIBLAETTER.get());

                        // Alle Blöcke jedes Holzsatzes
                        for (FyrHolz satz : List.of(WEISSDORN_HOLZ, EBERESCHE_HOLZ, SCHWARZDORN_HOLZ, EIBE_HOLZ))
                            for (DeferredBlock<?> block : satz.alle()) output.accept(block.get());

                        // Laub-Blöcke
                        output.accept(WEISSDORN_LAUB_ITEM.get());
                        output.accept(EBERESCHE_LAUB_ITEM.get());
                        output.accept(SCHWARZDORN_LAUB_ITEM.get());
                        output.accept(EIBEN_LAUB_ITEM.get());

                        output.accept(SALZERZ_ITEM.get());
                        output.accept(TIEFENSCHIEFER_SALZERZ_ITEM.get());
                        output.accept(SALZKRISTALL.get());
                        output.accept(POEKELFLEISCH.get());

                        output.accept(SILBERERZ_ITEM.get());
                        output.accept(TIEFENSCHIEFER_SILBERERZ_ITEM.get());
                        output.accept(ROH_SILBER.get());
                        output.accept(SILBERBARREN.get());
                        output.accept(SILBERNUGGET.get());
                        output.accept(SILBERBLOCK_ITEM.get());
                        output.accept(PHYLAKTERIUM_ITEM.get());
                        output.accept(SICHEL.get());
                        output.accept(SILBERSCHWERT.get());
                        output.accept(SILBERPFEIL.get());
                        output.accept(SILBERHELM.get());
                        output.accept(SILBERHARNISCH.get());
                        output.accept(SILBERBEINLINGE.get());
                        output.accept(SILBERSTIEFEL.get());

                        output.accept(SPIEGELMANUSKRIPT.get());
                        output.accept(SCHWARZSTAHLKLINGE.get());
                        output.accept(SCHWARZSTAHLHARNISCH.get());
                        output.accept(FYRSTEIN_KLEIN.get());
                        output.accept(FYRSTEIN_GROSS.get());
                        output.accept(WACHSTUMSSTAB.get());
                        output.accept(STUNDENGLAS.get());
                        output.accept(PRUEFSTEIN.get());
                        output.accept(KREISPRUEFER.get());
                    }).build());

}
