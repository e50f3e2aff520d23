package com.norvifen;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Golemzonen;
import com.norvifen.geist.Stelle;
import com.norvifen.geist.Werk;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.nekromantie.SichelItem;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game-Tests: das Spiel selbst, in einer echten Welt, mit Bloecken,
 * Entitaeten und Ticks.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Clicks the centre of one zone of the frame as a player would: converts the zone's local
     * centre to a world point, stands the player in front of the frame and passes the hit on to
     * nimm. Returns whatever nimm returns.
     */
    private static boolean klickeStelle(GolemgestellBlockEntity gestell, ServerPlayer spieler,
                                        ItemStack stack, Golemstoff stoff, Stelle stelle) {
        BlockPos abs = gestell.getBlockPos();
        Direction blick = gestell.blick();
        Vec3 lokal = Golemzonen.mitte(stoff, stelle);
        // die lokale Zone in Weltkoordinaten: rechts/oben/vorn am Blick des Gestells,
        // auf den Fuss bezogen, nicht auf die Blockmitte
        Vec3 rechts = Vec3.atLowerCornerOf(blick.getClockWise().getNormal());
        Vec3 vorn = Vec3.atLowerCornerOf(blick.getNormal());
        Vec3 mitte = Vec3.atBottomCenterOf(abs);
        // Local x runs along the frame's right, local y straight up, local z along its facing, all
        // from the bottom centre of the base block. Facing NORTH, right is EAST (1,0,0) and
        // forward is (0,0,-1). Base (10,64,10) and local (0.25, 1.2, 0.3) give (10.75, 65.2,
        // 10.2).
        Vec3 punkt = mitte.add(rechts.scale(lokal.x)).add(0, lokal.y, 0).add(vorn.scale(lokal.z));

        // der Spieler steht drei Bloecke vor dem Gestell
        Vec3 stand = mitte.add(vorn.scale(3.0));
        // The player stands three blocks out along the facing, so the click comes from the side
        // the frame looks towards.
        spieler.setPos(stand);

        // A point at or above the top of the base block counts as a hit on the block above. With
        // base y 64, a point at y 65.2 is upper and y 64.9 is lower.
        boolean oben = punkt.y >= abs.getY() + 1;
        BlockPos block = oben ? abs.above() : abs;
        return gestell.nimm(spieler, stack, new BlockHitResult(punkt, blick, block, false), oben);
    }

    /**
     * Acht Strohballen bauen den Leib, der Animageist im Kern erweckt ihn, das
     * Gestell zerbricht und an seiner Stelle steht ein Feldgolem.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void derGolemkernTraegtDenAnimageistInDenLeib(GameTestHelper helper) {
        BlockPos fuss = new BlockPos(1, 2, 1);
        helper.setBlock(fuss.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState());
        // setBlock takes positions relative to the test structure, but getBlockEntity needs world
        // positions, so the absolute position is used from here on.
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity gestell =
                (GolemgestellBlockEntity) helper.getLevel().getBlockEntity(abs);

        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        ItemStack stroh = new ItemStack(net.minecraft.world.item.Items.HAY_BLOCK, 16);

        for (Stelle stelle : Stelle.values()) {
            // Each zone is clicked exactly as often as its bedarf and must be full afterwards. The
            // first zone that is not full ends the test.
            for (int i = 0; i < stelle.bedarf(); i++) {
                klickeStelle(gestell, spieler, stroh, Golemstoff.STROH, stelle);
            }
            if (!gestell.voll(stelle)) {
                helper.fail(stelle + " ist nach " + stelle.bedarf() + " Klicks nicht voll");
                return;
            }
        }
        // Filling every zone together must have taken exactly eight bales, leaving 8 of the 16.
        if (stroh.getCount() != 16 - 8) {
            helper.fail("Der Leib hat nicht acht Strohballen genommen, sondern " + (16 - stroh.getCount()));
            return;
        }
        if (!gestell.vollstaendig() || gestell.stoff() != Golemstoff.STROH) {
            helper.fail("Der Leib ist nicht ganz oder nicht aus Stroh");
            return;
        }

        // ein roher Kern ohne Geist weckt nichts
        ItemStack roh = new ItemStack(FyrMod.GOLEMKERN.get());
        gestell.nimm(spieler, roh, gestellTreffer(abs, 0.5, Direction.NORTH), false);
        if (gestell.erwacht()) {
            helper.fail("Ein roher Kern hat den Leib geweckt");
            return;
        }

        // Only a core given the Animageist by Werk.beseele may wake the body.
        ItemStack kern = new ItemStack(FyrMod.GOLEMKERN.get());
        Werk.beseele(kern, Geistart.ANIMAGEIST);
        gestell.nimm(spieler, kern, gestellTreffer(abs, 0.5, Direction.NORTH), false);
        // The awakened frame must also use up the core, leaving the held stack empty.
        if (!gestell.erwacht() || !kern.isEmpty()) {
            helper.fail("Der belebte Kern weckt nicht oder bleibt in der Hand");
            return;
        }

        // nach einer Weile steht der Golem
        helper.runAfterDelay(75, () -> {
            if (helper.getLevel().getBlockState(abs).is(FyrMod.GOLEMGESTELL.get())) {
                helper.fail("Das Gestell steht noch, nachdem der Golem aufstand");
                return;
            }
            // The search covers three blocks around the frame's position in every direction.
            List<com.norvifen.entity.StrohgolemEntity> golems = helper.getLevel().getEntitiesOfClass(
                    com.norvifen.entity.StrohgolemEntity.class, new AABB(abs).inflate(3));
            if (golems.isEmpty()) {
                helper.fail("Kein Feldgolem steht, wo das Gestell war");
                return;
            }
            // Only the first golem found is checked. Its heimat must be the frame's absolute
            // position, not the relative one.
            if (!golems.get(0).heimat().equals(abs)) {
                helper.fail("Der Golem kennt seine Heimat nicht");
                return;
            }
            List<net.minecraft.world.entity.item.ItemEntity> gestelle =
                    helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            new AABB(abs).inflate(3),
                            e -> e.getItem().is(FyrMod.GOLEMGESTELL_ITEM.get()));
            // The frame must break without leaving its item anywhere in the search box.
            if (!gestelle.isEmpty()) {
                helper.fail("Das Gestell fiel als Item ab - es soll zerbrechen");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Der Animageist laesst sich nicht werfen, alle anderen Geister schon.
     */
    @GameTest(template = "leer")
    public static void derAnimageistIstKeinGeschoss(GameTestHelper helper) {
        if (Geistart.ANIMAGEIST.wirfbar()) {
            helper.fail("Der Animageist laesst sich werfen");
        }
        // helper.fail throws, so the first kind that cannot be thrown ends the test.
        for (Geistart art : Geistart.values()) {
            if (art != Geistart.ANIMAGEIST && !art.wirfbar()) {
                helper.fail(art + " laesst sich nicht werfen, sollte aber");
            }
        }
        helper.succeed();
    }

    /**
     * Die sechs Rufe und Geistrituale gibt es, und keines kostet mehr, als ein
     * Altar fasst.
     */
    @GameTest(template = "leer")
    public static void dieRufeStehenBeiDenRitualen(GameTestHelper helper) {
        // All six rituals are looked up by name. A missing one fails just like one that costs too
        // much.
        String[] namen = {"windlingsruf", "nixenruf", "glutlingsruf", "animaruf", "beseelung", "loesen"};
        for (String name : namen) {
            com.norvifen.ritual.Ritual r = com.norvifen.ritual.Ritual.alle().stream()
                    .filter(x -> x.name().equals(name)).findFirst().orElse(null);
            if (r == null) {
                helper.fail("Das Ritual " + name + " fehlt");
            } else if (r.kosten() > 140) {
                helper.fail(name + " kostet mehr, als ein Altar fasst: " + r.kosten());
            }
        }
        helper.succeed();
    }

    /**
     * Unter Erdung nimmt sich ein freier Geist den Spieler nicht vor, und der
     * Animageist greift nie an.
     */
    @GameTest(template = "leer")
    public static void erdungHaeltDieGeisterFern(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        GeistEntity geist = new GeistEntity(helper.getLevel(), Geistart.GLUTLING, spieler.position());
        helper.getLevel().addFreshEntity(geist);

        // ungeerdet nimmt er sich vor
        if (!geist.nimmtSichVor(spieler)) {
            helper.fail("Der Geist laesst einen Ungeerdeten in Ruhe");
        }
        // geerdet gar nicht
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(FyrMod.ERDUNG, 200));
        if (geist.nimmtSichVor(spieler)) {
            helper.fail("Der Geist greift trotz Erdung an");
        }
        // Grounding is removed so the Animageist is checked on an ungrounded player and refuses
        // only because of its own kind.
        spieler.removeEffect(FyrMod.ERDUNG);
        // der Animageist greift nie an
        GeistEntity anima = new GeistEntity(helper.getLevel(), Geistart.ANIMAGEIST, spieler.position());
        if (anima.nimmtSichVor(spieler)) {
            helper.fail("Der Animageist greift an");
        }
        helper.succeed();
    }

    /**
     * Jedes mehrteilige Bauwerk setzt bei jedem Versuch mindestens zwei Teile.
     * Geprueft wird die Erzeugung selbst (StructureStart), ohne dass dafuer ein
     * Chunk geladen werden muss.
     */
    @GameTest(template = "leer")
    public static void jedeMehrteiligeStrukturSetztAlleTeile(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> register =
                level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        net.minecraft.core.Holder.Reference<net.minecraft.world.level.biome.Biome> ebene =
                level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME)
                        .getOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
        // A flat world with 60 layers of stone over plains, so structure generation does not
        // depend on the level's own terrain.
        net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings schichten =
                new net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings(
                        java.util.Optional.empty(), ebene, java.util.List.of())
                        .withBiomeAndLayers(java.util.List.of(
                                new net.minecraft.world.level.levelgen.flat.FlatLayerInfo(
                                        60, net.minecraft.world.level.block.Blocks.STONE)),
                                java.util.Optional.empty(), ebene);
        net.minecraft.world.level.levelgen.FlatLevelSource erzeuger =
                new net.minecraft.world.level.levelgen.FlatLevelSource(schichten);
        // Heights from -64 with 384 blocks, covering y -64 up to 319.
        net.minecraft.world.level.LevelHeightAccessor hoehe =
                net.minecraft.world.level.LevelHeightAccessor.create(-64, 384);

        String[] mehrteilig = {"krypta", "golemturm", "hexenbaum",
                "hexenhuette_wald", "hexenhuette_dunkelwald", "hexenhuette_fichtenwald"};
        StringBuilder fehler = new StringBuilder();
        for (String name : mehrteilig) {
            net.minecraft.world.level.levelgen.structure.Structure struktur =
                    register.get(FyrMod.id(name));
            // An unregistered structure is recorded and skipped so the others are still checked.
            if (struktur == null) {
                fehler.append(name).append(": nicht registriert; ");
                continue;
            }
            // Four attempts per structure, each with its own seed and chunk. Attempt 2 uses seed +
            // 15838 at chunk (10, 6).
            for (int versuch = 0; versuch < 4; versuch++) {
                // The zero is the reference count, and the biome check accepts every biome so
                // placement is never refused for biome reasons.
                net.minecraft.world.level.levelgen.structure.StructureStart anfang = struktur.generate(
                        level.registryAccess(), erzeuger, erzeuger.getBiomeSource(),
                        level.getChunkSource().randomState(), level.getStructureManager(),
                        level.getSeed() + versuch * 7919L, new net.minecraft.world.level.ChunkPos(versuch * 5, versuch * 3),
                        0, hoehe, biom -> true);
                // A start that is not valid counts as zero pieces.
                int teile = anfang.isValid() ? anfang.getPieces().size() : 0;
                // The first attempt with fewer than two pieces is recorded and ends the attempts
                // for this structure. All errors are reported together at the end.
                if (teile < 2) {
                    fehler.append(name).append(": ").append(teile).append(" Teil(e) bei Versuch ").append(versuch)
                            .append("; ");
                    break;
                }
            }
        }
        if (fehler.length() > 0) {
            helper.fail("Unvollstaendig gesetzt - " + fehler);
        } else {
            helper.succeed();
        }
    }

    /**
     * Das Buch der Krypta liegt im Phylakterium der Gruft und in keiner Kiste;
     * die Gruft hat ihre Tuer und ihre Leiter.
     */
    @GameTest(template = "leer")
    public static void dieKryptaTraegtBuchUndKugel(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager
                verwalter = level.getServer().getStructureManager();
        java.util.Optional<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate>
                eingang = verwalter.get(FyrMod.id("krypta"));
        java.util.Optional<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate>
                gruft = verwalter.get(FyrMod.id("krypta_gruft"));
        net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings einstellungen =
                new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings();

        // Without both templates none of the block counts below would mean anything.
        if (eingang.isEmpty() || gruft.isEmpty()) {
            helper.fail("Die Krypta-Schablonen laden nicht");
            return;
        }
        // jedes Stueck hat genau einen Anschluss, ueber den es zusammenwaechst
        if (eingang.get().filterBlocks(BlockPos.ZERO, einstellungen,
                 net.minecraft.world.level.block.Blocks.JIGSAW).size() != 1
                || gruft.get().filterBlocks(BlockPos.ZERO, einstellungen,
                 net.minecraft.world.level.block.Blocks.JIGSAW).size() != 1) {
            helper.fail("Eingang und Gruft haben nicht je genau einen Anschluss");
            return;
        }
        // genau ein Phylakterium, und es traegt das Buch
        List<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo>
                steine = gruft.get().filterBlocks(BlockPos.ZERO, einstellungen,
                com.norvifen.FyrMod.PHYLAKTERIUM.get());
        if (steine.size() != 1) {
            helper.fail("Die Gruft hat " + steine.size() + " Phylakterien statt genau einem");
            return;
        }
        if (!steine.get(0).state().getValue(com.norvifen.nekromantie.PhylakteriumBlock.TRAEGT)) {
            helper.fail("Das Phylakterium traegt kein Buch");
            return;
        }
        // und das Buch ist nicht noch zusaetzlich in einer Kiste
        for (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo kiste
                : gruft.get().filterBlocks(BlockPos.ZERO, einstellungen,
                net.minecraft.world.level.block.Blocks.CHEST)) {
            // A chest counts as holding the book when its stored data mentions the book's id
            // anywhere.
            if (kiste.nbt() != null && kiste.nbt().toString().contains("fyr:buch_nekromantie")) {
                helper.fail("Das Buch liegt noch in einer Kiste");
                return;
            }
        }
        // die Kammer hat ihre Tuer und der Schacht seine Leiter
        int tuer = gruft.get().filterBlocks(BlockPos.ZERO, einstellungen,
                net.minecraft.world.level.block.Blocks.CHISELED_DEEPSLATE).size();
        // The door needs at least three chiseled deepslate blocks; more are allowed.
        if (tuer < 3) {
            helper.fail("Die Tuer zur Kammer fehlt (" + tuer + " gemeisselte Bloecke)");
            return;
        }
        // At least eight ladder blocks in the shaft.
        if (gruft.get().filterBlocks(BlockPos.ZERO, einstellungen,
                net.minecraft.world.level.block.Blocks.LADDER).size() < 8) {
            helper.fail("Die Leiter in die Gruft ist zu kurz");
            return;
        }
        helper.succeed();
    }

    /**
     * Was an die Seele gebunden ist, faellt beim Tod nicht; nur das uebrige
     * faellt. Beim Wiederkehren bekommt der Spieler das Gebundene zurueck.
     */
    @GameTest(template = "leer")
    public static void seelengebundenesBleibtBeimTod(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        ItemStack schwert = new ItemStack(net.minecraft.world.item.Items.IRON_SWORD);
        com.norvifen.nekromantie.Seelenbindung.binde(schwert, spieler);
        if (!spieler.getUUID().equals(com.norvifen.nekromantie.Seelenbindung.gebundenAn(schwert))) {
            helper.fail("Das Schwert kennt seine Seele nicht");
            return;
        }

        ItemStack brot = new ItemStack(net.minecraft.world.item.Items.BREAD, 3);
        BlockPos mitte = helper.absolutePos(new BlockPos(2, 2, 2));
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        drops.add(new net.minecraft.world.entity.item.ItemEntity(level, mitte.getX(), mitte.getY(), mitte.getZ(), schwert));
        drops.add(new net.minecraft.world.entity.item.ItemEntity(level, mitte.getX(), mitte.getY(), mitte.getZ(), brot));

        // behalte must take the bound sword out of the drop list and report it. Only the bread may
        // remain to fall.
        int behalten = com.norvifen.nekromantie.Seelenbindung.behalte(spieler, drops);
        if (behalten != 1 || drops.size() != 1 || !drops.get(0).getItem().is(net.minecraft.world.item.Items.BREAD)) {
            helper.fail("Beim Tod blieb nicht genau das Schwert: behalten " + behalten + ", faellt " + drops.size());
            return;
        }

        // nach dem Wiederkehren hat der Spieler es wieder in der Tasche
        spieler.getInventory().clearContent();
        int zurueck = com.norvifen.nekromantie.Seelenbindung.gibZurueck(spieler);
        boolean da = spieler.getInventory().items.stream()
                .anyMatch(s -> s.is(net.minecraft.world.item.Items.IRON_SWORD)
                        && com.norvifen.nekromantie.Seelenbindung.gebunden(s));
        // After returning it, nothing may stay in the taken-along attachment.
        if (zurueck != 1 || !da || !spieler.getData(com.norvifen.nekromantie.Seelenbindung.ATT_MITGENOMMEN).isEmpty()) {
            helper.fail("Beim Wiederkehren kam das Schwert nicht zurueck");
            return;
        }
        helper.succeed();
    }

    /**
     * Die Seelenbindung zahlt mit den Seelen der Sichel in der freien Hand.
     * Verlaesst der Wirkende den Ring, bricht sie ab: das gehaltene Stueck und
     * die Gaben fallen, und das Mal vergeht.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void dieSeelenbindungZahltAusDerSichel(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // The player is given rituals and both unlocks up front, so only the scythe's souls decide
        // whether the ritual starts.
        spieler.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "nekromantie");

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);

        // die Sichel in der freien Hand, und alle drei Gaben auf den Staendern
        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        spieler.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, sichel);
        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        SpurnadelItem.bindeSpur(rune, spieler.getUUID(), spieler.getGameProfile().getName());
        ItemStack[] gaben = {rune, new ItemStack(FyrMod.RUNENKNOCHEN.get()),
                new ItemStack(FyrMod.EIBE_HOLZ.setzling().get())};
        // Three stands, each two blocks from the mark: east, west and south.
        BlockPos[] orte = {mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0), mitte.offset(0, 0, 2)};
        for (int i = 0; i < orte.length; i++) {
            helper.setBlock(orte[i].below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((com.norvifen.block.entity.FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                    .greifeZu(spieler, gaben[i]);
        }

        BlockPos absMitte = helper.absolutePos(mitte);
        // The caster stands on the centre of the mark.
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        // die Axt in der Hand soll beim Abbruch vor das Mal fallen
        ItemStack axt = new ItemStack(net.minecraft.world.item.Items.IRON_AXE);
        spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, axt);
        com.norvifen.block.entity.RitualmalBlockEntity mal =
                (com.norvifen.block.entity.RitualmalBlockEntity) level.getBlockEntity(absMitte);

        // ohne Seelen in der Sichel zuendet nichts
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, spieler);
            if (mal.laeuft()) {
                helper.fail("Die Seelenbindung zuendet ohne Seelen in der Sichel");
                return;
            }
            // mit acht Seelen zuendet sie, danach bleiben zwei
            SichelItem.setzeSeelen(sichel, 8);
            mal.zuende(level, spieler);
            if (!mal.laeuft()) {
                helper.fail("Die Seelenbindung zuendet nicht, obwohl die Sichel acht Seelen traegt");
                return;
            }
            int leer = SichelItem.seelen(sichel);
            if (leer != 2) {
                helper.fail("Die Sichel traegt " + leer + " Seelen statt 2");
                return;
            }
            // der Wirkende verlaesst den Ring - das Ritual muss abbrechen
            spieler.setPos(absMitte.getX() + 0.5 + 5, absMitte.getY(), absMitte.getZ() + 0.5);
            // 25 ticks later the abort must already have happened. Together with the first 2 ticks
            // that is 27, inside the 200-tick timeout.
            helper.runAfterDelay(25, () -> {
                if (mal.laeuft()) {
                    helper.fail("Die Seelenbindung laeuft weiter, obwohl der Wirkende den Ring verliess");
                    return;
                }
                // The axe held in the main hand must lie as an item within three blocks of the
                // mark.
                boolean axtDa = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                                new AABB(absMitte).inflate(3)).stream()
                        .anyMatch(e -> e.getItem().is(net.minecraft.world.item.Items.IRON_AXE));
                if (!axtDa) {
                    helper.fail("Das gehaltene Stueck ist beim Abbruch nicht vor das Mal gefallen");
                    return;
                }
                // und keine Gabe bleibt auf einem Staender liegen
                for (BlockPos o : orte) {
                    net.minecraft.world.level.block.entity.BlockEntity staender = level.getBlockEntity(helper.absolutePos(o));
                    if (staender instanceof com.norvifen.block.entity.FokusstaenderBlockEntity s && !s.gabe().isEmpty()) {
                        helper.fail("Nach dem Abbruch liegt noch " + s.gabe() + " auf dem Staender");
                        return;
                    }
                }
                // die letzte Gabe liegt als Item in der Naehe
                boolean setzlingDa = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                                new AABB(absMitte).inflate(4)).stream()
                        .anyMatch(e -> e.getItem().is(FyrMod.EIBE_HOLZ.setzling().get().asItem()));
                if (!setzlingDa) {
                    helper.fail("Die letzte Gabe fiel beim Abbruch nicht vom Staender");
                    return;
                }
                // mit dem Abbruch endet auch das Mal
                if (level.getBlockState(absMitte).is(FyrMod.RITUALMAL.get())) {
                    helper.fail("Das Mal steht nach dem Abbruch noch");
                    return;
                }
                helper.succeed();
            });
        });
    }

    /**
     * Jeder Daemonenruf und jeder Fluch gelingt nur nachts.
     */
    @GameTest(template = "leer")
    public static void jederDaemonKommtNurNachts(GameTestHelper helper) {
        // Eleven rituals: six demon calls and five curses. A missing one fails the same way as one
        // that works by day.
        for (String name : java.util.List.of("vharokruf", "glutmaulruf", "wandererruf", "morvathruf",
                "velisraruf", "spiegelruf", "fluch_wahnsinn", "fluch_spiegel", "fluch_hunger",
                "fluch_kraehen", "fluch_schwere")) {
            com.norvifen.ritual.Ritual ritual = com.norvifen.ritual.Ritual.alle().stream()
                    .filter(r -> r.name().equals(name)).findFirst().orElse(null);
            if (ritual == null) {
                helper.fail("Das Ritual " + name + " gibt es nicht");
                return;
            }
            if (!ritual.nurNachts()) {
                helper.fail(name + " gelingt auch bei Tag");
                return;
            }
        }
        helper.succeed();
    }

}
