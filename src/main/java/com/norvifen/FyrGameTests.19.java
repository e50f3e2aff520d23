package com.norvifen;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Positions passed through helper are relative to the test structure. Calls that go straight to
 * the level, or to Ritualkreis.lies, need helper.absolutePos first.
 */
@GameTestHolder("fyr")
// Die Tests sollen ihre modulfesten Strukturen finden, nicht ihre Klassennamen
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Die Tabelle muss in sich stimmen, sonst wirkt ein Ritual nie oder nicht so wie gedacht. */
    @GameTest(template = "leer")
    public static void ritualtabelleStimmt(GameTestHelper helper) {
        Map<List<Integer>, List<String>> nachForm = new java.util.HashMap<>();
        for (Ritual r : Ritual.alle()) {
            // Zu teure Rituale sind unwirkbar, ob mit Lebenskraft oder mit Seelen
            if (r.zahltSeelen()) {
                // A ritual that pays in souls must cost between 1 and 64.
                if (r.kosten() <= 0 || r.kosten() > 64) {
                    helper.fail(r.name() + " kostet " + r.kosten() + " Seelen - das fasst kein Hort");
                }
            } else {
                // Life-force costs come in steps of 5. For example, 35 passes and 37 fails.
                if (r.kosten() % 5 != 0) {
                    helper.fail(r.name() + " kostet " + r.kosten() + " - nicht durch 5 teilbar");
                }
                // 140 is still allowed, and 145 fails.
                if (r.kosten() > 140) {
                    helper.fail(r.name() + " kostet mehr, als ein Altar fassen kann");
                }
            }
            Map<net.minecraft.world.item.Item, Integer> gesehen = new java.util.HashMap<>();
            for (java.util.function.Supplier<net.minecraft.world.item.Item> gabe : r.gaben()) {
                // merge returns the new count for this item. Two ender pearls pass, as the
                // divining-rod test uses them, but a third copy fails.
                int wieoft = gesehen.merge(gabe.get(), 1, Integer::sum);
                if (wieoft > 2) {
                    helper.fail(r.name() + " verlangt dreimal dasselbe");
                }
            }
            // An empty gift list passes the loop above without any fault, so it is checked
            // separately.
            if (r.gaben().isEmpty()) {
                helper.fail(r.name() + " hat keine Gaben");
            }
            for (int radius : r.ringe()) {
                boolean bekannt = false;
                // There is no break: a radius counts as known if any entry in RADIEN equals it.
                for (int m : Ritualkreis.RADIEN) bekannt |= m == radius;
                if (!bekannt) {
                    helper.fail(r.name() + " verlangt Ring " + radius + ", den es nicht gibt");
                }
            }
            // Strict ascent makes each ring list one fixed form, so the grouping below sees [3, 5]
            // and [5, 3] as the same figure; it also rejects a ring named twice, such as [3, 3].
            for (int i = 1; i < r.ringe().size(); i++) {
                if (r.ringe().get(i) <= r.ringe().get(i - 1)) {
                    helper.fail(r.name() + " nennt seine Ringe nicht aufsteigend");
                }
            }
            if (r.wirkradius() <= 0) {
                helper.fail(r.name() + " hat keinen Wirkradius");
            }
            nachForm.computeIfAbsent(r.ringe(), k -> new java.util.ArrayList<>()).add(r.name());
        }
        // Rituale mit derselben Figur muessen sich an den Gaben unterscheiden lassen,
        // sonst kann das Mal nicht sagen, welches davon laufen soll.
        for (Map.Entry<List<Integer>, List<String>> eintrag : nachForm.entrySet()) {
            // Rituals are collected again by their ring list, so every pair sharing a figure is
            // compared exactly once.
            List<Ritual> gleiche = Ritual.alle().stream()
                    .filter(r -> r.ringe().equals(eintrag.getKey())).toList();
            for (int a = 0; a < gleiche.size(); a++) {
                for (int b = a + 1; b < gleiche.size(); b++) {
                    // Gifts are sorted by their string form, so the order they are listed in does
                    // not matter. Duplicates are kept, so [A, A, B] still differs from [A, B].
                    List<net.minecraft.world.item.Item> einer = gleiche.get(a).gaben().stream()
                            .map(java.util.function.Supplier::get)
                            .sorted(java.util.Comparator.comparing(Object::toString)).toList();
                    List<net.minecraft.world.item.Item> anderer = gleiche.get(b).gaben().stream()
                            .map(java.util.function.Supplier::get)
                            .sorted(java.util.Comparator.comparing(Object::toString)).toList();
                    if (einer.equals(anderer)) {
                        helper.fail(gleiche.get(a).name() + " und " + gleiche.get(b).name()
                                + " sind nicht zu unterscheiden");
                    }
                }
            }
        }
        // Das billigste Ritual muss mit einem nackten Altar wirkbar sein
        int billigstes = Ritual.alle().stream().mapToInt(Ritual::kosten).min().orElse(0);
        // The minimum is taken over all rituals, including those that pay in souls. With no
        // rituals at all, orElse(0) lets this check pass.
        if (billigstes > 20) {
            helper.fail("Kein Ritual ist mit einem nackten Altar wirkbar");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void ortsruneMerktSichDenOrt(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.world.item.ItemStack rune = new net.minecraft.world.item.ItemStack(FyrMod.ORTSRUNE.get());
        if (OrtsruneItem.gebunden(rune)) {
            helper.fail("Eine frische Rune gilt als gebunden");
        }
        if (OrtsruneItem.ort(rune, level) != null) {
            helper.fail("Eine ungebundene Rune nennt einen Ort");
        }

        // Anklicken muss den Ort merken
        BlockPos ziel = helper.absolutePos(new BlockPos(1, 1, 1));
        // setBlock takes the relative (1, 1, 1), which is the same field as the absolute ziel. The
        // stone gives the click a real block to hit.
        helper.setBlock(new BlockPos(1, 1, 1), net.minecraft.world.level.block.Blocks.STONE);
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, rune);
        // The same stack sits both in the hand and in the context, so whatever binding the use
        // writes ends up on rune.
        FyrMod.ORTSRUNE.get().useOn(new net.minecraft.world.item.context.UseOnContext(level, spieler,
                net.minecraft.world.InteractionHand.MAIN_HAND, rune,
                new net.minecraft.world.phys.BlockHitResult(
                        net.minecraft.world.phys.Vec3.atCenterOf(ziel),
                        net.minecraft.core.Direction.UP, ziel, false)));
        if (!OrtsruneItem.gebunden(rune)) {
            helper.fail("Die Rune laesst sich nicht binden");
            return;
        }
        BlockPos gemerkt = OrtsruneItem.ort(rune, level);
        // The remembered place must be the absolute position of the block, not the relative one.
        if (gemerkt == null || !gemerkt.equals(ziel)) {
            helper.fail("Die Rune merkt sich den falschen Ort: " + gemerkt);
        }
        helper.succeed();
    }

    /**
     * Der Vertraute soll seinen Namen ueber den Tod hinweg behalten und in seiner Farbe zurueckkehren.
     */
    @GameTest(template = "leer")
    public static void vertrauterNameUeberlebt(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        com.norvifen.entity.KoboldEntity kobold = com.norvifen.entity.KoboldEntity.schliessePakt(level,
                spieler.getUUID(), helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.0, 2.0, 2.0)), 0.0f);
        if (kobold == null) {
            helper.fail("Kein Vertrauter");
            return;
        }
        // A missing custom name becomes "", so the empty check below covers both cases.
        String name = kobold.getCustomName() == null ? "" : kobold.getCustomName().getString();
        if (name.isEmpty()) {
            helper.fail("Der Vertraute hat keinen Namen");
            return;
        }
        if (!spieler.getData(FyrMod.ATT_VERTRAUTER_NAME).equals(name)) {
            helper.fail("Der Name wird beim Pakt nicht vermerkt");
        }

        // Der Vertraute stirbt; sein Name muss bleiben
        kobold.die(level.damageSources().genericKill());
        if (!spieler.getData(FyrMod.ATT_VERTRAUTER_NAME).equals(name)) {
            helper.fail("Der Name geht beim Tod verloren");
        }
        com.norvifen.entity.KoboldEntity zurueck = com.norvifen.entity.KoboldEntity.kehreZurueck(level, spieler,
                helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.0, 2.0, 2.0)), 0.0f);
        if (zurueck == null) {
            helper.fail("Der Vertraute kehrt nicht zurueck");
            return;
        }
        if (zurueck.getCustomName() == null || !zurueck.getCustomName().getString().equals(name)) {
            helper.fail("Er kehrt unter anderem Namen zurueck");
        }
        // The returned kobold is removed first, so it does not stay in the level while the colour
        // loop spawns more.
        zurueck.discard();

        // In jeder vermerkten Farbe muss er in eben dieser Farbe zurueckkehren
        for (int farbe = 0; farbe < 4; farbe++) {
            spieler.setData(FyrMod.ATT_KOBOLD_FARBE, farbe);
            com.norvifen.entity.KoboldEntity wieder = com.norvifen.entity.KoboldEntity.kehreZurueck(level, spieler,
                    helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.0, 2.0, 2.0)), 0.0f);
            if (wieder == null) {
                helper.fail("Der Vertraute kehrt nicht zurueck (Farbe " + farbe + ")");
                return;
            }
            // The variant is read before discard, and the kobold is removed before the comparison,
            // so a failure leaves no kobold behind.
            int hat = wieder.variante();
            wieder.discard();
            if (hat != farbe) {
                helper.fail("Er kehrt in anderer Farbe zurueck: " + hat + " statt " + farbe);
                return;
            }
        }
        helper.succeed();
    }

    /** Das Kochzeichen nimmt nur, was als Essen gilt. */
   @GameTest(template = "leer")
    public static void kochzeichenNimmtNurEssen(GameTestHelper helper) {
        net.minecraft.world.item.ItemStack fleisch = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BEEF);
        net.minecraft.world.item.ItemStack erz = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RAW_IRON);
        // This checks only the FOOD data component on two vanilla items, which is the component
        // the rule relies on.
        if (!fleisch.has(net.minecraft.core.component.DataComponents.FOOD)) {
            helper.fail("Rindfleisch gilt nicht als Essen");
        }
        if (erz.has(net.minecraft.core.component.DataComponents.FOOD)) {
            helper.fail("Roheisen gilt als Essen");
        }
        helper.succeed();
    }

    /**
     * Was das Mal haelt, geht nicht verloren: es kommt beim Herausgeben zurueck und faellt beim
     * Abraeumen des Mals heraus.
     */
   @GameTest(template = "weit")
    public static void gehaltenerGegenstandGehtNichtVerloren(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        com.norvifen.block.entity.RitualmalBlockEntity mal =
                (com.norvifen.block.entity.RitualmalBlockEntity) level.getBlockEntity(helper.absolutePos(mitte));

        // Aufnehmen und sofort herausgeben: es muss dasselbe Stueck gewesen sein
        net.minecraft.world.item.ItemStack schwert = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD);
        // A copy is handed over, and the checks below compare only the item type.
        mal.nimmAn(schwert.copy());
        if (mal.gehalten().isEmpty()) {
            helper.fail("Das Mal haelt nichts, obwohl es etwas bekam");
            return;
        }
        if (!mal.gehalten().is(net.minecraft.world.item.Items.DIAMOND_SWORD)) {
            helper.fail("Das Mal haelt etwas anderes");
        }
        net.minecraft.world.item.ItemStack zurueck = mal.gibHeraus();
        if (!zurueck.is(net.minecraft.world.item.Items.DIAMOND_SWORD)) {
            helper.fail("Es kommt etwas anderes zurueck");
        }
        if (!mal.gehalten().isEmpty()) {
            helper.fail("Das Mal haelt es noch, obwohl es herausgegeben wurde");
        }

        // Beim Abreissen darf nur das Mal selbst verschwinden - was es haelt, faellt heraus
        mal.nimmAn(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_PICKAXE));
        BlockPos absMitte = helper.absolutePos(mitte);
        // With drop set to false, the mark itself leaves no item. The held pickaxe must still
        // appear as an item entity within 3 fields.
        level.destroyBlock(absMitte, false);
        boolean gefunden = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new net.minecraft.world.phys.AABB(absMitte).inflate(3.0)).stream()
                .anyMatch(e -> e.getItem().is(net.minecraft.world.item.Items.DIAMOND_PICKAXE));
        if (!gefunden) {
            helper.fail("Beim Abraeumen verschwindet der gehaltene Gegenstand");
        }
        helper.succeed();
    }

    /** Die Wuenschelrute braucht einen Wirkradius von wenigstens 16. */
   @GameTest(template = "leer")
    public static void wuenschelruteReichtTiefGenug(GameTestHelper helper) {
        Ritual rute = Ritual.alle().stream().filter(r -> r.name().equals("wuenschelrute")).findFirst().orElse(null);
        if (rute == null) {
            helper.fail("Die Wuenschelrute fehlt");
            return;
        }
        if (rute.wirkradius() < 16) {
            helper.fail("Ihr Wirkradius ist zu klein: " + rute.wirkradius());
        }
        helper.succeed();
    }

    /**
     * Die Wuenschelrute holt nahe wie ferne Erze, setzt an ihre Stelle den passenden Stein und
     * legt das rohe Eisen vor das Mal.
     */
   @GameTest(template = "weit", timeoutTicks = 500)
    public static void derRufDesAltenEisensHoltAlles(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.server.level.ServerPlayer wer = nekromant(helper);
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        stelleAltar(helper, new BlockPos(mitte.getX() + 9, 1, mitte.getZ() - 1));
        stelleGaben(helper, wer, mitte,
                new net.minecraft.world.item.ItemStack(FyrMod.ALRAUNENWURZEL.get()),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_INGOT),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.REDSTONE),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENDER_PEARL),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENDER_PEARL));

        // Eine Wand aus Eisenerz in der Naehe und eine Reihe Tiefenschiefer-Eisenerz weiter draussen
        java.util.List<BlockPos> nah = new java.util.ArrayList<>(), fern = new java.util.ArrayList<>();
        // The near wall spans x 4..11 and y 1..2 at z 15, which is 7 fields from the centre. The
        // far row spans x 6..9 at z 22, which is 14 fields away and so still within a working
        // radius of 16.
        for (int x = 4; x < 12; x++) {
            for (int y = 1; y <= 2; y++) {
                nah.add(new BlockPos(x, y, 15));
            }
        }
        for (int x = 6; x < 10; x++) {
            fern.add(new BlockPos(x, 1, 22));
        }
        for (BlockPos p : nah) helper.setBlock(p, net.minecraft.world.level.block.Blocks.IRON_ORE);
        for (BlockPos p : fern) helper.setBlock(p, net.minecraft.world.level.block.Blocks.DEEPSLATE_IRON_ORE);

        net.minecraft.core.BlockPos abs = helper.absolutePos(mitte);
        wer.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        com.norvifen.block.entity.RitualmalBlockEntity mal =
                (com.norvifen.block.entity.RitualmalBlockEntity) level.getBlockEntity(abs);
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, wer);
            if (!mal.laeuft()) {
                helper.fail("Die Wuenschelrute zuendet nicht");
                return;
            }
            // The 500-tick timeout covers the 2 + 260 ticks of delay, so the ritual must finish
            // within those 260 ticks.
            helper.runAfterDelay(260, () -> {
                // Alles Nahe ist geholt und durch Stein ersetzt
                for (BlockPos p : nah) {
                    if (!helper.getBlockState(p).is(net.minecraft.world.level.block.Blocks.STONE)) {
                        helper.fail("Ein nahes Erz bei " + p + " ist nicht geholt: " + helper.getBlockState(p));
                        return;
                    }
                }
                // Auch das ferne Erz ist geholt und durch Tiefenschiefer ersetzt
                for (BlockPos p : fern) {
                    // Far ore is replaced by deepslate and near ore by stone, each to suit the ore
                    // it replaces.
                    if (!helper.getBlockState(p).is(net.minecraft.world.level.block.Blocks.DEEPSLATE)) {
                        helper.fail("Ein fernes Erz bei " + p + " ist liegen geblieben: " + helper.getBlockState(p));
                        return;
                    }
                }
                // Und es liegt als rohes Eisen vor dem Mal
                int eisen = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                                new net.minecraft.world.phys.AABB(abs).inflate(3.0)).stream()
                        .filter(e -> e.getItem().is(net.minecraft.world.item.Items.RAW_IRON))
                        .mapToInt(e -> e.getItem().getCount()).sum();
                // One raw iron is expected per ore: 8 x 2 near blocks plus 4 far blocks gives 20.
                // The count must match exactly, so both a missing piece and an extra piece fail.
                int erwartet = nah.size() + fern.size();
                if (eisen != erwartet) {
                    helper.fail("Vor dem Mal liegen " + eisen + " rohes Eisen statt " + erwartet);
                    return;
                }
                helper.succeed();
            });
        });
    }

    /** Auch ein schlank gemalter Ring wird mit seinem Radius erkannt. */
   @GameTest(template = "weit")
    public static void auchSchlankeRingeWerdenErkannt(GameTestHelper helper) {
        for (int radius : Ritualkreis.RADIEN) {
            BlockPos mitte = new BlockPos(8, 1, 8);
            // Ringe aus frueheren Durchgaengen wegraeumen
            for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, 0, -8), mitte.offset(8, 0, 8))) {
                // The 17 x 17 layer is cleared, which also removes the mark. A ring of radius 7
                // fits inside 8 fields.
                helper.setBlock(p, net.minecraft.world.level.block.Blocks.AIR);
            }
            helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
            maleSchoenenKreis(helper, mitte, radius);
            // lies returns null when it reads no circle.
            Ritualkreis.Befund befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
            if (befund == null) {
                helper.fail("Ein schlank gemalter Ring mit Radius " + radius + " wird nicht erkannt");
                return;
            }
            if (befund.radius() != radius) {
                helper.fail("Radius " + radius + " wird als " + befund.radius() + " gelesen");
            }
        }
        helper.succeed();
    }

    /** Mit den Ringen 3 und 5 wirken Rituale fuer Radius 3 und 5, eines fuer Radius 7 nicht. */
   @GameTest(template = "weit")
    public static void ringeWachsenNachAussen(GameTestHelper helper) {
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        Ritualkreis.Befund befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
        if (befund == null) {
            helper.fail("Zwei Ringe werden nicht erkannt");
            return;
        }
        // A radius-5 ritual is required. The radius-3 and radius-7 rituals are only checked when
        // one exists.
        Ritual mittel = Ritual.alle().stream().filter(r -> r.radius() == 5).findFirst().orElse(null);
        if (mittel == null) {
            helper.fail("Kein Ritual mit mittlerem Ring");
            return;
        }
        if (!mittel.passtZumKreis(befund.ringe())) {
            helper.fail(mittel.name() + " passt nicht zu " + befund.ringe());
        }
        // Und das kleine Ritual muss mit beiden Ringen weiterhin wirken
        Ritual klein = Ritual.alle().stream().filter(r -> r.radius() == 3).findFirst().orElse(null);
        if (klein != null && !klein.passtZumKreis(befund.ringe())) {
            helper.fail(klein.name() + " zuendet nicht, obwohl der kleine Ring liegt");
        }
        Ritual gross = Ritual.alle().stream().filter(r -> r.radius() == 7).findFirst().orElse(null);
        // Rings 3 and 5 alone must not be enough for a ritual of radius 7.
        if (gross != null && gross.passtZumKreis(befund.ringe())) {
            helper.fail(gross.name() + " zuendet ohne den grossen Ring");
        }
        helper.succeed();
    }

    /** Leere Staender duerfen das Zuenden nicht verhindern. */
   @GameTest(template = "weit", timeoutTicks = 400)
    public static void leereStaenderStoerenNicht(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setData(FyrMod.ATT_RITUALE, true);
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        stelleAltar(helper, new BlockPos(14, 1, 7));

        // Vier Staender, zwei davon bleiben leer
        BlockPos[] orte = {mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0),
                mitte.offset(0, 0, 2), mitte.offset(0, 0, -2)};
        for (BlockPos p : orte) {
            helper.setBlock(p.below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        }
        ((com.norvifen.block.entity.FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[0])))
                .greifeZu(spieler, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE_MEAL));
        ((com.norvifen.block.entity.FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[1])))
                .greifeZu(spieler, new net.minecraft.world.item.ItemStack(FyrMod.ALRAUNENWURZEL.get()));

        net.minecraft.core.BlockPos absMitte = helper.absolutePos(mitte);
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        com.norvifen.block.entity.RitualmalBlockEntity mal =
                (com.norvifen.block.entity.RitualmalBlockEntity) level.getBlockEntity(absMitte);
        // Zum Zuenden auf Mittag stellen, danach die alte Zeit zurueck
        long alteZeit = level.getDayTime();
        // helper.fail throws, so the finally block is what restores the old time and brightness
        // when the check fails.
        try {
            // This keeps the day count and moves to tick 6000 of that day. For example, 30000
            // becomes 24000 + 6000 = 30000, and 50000 becomes 48000 + 6000 = 54000.
            level.setDayTime(alteZeit - (alteZeit % 24000L) + 6000L);
            // The sky brightness is recomputed at once, so the ignition below sees the noon light
            // and not the light from before the time change.
            level.updateSkyBrightness();
            mal.zuende(level, spieler);
            if (!mal.laeuft()) {
                helper.fail("Der Wurzelsegen zuendet nicht, obwohl zwei Staender belegt sind");
            }
        } finally {
            // The time is restored even after a failure, so later tests in the same level do not
            // run at noon.
            level.setDayTime(alteZeit);
            level.updateSkyBrightness();
        }
        helper.succeed();
    }

    /**
     * Was ein Zirkel zieht, muss das Mal als genau diesen einen Ring lesen. Fuer den grossen Ring
     * wird dazu vorab geprueft, welche Felder seine Schablone hat und welche nicht.
     */
   @GameTest(template = "weit")
    public static void jederZirkelZiehtEinenErkanntenRing(GameTestHelper helper) {
        java.util.HashSet<BlockPos> sieben = new java.util.HashSet<>(Ritualkreis.schablone(7));
        for (BlockPos soll : java.util.List.of(
                new BlockPos(3, 0, 7), new BlockPos(-3, 0, -7), new BlockPos(7, 0, 3),
                new BlockPos(4, 0, 6), new BlockPos(5, 0, 5))) {
            // Squared distances from the centre: (3, 7) gives 58, (4, 6) gives 52, and (5, 5)
            // gives 50, all of them at least 7 x 7 = 49.
            if (!sieben.contains(soll)) {
                helper.fail("Der grosse Ring hat das Feld " + soll + " nicht");
                return;
            }
        }
        // (3, 6) lies at a squared distance of 45, below 49, so this field must not belong to the
        // large ring.
        if (sieben.contains(new BlockPos(3, 0, 6))) {
            helper.fail("Der grosse Ring hat noch das Feld (3, 6) des Rundrings");
            return;
        }

        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        BlockPos mitte = new BlockPos(8, 1, 8);
        java.util.List<net.minecraft.world.item.Item> zirkel =
                java.util.List.of(FyrMod.ZIRKEL_KLEIN.get(), FyrMod.ZIRKEL_MITTEL.get(), FyrMod.ZIRKEL_GROSS.get());
        int[] radien = {3, 5, 7};
        for (int i = 0; i < 3; i++) {
            // Each round starts on a fresh stone floor with an empty layer above it, so the
            // previous compass leaves no traces behind.
            for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -1, -8), mitte.offset(8, -1, 8))) {
                helper.setBlock(p, net.minecraft.world.level.block.Blocks.STONE);
            }
            for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, 0, -8), mitte.offset(8, 0, 8))) {
                helper.setBlock(p, net.minecraft.world.level.block.Blocks.AIR);
            }
            helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
            BlockPos absUnten = helper.absolutePos(mitte.below());
            // The compass is used on the top face of the block below the mark, with a fresh stack
            // each time.
            zirkel.get(i).useOn(new net.minecraft.world.item.context.UseOnContext(level, spieler,
                    net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.item.ItemStack(zirkel.get(i)),
                    new net.minecraft.world.phys.BlockHitResult(
                            net.minecraft.world.phys.Vec3.atCenterOf(absUnten),
                            net.minecraft.core.Direction.UP, absUnten, false)));
            Ritualkreis.Befund befund = Ritualkreis.lies(level, helper.absolutePos(mitte));
            // The ring list must be exactly [radius]. A second ring read next to it fails just as
            // much as no circle at all.
            if (befund == null || !befund.ringe().equals(java.util.List.of(radien[i]))) {
                helper.fail("Der Zirkel fuer Radius " + radien[i] + " zieht einen Ring, den das Mal als "
                        + (befund == null ? "keinen Kreis" : befund.ringe()) + " liest; es fehlen "
                        + Ritualkreis.fehlendeFelder(level, helper.absolutePos(mitte), radien[i]));
                return;
            }
        }
        helper.succeed();
    }
}
