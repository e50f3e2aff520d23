/*
 * Client-only half of the mod: it wires the client into NeoForge's client events and holds the
 * small amount of client state that per-tick input handling needs. The constructor registers a
 * config-screen factory and three listeners on the game bus. The annotated static handlers run on
 * the mod bus and register renderers, screens, models, particles, colours, packs and a key
 * mapping. At runtime, onRechtsklickUnterdruecken cancels the normal use of the hourglass and the
 * chalk, and onClientTick opens their wheels on the first tick the use key is down. The same tick
 * counts down the hetzPause cooldown that onHetzblick sets, and watches the veil-sight effect to
 * trigger chunk-section rebuilds whenever it switches on or off.
 */
package com.norvifen;

import com.norvifen.block.Tarnung;
import com.norvifen.buch.BuchItem;
import com.norvifen.buch.Buecher;
import com.norvifen.buch.client.BuchClient;
import com.norvifen.buch.client.BuchLader;
import com.norvifen.client.AbbildRenderer;
import com.norvifen.client.AugenLayer;
import com.norvifen.client.BesenRenderer;
import com.norvifen.client.BriefScreen;
import com.norvifen.client.BriefkastenRenderer;
import com.norvifen.client.BrieftischScreen;
import com.norvifen.client.CreeplingGeoRenderer;
import com.norvifen.client.DornmaulRenderer;
import com.norvifen.client.EsseScreen;
import com.norvifen.client.EuleModel;
import com.norvifen.client.EuleRenderer;
import com.norvifen.client.FaeModell;
import com.norvifen.client.FaeRenderer;
import com.norvifen.client.FaekesselRenderer;
import com.norvifen.client.Fluestern;
import com.norvifen.client.FokusstaenderRenderer;
import com.norvifen.client.GeistRenderer;
import com.norvifen.client.Gestellhinweis;
import com.norvifen.client.GlutmaulRenderer;
import com.norvifen.client.GolemRenderer;
import com.norvifen.client.GolemgestellRenderer;
import com.norvifen.client.GrabwaechterRenderer;
import com.norvifen.client.HerzsteinRenderer;
import com.norvifen.client.HexenjaegerModel;
import com.norvifen.client.HexenjaegerRenderer;
import com.norvifen.client.HexenkuebelRenderer;
import com.norvifen.client.IrrlichtRenderer;
import com.norvifen.client.KoboldModel;
import com.norvifen.client.KoboldRenderer;
import com.norvifen.client.Koboldaugen;
import com.norvifen.client.KultistRenderer;
import com.norvifen.client.Meldungsdauer;
import com.norvifen.client.MoerserRenderer;
import com.norvifen.client.MorvathRenderer;
import com.norvifen.client.NachhallRenderer;
import com.norvifen.client.OrbFlug;
import com.norvifen.client.PhylakteriumRenderer;
import com.norvifen.client.PoststationScreen;
import com.norvifen.client.PuppenregalRenderer;
import com.norvifen.client.RabeModel;
import com.norvifen.client.RabeRenderer;
import com.norvifen.client.RabeSchulterLayer;
import com.norvifen.client.RadOeffner;
import com.norvifen.client.RaeucherstaenderRenderer;
import com.norvifen.client.RauchFilter;
import com.norvifen.client.RitualmalRenderer;
import com.norvifen.client.RitualsteinRenderer;
import com.norvifen.client.SchleierschaleRenderer;
import com.norvifen.client.SeherRenderer;
import com.norvifen.client.SogPartikel;
import com.norvifen.client.SpiegelRenderer;
import com.norvifen.client.SpiegelflugRenderer;
import com.norvifen.client.Spiegelhinweis;
import com.norvifen.client.SpriteVorrat;
import com.norvifen.client.SteinaltarRenderer;
import com.norvifen.client.TarnBakedModel;
import com.norvifen.client.TarnStatus;
import com.norvifen.client.TauschschaleRenderer;
import com.norvifen.client.ToastMitte;
import com.norvifen.client.TrockengestellRenderer;
import com.norvifen.client.Variantenschau;
import com.norvifen.client.VelisraRenderer;
import com.norvifen.client.VharokRenderer;
import com.norvifen.client.WandererRenderer;
import com.norvifen.client.WitherdienerRenderer;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.geist.Werk;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.KristallglasItem;
import com.norvifen.netzwerk.HetzPaket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;

/** Alles, was nur auf dem Client laeuft: Renderer, Bildschirme, Modelle. */
@Mod(value = "fyr", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "fyr", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class FyrClient {

    public FyrClient(ModContainer container) {
        // Der Knopf im Modlisten-Bildschirm zeigt die Einstellungen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Die Spielereignisse gehen an den Spielbus, die übrigen Handler dieser Klasse an den Modbus.
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, FyrClient::onRechtsklickUnterdruecken);
        // Fires when the player right-clicks with nothing targeted. onHetzblick then makes its own
        // entity ray test, up to 48 blocks out.
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickEmpty.class, FyrClient::onHetzblick);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, FyrClient::onClientTick);
    }

    /**
     * Registered as a client reload listener, so BuchLader runs on the first resource load and
     * again on every resource reload.
     */
    @SubscribeEvent
    static void ladeBuecher(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new BuchLader());
    }

    /** Jedes Buch bekommt eine Marke auf seinem Inventarbild. */
    @SubscribeEvent
    static void onBuchMarken(RegisterItemDecorationsEvent event) {
        // Each entry from Buecher.alle() gets the same decorator. An empty list registers nothing,
        // and a book missing from that list gets no mark.
        for (DeferredItem<Item> buch : Buecher.alle()) {
            event.register(buch.get(), BuchClient::zeichneMarke);
        }
    }

    /**
     * Sets up the client once at startup. Work that touches ItemProperties is put on the main
     * thread with enqueueWork, because this event can run off the main thread.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        FyrMod.LOGGER.info("Fyr client setup");
        // Points two static hooks at BuchClient. Code that calls through BuchItem.OEFFNER or
        // FortschrittClient.beiNeuemStand only reaches these client methods after this setup has
        // run.
        BuchItem.OEFFNER = BuchClient::oeffne;
        FortschrittClient.beiNeuemStand = BuchClient::standKam;
        // Zeichen, Mal und Stamm mit ausgeschnittener Textur
        ItemBlockRenderTypes.setRenderLayer(FyrMod.KOBOLDZEICHEN.get(), RenderType.cutout());
        ItemBlockRenderTypes.setRenderLayer(FyrMod.RITUALZEICHEN.get(), RenderType.cutout());
        ItemBlockRenderTypes.setRenderLayer(FyrMod.RITUALMAL.get(), RenderType.cutout());
        ItemBlockRenderTypes.setRenderLayer(FyrMod.MODRIGER_STAMM.get(), RenderType.cutout());
        // Kristallbloecke durchscheinend
        ItemBlockRenderTypes.setRenderLayer(FyrMod.KRISTALLKUGEL.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(FyrMod.KRISTALLBLOCK.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(FyrMod.KRISTALLHERZ.get(), RenderType.translucent());

        // Koboldkompass: zeigt auf das Ziel des Lodestone-Trackers, ohne Ziel irrend
        event.enqueueWork(() -> {
            // Feeds the vanilla compass angle property, so the kobold compass uses the same frame
            // selection that compass models use.
            ItemProperties.register(FyrMod.KOBOLDKOMPASS.get(),
                    ResourceLocation.withDefaultNamespace("angle"),
                    new CompassItemPropertyFunction((level, stack, entity) -> {
                        // Two cases lead to "no target": a stack without a lodestone tracker
                        // component, and a tracker whose target Optional is empty.
                        var spur = stack.get(DataComponents.LODESTONE_TRACKER);
                        return spur == null ? null : spur.target().orElse(null);
                    }));
        });

        // Weitere Eigenschaften auf dem Hauptthread registrieren
        event.enqueueWork(() -> {
            // Kristallglas: Geistart als Modellwert, 0 ohne Geist
            ItemProperties.register(FyrMod.KRISTALLGLAS.get(),
                    ResourceLocation.fromNamespaceAndPath("fyr", "geist"),
                    (stack, level, entity, seed) -> {
                        var art = KristallglasItem.geist(stack);
                        // The spirit kind is encoded in tenths so model overrides can tell kinds
                        // apart. Ordinal 0 gives 0.1 and ordinal 2 gives 0.3, while a glass with
                        // no spirit stays at 0.
                        return art == null ? 0f : (art.ordinal() + 1) / 10f;
                    });
            // Golemkern: 1 wenn beseelt, sonst 0
            ItemProperties.register(FyrMod.GOLEMKERN.get(),
                    ResourceLocation.fromNamespaceAndPath("fyr", "beseelt"),
                    (stack, level, entity, seed) -> Werk.beseelt(stack) ? 1f : 0f);
        });
    }

    /** Kopie aller Tarnungen: Block und sein Standard-Tarnzustand. */
    private static Map<Block, BlockState> tarnungen() {
        // Returns a new HashMap rather than Tarnung's own map, so onModifyBakingResult iterates a
        // separate copy. Keys are disguised blocks; values are the state whose model stands in
        // when a state has no own mask.
        return new HashMap<>(Tarnung.alle());
    }

    /** Buendelmodelle, die zu keinem Blockzustand gehoeren, zusaetzlich laden. */
    @SubscribeEvent
    static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        // These three models belong to no block state, so without registering them here they would
        // not be baked. They can later be fetched under the same standalone locations.
        for (String name : new String[] {"block/buendel", "block/buendel_kurz", "block/buendel_glut"}) {
            event.register(ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("fyr", name)));
        }
    }

    /** Nach dem Backen der Modelle den Sprite-Vorrat leeren. */
    @SubscribeEvent
    static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        // Empties SpriteVorrat after every model bake, so nothing it held from before the reload
        // is handed out again.
        SpriteVorrat.leere();
    }

    /** Auch nach neu zusammengesetztem Blockatlas den Sprite-Vorrat leeren. */
    @SubscribeEvent
    static void onAtlasStitched(TextureAtlasStitchedEvent event) {
        // Stitching other atlases leaves the supply alone. Only the block atlas clears it, as a
        // second clearing point next to BakingCompleted.
        if (event.getAtlas().location().equals(InventoryMenu.BLOCK_ATLAS)) {
            SpriteVorrat.leere();
        }
    }

    /**
     * Umhuellt die Modelle aller getarnten Blockzustaende mit einem
     * TarnBakedModel, das zusaetzlich das Modell ihrer Maske kennt.
     */
    @SubscribeEvent
    static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // This is the live baked-model map. Entries replaced here are the ones the block renderer
        // uses after the reload.
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        tarnungen().forEach((block, standard) -> {
            // Every possible state is wrapped, not just the default one. For example, a block with
            // one boolean property has two states and so gets two wrapped models.
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Ohne eigene Maske gilt der Standardzustand der Tarnung.
                BlockState tarnZustand = Tarnung.maskeVon(state);
                // Tarnung.maskeVon may give a per-state mask. When it returns null, the map's
                // default disguise state is used for this state instead.
                if (tarnZustand == null) tarnZustand = standard;
                // The disguise model is looked up by the variant location of the disguise state.
                // If it is missing, a warning is logged and this state keeps its original model.
                BakedModel tarnModell = models.get(BlockModelShaper.stateToModelLocation(tarnZustand));
                if (tarnModell == null) {
                    FyrMod.LOGGER.warn("Tarnmodell fuer {} nicht gefunden", tarnZustand);
                    continue;
                }
                // The state's own model is wrapped in place under the same location. If that model
                // is absent too, nothing is put and no warning is logged.
                ModelResourceLocation loc = BlockModelShaper.stateToModelLocation(state);
                BakedModel original = models.get(loc);
                if (original != null) models.put(loc, new TarnBakedModel(original, tarnModell));
            }
        });
    }

    /**
     * Rechtsklick mit Stundenglas oder Koboldkreide wird auf dem Client
     * abgefangen; deren Rad oeffnet sich im Client-Tick.
     */
    static void onRechtsklickUnterdruecken(PlayerInteractEvent.RightClickItem event) {
        // Server-side copies of the event pass through untouched. Only the client cancels, which
        // stops the item's normal use, and onClientTick opens the wheel instead.
        if (!event.getLevel().isClientSide) return;
        ItemStack hand = event.getItemStack();
        // Only these two items are intercepted; every other item's right-click proceeds normally.
        if (hand.is(FyrMod.STUNDENGLAS.get()) || hand.is(FyrMod.KOBOLDKREIDE.get())) {
            event.setCanceled(true);
        }
    }

    /** Erst nach dem Loslassen der Benutzen-Taste darf sich ein Rad wieder oeffnen. */
    private static boolean radBereit = true;

    /** Ticks bis zum naechsten moeglichen Hetzblick. */
    private static int hetzPause = 0;

    /**
     * Schleichen und Rechtsklick mit leerer Haupthand: das anvisierte Wesen
     * in bis zu 48 Bloecken Weite wird dem Server gemeldet.
     */
    static void onHetzblick(PlayerInteractEvent.RightClickEmpty event) {
        // Both the hand and the sneaking check come first. A click with the off hand, or without
        // sneaking, does nothing and leaves the cooldown alone.
        if (event.getHand() != InteractionHand.MAIN_HAND || !event.getEntity().isShiftKeyDown()) return;
        // hetzPause is set to 10 on a hit and lowered by one each client tick, so at most one
        // report goes out per 10 ticks.
        if (hetzPause > 0) return;
        Player spieler = event.getEntity();
        Vec3 auge = spieler.getEyePosition();
        Vec3 blick = spieler.getLookAngle();
        // The reach is 48 blocks. The squared limit passed below, 48 × 48 = 2304, matches it,
        // because getEntityHitResult compares squared distances.
        double weite = 48.0;
        Vec3 ende = auge.add(blick.scale(weite));
        // Searches the player's box stretched along the look vector by 48 blocks and grown by 1 on
        // each side. Among living, pickable entities other than the player, it returns the one hit
        // nearest the eye.
        EntityHitResult treffer = ProjectileUtil.getEntityHitResult(spieler, auge, ende,
                spieler.getBoundingBox().expandTowards(blick.scale(weite)).inflate(1.0),
                wer -> wer instanceof LivingEntity && wer != spieler && wer.isPickable(),
                weite * weite);
        // A miss returns before the cooldown is set, so the very next click may try again.
        if (treffer == null) return;
        hetzPause = 10;
        // Only the entity's network id is sent; the server side of HetzPaket has to look the
        // entity up itself.
        PacketDistributor.sendToServer(new HetzPaket(treffer.getEntity().getId()));
    }

    /**
     * Runs once per client tick, after the game tick. The order matters in one place: the cooldown
     * drops before the key handling, and the veil-sight check comes last.
     */
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Counting down from 10, the cooldown reaches 0 after ten ticks, and only then is
        // onHetzblick allowed to send again.
        if (hetzPause > 0) hetzPause--;
        // Hinweise nur alle 10 Ticks
        if (minecraft.player != null && minecraft.player.tickCount % 10 == 0) {
            // Gated on the player's tick count, so both hints are shown on ticks 0, 10, 20 and so
            // on, and never without a player.
            Gestellhinweis.zeige(minecraft);
            Spiegelhinweis.zeige(minecraft);
        }
        // Called every tick, even with no player or level, so Meldungsdauer must handle both being
        // null.
        Meldungsdauer.tick(minecraft);
        while (Variantenschau.TASTE.consumeClick()) Variantenschau.weiter();
        // Flankenerkennung: nur einmal pro Tastendruck, nicht jeden Tick.
        boolean benutzen = minecraft.options.keyUse.isDown();
        // Rising-edge detection. Releasing the key re-arms the wheel, and opening a wheel disarms
        // it. Holding the key from tick 1 to tick 30 therefore opens one wheel, on tick 1.
        if (!benutzen) radBereit = true;
        // While a screen is open, nothing opens, yet radBereit stays true. So if the key is still
        // held when the screen closes, a wheel can open on the next tick.
        if (radBereit && minecraft.screen == null && minecraft.player != null && benutzen) {
            ItemStack hand = minecraft.player.getMainHandItem();
            // The hourglass is checked first and opens on any target. The chalk only opens when
            // the crosshair hit is a MISS.
            if (hand.is(FyrMod.STUNDENGLAS.get())) {
                radBereit = false;
                RadOeffner.stundenglas();
            } else if (hand.is(FyrMod.KOBOLDKREIDE.get()) && minecraft.hitResult != null && minecraft.hitResult.getType() == HitResult.Type.MISS) {
                // Das Kreiderad nur beim Klick ins Leere, nicht auf einen Block oder ein Wesen.
                radBereit = false;
                // The chalk wheel is given what KoboldkreideItem.gelernt reads from the held
                // stack, so its contents follow that stack.
                RadOeffner.kreide(KoboldkreideItem.gelernt(hand));
            }
        }
        // With a level, the two effects advance. Without one, as in menus after leaving a world,
        // four client stores are cleared so nothing carries over into the next world.
        if (minecraft.level != null) {
            OrbFlug.tick();
            Fluestern.tick();
        } else {
            OrbFlug.leere();
            Koboldaugen.leere();
            Fluestern.leere();
            ToastMitte.leere();
        }
        // A missing player counts as not active. Leaving the world while the effect is on
        // therefore also switches the flag off.
        boolean aktiv = minecraft.player != null && minecraft.player.hasEffect(FyrMod.SCHLEIERBLICK);
        // The rebuild runs only on a change. Staying in the same state, on or off, costs nothing
        // per tick.
        if (aktiv != TarnStatus.schleierAktiv) {
            TarnStatus.schleierAktiv = aktiv;
            // Getarnte Kraeuter sehen mit und ohne Schleierblick anders aus;
            // nur beim Wechsel die betroffenen Abschnitte neu bauen.
            baueKraeuterAbschnitteNeu(minecraft);
        }
    }

    /** Markiert alle Abschnitte in Sichtweite, die getarnte Kraeuter enthalten koennen, zum Neubau. */
    private static void baueKraeuterAbschnitteNeu(Minecraft minecraft) {
        // The flag has already been updated by the caller, so returning here without a level or
        // player just skips the rebuild for that change.
        if (minecraft.level == null || minecraft.player == null) return;
        // The render distance is in chunks, and the square spans that distance on each side of the
        // player's chunk. A distance of 12 scans 25 × 25 = 625 chunk columns.
        int weite = minecraft.options.getEffectiveRenderDistance();
        net.minecraft.world.level.ChunkPos mitte = minecraft.player.chunkPosition();
        for (int cx = mitte.x - weite; cx <= mitte.x + weite; cx++) {
            for (int cz = mitte.z - weite; cz <= mitte.z + weite; cz++) {
                // Passing false means chunks that are not loaded are not loaded now; they come
                // back null and are skipped.
                LevelChunk chunk = minecraft.level.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;
                LevelChunkSection[] abschnitte = chunk.getSections();
                for (int i = 0; i < abschnitte.length; i++) {
                    // Sections of pure air are skipped. maybeHas checks the section palette, so it
                    // can report true for a section whose blocks no longer include a herb; such a
                    // section is just rebuilt needlessly.
                    if (abschnitte[i].hasOnlyAir() || !abschnitte[i].maybeHas(FyrClient::istGetarnt)) continue;
                    // The section array index is turned into a world section Y, which takes the
                    // level's minimum height into account. For example, index 0 of a world
                    // starting at Y −64 is section −4.
                    minecraft.levelRenderer.setSectionDirty(cx, minecraft.level.getSectionYFromSectionIndex(i), cz);
                }
            }
        }
    }

    /**
     * Any state of these five herb blocks matches. Sections holding only other blocks are not
     * rebuilt when veil sight changes.
     */
    private static boolean istGetarnt(BlockState state) {
        return state.is(FyrMod.ALRAUNE.get()) || state.is(FyrMod.MONDBLUME.get())
            || state.is(FyrMod.BELLADONNA.get()) || state.is(FyrMod.EISENHUT.get())
            || state.is(FyrMod.NIXENBLUETE.get());
    }

    /**
     * Registering here is what lets onClientTick drain Variantenschau.TASTE with consumeClick.
     */
    @SubscribeEvent
    static void onTasten(RegisterKeyMappingsEvent event) {
        event.register(Variantenschau.TASTE);
    }

    /** Bietet die eingebauten Variantenpakete 2 und 3 als Ressourcenpakete an. */
    @SubscribeEvent
    static void onPakete(AddPackFindersEvent event) {
        // Only client resource packs are offered; data-pack discovery gets nothing from this
        // handler.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        // Loops over versions 2 and 3 only. Each pack is built in and placed at the top of the
        // list, and the false flag means it is not forced on, so the player enables it.
        for (int fassung = 2; fassung <= 3; fassung++) {
            event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath("fyr", Variantenschau.paketPfad(fassung)),
                PackType.CLIENT_RESOURCES,
                Component.literal("Fyr Variante " + fassung),
                PackSource.BUILT_IN, false, Pack.Position.TOP);
        }
    }

    @SubscribeEvent
    static void onMenues(RegisterMenuScreensEvent event) {
        // Each menu type is paired with the constructor of its screen. When a menu of that type
        // opens, the client builds the matching screen.
        event.register(FyrMod.BRIEFTISCH_MENU.get(), BrieftischScreen::new);
        event.register(FyrMod.POSTSTATION_MENU.get(), PoststationScreen::new);
        event.register(FyrMod.BRIEF_MENU.get(), BriefScreen::new);
        event.register(FyrMod.ESSE_MENU.get(), EsseScreen::new);
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Most block-entity renderers here ignore the context. GolemgestellRenderer is the one
        // that receives it, through its constructor reference.
        event.registerBlockEntityRenderer(FyrMod.HEXENKUEBEL_BE.get(), context -> new HexenkuebelRenderer());
        event.registerBlockEntityRenderer(FyrMod.SPIEGEL_BE.get(), context -> new SpiegelRenderer());
        event.registerBlockEntityRenderer(FyrMod.PHYLAKTERIUM_BE.get(), context -> new PhylakteriumRenderer());
        event.registerBlockEntityRenderer(FyrMod.MOERSER_BE.get(), context -> new MoerserRenderer());
        event.registerBlockEntityRenderer(FyrMod.PUPPENREGAL_BE.get(), context -> new PuppenregalRenderer());
        event.registerBlockEntityRenderer(FyrMod.TROCKENGESTELL_BE.get(), context -> new TrockengestellRenderer());
        event.registerBlockEntityRenderer(FyrMod.RAEUCHERSTAENDER_BE.get(), context -> new RaeucherstaenderRenderer());
        event.registerBlockEntityRenderer(FyrMod.KOBOLDZEICHEN_BE.get(), context -> new IrrlichtRenderer());
        event.registerBlockEntityRenderer(FyrMod.BRIEFKASTEN_BE.get(), context -> new BriefkastenRenderer());
        event.registerBlockEntityRenderer(FyrMod.FAEKESSEL_BE.get(), context -> new FaekesselRenderer());
        event.registerBlockEntityRenderer(FyrMod.SCHLEIERSCHALE_BE.get(), context -> new SchleierschaleRenderer());
        event.registerBlockEntityRenderer(FyrMod.RITUALSTEIN_BE.get(), context -> new RitualsteinRenderer());
        event.registerBlockEntityRenderer(FyrMod.STEINALTAR_BE.get(), context -> new SteinaltarRenderer());
        event.registerBlockEntityRenderer(FyrMod.FOKUSSTAENDER_BE.get(), context -> new FokusstaenderRenderer());
        event.registerBlockEntityRenderer(FyrMod.GOLEMGESTELL_BE.get(), GolemgestellRenderer::new);
        event.registerBlockEntityRenderer(FyrMod.RITUALMAL_BE.get(), context -> new RitualmalRenderer());
        event.registerBlockEntityRenderer(FyrMod.TAUSCHSCHALE_BE.get(), context -> new TauschschaleRenderer());
        event.registerEntityRenderer(FyrMod.GEIST.get(), GeistRenderer::new);
        // ThrownItemRenderer draws the entity as an item, which needs an entity type that supplies
        // one. SCHLEIERSCHERBE uses the same renderer.
        event.registerEntityRenderer(FyrMod.GEISTWURF.get(), ThrownItemRenderer::new);
        // One GolemRenderer class serves five golem kinds, each told apart by the name string
        // passed in.
        event.registerEntityRenderer(FyrMod.LEHMGOLEM.get(), k -> new GolemRenderer(k, "lehmgolem"));
        event.registerEntityRenderer(FyrMod.STROHGOLEM.get(), k -> new GolemRenderer(k, "strohgolem"));
        event.registerEntityRenderer(FyrMod.KISTENGOLEM.get(), k -> new GolemRenderer(k, "kistengolem"));
        event.registerEntityRenderer(FyrMod.ERZMAMPFER.get(), k -> new GolemRenderer(k, "erzmampfer"));
        event.registerEntityRenderer(FyrMod.BESCHUETZER.get(), k -> new GolemRenderer(k, "beschuetzer"));
        event.registerEntityRenderer(FyrMod.HERZSTEIN.get(), HerzsteinRenderer::new);
        event.registerEntityRenderer(FyrMod.SPIEGELFLUG.get(), SpiegelflugRenderer::new);
        event.registerEntityRenderer(FyrMod.SKELETTDIENER.get(), SkeletonRenderer::new);
        event.registerEntityRenderer(FyrMod.ZOMBIEDIENER.get(), ZombieRenderer::new);
        event.registerEntityRenderer(FyrMod.WITHERDIENER.get(), WitherdienerRenderer::new);
        event.registerEntityRenderer(FyrMod.ABBILD.get(), AbbildRenderer::new);
        // ABBILD and KLON share one renderer class, and each gets its own instance.
        event.registerEntityRenderer(FyrMod.KLON.get(), AbbildRenderer::new);
        event.registerEntityRenderer(FyrMod.DORNMAUL.get(), DornmaulRenderer::new);
        event.registerEntityRenderer(FyrMod.NACHHALL.get(), NachhallRenderer::new);
        event.registerEntityRenderer(FyrMod.GRABWAECHTER.get(), GrabwaechterRenderer::new);
        event.registerEntityRenderer(FyrMod.VHAROK.get(), VharokRenderer::new);
        event.registerEntityRenderer(FyrMod.GLUTMAUL.get(), GlutmaulRenderer::new);
        event.registerEntityRenderer(FyrMod.VELISRA.get(), VelisraRenderer::new);
        event.registerEntityRenderer(FyrMod.WANDERER.get(), WandererRenderer::new);
        event.registerEntityRenderer(FyrMod.MORVATH.get(), MorvathRenderer::new);
        event.registerEntityRenderer(FyrMod.SEHER.get(), SeherRenderer::new);
        event.registerEntityRenderer(FyrMod.KULTIST.get(), KultistRenderer::new);
        event.registerEntityRenderer(FyrMod.CREEPLING_WESEN.get(), CreeplingGeoRenderer::new);
        // Both decoy types reuse vanilla renderers, a zombie and a creeper respectively.
        event.registerEntityRenderer(FyrMod.TRUGBILD.get(), ZombieRenderer::new);
        event.registerEntityRenderer(FyrMod.TRUGCREEPER.get(), CreeperRenderer::new);
        event.registerEntityRenderer(FyrMod.BESEN_WESEN.get(), BesenRenderer::new);
        event.registerEntityRenderer(FyrMod.KOBOLD.get(), KoboldRenderer::new);
        event.registerEntityRenderer(FyrMod.FAE.get(), FaeRenderer::new);
        event.registerEntityRenderer(FyrMod.RABE.get(), RabeRenderer::new);
        event.registerEntityRenderer(FyrMod.EULE.get(), EuleRenderer::new);
        event.registerEntityRenderer(FyrMod.HEXENJAEGER.get(), HexenjaegerRenderer::new);
        event.registerEntityRenderer(FyrMod.SCHLEIERSCHERBE.get(), ThrownItemRenderer::new);
        // ItemEntityRenderer is typed to ItemEntity, so PUPPENWURF has to be an item-entity type
        // for this line to compile.
        event.registerEntityRenderer(FyrMod.PUPPENWURF.get(), ItemEntityRenderer::new);
    }

    @SubscribeEvent
    static void onGuiEbenen(RegisterGuiLayersEvent event) {
        // Both layers sit above every vanilla GUI layer. The toast also receives the partial tick,
        // so it can interpolate between ticks.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("fyr", "toast"),
                (grafik, partialTick) -> ToastMitte.zeichne(grafik, partialTick.getGameTimeDeltaPartialTick(false)));
        // Registered after the toast, so the whispers are drawn after it. They get no partial
        // tick.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("fyr", "fluestern"),
                (grafik, partialTick) -> Fluestern.zeichne(grafik));
    }

    @SubscribeEvent
    static void onSpielerLayer(EntityRenderersEvent.AddLayers event) {
        // getSkins lists the player model kinds. The instanceof test guards against a renderer of
        // another type, and each player renderer gets both layers.
        for (var gestalt : event.getSkins()) {
            if (event.getSkin(gestalt) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new AugenLayer(renderer));
                renderer.addLayer(new RabeSchulterLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    static void onRegisterPartikel(RegisterParticleProvidersEvent event) {
        // Vanilla-Rauch laeuft durch den RauchFilter
        event.registerSpriteSet(ParticleTypes.CAMPFIRE_COSY_SMOKE, sprites -> new RauchFilter(new CampfireSmokeParticle.CosyProvider(sprites)));
        // Registering a provider for a vanilla particle type replaces the vanilla one. All three
        // smoke kinds go through a RauchFilter that wraps the usual provider.
        event.registerSpriteSet(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, sprites -> new RauchFilter(new CampfireSmokeParticle.SignalProvider(sprites)));
        event.registerSpriteSet(ParticleTypes.SMOKE, sprites -> new RauchFilter(new SmokeParticle.Provider(sprites)));
        event.registerSpriteSet(FyrMod.SOG.get(), SogPartikel.Provider::new);
    }

    @SubscribeEvent
    static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer location must have a definition registered here. Otherwise baking that layer
        // for its model fails when the renderer is built.
        event.registerLayerDefinition(KOBOLD_LAYER, KoboldModel::createBodyLayer);
        event.registerLayerDefinition(FAE_LAYER, FaeModell::createBodyLayer);
        event.registerLayerDefinition(RABE_LAYER, RabeModel::createBodyLayer);
        event.registerLayerDefinition(EULE_LAYER, EuleModel::createBodyLayer);
        // HerzsteinRenderer keeps its own layer location rather than using one of the constants
        // below.
        event.registerLayerDefinition(HerzsteinRenderer.LAYER, HerzsteinRenderer::schicht);
        event.registerLayerDefinition(HEXENJAEGER_LAYER, HexenjaegerModel::erzeuge);
    }

    /**
     * Alraune wird in der Grasfarbe des Bioms gefaerbt; ausserhalb der Welt
     * gibt es kein Biom, also den Grundton.
     */
    @SubscribeEvent
    static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // For item or hand rendering, level and pos can be null, and then the default grass colour
        // is used. In the world, the colour is the biome average around pos.
        event.register(
            (state, level, pos, tintIndex) -> level != null && pos != null
                ? BiomeColors.getAverageGrassColor(level, pos) : GrassColor.getDefaultColor(),
            FyrMod.ALRAUNE.get());
        // Nixenbluete: feste Farbe, unabhaengig vom Biom
        event.register(
            (state, level, pos, tintIndex) -> 2129968,
            FyrMod.NIXENBLUETE.get());
    }

    /**
     * Static fields are set when the class is loaded, before any handler runs, so onRegisterLayers
     * can use these constants even though they are declared below it.
     */
    public static final ModelLayerLocation FAE_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "fae"), "main");

    public static final ModelLayerLocation HEXENJAEGER_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "hexenjaeger"), "main");

    public static final ModelLayerLocation EULE_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "eule"), "main");

    public static final ModelLayerLocation RABE_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "rabe"), "main");

    /**
     * Same "main" layer naming as the four above. The path names the model, and each constant is
     * paired in onRegisterLayers with its definition.
     */
    public static final ModelLayerLocation KOBOLD_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fyr", "kobold"), "main");
}
