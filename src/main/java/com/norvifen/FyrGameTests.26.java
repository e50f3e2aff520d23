package com.norvifen;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.ModerpasteItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Spieletests in einer echten Welt auf der Vorlage "leer".
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Der Rabe nimmt Glaenzendes, aber nicht alles: Gold gefaellt ihm, Erde nicht.
     * Von einem Haufen nimmt er genau ein Stueck, und getroffen laesst er die Beute fallen.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void rabeKlautGlaenzendes(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));
        var abs = helper.absolutePos(new BlockPos(2, 2, 2));
        // ItemEntity takes world coordinates, so the spot comes from absolutePos, offset to the
        // block centre and just above the stone.
        var nugget = new ItemEntity(level, abs.getX() + 0.5, abs.getY() + 0.2, abs.getZ() + 0.5,
                new ItemStack(Items.GOLD_NUGGET, 3));
        if (!rabe.gefaellt(nugget.getItem())) helper.fail("Gold gefaellt ihm nicht");
        if (rabe.gefaellt(new ItemStack(Items.DIRT))) helper.fail("Erde gefaellt ihm");

        // The pile must be in the level so the later count around the spot can find it.
        level.addFreshEntity(nugget);
        rabe.nimmBeute(nugget);
        // The pile held three, so taking exactly one leaves a count of 2 on the ground.
        if (!rabe.traegtBeute() || nugget.getItem().getCount() != 2)
            helper.fail("Er nimmt nicht genau eines");

        // Generic damage of 1 must be enough to make him drop his loot.
        rabe.hurt(level.damageSources().generic(), 1f);
        if (rabe.traegtBeute()) helper.fail("Getroffen haelt er die Beute fest");

        // Die fallengelassene Beute liegt wieder bei den anderen: zusammen drei
        helper.assertItemEntityCountIs(Items.GOLD_NUGGET, new BlockPos(2, 2, 2), 3.0, 3);
        helper.succeed();
    }

    /**
     * Er pickt frische Saat, aber keinen gewachsenen Weizen - und mit einer
     * Vogelscheuche in der Naehe gar nichts.
     */
    @GameTest(template = "leer")
    public static void vogelscheucheHaeltDenRabenFern(GameTestHelper helper) {
        var level = helper.getLevel();

        // Frisch eingesaeter Weizen: ohne Scheuche Freiwild ...
        BlockPos acker = new BlockPos(2, 1, 2);
        helper.setBlock(acker, Blocks.FARMLAND);
        helper.setBlock(acker.above(), Blocks.WHEAT.defaultBlockState());
        var saat = helper.absolutePos(acker.above());
        // darfPfluecken is given the absolute position, because the level works in world
        // coordinates, not test-relative ones.
        if (!RabeEntity.darfPfluecken(level, saat))
            helper.fail("Frische Saat ohne Scheuche gilt nicht als Freiwild");

        // ... gewachsener Weizen dagegen nicht.
        helper.setBlock(acker.above(),
                Blocks.WHEAT.defaultBlockState().setValue(net.minecraft.world.level.block.CropBlock.AGE, 4));
        if (RabeEntity.darfPfluecken(level, saat))
            helper.fail("Er pickt gewachsenen Weizen");
        // This resets to fresh seed, so that in the next check only the scarecrow can make the
        // difference.
        helper.setBlock(acker.above(), Blocks.WHEAT.defaultBlockState());

        // Fuenf Bloecke weiter steht die Scheuche: mit ihr bleibt selbst frische Saat verschont.
        helper.setBlock(new BlockPos(7, 1, 2), Blocks.STONE);
        // The scarecrow stands on the stone, five blocks along x from the seed at x=2.
        helper.setBlock(new BlockPos(7, 2, 2), FyrMod.VOGELSCHEUCHE.get());
        if (RabeEntity.darfPfluecken(level, saat))
            helper.fail("Die Vogelscheuche schreckt ihn nicht");

        helper.succeed();
    }


    /**
     * Der Rabe laesst sich mit Kuerbiskernen zaehmen; gezaehmt sieht er ohne Anlass
     * keine Gefahr.
     */
    @GameTest(template = "leer")
    public static void rabeLaesstSichZaehmen(GameTestHelper helper) {
        var level = helper.getLevel();

        BlockPos boden = new BlockPos(2, 1, 2);
        helper.setBlock(boden, Blocks.STONE);
        var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));
        var spieler = helper.makeMockServerPlayerInLevel();

        if (!rabe.isFood(new ItemStack(Items.PUMPKIN_SEEDS))
                || rabe.isFood(new ItemStack(Items.GOLD_NUGGET)))
            helper.fail("Kuerbiskerne sind sein Futter, Nuggets nicht");

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PUMPKIN_SEEDS, 64));
        // Zaehmen kann mehrere Versuche brauchen: bis zu vierzig Kerne reichen
        for (int i = 0; i < 40 && !rabe.isTame(); i++)
            rabe.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (!rabe.isTame()) helper.fail("Vierzig Kuerbiskerne, und er bleibt wild");
        if (rabe.siehtGefahr() != null) helper.fail("Er sieht Gefahr, wo keine ist");

        helper.succeed();
    }

    /** Die Moderpaste braucht drei Staemme in einer Reihe; ein einzelner reicht nicht. */
    @GameTest(template = "leer")
    public static void moderpasteBrauchtDreiInEinerReihe(GameTestHelper helper) {
        var level = helper.getLevel();

        // Ein einzelner Stamm ist keine Reihe
        helper.setBlock(new BlockPos(1, 2, 1), Blocks.OAK_LOG);
        // findeReihe gives null when there is no row. A single log must give null.
        if (com.norvifen.item.ModerpasteItem.findeReihe(level, helper.absolutePos(new BlockPos(1, 2, 1))) != null)
            helper.fail("Ein einzelner Stamm gilt schon als Reihe");

        // Drei in einer Reihe - und vom mittleren aus zaehlen die Enden mit
        for (int i = 0; i < 3; i++)
            helper.setBlock(new BlockPos(3 + i, 2, 3), Blocks.SPRUCE_LOG);
        // The row runs x=3..5, and it is queried from the middle at x=4. Both ends must be
        // counted, giving 3.
        var reihe = com.norvifen.item.ModerpasteItem.findeReihe(level, helper.absolutePos(new BlockPos(4, 2, 3)));
        if (reihe == null || reihe.size() != 3)
            helper.fail("Drei Staemme in einer Reihe werden nicht erkannt");

        helper.succeed();
    }

    /**
     * Der modrige Stamm traegt nach jedem Tag einen Pilz mehr, hoechstens drei, und
     * gibt beim Pfluecken die Sorte, die er zeigt.
     */
    @GameTest(template = "leer")
    public static void modrigerStammTraegtPilze(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos wo = new BlockPos(2, 2, 2);

        helper.setBlock(wo, FyrMod.MODRIGER_STAMM.get());
        var abs = helper.absolutePos(wo);
        if (!(level.getBlockEntity(abs) instanceof com.norvifen.block.entity.ModrigerStammBlockEntity be))
            { helper.fail("Kein Stand am modrigen Stamm"); return; }
        // After starting to ripen, a step with no time passed must not yet show a mushroom.
        be.beginneReifen(level);
        com.norvifen.block.entity.ModrigerStammBlockEntity.schritt(level, be);
        if (be.traegtPilz()) helper.fail("Er traegt sofort einen Pilz");

        // Jeder Tag bringt einen Pilz mehr
        for (int tag = 1; tag <= 3; tag++) {
            // One day is 24000 ticks; the extra 40 make sure a full day has passed. Each round
            // moves the clock forward by 24040 ticks.
            level.setDayTime(level.getDayTime() + 24000 + 40);
            // The block entity is read again from the level each time, rather than reusing be.
            com.norvifen.block.entity.ModrigerStammBlockEntity.schritt(level, helperStand(level, abs));
            // PILZE must match the number of days so far: 1, 2, then 3.
            int drauf = level.getBlockState(abs).getValue(com.norvifen.block.ModrigerStammBlock.PILZE);
            if (drauf != tag) { helper.fail("Nach " + tag + " Tagen sitzen " + drauf + " Pilze darauf"); return; }
        }

        // Ein vierter Tag bringt keinen vierten - mehr als drei Pilze traegt er nicht
        level.setDayTime(level.getDayTime() + 24000 + 40);
        com.norvifen.block.entity.ModrigerStammBlockEntity.schritt(level, helperStand(level, abs));
        if (level.getBlockState(abs).getValue(com.norvifen.block.ModrigerStammBlock.PILZE) != 3)
            helper.fail("Er waechst ueber drei Pilze hinaus");

        // Gepflueckt wird die Sorte, die der Stamm zeigt: braun gibt braune, sonst rote
        boolean zeigtBraun = level.getBlockState(abs).getValue(com.norvifen.block.ModrigerStammBlock.BRAUN);
        var erwartet = zeigtBraun ? Items.BROWN_MUSHROOM : Items.RED_MUSHROOM;
        for (int i = 0; i < 3; i++) {
            // Three picks take the stem from three mushrooms down to none. The two days that
            // follow must then give exactly two.
            var geerntet = helperStand(level, abs).pflueckeEinen(level, level.getBlockState(abs));
            if (!geerntet.is(erwartet))
                { helper.fail("Der Stamm zeigt " + (zeigtBraun ? "braun" : "rot") + ", gibt aber " + geerntet); return; }
        }

        // Nach dem Pfluecken waechst er wieder nach: zwei Tage, zwei Pilze
        for (int i = 0; i < 2; i++) {
            level.setDayTime(level.getDayTime() + 24000 + 40);
            com.norvifen.block.entity.ModrigerStammBlockEntity.schritt(level, helperStand(level, abs));
        }
        if (level.getBlockState(abs).getValue(com.norvifen.block.ModrigerStammBlock.PILZE) != 2)
            helper.fail("Nach dem Pfluecken sitzen nicht zwei darauf");

        // Ein Rechtsklick ohne Gegenstand laesst Pilze fallen
        var hexe = helper.makeMockServerPlayerInLevel();
        // She is switched to survival, so the right-click is tested as an ordinary player.
        hexe.setGameMode(GameType.SURVIVAL);
        level.getBlockState(abs).useWithoutItem(level, hexe,
                new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
        int pilze = 0;
        // The discard sits outside the if, so every item entity in the box is removed, not only
        // mushrooms. The count covers both colours and sums stack sizes.
        for (var it : level.getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(3)))
            { if (it.getItem().is(Items.RED_MUSHROOM) || it.getItem().is(Items.BROWN_MUSHROOM))
                pilze += it.getItem().getCount(); it.discard(); }
        if (pilze < 1) helper.fail("Der Rechtsklick laesst keinen Pilz fallen");

        helper.succeed();
    }

    /**
     * This casts whatever block entity stands at abs. Any other type fails with
     * ClassCastException, and null passes through if there is none.
     */
    private static com.norvifen.block.entity.ModrigerStammBlockEntity helperStand(
            net.minecraft.server.level.ServerLevel level, BlockPos abs) {
        return (com.norvifen.block.entity.ModrigerStammBlockEntity) level.getBlockEntity(abs);
    }

    /** Der Wachstumsstab: ein Klick, und die ganze Reihe ist voll. */
    @GameTest(template = "leer")
    public static void wachstumsstabFuelltDieReihe(GameTestHelper helper) {
        var level = helper.getLevel();

        // Drei modrige Staemme in einer Reihe
        for (int i = 0; i < 3; i++)
            helper.setBlock(new BlockPos(1 + i, 2, 2), FyrMod.MODRIGER_STAMM.get());

        // Die Hexe nimmt den Stab und setzt ihn auf den mittleren
        var hexe = helper.makeMockServerPlayerInLevel();
        hexe.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(FyrMod.WACHSTUMSSTAB.get()));
        BlockPos mitte = helper.absolutePos(new BlockPos(2, 2, 2));
        // useOn is called directly on the middle stem, so the whole row must fill from that single
        // hit.
        FyrMod.WACHSTUMSSTAB.get().useOn(new UseOnContext(level, hexe, InteractionHand.MAIN_HAND,
                hexe.getMainHandItem(), new BlockHitResult(Vec3.atCenterOf(mitte), Direction.UP, mitte, false)));

        // Alle drei voll - die Reihe mit, nicht nur der getroffene Stamm
        for (int i = 0; i < 3; i++) {
            int drauf = helper.getBlockState(new BlockPos(1 + i, 2, 2))
                    .getValue(com.norvifen.block.ModrigerStammBlock.PILZE);
            if (drauf != 3) { helper.fail("Stamm " + i + " traegt " + drauf + " statt 3 Pilze"); return; }
        }
        helper.succeed();
    }

    /** Die Rabenfeder zaehlt als Feder und taugt fuer die Pfeil-Rezepte. */
    @GameTest(template = "leer")
    public static void rabenfederTaugtAlsPfeilfeder(GameTestHelper helper) {
        var feder = new ItemStack(FyrMod.RABENFEDER.get());
        // c:feathers is the common feather tag that the arrow recipes are checked against.
        var tag = net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.ITEM,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("c", "feathers"));
        if (!feder.is(tag)) { helper.fail("Die Rabenfeder gilt nicht als Feder (#c:feathers)"); return; }

        // Das Silberpfeil-Rezept nimmt die Feder
        var silber = helper.getLevel().getRecipeManager().byKey(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "silberpfeil"));
        if (silber.isEmpty()) { helper.fail("Das Silberpfeil-Rezept fehlt"); return; }
        boolean nimmtSie = false;
        // Every candidate item of every ingredient is checked. A single match is enough.
        for (var zutat : silber.get().value().getIngredients())
            for (var stack : zutat.getItems())
                if (stack.is(FyrMod.RABENFEDER.get())) nimmtSie = true;
        if (!nimmtSie) helper.fail("Der Silberpfeil nimmt keine Rabenfeder");

        // Und unabhaengig davon ein eigenes Pfeil-Rezept mit Rabenfeder
        var pfeil = helper.getLevel().getRecipeManager().byKey(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "pfeil_rabenfeder"));
        if (pfeil.isEmpty()) { helper.fail("Das Pfeil-Rezept mit Rabenfeder fehlt"); return; }

        helper.succeed();
    }

    /** Der modrige Stamm zaehlt als Holz, und die Paste nimmt ihn kein zweites Mal. */
    @GameTest(template = "leer")
    public static void modrigerStammGiltAlsHolz(GameTestHelper helper) {
        // Only the default state is checked against the tags.
        BlockState zustand = FyrMod.MODRIGER_STAMM.get().defaultBlockState();
        if (!zustand.is(BlockTags.LOGS)) helper.fail("Er gilt nicht als Stamm");
        if (!zustand.is(BlockTags.LOGS_THAT_BURN)) helper.fail("Er brennt nicht wie Holz");
        if (!zustand.is(BlockTags.MINEABLE_WITH_AXE)) helper.fail("Die Axt hilft beim Abbau nicht");

        // Eine Reihe modriger Staemme ist fuer die Paste keine neue Reihe
        helper.setBlock(new BlockPos(1, 2, 1), FyrMod.MODRIGER_STAMM.get());
        helper.setBlock(new BlockPos(2, 2, 1), FyrMod.MODRIGER_STAMM.get());
        helper.setBlock(new BlockPos(3, 2, 1), FyrMod.MODRIGER_STAMM.get());
        // Modrige Staemme must not count as a row for the paste, so null is expected even for
        // three of them.
        if (ModerpasteItem.findeReihe(helper.getLevel(), helper.absolutePos(new BlockPos(2, 2, 1))) != null)
            helper.fail("Die Paste nimmt modrige Staemme ein zweites Mal");

        helper.succeed();
    }

    /** Bricht ein modriger Stamm aus der Reihe, zerfallen die anderen mit. */
    @GameTest(template = "leer")
    public static void modrigeStaemmeZerfallenGemeinsam(GameTestHelper helper) {
        var level = helper.getLevel();

        // Drei in einer Reihe
        for (int i = 0; i < 3; i++)
            helper.setBlock(new BlockPos(1 + i, 2, 2), FyrMod.MODRIGER_STAMM.get());

        // Zuerst stehen alle drei
        for (int i = 0; i < 3; i++)
            if (!helper.getBlockState(new BlockPos(1 + i, 2, 2))
                    .is(FyrMod.MODRIGER_STAMM.get())) { helper.fail("Der Stamm " + i + " steht gar nicht"); return; }

        // Der mittlere bricht - und die beiden anderen zerfallen gleich mit
        level.removeBlock(helper.absolutePos(new BlockPos(2, 2, 2)), false);
        for (int i = 0; i < 3; i++)
            if (helper.getBlockState(new BlockPos(1 + i, 2, 2))
                    .is(FyrMod.MODRIGER_STAMM.get())) { helper.fail("Stamm " + i + " steht noch, obwohl einer brach"); return; }

        helper.succeed();
    }

    /** Der Rabe nimmt nur eine Made zugleich, und sie wird mit ihm gespeichert. */
    @GameTest(template = "leer")
    public static void rabeNimmtNurEineMade(GameTestHelper helper) {
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));
        // Frisch gespawnt traegt er keine Made
        if (rabe.hatMade()) helper.fail("Er hat von sich aus schon eine Made");

        if (!rabe.nimmMade()) helper.fail("Er nimmt die erste Made nicht");
        // A second Made must be refused while he already carries one.
        if (rabe.nimmMade()) helper.fail("Er nimmt eine zweite Made an");

        // Die Made steht in den gespeicherten Daten
        var tag = new net.minecraft.nbt.CompoundTag();
        rabe.addAdditionalSaveData(tag);
        // The Made flag is stored under the key "Made" in the save data.
        if (!tag.getBoolean("Made")) helper.fail("Die Made steht nicht im Stand - der Ausflug verliert sie");

        rabe.madeVerbraucht();
        if (rabe.hatMade()) helper.fail("Die verbrauchte Made haengt nach");
        helper.succeed();
    }

    /** Jede Buchsperre muss auf ein Advancement zeigen, das es gibt. */
    @GameTest(template = "leer")
    public static void keineBuchsperreZeigtInsLeere(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var sperren = buchsperren(helper);
        // Fewer than two locks found is taken to mean the book entries were not read at all.
        if (sperren.size() < 2)
            { helper.fail("Nur " + sperren.size() + " Buchsperren gefunden - die Eintraege werden nicht gelesen"); return; }
        for (String sperre : sperren) {
            // tryParse gives null for a malformed id, and get gives null for an unknown
            // advancement. Both count as a failure.
            var ort = net.minecraft.resources.ResourceLocation.tryParse(sperre);
            if (ort == null || server.getAdvancements().get(ort) == null) {
                helper.fail("Ein Buch-Eintrag ist hinter " + sperre + " gesperrt - das gibt es nicht");
                return;
            }
        }
        helper.succeed();
    }

    private static java.util.Set<String> buchsperren(GameTestHelper helper) {
        var gefunden = new java.util.HashSet<String>();
        for (String eintrag : buchEintraege(helper)) {
            var d = ladeJson(helper, "/assets/fyr/buecher/" + eintrag);
            // An entry that ladeJson does not deliver is skipped.
            if (d == null) continue;
            // Locks may sit on the whole entry and on each page. Each is prefixed with "fyr:", and
            // the set drops duplicates.
            if (d.has("braucht"))
                for (var b : d.getAsJsonArray("braucht")) gefunden.add("fyr:" + b.getAsString());
            // Every entry read must have a "seiten" array; it is iterated without a has check.
            for (var seite : d.getAsJsonArray("seiten")) {
                var s = seite.getAsJsonObject();
                if (s.has("braucht"))
                    for (var b : s.getAsJsonArray("braucht")) gefunden.add("fyr:" + b.getAsString());
            }
        }
        return gefunden;
    }

    /** Die Tollkirsche gibt auch ohne Schleierblick Samen und, reif, Beeren. */
    @GameTest(template = "leer")
    public static void tollkirscheGibtOhneSchleierblick(GameTestHelper helper) {
        var level = helper.getLevel();
        var hexe = helper.makeMockServerPlayerInLevel();
        hexe.setGameMode(GameType.SURVIVAL);
        // The Schleierblick effect is removed so that the drops are tested without it.
        hexe.removeEffect(com.norvifen.FyrMod.SCHLEIERBLICK);

        // Unreif abgebaut gibt der Strauch Samen
        BlockPos beet = new BlockPos(3, 2, 3);
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.FARMLAND);
        helper.setBlock(beet, FyrMod.BELLADONNA.get());
        BlockPos abs = helper.absolutePos(beet);
        var busch = (com.norvifen.block.WachsendeSchleierpflanzeBlock) FyrMod.BELLADONNA.get();
        // This is called with no block entity and an empty tool, as a bare-handed break.
        busch.playerDestroy(level, hexe, abs, level.getBlockState(abs), null, ItemStack.EMPTY);
        if (zaehle(level, abs, FyrMod.BELLADONNASAMEN.get()) < 1)
            helper.fail("Der unreife Strauch gibt keinen Samen");

        // Reif abgebaut gibt er Beeren und Samen
        helper.setBlock(beet, FyrMod.BELLADONNA.get());
        busch.sofortReifen(level, abs, level.getBlockState(abs));
        busch.playerDestroy(level, hexe, abs, level.getBlockState(abs), null, ItemStack.EMPTY);
        int beeren = 0, samen = 0;
        for (var it : level.getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(2))) {
            if (it.getItem().is(FyrMod.BELLADONNA_BEEREN.get())) beeren += it.getItem().getCount();
            if (it.getItem().is(FyrMod.BELLADONNASAMEN.get())) samen += it.getItem().getCount();
            it.discard();
        }
        if (beeren < 1) helper.fail("Der reife Strauch gibt keine Beeren");
        if (samen < 1) helper.fail("Der reife Strauch gibt keinen Samen");

        helper.succeed();
    }

    /** Zaehlt die Gegenstaende der Art nahe der Stelle und raeumt alle Gegenstaende dort weg. */
    private static int zaehle(net.minecraft.server.level.ServerLevel level, BlockPos wo, net.minecraft.world.item.Item was) {
        int n = 0;
        // inflate(2) widens the block box by two blocks on every side.
        for (var it : level.getEntitiesOfClass(ItemEntity.class, new AABB(wo).inflate(2)))
            { if (it.getItem().is(was)) n += it.getItem().getCount(); it.discard(); }
        return n;
    }

    /**
     * Auf der Schulter bleibt der Rabe bei kleinen Stuerzen sitzen und fliegt erst
     * bei tiefen ab.
     */
    @GameTest(template = "leer")
    public static void rabeHaeltSichBeiKleinemSturz(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));
        var hexe = helper.makeMockServerPlayerInLevel();
        // Flying off and vulnerability on make the fall distance act like a real fall for the
        // player.
        hexe.getAbilities().flying = false;
        hexe.getAbilities().invulnerable = false;
        rabe.tame(hexe);
        // The player stands at the raven and on the ground, so aufSchulter has him within reach.
        hexe.setPos(rabe.position());
        hexe.setOnGround(true);

        if (!rabe.aufSchulter(hexe)) helper.fail("Er huepft nicht auf die Schulter");

        // The fall checks run 25 ticks after mounting, not in the same tick.
        helper.runAfterDelay(25, () -> {
            // Ein Block Sturz: er bleibt sitzen
            hexe.fallDistance = 1f;
            hexe.aiStep();
            if (!RabeEntity.sitztAufSchulter(hexe)) helper.fail("Ein Block Sturz, und er ist schon fort");

            // Drei Bloecke: er bleibt noch sitzen
            hexe.fallDistance = 3f;
            hexe.aiStep();
            if (!RabeEntity.sitztAufSchulter(hexe)) helper.fail("Drei Bloecke werfen ihn schon herunter");

            // Sechs Bloecke: jetzt fliegt er ab
            hexe.fallDistance = 6f;
            hexe.aiStep();
            if (RabeEntity.sitztAufSchulter(hexe)) helper.fail("Sechs Bloecke, und er sitzt immer noch");
            helper.succeed();
        });
    }

}
