package com.norvifen;

import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.item.BriefItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.post.Eulenpost;
import com.norvifen.post.Poststation;
import com.norvifen.post.Postverzeichnis;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the post station, the mailbox's perch, the owl's delivery flights and the owl
 * leaving its perch.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    // === Das Postamt: was zaehlt, wie das Bauwerk gelesen wird ====================================

    @GameTest(template = "weit")
    public static void poststationIstEinBauwerk(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Der Briefkasten und der Tisch stehen auf Stein.
        helper.setBlock(new BlockPos(6, 1, 6), Blocks.STONE);
        helper.setBlock(new BlockPos(8, 1, 6), Blocks.STONE);
        BlockPos kasten = new BlockPos(6, 2, 6);
        BlockPos staender = kasten.above();
        BlockPos tisch = new BlockPos(8, 2, 6);
        // Poststation, the block entities and setzeAufStaender work in world coordinates, while
        // helper.setBlock and helper.spawn take positions relative to the test structure; every
        // lookup here goes through absolutePos.
        BlockPos absKasten = helper.absolutePos(kasten);

        // Ohne Briefkasten gibt es keine Station; der Kasten allein ist eine, die noch nicht sendet.
        if (Poststation.lies(level, absKasten) != null) {
            helper.fail("Eine Station ohne Briefkasten");
        }
        helper.setBlock(kasten, FyrMod.BRIEFKASTEN.get());
        Poststation.Befund befund = Poststation.lies(level, absKasten);
        if (befund == null) { helper.fail("Der Kasten allein ergibt keine Station"); return; }
        if (befund.sendet() || befund.vollstaendig() || befund.teile() != 1) {
            helper.fail("Der Kasten allein kann schon senden: " + befund.teile() + " Teile");
        }

        // Der Staender direkt darueber macht sie sendefaehig.
        helper.setBlock(staender, FyrMod.EULENSTAENDER.get());
        befund = Poststation.lies(level, absKasten);
        if (befund == null || !befund.sendet() || befund.teile() != 2) {
            helper.fail("Der Staender macht das Senden nicht moeglich");
        }
        if (befund != null && !helper.absolutePos(staender).equals(befund.staender())) {
            helper.fail("Die Station kennt ihren Staender nicht");
        }

        // Der Tisch macht das Postamt vollstaendig.
        helper.setBlock(tisch, FyrMod.BRIEFTISCH.get());
        befund = Poststation.lies(level, absKasten);
        if (befund == null || !befund.vollstaendig() || befund.teile() != 3) {
            helper.fail("Der Tisch macht das Postamt nicht vollstaendig");
        }
        // The near table has to go before the next check, or tisch() would still report it and the
        // far one could not be told apart.
        helper.setBlock(tisch, Blocks.AIR);

        // Ein Tisch sechs Bloecke weiter gehoert nicht mehr dazu.
        helper.setBlock(new BlockPos(12, 1, 6), Blocks.STONE);
        helper.setBlock(new BlockPos(12, 2, 6), FyrMod.BRIEFTISCH.get());
        befund = Poststation.lies(level, absKasten);
        if (befund == null || befund.tisch() != null) {
            helper.fail("Ein Tisch sechs Bloecke weiter zaehlt noch dazu");
        }

        // Im Kasten selbst steht dasselbe; vom Staender aus findet man den Kasten.
        BriefkastenBlockEntity be = (BriefkastenBlockEntity) level.getBlockEntity(absKasten);
        if (!be.hatStaender() || be.hatTisch()) {
            helper.fail("Der Kasten liest sein Bauwerk falsch");
        }
        // Compared by identity: kastenBei has to return the very block entity the level holds at
        // the mailbox position.
        if (Poststation.kastenBei(level, helper.absolutePos(staender)) != be) {
            helper.fail("Vom Staender aus findet man den Kasten nicht");
        }
        helper.succeed();
    }

    // === Das Verzeichnis: fremde Stationen duerfen nicht ungefragt auftauchen ======================

    @GameTest(template = "weit")
    public static void postverzeichnisMerktFremdeStationen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(6, 1, 6), Blocks.STONE);
        BlockPos a = new BlockPos(2, 2, 2);
        BlockPos b = new BlockPos(6, 2, 6);
        helper.setBlock(a, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(b, FyrMod.BRIEFKASTEN.get());

        BriefkastenBlockEntity beA = (BriefkastenBlockEntity) level.getBlockEntity(helper.absolutePos(a));
        BriefkastenBlockEntity beB = (BriefkastenBlockEntity) level.getBlockEntity(helper.absolutePos(b));
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        ServerPlayer freundin = helper.makeMockServerPlayerInLevel();
        beA.setzeBesitzer(level, hexe);
        beB.setzeBesitzer(level, freundin);

        // Die Hexe kennt nur ihre eigene Station - die fremde steht nirgends in ihrem Verzeichnis.
        Postverzeichnis verzeichnis = Postverzeichnis.von(server);
        if (verzeichnis.adressen(hexe.getUUID(), beA.kennung()).stream()
                .anyMatch(ad -> ad.kennung().equals(beB.kennung()))) {
            helper.fail("Eine fremde Station steht ungefragt zur Wahl");
        }

        // Die Station laesst sich benennen.
        String hinweis = beB.benenne(level, "Waldrand");
        // benenne returns an empty string on success and a translation key otherwise.
        if (!hinweis.isEmpty() || !"Waldrand".equals(beB.name())) {
            helper.fail("Die Station laesst sich nicht umbenennen: " + hinweis);
        }
        // Zwei Stationen duerfen nicht denselben Namen tragen.
        if (!"fyr.post.name_vergeben".equals(beA.benenne(level, "Waldrand"))) {
            helper.fail("Ein Name laesst sich zweimal vergeben");
        }

        // Ueber ihren Namen findet man die Station; einmal gemerkt, steht sie zur Wahl.
        Postverzeichnis.Station gefunden = verzeichnis.findeName("waldrand");
        if (gefunden == null || !gefunden.kennung().equals(beB.kennung())) {
            helper.fail("Der Name findet die Station nicht");
        }
        // Only after merke does the foreign station appear among the addresses offered from
        // station A.
        verzeichnis.merke(hexe.getUUID(), beB.kennung());
        if (verzeichnis.adressen(hexe.getUUID(), beA.kennung()).stream()
                .noneMatch(ad -> ad.kennung().equals(beB.kennung()))) {
            helper.fail("Die gemerkte Station steht nicht zur Wahl");
        }

        // Wer Post VON einer Station bekommt, kennt sie danach auch.
        ItemStack brief = BriefItem.versiegle(level.registryAccess(), "Hallo", "Hexe", List.of());
        // The second argument names the sending station; receiving mail makes the receiving
        // station's owner know the sender without an explicit merke.
        beB.empfange(List.of(brief), beA.kennung());
        if (!verzeichnis.kennt(freundin.getUUID(), beA.kennung())) {
            helper.fail("Wer Post bekommt, kennt den Absender nicht");
        }

        // Und ein abgebautes Postamt verschwindet wieder.
        helper.setBlock(b, Blocks.AIR);
        if (verzeichnis.hole(beB.kennung()) != null) {
            helper.fail("Die abgebaute Station steht noch im Verzeichnis");
        }
        helper.succeed();
    }

    // === Der Briefkasten: ohne Staender und ohne Eule sendet er nicht ==============================

    @GameTest(template = "weit")
    public static void briefkastenBrauchtStaenderZumSenden(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE);
        helper.setBlock(new BlockPos(9, 1, 9), Blocks.STONE);
        BlockPos kasten = new BlockPos(3, 2, 3);
        BlockPos ziel = new BlockPos(9, 2, 9);
        helper.setBlock(kasten, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(ziel, FyrMod.BRIEFKASTEN.get());
        BriefkastenBlockEntity be =
                (BriefkastenBlockEntity) level.getBlockEntity(helper.absolutePos(kasten));
        BriefkastenBlockEntity beZiel =
                (BriefkastenBlockEntity) level.getBlockEntity(helper.absolutePos(ziel));
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        be.setzeBesitzer(level, hexe);
        beZiel.setzeBesitzer(level, hexe);
        // Both mailboxes belong to the same player and a destination is set, so the failures below
        // can only come from the missing stand or owl.
        be.setzeZiel(beZiel.kennung());

        // Ohne Staender nimmt der Kasten Post an, sendet aber nicht.
        ItemStack brief = BriefItem.versiegle(level.registryAccess(), "Hallo", "Hexe", List.of());
        // A null sender is accepted; the letter lands in slot 0.
        be.empfange(List.of(brief), null);
        if (!be.getItem(0).is(FyrMod.BRIEF.get())) {
            helper.fail("Ein Kasten ohne Staender nimmt keine Post an");
        }
        if (be.hatStaender()) {
            helper.fail("Der Kasten meint, ein Staender stuende darauf");
        }
        // sende is exercised with a separate letter in slot 9, apart from the received one in slot
        // 0.
        be.setItem(9, BriefItem.versiegle(level.registryAccess(), "Raus", "Hexe", List.of()));
        String ohne = be.sende(level, hexe);
        if (!"fyr.briefkasten.kein_staender".equals(ohne)) {
            helper.fail("Ohne Staender schickt er trotzdem: " + ohne);
        }

        // Mit Staender, aber ohne Eule meldet er die fehlende Eule.
        helper.setBlock(kasten.above(), FyrMod.EULENSTAENDER.get());
        if (!be.hatStaender()) {
            helper.fail("Der gesetzte Staender kommt beim Kasten nicht an");
        }
        String ohneEule = be.sende(level, hexe);
        if (!"fyr.post.keine_eule".equals(ohneEule)) {
            helper.fail("Mit Staender, ohne Eule: " + ohneEule);
        }

        // Mit zahmer Eule auf dem Staender geht der Brief auf die Reise.
        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), kasten.above().above());
        eule.tame(hexe);
        // Spawning above the stand is not relied on; she is put onto it explicitly, by its
        // absolute position.
        eule.setzeAufStaender(helper.absolutePos(kasten.above()));
        // Eulenpost.von(server) is one queue for the whole server, so errands left by other tests
        // are cleared first; otherwise the send result or later waits could be decided by another
        // test's owl.
        Eulenpost.von(server).unterwegs().clear();
        String mit = be.sende(level, hexe);
        if (!"fyr.post.gesendet".equals(mit)) {
            helper.fail("Mit Staender und Eule geht es nicht: " + mit);
        }

        // Den Staender abbauen - dann kennt der Kasten keinen Staender mehr.
        helper.setBlock(kasten.above(), Blocks.AIR);
        if (be.hatStaender()) {
            helper.fail("Der abgebaute Staender steht noch beim Kasten");
        }
        // Owls spawned here are removed in a box 20 blocks beyond the structure so they do not
        // carry over into later tests.
        level.getEntitiesOfClass(EuleEntity.class, helper.getBounds().inflate(20.0))
                .forEach(Entity::discard);
        helper.succeed();
    }

    // === Der Trank-Botengang: fliegen, werfen, zurueckkehren ======================================

    @GameTest(template = "weit", timeoutTicks = 1200)
    public static void euleWirftDenTrankAufDenGegner(GameTestHelper helper) {
        // The 1200-tick timeout is sixty seconds at 20 ticks per second, covering the climb, the
        // queue and the throw.
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        BlockPos stand = helper.absolutePos(new BlockPos(3, 2, 3));
        // Witch at (3,2,3) and target at (12,2,12) are about 12.7 blocks apart horizontally (the
        // square root of 81 + 81).
        hexe.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);

        // Der Gegner steht weit weg von der Hexe.
        ServerPlayer gegner = helper.makeMockServerPlayerInLevel();
        BlockPos dort = helper.absolutePos(new BlockPos(12, 2, 12));
        gegner.setPos(dort.getX() + 0.5, dort.getY(), dort.getZ() + 0.5);

        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), new BlockPos(4, 2, 3));
        eule.tame(hexe);
        Eulenpost eulenpost = Eulenpost.von(server);
        eulenpost.unterwegs().clear();

        ItemStack trank = new ItemStack(Items.SPLASH_POTION);
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        // Ohne Spur nimmt sie den Trank nicht an.
        if (!"fyr.eule.keine_spur".equals(eule.nimmTrank(hexe, trank, nadel))) {
            helper.fail("Ohne Spur fliegt sie los");
        }
        SpurnadelItem.bindeSpur(nadel, gegner.getUUID(), "Gegner");

        // Mit Spur nimmt sie den Trank und steigt auf.
        String hinweis = eule.nimmTrank(hexe, trank, nadel);
        if (hinweis != null) { helper.fail("Sie nimmt den Trank nicht: " + hinweis); }
        // Taking the potion immediately sets her rising with the cargo.
        if (eule.zustand() != EuleEntity.Zustand.STEIGT_AUF || !eule.traegtFracht()) {
            helper.fail("Sie steigt nicht mit dem Trank auf: " + eule.zustand());
        }

        helper.startSequence()
                // Warten, bis sie als Botengang unterwegs ist,
                .thenWaitUntil(() -> {
                    // She counts as underway only once an errand sits in the Eulenpost queue;
                    // until then she is still climbing and the wait repeats.
                    if (eulenpost.unterwegs().isEmpty()) {
                        throw new GameTestAssertException("Sie ist noch nicht verpufft ("
                                + eule.zustand() + ", y=" + eule.getY() + ")");
                    }
                })
                // den Botengang sofort ausfuehren und die werfende Eule ueber den Gegner setzen,
                .thenExecute(() -> {
                    // sofort() followed by a single tick(server) makes the queued errand run now
                    // instead of after its travel time, so the throwing owl can be found in the
                    // same step.
                    eulenpost.sofort();
                    eulenpost.tick(server);
                    // Throwing owls are searched within 40 blocks of the target, since where the
                    // errand makes her appear is not pinned down here.
                    for (EuleEntity botin : level.getEntitiesOfClass(EuleEntity.class,
                            gegner.getBoundingBox().inflate(40.0),
                            e -> e.zustand() == EuleEntity.Zustand.WIRFT_TRANK)) {
                        // Placing her four blocks above the target skips the approach flight; only
                        // the throw itself is under test here.
                        botin.moveTo(gegner.getX(), gegner.getY() + 4.0, gegner.getZ(), 0.0f, 0.0f);
                    }
                })
                // dann muss ein Trank fallen oder sie schon auf dem Heimweg sein.
                .thenWaitUntil(() -> {
                    List<ThrownPotion> wuerfe = level.getEntitiesOfClass(ThrownPotion.class,
                            gegner.getBoundingBox().inflate(8.0));
                    // Either outcome passes: a potion within eight blocks of the target, or an
                    // errand of kind HEIMWEG already queued, meaning the throw happened and she
                    // has left. Potions are discarded only once the check passes.
                    if (wuerfe.isEmpty() && eulenpost.unterwegs().stream()
                            .noneMatch(g -> g.art == Eulenpost.Botengang.Art.HEIMWEG)) {
                        throw new GameTestAssertException("Der Trank faellt nicht");
                    }
                    wuerfe.forEach(Entity::discard);
                })
                .thenExecute(() -> {
                    // Cleanup uses a 40-block margin because the owls may end up near the target
                    // or on the way home.
                    level.getEntitiesOfClass(EuleEntity.class, helper.getBounds().inflate(40.0))
                            .forEach(Entity::discard);
                })
                .thenSucceed();
    }

    // Auch ein Tier laesst sich mit der Spurnadel als Ziel binden.
    @GameTest(template = "weit", timeoutTicks = 1200)
    public static void euleWirftDenTrankAufEinSchaf(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MinecraftServer server = level.getServer();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        BlockPos stand = helper.absolutePos(new BlockPos(3, 2, 3));
        hexe.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        Sheep schaf = (Sheep) helper.spawn(EntityType.SHEEP, new BlockPos(12, 2, 12));
        // Without AI the sheep stays where the needle bound it, so the owl's destination does not
        // drift.
        schaf.setNoAi(true);
        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), new BlockPos(4, 2, 3));
        eule.tame(hexe);
        Eulenpost eulenpost = Eulenpost.von(server);
        eulenpost.unterwegs().clear();

        ItemStack trank = new ItemStack(Items.SPLASH_POTION);
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(nadel, schaf);
        String hinweis = eule.nimmTrank(hexe, trank, nadel);
        if (hinweis != null) { helper.fail("Sie nimmt den Trank nicht: " + hinweis); return; }

        helper.startSequence()
                .thenWaitUntil(() -> {
                    if (eulenpost.unterwegs().isEmpty()) {
                        throw new GameTestAssertException("Sie ist noch nicht verpufft (" + eule.zustand() + ")");
                    }
                })
                .thenExecute(() -> {
                    eulenpost.sofort();
                    eulenpost.tick(server);
                    List<EuleEntity> botinnen = level.getEntitiesOfClass(EuleEntity.class,
                            schaf.getBoundingBox().inflate(40.0),
                            e -> e.zustand() == EuleEntity.Zustand.WIRFT_TRANK);
                    // Unlike the player test this fails at once: no throwing owl near the sheep
                    // means the errand could not resolve the animal from the needle.
                    if (botinnen.isEmpty()) {
                        throw new GameTestAssertException("Beim Schaf taucht keine Eule auf - die Post"
                                + " fand es nicht: " + eulenpost.unterwegs());
                    }
                    for (EuleEntity botin : botinnen) {
                        botin.moveTo(schaf.getX(), schaf.getY() + 4.0, schaf.getZ(), 0.0f, 0.0f);
                    }
                })
                .thenWaitUntil(() -> {
                    List<ThrownPotion> wuerfe = level.getEntitiesOfClass(ThrownPotion.class,
                            schaf.getBoundingBox().inflate(8.0));
                    if (wuerfe.isEmpty() && eulenpost.unterwegs().stream()
                            .noneMatch(g -> g.art == Eulenpost.Botengang.Art.HEIMWEG)) {
                        throw new GameTestAssertException("Der Trank faellt nicht auf das Schaf");
                    }
                    wuerfe.forEach(Entity::discard);
                })
                .thenExecute(() -> {
                    level.getEntitiesOfClass(EuleEntity.class, helper.getBounds().inflate(40.0))
                            .forEach(Entity::discard);
                })
                .thenSucceed();
    }

    // === Die Zaehmproben sind ungleich schwer =====================================================

    @GameTest(template = "leer")
    public static void dieEuleNimmtKaninchenLieberAlsSpinnenbein(GameTestHelper helper) {
        ItemStack kaninchen = new ItemStack(Items.RABBIT);
        ItemStack bein = new ItemStack(FyrMod.SPINNENBEIN.get());
        ItemStack brot = new ItemStack(Items.BREAD);
        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), new BlockPos(2, 2, 2));
        // Kaninchen und Spinnenbein sind ihr Futter, Brot nicht:
        if (!eule.isFood(kaninchen) || !eule.isFood(bein) || eule.isFood(brot)) {
            helper.fail("Futter: Kaninchen " + eule.isFood(kaninchen) + ", Spinnenbein "
                    + eule.isFood(bein) + ", Brot " + eule.isFood(brot));
        }
        // A higher zaehmungsWuerfel means a harder tame; the spider leg must give a strictly
        // higher value than the rabbit.
        if (EuleEntity.zaehmungsWuerfel(kaninchen) >= EuleEntity.zaehmungsWuerfel(bein)) {
            helper.fail("Das Spinnenbein zaehmt nicht schwerer als das Kaninchen");
        }
        // Auch mit Spinnenbeinen wird sie nach genug Versuchen zahm.
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // Set explicitly so feeding does not depend on the mock player's default game mode.
        spieler.setGameMode(GameType.SURVIVAL);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, bein.copyWithCount(64));
        // The loop stops as soon as she is tame; 100 tries bound the chance element of taming.
        for (int i = 0; i < 100 && !eule.isTame(); i++) {
            eule.mobInteract(spieler, InteractionHand.MAIN_HAND);
        }
        if (!eule.isTame()) {
            helper.fail("Hundert Spinnenbeine, und sie bleibt wild");
            return;
        }
        eule.discard();
        helper.succeed();
    }

    // === Die Eule findet den Weg um Laub herum ====================================================

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void dieEuleFindetDenWegUmDenBaum(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Eine Wand aus Laub zwischen Eule und Schaf:
        for (int z = 4; z <= 12; z++) {
            for (int y = 0; y <= 5; y++) {
                helper.setBlock(new BlockPos(8, y, z),
                        Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            }
        }
        Sheep schaf = (Sheep) helper.spawn(EntityType.SHEEP, new BlockPos(13, 0, 8));
        schaf.setNoAi(true);

        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), new BlockPos(3, 3, 8));
        eule.tame(hexe);
        ItemStack trank = new ItemStack(Items.SPLASH_POTION);
        // The return errand is built with heimweg(eule, 0L) and handed over directly, without
        // going through the post queue.
        eule.bringeTrank(trank, schaf.getUUID(),
                Eulenpost.Botengang.heimweg(eule, 0L));

        // Nach zwei Sekunden muss sie einen Pfad haben oder sich bewegt haben.
        Vec3 start = eule.position();
        // 40 ticks is two seconds at 20 ticks per second.
        helper.runAfterDelay(40L, () -> {
            // distanceToSqr below 1.0 means she moved less than one block.
            if (eule.getNavigation().getPath() == null
                    && eule.position().distanceToSqr(start) < 1.0) {
                helper.fail("Nach zwei Sekunden weder ein Pfad noch Bewegung: " + eule.position());
            }
        });
        // Erfolg, sobald ein Trank beim Schaf liegt, sie wieder aufsteigt oder entfernt ist:
        helper.succeedWhen(() -> {
            // Three outcomes pass: a potion within six blocks of the sheep, the owl rising again,
            // or the owl already removed.
            boolean geworfen = !level.getEntitiesOfClass(ThrownPotion.class,
                    schaf.getBoundingBox().inflate(6.0)).isEmpty();
            if (!geworfen && eule.zustand() != EuleEntity.Zustand.STEIGT_AUF && !eule.isRemoved()) {
                throw new GameTestAssertException("Der Trank ist noch nicht gefallen: "
                        + eule.zustand() + " bei " + eule.blockPosition());
            }
            // This cleanup runs only once the check above stops throwing.
            level.getEntitiesOfClass(ThrownPotion.class, helper.getBounds().inflate(8.0))
                    .forEach(Entity::discard);
            level.getEntitiesOfClass(EuleEntity.class, helper.getBounds().inflate(8.0))
                    .forEach(Entity::discard);
        });
    }

    // === Die Eule verlaesst den Staender wieder ====================================================

    @GameTest(template = "leer")
    public static void euleKommtVomStaenderWiederMit(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        BlockPos kasten = new BlockPos(2, 2, 2);
        BlockPos staender = kasten.above();
        helper.setBlock(kasten, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(staender, FyrMod.EULENSTAENDER.get());
        BlockPos abs = helper.absolutePos(staender);
        BriefkastenBlockEntity be = (BriefkastenBlockEntity)
                level.getBlockEntity(helper.absolutePos(kasten));
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        EuleEntity eule = (EuleEntity) helper.spawn(FyrMod.EULE.get(), staender.above());
        eule.tame(hexe);

        eule.setzeAufStaender(abs);
        // Occupancy is asked of the mailbox below, not of the stand, so perching has to reach the
        // station.
        if (!be.besetzt(level)) {
            helper.fail("Der Staender weiss nicht, dass sie sitzt");
        }
        eule.verlasseStaender();
        // Leaving has to undo all three: the stand link, the mailbox's occupancy and the sit
        // order.
        if (eule.hatStaender() || be.besetzt(level) || eule.isOrderedToSit()) {
            helper.fail("Sie haengt noch am Staender");
        }
        // After leaving, freierStaender must still find the stand, now as free.
        if (eule.freierStaender() == null) {
            helper.fail("Der Staender ist nach dem Herunterholen nicht frei");
        }
        eule.discard();
        helper.succeed();
    }

}
