/*
 * Runs each ritual through the full in-world path. wirker logs in a player that records refusal
 * messages. kreis builds the Mal under that player, with sign rings from Ritualkreis.schablone,
 * gifts on Fokusständer and a filled altar. wirke clicks the Mal and ticks until the ritual stops,
 * returning the ritual that started. Each test compares that name with the expected one and then
 * checks the effect: spawned entities, items on the ground, blocks, weather, time, effects or
 * curses. bereit sets the time of day first, which decides the day, night and moon-phase rituals,
 * and every player created is removed after each test by meldeAlleAb.
 */
package com.norvifen.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Werk;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.nekromantie.Diener;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.Seelenbindung;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.nekromantie.WitherdienerEntity;
import com.norvifen.nekromantie.ZombiedienerEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Die 43 Rituale aus Ritual.alle(), jedes durch den Kreis gewirkt: Mal → RitualmalBlockEntity → Ritualwirkung. */
class RitualeTest {

    /**
     * Times within a 24000-tick day: 1000 is early morning and 18000 is midnight. Tests add
     * multiples of 24000 to pick a particular day.
     */
    static final long TAG = 1000L;
    static final long NACHT = 18000L;
    /** Die Fokusständer-Plätze im innersten Ring, fern von jedem Kreiszeichen. */
    private static final int[][] STAENDE = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {1, 1}, {-1, -1}};

    // ---- Hilfen, die auch RitualsystemTest nutzt ----

    /** Ein Spieler, der mithört, was ihm über der Leiste gesagt wird (die Absagen der Rituale). */
    static final class Lauscher extends ServerPlayer {
        /**
         * The keys of the translatable messages shown to this player, in order; tests search them
         * for refusal keys.
         */
        final List<String> gehoert = new ArrayList<>();

        /**
         * Each listener gets a random UUID, so several can be online side by side.
         */
        Lauscher() {
            super(Pruefstand.server(), Pruefstand.welt(), new GameProfile(UUID.randomUUID(), "Wirker"));
        }

        /**
         * Records the key instead of sending anything to a client; messages that are not
         * translatable are dropped.
         */
        @Override
        public void displayClientMessage(Component text, boolean leiste) {
            if (text.getContents() instanceof TranslatableContents t) gehoert.add(t.getKey());
        }
    }

    /** Die Spieler dieses Tests; danach melden sie sich ab, damit die Ticks der übrigen Tests sie nicht mehr tragen. */
    private static final List<ServerPlayer> ANGEMELDET = new ArrayList<>();

    /**
     * Runs after every test in this class, so players of one test do not stay on the shared
     * server.
     */
    @AfterEach
    void abmelden() {
        meldeAlleAb();
    }

    /**
     * Each player is taken off the player list and discarded, then the list is cleared so nobody
     * is removed twice.
     */
    static void meldeAlleAb() {
        for (ServerPlayer p : ANGEMELDET) {
            Pruefstand.server().getPlayerList().getPlayers().remove(p);
            p.discard();
        }
        ANGEMELDET.clear();
    }

    /**
     * Registers the player for removal after the test and returns the same object, so the call can
     * be used inline.
     */
    static <T extends ServerPlayer> T angemeldet(T spieler) {
        ANGEMELDET.add(spieler);
        return spieler;
    }

    /** Ein angemeldeter Wirker auf dem Mal, der die Ritualmagie und diese Kapitel kennt. */
    static Lauscher wirker(BlockPos wo, String... kapitel) {
        Lauscher w = angemeldet(new Lauscher());
        // Placed at the block centre so that blockPosition is exactly wo, which is where kreis
        // puts the Mal.
        w.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        // Added to the player list and the world, then the login event is posted so that login
        // listeners treat it as joined.
        Pruefstand.server().getPlayerList().getPlayers().add(w);
        Pruefstand.welt().addFreshEntity(w);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(w));
        // The ATT_RITUALE attachment enables ritual magic, and each chapter name is unlocked
        // quietly.
        w.setData(FyrMod.ATT_RITUALE, true);
        for (String k : kapitel) FyrMod.stillFreischalten(w, k);
        return w;
    }

    static void setze(BlockPos p, BlockState zustand) {
        // Stone goes under the block so it has ground to stand on.
        Pruefstand.welt().setBlock(p.below(), Blocks.STONE.defaultBlockState(), 3);
        Pruefstand.welt().setBlock(p, zustand, 3);
    }

    /**
     * Gifts may be an ItemStack, an ItemLike or a Supplier of either. A supplier is resolved and
     * converted again, so a registry supplier yields an item, which becomes a one-item stack. Any
     * other type fails with ClassCastException.
     */
    static ItemStack stapel(Object gabe) {
        if (gabe instanceof ItemStack s) return s;
        if (gabe instanceof ItemLike i) return new ItemStack(i);
        return stapel(((Supplier<?>) gabe).get());
    }

    /** Mal unter dem Wirker, Ringe nach Ritualkreis.schablone, Gaben auf Fokusständern, ein gefüllter Altar daneben. */
    static RitualmalBlockEntity kreis(ServerPlayer wirker, List<Integer> ringe, Object... gaben) {
        ServerLevel welt = Pruefstand.welt();
        // The Mal goes where the player stands.
        BlockPos mitte = wirker.blockPosition();
        setze(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        // Each ring number is passed to Ritualkreis.schablone, and its offsets are laid around the
        // centre at the same height.
        for (int r : ringe) {
            for (BlockPos feld : Ritualkreis.schablone(r)) {
                setze(mitte.offset(feld.getX(), 0, feld.getZ()), FyrMod.RITUALZEICHEN.get().defaultBlockState());
            }
        }
        // Gift i goes on the stand at STAENDE[i], so at most six gifts can be placed; a seventh
        // would run past the array.
        for (int i = 0; i < gaben.length; i++) {
            BlockPos p = mitte.offset(STAENDE[i][0], 0, STAENDE[i][1]);
            setze(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((FokusstaenderBlockEntity) welt.getBlockEntity(p)).greifeZu(wirker, stapel(gaben[i]));
        }
        // The altar is 2 by 3 blocks beyond the outermost ring. With rings 3 and 5 its corner is 7
        // east and 1 north, so it covers x 7 to 8 and z -1 to 1.
        BlockPos ecke = mitte.offset(ringe.get(ringe.size() - 1) + 2, 0, -1);
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2))) {
            // betweenClosed reuses one mutable position, so it is copied before being handed on.
            setze(p.immutable(), FyrMod.RITUALSTEIN.get().defaultBlockState());
        }
        // A second pass after all six stones are placed, so the MITTE state is read from the
        // finished altar; only the middle block gets filled.
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2))) {
            if (welt.getBlockEntity(p) instanceof RitualsteinBlockEntity altar
                    && altar.getBlockState().getValue(RitualsteinBlock.MITTE)) altar.fuelleFuerTest();
        }
        // The cast relies on the Mal block creating a RitualmalBlockEntity.
        return (RitualmalBlockEntity) welt.getBlockEntity(mitte);
    }

    /** Rechtsklick auf das Mal, dann Ticks, bis kein Ritual mehr läuft; gibt das erste begonnene zurück. */
    static String wirke(Lauscher wirker, RitualmalBlockEntity mal) {
        Pruefstand.klicke(wirker, mal.getBlockPos());
        // Read right after the click, before the ticks run the ritual to its end.
        String begonnen = mal.laufendes();
        // On failure the message lists the keys the player heard, which name the reason for the
        // refusal.
        assertTrue(mal.laeuft(), "Das Ritual zündet nicht: " + wirker.gehoert);
        laufe(mal);
        return begonnen;
    }

    static void laufe(RitualmalBlockEntity mal) {
        // Ticks one at a time, at most 2500, and fails if the ritual is still running after that.
        for (int i = 0; i < 2500 && mal.laeuft(); i++) Pruefstand.ticks(1);
        assertFalse(mal.laeuft(), "Das Ritual endet nicht");
    }

    static <T extends Entity> List<T> um(BlockPos p, Class<T> art, double weite) {
        // The block's box is grown by weite in every direction, so weite 2 searches a 5-block cube
        // around p.
        return Pruefstand.welt().getEntitiesOfClass(art, new AABB(p).inflate(weite));
    }

    /** Die Gegenstände, die um diesen Ort am Boden liegen. */
    static List<ItemStack> liegen(BlockPos p) {
        // Items on the ground within 3 blocks, enough to reach what the rituals drop in front of
        // the Mal.
        return um(p, ItemEntity.class, 3).stream().map(ItemEntity::getItem).toList();
    }

    /**
     * A scythe holding the given number of souls, which pay the necromancy costs.
     */
    static ItemStack sichel(int seelen) {
        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        SichelItem.setzeSeelen(sichel, seelen);
        return sichel;
    }

    /**
     * A location rune bound to the target position in the test world.
     */
    static ItemStack ortsrune(BlockPos ziel) {
        ItemStack rune = new ItemStack(FyrMod.ORTSRUNE.get());
        OrtsruneItem.binde(rune, ziel, Pruefstand.welt());
        return rune;
    }

    static Lauscher bereit(long stunde, String... kapitel) {
        // Sets the world time first, then creates the caster at platz() with the given chapters.
        Pruefstand.welt().setDayTime(stunde);
        return wirker(Pruefstand.platz(), kapitel);
    }

    // ---- Bindung ----

    static Stream<Arguments> geistrufe() {
        // Each row holds the ritual name, the expected kind of spirit, the sign rings and the
        // gifts in stand order.
        return Stream.of(
                Arguments.of("windlingsruf", Geistart.WINDLING, List.of(3),
                        new Object[] {Items.FEATHER, FyrMod.FAESTAUB, FyrMod.SCHLEIERASCHE, FyrMod.SILBERNUGGET}),
                Arguments.of("nixenruf", Geistart.NIXE, List.of(3),
                        new Object[] {FyrMod.NIXENKNOLLE, FyrMod.NIXENBLUETENPULVER, Items.PUFFERFISH, FyrMod.SILBERNUGGET}),
                Arguments.of("glutlingsruf", Geistart.GLUTLING, List.of(3),
                        new Object[] {FyrMod.ASCHE, Items.BLAZE_POWDER, Items.MAGMA_CREAM, FyrMod.SILBERNUGGET}),
                Arguments.of("animaruf", Geistart.ANIMAGEIST, List.of(5), new Object[] {FyrMod.EBERESCHE_HOLZ.setzling(),
                        FyrMod.ALRAUNENWURZEL, Items.AMETHYST_SHARD, FyrMod.SILBERBARREN, FyrMod.FAESTAUB}));
    }

    /** windlingsruf, nixenruf, glutlingsruf, animaruf: der Geist seiner Art erscheint am Mal. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("geistrufe")
    void geistrufe(String name, Geistart art, List<Integer> ringe, Object[] gaben) {
        Lauscher w = bereit(TAG, "bindung");
        BlockPos mitte = w.blockPosition();
        assertEquals(name, wirke(w, kreis(w, ringe, gaben)));
        // Exactly one spirit within 2 blocks of the Mal, and of the expected kind.
        List<GeistEntity> geister = um(mitte, GeistEntity.class, 2);
        assertEquals(1, geister.size());
        assertEquals(art, geister.get(0).art());
    }

    /** beseelung: der Geist des Kristallglases fährt in den Besen aus der Hand, der vor dem Mal liegt. */
    @Test
    void beseelung() {
        Lauscher w = bereit(TAG, "bindung");
        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        // The glass holds a Windling, which the ritual moves into the broom.
        KristallglasItem.fuelle(glas, Geistart.WINDLING);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.BESEN.get()));
        assertEquals("beseelung", wirke(w, kreis(w, List.of(3), glas, FyrMod.SILBERNUGGET)));
        // The broom has left the hand and lies in front of the Mal, carrying the spirit.
        assertTrue(w.getMainHandItem().isEmpty());
        assertTrue(liegen(w.blockPosition()).stream()
                .anyMatch(s -> s.is(FyrMod.BESEN.get()) && Werk.geist(s) == Geistart.WINDLING));
    }

    /** loesen: der Besen gibt seinen Windling frei; er kommt in einem neuen Kristallglas vor das Mal. */
    @Test
    void loesen() {
        Lauscher w = bereit(TAG, "bindung");
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        // A broom that already holds a Windling, which loesen has to take out.
        Werk.beseele(besen, Geistart.WINDLING);
        w.setItemInHand(InteractionHand.MAIN_HAND, besen);
        assertEquals("loesen", wirke(w, kreis(w, List.of(3), FyrMod.KRISTALLGLAS, FyrMod.SALZKRISTALL)));
        List<ItemStack> raus = liegen(w.blockPosition());
        // The broom comes back without a spirit, and a new glass now holds the Windling.
        assertTrue(raus.stream().anyMatch(s -> s.is(FyrMod.BESEN.get()) && !Werk.beseelt(s)));
        assertTrue(raus.stream().anyMatch(s -> s.is(FyrMod.KRISTALLGLAS.get())
                && KristallglasItem.geist(s) == Geistart.WINDLING));
    }

    // ---- Nekromantie ----

    /** seelenbindung: die Sichel zahlt sechs Seelen, das Schwert aus der Hand wird an den Wirker gebunden. */
    @Test
    void seelenbindung() {
        Lauscher w = bereit(TAG, "nekromantie");
        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        // The soul rune is bound to the caster, and the sword is later checked to be bound to the
        // caster's UUID.
        SpurnadelItem.binde(rune, w);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // The scythe in the off hand pays the cost.
        w.setItemInHand(InteractionHand.OFF_HAND, sichel(16));
        assertEquals("seelenbindung", wirke(w, kreis(w, List.of(3), rune, FyrMod.RUNENKNOCHEN,
                FyrMod.EIBE_HOLZ.setzling())));
        // 16 souls minus the 6 paid leaves 10.
        assertEquals(10, SichelItem.seelen(w.getOffhandItem()));
        assertTrue(liegen(w.blockPosition()).stream().anyMatch(s -> s.is(Items.IRON_SWORD)
                && w.getUUID().equals(Seelenbindung.gebundenAn(s))));
    }

    static Stream<Arguments> dienerrufe() {
        // One yew sapling value shared by all rows.
        Object eibe = FyrMod.EIBE_HOLZ.setzling();
        // Each row holds the name, the servant class, the rings, the soul cost and the gifts;
        // witherruf needs rings 3 and 5 and costs 12.
        return Stream.of(
                Arguments.of("skelettruf", SkelettdienerEntity.class, List.of(3), 4,
                        new Object[] {Items.BONE, FyrMod.RUNENKNOCHEN, FyrMod.EKTOPLASMA, eibe}),
                Arguments.of("zombieruf", ZombiedienerEntity.class, List.of(3), 4,
                        new Object[] {Items.ROTTEN_FLESH, FyrMod.FAULIGES_HIRN, FyrMod.EKTOPLASMA, eibe}),
                Arguments.of("witherruf", WitherdienerEntity.class, List.of(3, 5), 12,
                        new Object[] {FyrMod.RUNENKNOCHEN, FyrMod.EKTOPLASMA, Items.QUARTZ, Items.COAL, eibe}));
    }

    /** skelettruf, zombieruf, witherruf (nachts): die Sichel zahlt, ein Diener des Wirkers steht am Mal. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("dienerrufe")
    void dienerrufe(String name, Class<? extends Entity> art, List<Integer> ringe, int kosten, Object[] gaben) {
        Lauscher w = bereit(NACHT, "nekromantie");
        BlockPos mitte = w.blockPosition();
        w.setItemInHand(InteractionHand.MAIN_HAND, sichel(16));
        assertEquals(name, wirke(w, kreis(w, ringe, gaben)));
        // Souls left are 16 minus the cost: 12 for skeleton and zombie, 4 for the wither.
        assertEquals(16 - kosten, SichelItem.seelen(w.getMainHandItem()));
        List<? extends Entity> diener = um(mitte, art, 2);
        assertEquals(1, diener.size());
        // The servant found must serve the caster.
        assertTrue(((Diener) diener.get(0)).dienst().istHerr(w));
    }

    /** nachhallruf ohne Rune: der Nachhall erscheint zwei Blöcke über dem Mal. */
    @Test
    void nachhallruf() {
        Lauscher w = bereit(TAG, "nekromantie");
        BlockPos mitte = w.blockPosition();
        // Eight souls, and the ritual costs 6, which leaves 2.
        w.setItemInHand(InteractionHand.MAIN_HAND, sichel(8));
        assertEquals("nachhallruf", wirke(w, kreis(w, List.of(3, 5), FyrMod.RUNENKNOCHEN, FyrMod.SCHLEIERASCHE,
                FyrMod.EIBE_HOLZ.setzling())));
        assertEquals(2, SichelItem.seelen(w.getMainHandItem()));
        // The search covers 1 block around the point two above the Mal.
        assertEquals(1, um(mitte.above(2), NachhallEntity.class, 1).size());
    }

    // ---- Dämonologie ----

    static Stream<Arguments> flueche() {
        Object dorn = FyrMod.SCHWARZDORN_HOLZ.setzling();
        return Stream.of(
                Arguments.of("fluch_wahnsinn", Fluch.WAHNSINN, new Object[] {FyrMod.FAULIGES_HIRN, FyrMod.RUNENKNOCHEN, dorn}),
                Arguments.of("fluch_spiegel", Fluch.SPIEGEL, new Object[] {FyrMod.SILBERNUGGET, FyrMod.SPIEGEL_ITEM, dorn}),
                Arguments.of("fluch_hunger", Fluch.HUNGER,
                        new Object[] {FyrMod.FAULIGES_HIRN, Items.ROTTEN_FLESH, Items.ROTTEN_FLESH, dorn}),
                Arguments.of("fluch_kraehen", Fluch.KRAEHEN, new Object[] {FyrMod.RABENFEDER, FyrMod.RABENEI, dorn}),
                Arguments.of("fluch_schwere", Fluch.SCHWERE, new Object[] {Items.IRON_BLOCK, Items.IRON_BOOTS, dorn}));
    }

    /** fluch_wahnsinn, _spiegel, _hunger, _kraehen, _schwere (nachts, Blut): der Fluch trifft den Spieler der Seelenrune. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("flueche")
    void flueche(String name, Fluch fluch, Object[] weitere) {
        // Each curse's ritual name is also the chapter that unlocks it.
        Lauscher w = bereit(NACHT, name);
        // The victim is registered for removal as well.
        ServerPlayer opfer = angemeldet(Pruefstand.spieler(Pruefstand.platz()));
        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        SpurnadelItem.binde(rune, opfer);
        // The rune comes first, so it sits on the first stand, followed by the row's other gifts.
        Object[] gaben = Stream.concat(Stream.of(rune), Stream.of(weitere)).toArray();
        // The sacrificial dagger in hand supplies the blood these rituals need.
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        assertEquals(name, wirke(w, kreis(w, List.of(3, 5), gaben)));
        // Only the rune's player is cursed, never the caster.
        assertTrue(Flueche.traegt(opfer, fluch));
        assertFalse(Flueche.traegt(w, fluch));
    }

    static Stream<Arguments> daemonenrufe() {
        // Each row holds the name, the class of the summoned being, the rings and the gifts.
        return Stream.of(
                Arguments.of("glutmaulruf", GlutmaulEntity.class, List.of(3, 5),
                        new Object[] {FyrMod.MENSCHENHERZ, Items.BLAZE_ROD, Items.BLAZE_ROD, FyrMod.SCHWARZDORNBLUETE}),
                Arguments.of("wandererruf", WandererEntity.class, List.of(3), new Object[] {Items.LANTERN,
                        FyrMod.MENSCHENHERZ, FyrMod.SCHWARZDORNBLUETE, FyrMod.SCHWARZDORN_HOLZ.setzling()}),
                Arguments.of("morvathruf", MorvathEntity.class, List.of(3, 5), new Object[] {FyrMod.ALRAUNENWURZEL,
                        FyrMod.MODERPASTE, FyrMod.SCHWARZDORNBLUETE, FyrMod.HEXENHERZ, Items.MANGROVE_PROPAGULE}),
                Arguments.of("velisraruf", VelisraEntity.class, List.of(3, 5, 7), new Object[] {FyrMod.MENSCHENHERZ,
                        Items.BLAZE_ROD, FyrMod.SCHWARZDORNBLUETE, FyrMod.SCHWARZDORNBLUETE, FyrMod.BLUTFLASCHE}));
    }

    /** glutmaulruf, wandererruf, morvathruf, velisraruf (nachts, Blut): der Gerufene steht am Mal. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("daemonenrufe")
    void daemonenrufe(String name, Class<? extends Entity> art, List<Integer> ringe, Object[] gaben) {
        Lauscher w = bereit(NACHT, "daemonologie");
        BlockPos mitte = w.blockPosition();
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        assertEquals(name, wirke(w, kreis(w, ringe, gaben)));
        // At least one of the summoned within 2 blocks.
        assertFalse(um(mitte, art, 2).isEmpty());
    }

    /** vharokruf (nachts, Blut, Opfer): der mit dem Dolch geopferte Dorfbewohner lässt es weiterlaufen, Vharok erscheint. */
    @Test
    void vharokruf() {
        Lauscher w = bereit(NACHT, "daemonologie");
        BlockPos mitte = w.blockPosition();
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5, 7), FyrMod.SCHWARZDORNBLUETE, Items.BLAZE_ROD,
                Items.OBSIDIAN, Items.OBSIDIAN);
        // Clicking only starts vharokruf; the ticks are run by hand.
        Pruefstand.klicke(w, mitte);
        assertEquals("vharokruf", mal.laufendes());
        // After SCHNITT_DAUER plus one tick, the ritual pauses and waits for a sacrifice.
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER + 1);
        assertTrue(mal.wartetAufOpfer());
        Villager dorfler = EntityType.VILLAGER.create(Pruefstand.welt());
        // The villager stands in the block one east and one north of the Mal.
        dorfler.moveTo(mitte.getX() + 1.5, mitte.getY(), mitte.getZ() - 0.5);
        Pruefstand.welt().addFreshEntity(dorfler);
        // Posting the interact event with the dagger in hand stands in for right-clicking the
        // villager; the villager is dead afterwards, so a listener on this event performs the
        // sacrifice.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(w, InteractionHand.MAIN_HAND, dorfler));
        assertFalse(dorfler.isAlive());
        // The sacrifice lets the paused ritual run to its end.
        laufe(mal);
        assertEquals(1, um(mitte, VharokEntity.class, 2).size());
    }

    /** spiegelruf (nachts, Blut): ohne blanken Spiegel verweigert; mit ihm wird er zum ersten Raum der Spiegelwelt. */
    @Test
    void spiegelruf() {
        Lauscher w = bereit(NACHT, "daemonologie");
        BlockPos mitte = w.blockPosition();
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5), FyrMod.SILBERNUGGET, FyrMod.SILBERNUGGET,
                FyrMod.DAEMONENHERZ, FyrMod.SCHWARZDORNBLUETE);
        // Without a mirror nearby the click does not start the ritual and only leaves the refusal
        // key.
        Pruefstand.klicke(w, mitte);
        assertFalse(mal.laeuft());
        assertTrue(w.gehoert.contains("fyr.spiegel.keiner"));
        // The mirror stands six blocks south of the Mal.
        BlockPos spiegel = mitte.offset(0, 0, 6);
        BlockState unten = FyrMod.SPIEGEL.get().defaultBlockState();
        setze(spiegel, unten);
        // setBlock places only the state it is given, so the upper half of the two-block mirror is
        // set separately.
        Pruefstand.welt().setBlock(spiegel.above(), unten.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER), 3);
        assertEquals("spiegelruf", wirke(w, mal));
        // The mirror block is used up, a SpiegelflugEntity appears in its place, and the caster
        // now has one mirror room.
        assertTrue(Pruefstand.welt().getBlockState(spiegel).isAir());
        assertEquals(1, um(spiegel, SpiegelflugEntity.class, 1).size());
        assertEquals(1, Spiegelwelt.raeume(w));
    }

    /** fluchbruch: die Flüche des Spielers im Kreis sind gelöst. */
    @Test
    void fluchbruch() {
        // No chapter is unlocked for this ritual.
        Lauscher w = bereit(TAG);
        Flueche.belege(w, Fluch.HUNGER);
        assertEquals("fluchbruch", wirke(w, kreis(w, List.of(3), FyrMod.SALZKRISTALL, FyrMod.SALBEIPULVER,
                FyrMod.EBERESCHE_HOLZ.setzling())));
        assertTrue(Flueche.alle(w).isEmpty());
    }

    /** lossprechung: die Verwünschung (Pech) des Spielers im Kreis ist fort. */
    @Test
    void lossprechung() {
        Lauscher w = bereit(TAG);
        // The bad-luck effect lasts 6000 ticks, far longer than the at most 2500 ticks the ritual
        // may run.
        w.addEffect(new MobEffectInstance(FyrMod.PECH, 6000));
        assertEquals("lossprechung", wirke(w, kreis(w, List.of(3), FyrMod.SALBEIPULVER, FyrMod.SILBERNUGGET)));
        assertFalse(w.hasEffect(FyrMod.PECH));
    }

    // ---- Land, Wetter, Zeit ----

    /** wurzelsegen (bei Tag): der Weizen um den Kreis wächst wie unter Knochenmehl. */
    @Test
    void wurzelsegen() {
        Lauscher w = bereit(TAG);
        BlockPos mitte = w.blockPosition();
        List<BlockPos> feld = new ArrayList<>();
        // A 19 by 5 wheat field on farmland, with x from -9 to 9 and 5 to 9 blocks south of the
        // centre.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = 5; dz <= 9; dz++) {
                feld.add(mitte.offset(dx, 0, dz));
                Pruefstand.welt().setBlock(mitte.offset(dx, -1, dz), Blocks.FARMLAND.defaultBlockState(), 3);
                Pruefstand.welt().setBlock(mitte.offset(dx, 0, dz), Blocks.WHEAT.defaultBlockState(), 3);
            }
        }
        assertEquals("wurzelsegen", wirke(w, kreis(w, List.of(3), Items.BONE_MEAL, FyrMod.ALRAUNENWURZEL)));
        // Fresh wheat has age 0, so any higher age shows growth.
        assertTrue(feld.stream().anyMatch(p -> Pruefstand.welt().getBlockState(p).getValue(CropBlock.AGE) > 0));
    }

    static Stream<Arguments> wetter() {
        // Each row holds the name, the rings, whether it rains before, whether it rains after, and
        // the gifts.
        return Stream.of(
                Arguments.of("regenruf", List.of(3), false, true,
                        new Object[] {FyrMod.NIXENBLUETENPULVER, Items.WATER_BUCKET}),
                Arguments.of("wolkenbruch", List.of(3), true, false,
                        new Object[] {FyrMod.GETROCKNETE_MONDBLUETEN, Items.GLASS_BOTTLE}),
                Arguments.of("sturmnacht", List.of(3, 5), false, true, new Object[] {FyrMod.NIXENBLUETENPULVER,
                        Items.COPPER_INGOT, Items.WATER_BUCKET, FyrMod.FAESTAUB}));
    }

    /** regenruf, wolkenbruch (bei Tag), sturmnacht: das Wetter schlägt um. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("wetter")
    void wetter(String name, List<Integer> ringe, boolean vorher, boolean nachher, Object[] gaben) {
        Lauscher w = bereit(TAG);
        // Clear and rain durations are 0, rain is set as given, and there is no thunder.
        Pruefstand.welt().setWeatherParameters(0, 0, vorher, false);
        assertEquals(name, wirke(w, kreis(w, ringe, gaben)));
        assertEquals(nachher, Pruefstand.welt().isRaining());
        // Only sturmnacht has to bring thunder.
        assertEquals(name.equals("sturmnacht"), Pruefstand.welt().isThundering());
    }

    static Stream<Arguments> zeitrufe() {
        // Each row holds the name, the start time, the expected time and the gifts. mondruf starts
        // at 1000 on day 3 and jumps to 13000 the same day; sonnenruf starts at 18000 on day 2 and
        // jumps to 72000, the start of day 3.
        return Stream.of(
                Arguments.of("mondruf", 3 * 24000L + TAG, 3 * 24000L + 13000L, new Object[] {
                        FyrMod.MONDBLUETENPULVER, FyrMod.GETROCKNETE_MONDBLUETEN, FyrMod.FAESTAUB, FyrMod.SCHLEIERASCHE}),
                Arguments.of("sonnenruf", 2 * 24000L + NACHT, 3 * 24000L, new Object[] {
                        FyrMod.SALBEIPULVER, Items.GLOWSTONE_DUST, FyrMod.FAESTAUB, Items.GOLD_INGOT}));
    }

    /** mondruf (bei Tag): die Zeit springt auf den Anbruch dieser Nacht; sonnenruf (nachts): auf den nächsten Morgen. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("zeitrufe")
    void zeitrufe(String name, long vorher, long nachher, Object[] gaben) {
        Lauscher w = bereit(vorher);
        // Both rituals need rings 3, 5 and 7.
        assertEquals(name, wirke(w, kreis(w, List.of(3, 5, 7), gaben)));
        assertEquals(nachher, Pruefstand.welt().getDayTime());
    }

    /** schmiedefeuer: das Rohsilber am Boden im Kreis wird zu Silberbarren (nach Fyrs Schmelzrezept silberbarren_schmelzen). */
    @Test
    void schmiedefeuer() {
        Lauscher w = bereit(TAG);
        // The raw silver is dropped 2 east and 1 north of the Mal.
        BlockPos ofen = w.blockPosition().offset(2, 0, -1);
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), ofen.getX() + 0.5, ofen.getY(),
                ofen.getZ() + 0.5, new ItemStack(FyrMod.ROH_SILBER.get(), 3)));
        assertEquals("schmiedefeuer", wirke(w, kreis(w, List.of(3), Items.COAL, Items.LAVA_BUCKET)));
        List<ItemStack> raus = liegen(ofen);
        // All three raw silver are smelted: there are 3 bars and no ore left.
        assertTrue(raus.stream().anyMatch(s -> s.is(FyrMod.SILBERBARREN.get()) && s.getCount() == 3));
        assertTrue(raus.stream().noneMatch(s -> s.is(FyrMod.ROH_SILBER.get())));
    }

    /** nachtschatten (nachts): die Fackel im Kreis verlischt, die weit draußen brennt weiter. */
    @Test
    void nachtschatten() {
        Lauscher w = bereit(NACHT);
        // nah is 6 blocks off on both axes and fern is 20 east.
        BlockPos nah = w.blockPosition().offset(6, 0, 6);
        BlockPos fern = w.blockPosition().offset(20, 0, 0);
        setze(nah, Blocks.TORCH.defaultBlockState());
        setze(fern, Blocks.TORCH.defaultBlockState());
        assertEquals("nachtschatten", wirke(w, kreis(w, List.of(3), FyrMod.SCHLEIERASCHE, Items.INK_SAC)));
        assertTrue(Pruefstand.welt().getBlockState(nah).isAir());
        assertTrue(Pruefstand.welt().getBlockState(fern).is(Blocks.TORCH));
    }

    /** duerre: das Gras auf dem Grasblock vergeht, der Grasblock wird zu Erde. */
    @Test
    void duerre() {
        Lauscher w = bereit(TAG);
        BlockPos gras = w.blockPosition().offset(4, 0, 4);
        Pruefstand.welt().setBlock(gras.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        Pruefstand.welt().setBlock(gras, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        assertEquals("duerre", wirke(w, kreis(w, List.of(3), FyrMod.ASCHE, Items.CHARCOAL, Items.DEAD_BUSH)));
        assertTrue(Pruefstand.welt().getBlockState(gras).isAir());
        assertTrue(Pruefstand.welt().getBlockState(gras.below()).is(Blocks.DIRT));
    }

    /** wuenschelrute: Eisenerz tief unter dem Kreis wird zu Stein/Tiefenschiefer, das Roheisen liegt vor dem Mal. */
    @Test
    void wuenschelrute() {
        // Binds the iron ore tag to these two blocks while the lambda runs, so a lookup by tag
        // finds them.
        Pruefstand.mitTag(BuiltInRegistries.BLOCK, BlockTags.IRON_ORES, List.of(Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE), () -> {
            Lauscher w = bereit(TAG);
            // The ores lie 20 and 50 blocks below the caster.
            BlockPos erz = w.blockPosition().offset(3, -20, 2);
            BlockPos tief = w.blockPosition().offset(-5, -50, 0);
            Pruefstand.welt().setBlock(erz, Blocks.IRON_ORE.defaultBlockState(), 3);
            Pruefstand.welt().setBlock(tief, Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(), 3);
            assertEquals("wuenschelrute", wirke(w, kreis(w, List.of(3, 5), FyrMod.ALRAUNENWURZEL, Items.IRON_INGOT,
                    Items.REDSTONE, Items.ENDER_PEARL, Items.ENDER_PEARL)));
            // Each ore turns into its matching stone, and the two ores give two raw iron.
            assertTrue(Pruefstand.welt().getBlockState(erz).is(Blocks.STONE));
            assertTrue(Pruefstand.welt().getBlockState(tief).is(Blocks.DEEPSLATE));
            assertTrue(liegen(w.blockPosition()).stream().anyMatch(s -> s.is(Items.RAW_IRON) && s.getCount() == 2));
        });
    }

    /** gelaeuterter_boden: der Kreis bleibt geläutert, solange das Mal nachwirkt; wird es abgeräumt, erlischt es. */
    @Test
    void gelaeuterterBoden() {
        Lauscher w = bereit(TAG);
        BlockPos mitte = w.blockPosition();
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5), FyrMod.TALG, FyrMod.SALBEIPULVER, Items.TORCH,
                FyrMod.SALZKRISTALL);
        assertEquals("gelaeuterter_boden", wirke(w, mal));
        // The Mal keeps acting after the ritual has ended.
        assertTrue(mal.wirktNach());
        ServerLevel welt = Pruefstand.welt();
        // 20 blocks east and 5 up still counts as purified, 30 blocks east does not.
        assertTrue(Ritualwirkung.istGelaeutert(welt, mitte.getX() + 20, mitte.getY() + 5, mitte.getZ()));
        assertFalse(Ritualwirkung.istGelaeutert(welt, mitte.getX() + 30, mitte.getY(), mitte.getZ()));
        // Removing the Mal ends the effect.
        welt.removeBlock(mitte, false);
        assertFalse(Ritualwirkung.istGelaeutert(welt, mitte.getX() + 20, mitte.getY() + 5, mitte.getZ()));
    }

    /** ernteruf: der reife Weizen wird geerntet und wächst von der Keimstufe neu. */
    @Test
    void ernteruf() {
        Lauscher w = bereit(TAG);
        BlockPos feld = w.blockPosition().offset(4, 0, 4);
        Pruefstand.welt().setBlock(feld.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        // Age 7 is ripe wheat.
        Pruefstand.welt().setBlock(feld, ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
        assertEquals("ernteruf", wirke(w, kreis(w, List.of(3, 5), FyrMod.MONDBLUETENPULVER, FyrMod.SALBEIPULVER,
                Items.BONE_MEAL, Items.WHEAT)));
        BlockState danach = Pruefstand.welt().getBlockState(feld);
        // The block is still wheat, but at a lower age after the harvest.
        assertTrue(danach.is(Blocks.WHEAT) && danach.getValue(CropBlock.AGE) < 7);
    }

    // ---- Reisen und Ruf ----

    /** ruf: die an die Kuh gebundene Spurnadel aus der Hand holt die Kuh aus der Ferne über das Mal; fehlt das Wesen, bleibt die Nadel. */
    @Test
    void ruf() {
        Lauscher w = bereit(TAG);
        BlockPos mitte = w.blockPosition();
        // Ist das gebundene Wesen nicht da, liegt die Nadel danach wieder vor dem Mal.
        ItemStack insLeere = new ItemStack(FyrMod.SPURNADEL.get());
        // The cow is created but never added to the world, so the needle is bound to a creature
        // that cannot be found.
        SpurnadelItem.binde(insLeere, EntityType.COW.create(Pruefstand.welt()));
        w.setItemInHand(InteractionHand.MAIN_HAND, insLeere);
        assertEquals("ruf", wirke(w, kreis(w, List.of(3, 5), Items.ENDER_PEARL, FyrMod.SCHLEIERASCHE,
                Items.ENDER_PEARL)));
        // The needle lies at the Mal again.
        assertTrue(liegen(mitte).stream().anyMatch(s -> s.is(FyrMod.SPURNADEL.get())));
        Cow kuh = EntityType.COW.create(Pruefstand.welt());
        // The cow stands 60 blocks east.
        kuh.moveTo(mitte.getX() + 60.5, mitte.getY(), mitte.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(kuh);
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(nadel, kuh);
        w.setItemInHand(InteractionHand.MAIN_HAND, nadel);
        assertEquals("ruf", wirke(w, kreis(w, List.of(3, 5), Items.ENDER_PEARL, FyrMod.SCHLEIERASCHE,
                Items.ENDER_PEARL)));
        // The cow ends up one block above the Mal.
        assertEquals(mitte.above(), kuh.blockPosition());
    }

    /** schleierschritt: ohne Ortsrune verweigert; mit ihr steht der Wirker am Ort der Rune. */
    @Test
    void schleierschritt() {
        Lauscher w = bereit(TAG);
        // The target is 40 blocks south.
        BlockPos ziel = w.blockPosition().offset(0, 0, 40);
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5), Items.ENDER_PEARL, FyrMod.SCHLEIERASCHE);
        // Without a rune the click only records the refusal.
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(w.gehoert.contains("fyr.schleierschritt.keine_rune"));
        // The same Mal is clicked again with the rune, its gifts still on their stands after the
        // refusal.
        w.setItemInHand(InteractionHand.MAIN_HAND, ortsrune(ziel));
        assertEquals("schleierschritt", wirke(w, mal));
        // The caster stands one block above the target.
        assertEquals(ziel.above(), w.blockPosition());
    }

    /** wandelnacht mit Ortsrune: Wirker und Kuh im Kreis reisen gemeinsam an den Ort der Rune. */
    @Test
    void wandelnacht() {
        Lauscher w = bereit(TAG);
        BlockPos ziel = w.blockPosition().offset(0, 0, 60);
        Cow kuh = EntityType.COW.create(Pruefstand.welt());
        // The cow stands inside the circle, 1 east and 1 north of the caster.
        kuh.moveTo(w.getX() + 1, w.getY(), w.getZ() - 1);
        Pruefstand.welt().addFreshEntity(kuh);
        w.setItemInHand(InteractionHand.MAIN_HAND, ortsrune(ziel));
        assertEquals("wandelnacht", wirke(w, kreis(w, List.of(3, 5, 7), FyrMod.FAESTAUB, Items.ENDER_PEARL,
                Items.ENDER_PEARL, Items.AMETHYST_SHARD)));
        // A squared distance below 1 means within one block of the point above the centre of the
        // rune's target.
        assertTrue(w.distanceToSqr(ziel.getX() + 0.5, ziel.getY() + 1, ziel.getZ() + 0.5) < 1);
        assertTrue(kuh.distanceToSqr(ziel.getX() + 0.5, ziel.getY() + 1, ziel.getZ() + 0.5) < 1);
    }

    /** wetterschlag mit Ortsrune: der Blitz fährt am Ort der Rune nieder, nicht am Mal. */
    @Test
    void wetterschlag() {
        Lauscher w = bereit(TAG);
        BlockPos ziel = w.blockPosition().offset(30, 0, 0);
        w.setItemInHand(InteractionHand.MAIN_HAND, ortsrune(ziel));
        assertEquals("wetterschlag", wirke(w, kreis(w, List.of(3, 5), Items.COPPER_INGOT, Items.REDSTONE,
                FyrMod.SCHLEIERASCHE)));
        // One lightning bolt within 1 block of the target and none within 5 of the caster.
        assertEquals(1, um(ziel, LightningBolt.class, 1).size());
        assertTrue(um(w.blockPosition(), LightningBolt.class, 5).isEmpty());
    }

    // ---- Verzaubern und Gäste ----

    /** praegung: die Verzauberung des Schwerts aus der Hand geht auf ein Buch über, das Schwert bleibt blank. */
    @Test
    void praegung() {
        Lauscher w = bereit(TAG);
        // A direct holder for a new Enchantment, so the book's level can later be looked up with
        // the same holder.
        Holder<Enchantment> schaerfe = Holder.direct(new Enchantment());
        ItemStack schwert = new ItemStack(Items.IRON_SWORD);
        schwert.enchant(schaerfe, 3);
        w.setItemInHand(InteractionHand.MAIN_HAND, schwert);
        assertEquals("praegung", wirke(w, kreis(w, List.of(3, 5, 7), FyrMod.FAESTAUB, Items.BOOK,
                Items.LAPIS_LAZULI, FyrMod.SCHLEIERASCHE)));
        List<ItemStack> raus = liegen(w.blockPosition());
        // The sword comes back with no enchantments, and an enchanted book stores the level 3.
        assertTrue(raus.stream().anyMatch(s -> s.is(Items.IRON_SWORD) && s.getEnchantments().isEmpty()));
        assertTrue(raus.stream().anyMatch(s -> s.is(Items.ENCHANTED_BOOK)
                && s.get(DataComponents.STORED_ENCHANTMENTS).getLevel(schaerfe) == 3));
    }

    /** sternstunde (Vollmond): das Schwert geht ins Mal und kommt zurück (den Zaubertisch-Wurf würfelt erst das Spiel). */
    @Test
    void sternstunde() {
        // Day 8 at 1000; the moon phase is the day number mod 8, so this is phase 0, the full
        // moon.
        Lauscher w = bereit(8 * 24000L + TAG);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5, 7), FyrMod.FAESTAUB, Items.AMETHYST_SHARD,
                Items.LAPIS_LAZULI, Items.BOOK, FyrMod.HEXENHERZ);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertEquals("sternstunde", mal.laufendes());
        // While the ritual runs, the Mal holds the sword taken from the hand, which is now empty.
        assertTrue(mal.gehalten().is(Items.IRON_SWORD) && w.getMainHandItem().isEmpty());
        laufe(mal);
        // The sword lies at the Mal afterwards.
        assertTrue(liegen(w.blockPosition()).stream().anyMatch(s -> s.is(Items.IRON_SWORD)));
    }

    /** namenloser_gast (nachts, Neumond): eine ungeladene Fae erscheint am Mal. */
    @Test
    void namenloserGast() {
        // Day 4 at night gives moon phase 4, the new moon.
        Lauscher w = bereit(4 * 24000L + NACHT);
        assertEquals("namenloser_gast", wirke(w, kreis(w, List.of(3, 5, 7), FyrMod.WEISSDORN_HOLZ.setzling(),
                Items.DIAMOND, FyrMod.SCHLEIERASCHE, Items.AMETHYST_SHARD, Items.AMETHYST_BLOCK)));
        // Exactly one fae within 3 blocks.
        assertEquals(1, um(w.blockPosition(), FaeEntity.class, 3).size());
    }
}
