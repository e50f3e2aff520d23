/*
 * Tests the mod's client-side handlers on the shared Minecraft client. Each test sets client state
 * (held item, hitResult, key states, effects), posts a client tick or input event on the NeoForge
 * bus, and checks the opened screen, the last packet recorded by PacketDistributor.sent(), drawn
 * HUD text, or registrations. Because the client is static and shared, aufraeumen resets screen,
 * player, hand, hit result and the use key after every test. Zeichnung records drawn strings so
 * HUD layers and wheel menus can be rendered and checked by text. Schichten lets a player
 * renderer's layer list be inspected.
 */
package com.norvifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrClient;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.KristallglasItem;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.netzwerk.HetzPaket;
import com.norvifen.netzwerk.StundenglasPaket;
import com.norvifen.netzwerk.ToastPaket;
import com.norvifen.netzwerk.ZeichenPaket;
import com.norvifen.zeichen.Zeichenart;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Der Client: Räder, Tasten, HUD, Hinweise, Bildschirme und Renderer. */
class ClientTest {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The player present after start-up, kept so aufraeumen can put it back as MC.player.
     */
    private static LocalPlayer gestartet;

    @BeforeAll
    static void start() {
        Pruefstand.fyr();
        gestartet = MC.player;
    }

    @AfterEach
    void aufraeumen() {
        // Closes any open wheel, so the next test does not start with a screen open.
        MC.setScreen(null);
        MC.player = gestartet;
        gestartet.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        MC.hitResult = null;
        MC.options.keyUse.setDown(false);
    }

    /** Schleichend ins Leere auf ein Wesen geblickt, schickt der Client ein HetzPaket für dieses Wesen, nicht für sich selbst. */
    @Test
    void hetzblickSchicktDieRabenAufsZiel() {
        ServerPlayer selbst = Pruefstand.fyr().getPlayer();
        // Yaw 0 faces +z, so the zombie placed 4 blocks further along z is straight ahead.
        gestartet.moveTo(selbst.getX(), selbst.getY(), selbst.getZ(), 0F, 0F);
        Zombie ziel = EntityType.ZOMBIE.create(Pruefstand.welt());
        ziel.moveTo(selbst.getX(), selbst.getY(), selbst.getZ() + 4);
        Pruefstand.welt().addFreshEntity(ziel);
        gestartet.setShiftKeyDown(true);
        try {
            // The handler must look along the player's view while he is sneaking, and the packet
            // it sends must name the zombie's id, not the player's own.
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(gestartet, InteractionHand.MAIN_HAND));
            List<PacketDistributor.Sent> alle = PacketDistributor.sent();
            assertEquals(new HetzPaket(ziel.getId()), alle.get(alle.size() - 1).payload());
        } finally {
            gestartet.setShiftKeyDown(false);
            // The zombie is discarded and sneaking is ended even on failure, so later tests see
            // neither.
            ziel.discard();
        }
    }

    /** Der Spieler des Starts auf dem Client, mit diesem Gegenstand in der Hand. */
    private static LocalPlayer spieler(ItemStack hand) {
        // Uses the client's current player directly and returns it after setting the main hand.
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        return MC.player;
    }

    /** Ein Client-Tick, bei gedrückter oder losgelassener Benutzen-Taste. */
    private static void tick(boolean benutzen) {
        // The key state is set before the tick is posted, so handlers reading keyUse during the
        // tick see the new state.
        MC.options.keyUse.setDown(benutzen);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Das zuletzt Gesendete; ans Ziel null heißt: an den Server. */
    private static PacketDistributor.Sent zuletzt() {
        List<PacketDistributor.Sent> alle = PacketDistributor.sent();
        // null when nothing has been sent yet, so callers can compare with assertSame.
        return alle.isEmpty() ? null : alle.get(alle.size() - 1);
    }

    /** Die Maus auf Feld i von n des offenen Rads (Feld 0 oben, im Uhrzeigersinn), dann gewählt. */
    private static void waehle(int feld, int felder) {
        RadMenue rad = (RadMenue) MC.screen;
        // Field f of n lies at angle 360·f/n degrees. For field 1 of 4 this is 90°, sin 1 and cos
        // 0, so the mouse goes 60 pixels right of the centre. The y-axis points down, so
        // subtracting cos puts field 0 above the centre.
        double winkel = Math.toRadians(360.0 * feld / felder);
        // Rendering with these mouse coordinates marks the field under the mouse, which
        // waehleUndSchliesse then selects.
        rad.render(new Zeichnung(), rad.width / 2 + (int) Math.round(Math.sin(winkel) * 60),
                rad.height / 2 - (int) Math.round(Math.cos(winkel) * 60), 0);
        rad.waehleUndSchliesse();
    }

    /** Eine Zeichenfläche, die nur mitschreibt, welche Texte gezeichnet werden. */
    static final class Zeichnung extends GuiGraphics {
        final List<String> texte = new ArrayList<>();

        Zeichnung() {
            super(MC, new MultiBufferSource.BufferSource());
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int farbe, boolean schatten) {
            // Returns 0 as the drawn width; only the text matters here.
            texte.add(text.getString());
            return 0;
        }

        @Override
        public int drawString(Font font, FormattedCharSequence text, int x, int y, int farbe, boolean schatten) {
            StringBuilder b = new StringBuilder();
            // The visitor returns true for each code point so the whole sequence is read into the
            // builder.
            text.accept((i, stil, zeichen) -> b.appendCodePoint(zeichen) != null);
            texte.add(b.toString());
            return 0;
        }
    }

    /** Das Stundenglas: der Rechtsklick wird geschluckt, die Benutzen-Taste öffnet das Zeitrad einmal, die Wahl geht an den Server. */
    @Test
    void dasStundenglasOeffnetSeinRad() {
        LocalPlayer hexe = spieler(new ItemStack(FyrMod.STUNDENGLAS.get()));
        // The right click with the hourglass is cancelled, so the item's normal use does not run.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(hexe, InteractionHand.MAIN_HAND)).isCanceled());
        // A released tick followed by a pressed tick makes a fresh press, which opens the wheel.
        tick(false);
        tick(true);
        assertTrue(MC.screen instanceof RadMenue, String.valueOf(MC.screen));
        waehle(1, 4);
        assertNull(MC.screen);
        // The chosen field number is sent as StundenglasPaket; a null target means the packet went
        // to the server.
        assertEquals(new PacketDistributor.Sent(null, new StundenglasPaket(1)), zuletzt());
        // The key is still held from the earlier press, so this tick must not open the wheel
        // again.
        tick(true);
        assertNull(MC.screen);
    }

    /** Die Koboldkreide öffnet ihr Rad nur ins Leere; wählbar sind nur die gelernten Zeichen. */
    @Test
    void dieKreideOeffnetIhrRadNurInsLeere() {
        ItemStack kreide = new ItemStack(FyrMod.KOBOLDKREIDE.get());
        // With this marker on the chalk, field 1 sends a sign and field 2 must send nothing.
        KoboldkreideItem.merkeGelernt(kreide, 2);
        spieler(kreide);
        BlockPos vorn = new BlockPos(0, 64, 2);
        // While the view rests on a block the key press opens nothing.
        MC.hitResult = new BlockHitResult(Vec3.atCenterOf(vorn), Direction.UP, vorn, false);
        tick(false);
        tick(true);
        assertNull(MC.screen);
        MC.hitResult = BlockHitResult.miss(Vec3.atCenterOf(vorn), Direction.UP, vorn);
        tick(false);
        tick(true);
        // The wheel has one field for each Zeichenart.
        int felder = Zeichenart.values().length;
        PacketDistributor.Sent vorher = zuletzt();
        waehle(2, felder);
        // assertSame proves that choosing an unlearned field sent no new packet.
        assertSame(vorher, zuletzt());
        tick(false);
        tick(true);
        waehle(1, felder);
        assertEquals(new PacketDistributor.Sent(null, new ZeichenPaket(1)), zuletzt());
    }

    /** Die Taste V schaltet die Variantenpakete der Mod durch: 2, 3, dann wieder ohne Paket. */
    @Test
    void tasteVWechseltDieVariante() {
        // Pack 2 must be available, and pack 3's files must be on the classpath.
        assertTrue(MC.getResourcePackRepository().isAvailable(Variantenschau.PRAEFIX + 2));
        assertTrue(ClientTest.class.getResource("/" + Variantenschau.paketPfad(3)) != null);
        List<String> gesehen = new ArrayList<>();
        // Each round presses and releases V, then runs one tick to let the handler react.
        for (int i = 0; i < Variantenschau.FASSUNGEN; i++) {
            Variantenschau.TASTE.setDown(true);
            Variantenschau.TASTE.setDown(false);
            tick(false);
            gesehen.add(Variantenschau.fassung() + " " + MC.getResourcePackRepository().getSelectedIds());
        }
        // Sorting makes the check independent of the variant the client starts with.
        gesehen.sort(null);
        assertEquals(List.of("1 []", "2 [mod/fyr:varianten/variante_2]", "3 [mod/fyr:varianten/variante_3]"), gesehen);
    }

    /** Die beiden HUD-Ebenen zeigen, was als Toast- und Flüsterpaket ankommt. */
    @Test
    void hudZeigtToastUndFluestern() throws InterruptedException {
        ToastMitte.leere();
        Fluestern.leere();
        // Registering the GUI layers must yield exactly the toast layer and then the whisper
        // layer, in that order.
        var ebenen = Pruefstand.fyr().getModBus().post(new RegisterGuiLayersEvent()).getLayers();
        assertEquals(List.of(FyrMod.id("toast"), FyrMod.id("fluestern")), List.copyOf(ebenen.keySet()));
        ToastEmpfang.zeige(new ToastPaket(0, "fyr.eintrag.koboldpakt", "", new ItemStack(FyrMod.KOBOLDNADEL.get())));
        FluesternEmpfang.zeige(new FluesternPaket(Component.literal("Hinter dir.")));
        // Erst nach den ersten Millisekunden des Einblendens ist der Spruch sichtbar genug zum Zeichnen.
        Thread.sleep(20);
        Zeichnung bild = new Zeichnung();
        // Renders every layer onto the recording canvas with a partial tick of 0.
        ebenen.values().forEach(ebene -> ebene.render(bild, verstrichen -> 0f));
        assertTrue(bild.texte.contains("fyr.eintrag.koboldpakt") && bild.texte.contains("Hinter dir."), bild.texte.toString());
        // Cleared again so the shown messages do not stay on the HUD for later tests.
        ToastMitte.leere();
        Fluestern.leere();
    }

    /** Wer auf einen bewohnten Spiegel blickt, liest Raum und Besitzer in der Aktionsleiste; ein blanker Spiegel schweigt. */
    @Test
    void spiegelhinweisInDerAktionsleiste() throws Exception {
        // The action bar text is a private field of Gui, read and cleared by reflection so an
        // earlier message cannot satisfy the checks.
        Field leiste = Gui.class.getDeclaredField("overlayMessageString");
        leiste.setAccessible(true);
        leiste.set(MC.gui, null);
        BlockPos bewohnt = Pruefstand.platz().east(3);
        BlockPos blank = bewohnt.east(3);
        // A demon mirror with RAUM 2 and an owner name set on its block entity. The hint is
        // expected to show room 3, i.e. RAUM + 1, along with that name.
        MC.level.setBlock(bewohnt, FyrMod.DAEMONENSPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.RAUM, 2), 3);
        MC.level.setBlock(blank, FyrMod.SPIEGEL.get().defaultBlockState(), 3);
        ((SpiegelBlockEntity) MC.level.getBlockEntity(bewohnt)).setzeBesitzer("Mara");
        MC.hitResult = new BlockHitResult(Vec3.atCenterOf(blank), Direction.NORTH, blank, false);
        // Looking at a plain mirror must leave the action bar empty.
        tick(false);
        assertNull(leiste.get(MC.gui));
        MC.hitResult = new BlockHitResult(Vec3.atCenterOf(bewohnt), Direction.NORTH, bewohnt, false);
        tick(false);
        assertEquals(Component.translatable("fyr.spiegel.hinweis", 3, "Mara"), leiste.get(MC.gui));
    }

    /** Der Client des Starts hat den gestarteten Spieler; mit Schleierblick baut sein Tick die Abschnitte mit getarnten Kräutern in Sichtweite neu. */
    @Test
    void schleierblickBautDieKraeuterAbschnitteNeu() {
        assertEquals(Pruefstand.fyr().getPlayer().getUUID(), MC.player.getUUID());
        BlockPos platz = Pruefstand.platz();
        // The herb is placed 32 blocks east of the player, within the sight range the effect
        // covers.
        BlockPos kraut = platz.east(32);
        Pruefstand.welt().setBlock(kraut, FyrMod.ALRAUNE.get().defaultBlockState(), 3);
        MC.player.moveTo(platz.getX() + 0.5, platz.getY(), platz.getZ() + 0.5);
        List<String> neu = new ArrayList<>();
        LevelRenderer renderer = MC.levelRenderer;
        // A LevelRenderer that only records which sections were marked for rebuilding. The
        // original is put back in the finally block.
        MC.levelRenderer = new LevelRenderer() {
            @Override
            public void setSectionDirty(int x, int y, int z) {
                neu.add(x + " " + y + " " + z);
            }
        };
        try {
            MC.player.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 200));
            tick(false);
            // Section coordinates are block coordinates shifted right by 4, 16 blocks per section;
            // a herb at x 32 lies in section x 2.
            assertTrue(neu.contains((kraut.getX() >> 4) + " 4 0"), neu.toString());
        } finally {
            MC.levelRenderer = renderer;
            MC.player.removeEffect(FyrMod.SCHLEIERBLICK);
            // Runs one more tick after the effect has been removed.
            tick(false);
        }
    }

    /** Die vier Menüs haben Bildschirme, jedes Wesen seinen Renderer, 17 Blockrenderer stehen, Spieler bekommen Augen und Schulterraben, Gegenstände ihre Werte. */
    @Test
    void rendererUndModelleSindAngemeldet() {
        // Exactly these four menus must get screens, in this order.
        assertEquals(List.of(FyrMod.BRIEFTISCH_MENU.get(), FyrMod.POSTSTATION_MENU.get(), FyrMod.BRIEF_MENU.get(), FyrMod.ESSE_MENU.get()),
                List.copyOf(Pruefstand.fyr().getModBus().post(new RegisterMenuScreensEvent()).getScreens().keySet()));
        var renderer = Pruefstand.fyr().getModBus().post(new EntityRenderersEvent.RegisterRenderers());
        // Every entity type registered by the mod needs a renderer.
        FyrMod.ENTITIES.getEntries().forEach(art -> assertTrue(renderer.getEntityRenderers().containsKey(art.get()), art.getId().toString()));
        assertEquals(17, renderer.getBlockEntityRenderers().size());
        assertTrue(renderer.getBlockEntityRenderers().keySet().containsAll(List.of(FyrMod.HEXENKUEBEL_BE.get(), FyrMod.MOERSER_BE.get(), FyrMod.TAUSCHSCHALE_BE.get())));
        assertTrue(Pruefstand.fyr().getModBus().post(new EntityRenderersEvent.RegisterLayerDefinitions()).getLayerDefinitions().containsKey(FyrClient.KOBOLD_LAYER));

        EntityRendererProvider.Context kontext = new EntityRendererProvider.Context(new EntityModelSet());
        Schichten breit = new Schichten(kontext, false);
        Schichten schmal = new Schichten(kontext, true);
        // The layer event receives one renderer for each skin model, and both must end up with the
        // eye layer followed by the shoulder raven layer.
        Pruefstand.fyr().getModBus().post(new EntityRenderersEvent.AddLayers(
                java.util.Map.of(PlayerSkin.Model.WIDE, breit, PlayerSkin.Model.SLIM, schmal), MC.getEntityModels()));
        for (Schichten s : List.of(breit, schmal)) {
            assertEquals(List.of(AugenLayer.class, RabeSchulterLayer.class), s.arten());
        }

        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        var geist = ItemProperties.getProperty(FyrMod.KRISTALLGLAS.get(), FyrMod.id("geist"));
        // An empty glass reports 0 for the geist property.
        assertEquals(0f, geist.call(glas, null, null, 0));
        KristallglasItem.fuelle(glas, Geistart.GLUTLING);
        // A filled glass reports (ordinal + 1) / 10, so a kind with ordinal 0 gives 0.1 and stays
        // distinct from the empty 0.
        assertEquals((Geistart.GLUTLING.ordinal() + 1) / 10f, geist.call(glas, null, null, 0));
    }

    /** Ein Spielerrenderer, der seine Schichten zeigt. */
    static final class Schichten extends PlayerRenderer {
        Schichten(EntityRendererProvider.Context kontext, boolean schmal) {
            super(kontext, schmal);
        }

        List<Class<?>> arten() {
            // Maps each layer added to the renderer to its class, keeping the order in which the
            // layers were added.
            return layers.stream().<Class<?>>map(Object::getClass).toList();
        }
    }
}
