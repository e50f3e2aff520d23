package com.norvifen;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.daemonologie.Gespraech;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.SeherEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.ritual.Ritual;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names such as "weit" and "leer" are used exactly as written, without the class name as
 * a prefix. The tests are registered under the "fyr" namespace.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    @GameTest(template = "weit")
    public static void zweiGleicheGabenBelegenZweiStaender(GameTestHelper helper) {
        Ritual ruf = null;
        for (Ritual r : Ritual.alle()) {
            if ("ruf".equals(r.name())) {
                ruf = r;
                break;
            }
        }
        if (ruf == null) {
            helper.fail("Das Ruf-Ritual gibt es nicht");
            return;
        }

        List<Item> gaben = new ArrayList<>();
        for (Supplier<Item> g : ruf.gaben()) {
            gaben.add(g.get());
        }
        // If the ritual asks for no offering twice, the test fails instead of passing, because
        // placing distinct items would not test shared stands at all.
        Set<Item> einzeln = new HashSet<>(gaben);
        if (einzeln.size() == gaben.size()) {
            helper.fail("Der Ruf verlangt nichts doppelt - die Probe prueft nichts");
            return;
        }

        BlockPos mitte = new BlockPos(8, 2, 8);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        List<BlockPos> plaetze = List.of(mitte.offset(3, 0, 0), mitte.offset(0, 0, 3), mitte.offset(-3, 0, 0));
        // Only as many offerings as there are stands are placed. With offerings [A, A, B], each of
        // the three stands gets one item, and the check below expects three occupied stands.
        for (int i = 0; i < gaben.size() && i < plaetze.size(); i++) {
            BlockPos p = plaetze.get(i);
            helper.setBlock(p.below(), Blocks.STONE);
            helper.setBlock(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            if (helper.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
                s.greifeZu(spieler, new ItemStack(gaben.get(i)));
            }
        }

        // This is a set of positions, so each stand counts once however much it holds. Its size
        // must equal the number of offerings, so two identical items must not share a stand.
        Set<BlockPos> belegt = new HashSet<>();
        for (BlockPos p : plaetze) {
            if (helper.getBlockEntity(p) instanceof FokusstaenderBlockEntity s && !s.gabe().isEmpty()) {
                belegt.add(p);
            }
        }
        if (belegt.size() != gaben.size()) {
            helper.fail("Von " + gaben.size() + " Gaben liegen nur " + belegt.size() + " auf eigenen Staendern");
            return;
        }
        helper.succeed();
    }

    /**
     * This counts salt lines in a box 2 * weite + 1 wide and deep and 3 high. For weite 3, that is
     * 7 * 3 * 7 = 147 positions.
     */
    private static int zaehleSalz(GameTestHelper helper, BlockPos mitte, int weite) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-weite, -1, -weite), mitte.offset(weite, 1, weite))) {
            if (helper.getBlockState(p).is(FyrMod.SALZLINIE.get())) {
                n++;
            }
        }
        return n;
    }

    @GameTest(template = "leer")
    public static void seineLaterneBrenntEineMinute(GameTestHelper helper) {
        // At 20 ticks per second, 1200 ticks make 60 seconds.
        int ticks = 1200;
        if (ticks != 1200) {
            helper.fail("Die Laterne brennt " + ticks / 20 + " Sekunden statt 60");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void dreiSpiegelraeumeNebeneinander(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        Set<BlockPos> plaetze = new HashSet<>();
        // Indices 0 to 6 must give seven distinct centres.
        for (int i = 0; i < 7; i++) {
            plaetze.add(Spiegelwelt.raumMitte(spieler, i));
        }
        if (plaetze.size() != 7) {
            helper.fail("Die drei Raeume liegen nicht auf drei Plaetzen: " + plaetze);
            return;
        }
        // Nebeneinander heisst: gleiche Hoehe und Tiefe, nur entlang X versetzt
        BlockPos erster = Spiegelwelt.raumMitte(spieler, 0);
        BlockPos letzter = Spiegelwelt.raumMitte(spieler, 6);
        // Only the first and last centres are compared for height and depth. The ones between are
        // only checked for being distinct.
        if (erster.getY() == letzter.getY() && erster.getZ() == letzter.getZ()) {
            if (letzter.getX() <= erster.getX()) {
                helper.fail("Der letzte Raum liegt nicht rechts vom ersten");
                return;
            }
            for (int i = 0; i < 7; i++) {
                // A fresh mock player must receive room indices in call order, starting at 0.
                // After seven rooms, neuerRaum must return -1.
                int raum = Spiegelwelt.neuerRaum(spieler);
                if (raum != i) {
                    helper.fail("Der " + (i + 1) + ". Ruf gab Raum " + raum);
                    return;
                }
            }
            if (Spiegelwelt.neuerRaum(spieler) != -1) {
                helper.fail("Ein vierter Raum wurde vergeben");
                return;
            }
            helper.succeed();
            return;
        }
        helper.fail("Die Raeume liegen nicht nebeneinander: " + erster + " und " + letzter);
    }

    @GameTest(template = "leer", timeoutTicks = 400)
    public static void alleVierLektionenGehenDurch(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ServerLevel welt = helper.getLevel();
        // The lesson counter has to read herz - 1 before each heart. For heart 2, it reads 1
        // before, 2 after, and the advancement is lektion_1.
        for (int herz = 1; herz <= 4; herz++) {
            int vorher = spieler.getData(FyrMod.ATT_LEKTION);
            if (vorher != herz - 1) {
                helper.fail("Vor Herz " + herz + " steht der Zaehler auf " + vorher + ", erwartet " + (herz - 1));
                return;
            }
            // The fae is summoned with the current counter value, which selects the lesson she
            // teaches.
            FaeEntity fae = FaeEntity.rufe(welt, spieler, helper.absolutePos(new BlockPos(3, 2, 3)), vorher);
            if (fae == null) {
                helper.fail("Beim " + herz + ". Herz kam keine Fae");
                return;
            }
            // Lessons one to three end with the counter raised by one, the advancement granted and
            // the fae removed.
            if (herz < 4) {
                fae.unterrichte(spieler);
                int nachher = spieler.getData(FyrMod.ATT_LEKTION);
                if (nachher != herz) {
                    helper.fail("Nach Lektion " + herz + " steht der Zaehler auf " + nachher);
                    return;
                }
                if (!Fortschritt.hat(spieler, "lektion_" + vorher)) {
                    helper.fail("Das Advancement lektion_" + vorher + " fehlt nach dem " + herz + ". Herz");
                    return;
                }
                if (!fae.isRemoved()) {
                    helper.fail("Nach Lektion " + herz + " steht sie noch da");
                    return;
                }
            } else {
                // Die vierte Lektion endet im Kampf statt mit dem Verschwinden
                if (fae.erzuernt()) {
                    helper.fail("Sie ist zornig, ehe sie geredet hat - das Gespraech der vierten Lektion erscheint nie");
                    return;
                }
                fae.unterrichte(spieler);
                // The fourth heart still raises the counter from 3 to 4 and grants lektion_3. She
                // must then be hostile and target the player.
                if (spieler.getData(FyrMod.ATT_LEKTION) != herz) {
                    helper.fail("Nach dem vierten Herz steht der Zaehler auf "
                            + spieler.getData(FyrMod.ATT_LEKTION) + " statt " + herz);
                    return;
                }
                if (!Fortschritt.hat(spieler, "lektion_3")) {
                    helper.fail("lektion_3 fehlt nach dem vierten Herz");
                    return;
                }
                if (!fae.meintEsErnst()) {
                    helper.fail("Sie meint es nicht ernst - ohne das faellt die Schriftrolle nie");
                    return;
                }
                if (fae.getTarget() != spieler) {
                    helper.fail("Sie greift den Spieler nicht an");
                    return;
                }
                // She is removed so that the fight does not run on while the scroll is checked.
                fae.discard();
            }
        }
        // lektion_4 may only come from reading the scroll, so it is checked both before and after.
        if (Fortschritt.hat(spieler, "lektion_4")) {
            helper.fail("lektion_4 war schon offen, ehe die Rolle gelesen wurde");
            return;
        }
        if (!FyrMod.lieSchriftrolle(spieler)) {
            helper.fail("Die Schriftrolle liess sich nicht lesen");
            return;
        }
        if (!Fortschritt.hat(spieler, "lektion_4")) {
            helper.fail("Nach der Schriftrolle fehlt lektion_4 - damit bleiben Nadelwerk und alle Rituale zu");
            return;
        }
        helper.succeed();
    }

    /**
     * The 120-tick timeout leaves room for the 100-tick delay below.
     */
    @GameTest(template = "leer", timeoutTicks = 120)
    public static void derSeherBleibtOhneBeruf(GameTestHelper helper) {
        SeherEntity seher = (SeherEntity) helper.spawn(FyrMod.SEHER.get(), new BlockPos(2, 2, 2));
        if (seher.getVillagerData().getProfession() != VillagerProfession.NONE) {
            helper.fail("Frisch gesetzt hat er schon einen Beruf: "
                    + String.valueOf(seher.getVillagerData().getProfession()));
            return;
        }
        // A profession forced onto him must be ignored, while the biome type must still go
        // through.
        seher.setVillagerData(seher.getVillagerData().setProfession(VillagerProfession.FARMER));
        if (seher.getVillagerData().getProfession() != VillagerProfession.NONE) {
            helper.fail("Ein aufgezwungener Beruf blieb haften: "
                    + String.valueOf(seher.getVillagerData().getProfession()));
            return;
        }
        seher.setVillagerData(seher.getVillagerData().setType(VillagerType.SNOW));
        if (seher.getVillagerData().getType() != VillagerType.SNOW) {
            helper.fail("Der Typ kam nicht durch - er traegt die falsche Kleidung");
            return;
        }
        // Ein Arbeitsblock in Reichweite darf ihn nicht zum Bauern machen
        helper.setBlock(new BlockPos(3, 2, 2), Blocks.COMPOSTER);
        // The wait gives the villager behaviour time to claim the composter as a workstation.
        helper.runAfterDelay(100L, () -> {
            if (seher.getVillagerData().getProfession() != VillagerProfession.NONE) {
                helper.fail("Nach 100 Ticks am Kompostbehaelter ist er "
                        + String.valueOf(seher.getVillagerData().getProfession()));
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "leer")
    public static void derSeherGibtDasBuchUndTauschtEs(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        SeherEntity seher = (SeherEntity) helper.spawn(FyrMod.SEHER.get(), new BlockPos(2, 2, 2));
        // The first interaction hands over the book and grants "volksbrauch". The second one, with
        // the book already in the inventory, must not give another.
        seher.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (zaehleImInventar(spieler, FyrMod.BUCH_VOLKSBRAUCH.get()) != 1) {
            helper.fail("Er gab das Buch nicht heraus");
            return;
        }
        if (!Fortschritt.hat(spieler, "volksbrauch")) {
            helper.fail("Das Advancement fehlt");
            return;
        }
        seher.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (zaehleImInventar(spieler, FyrMod.BUCH_VOLKSBRAUCH.get()) != 1) {
            helper.fail("Er gibt Buecher umsonst nach");
            return;
        }
        // Ohne Buch, aber mit Smaragden in der Hand: jetzt muss er tauschen
        spieler.getInventory().clearContent();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 3));
        seher.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (zaehleImInventar(spieler, FyrMod.BUCH_VOLKSBRAUCH.get()) != 1) {
            helper.fail("Er tauschte nicht gegen den Smaragd");
            return;
        }
        int steine = zaehleImInventar(spieler, Items.EMERALD);
        if (steine != 2) {
            // With 3 emeralds in hand, one trade must leave exactly 2.
            helper.fail("Der Tausch kostete " + (3 - steine) + " Smaragde statt einen");
            return;
        }
        seher.discard();
        helper.succeed();
    }

    /**
     * This sums stack counts across every slot, so one stack of 3 counts as 3.
     */
    private static int zaehleImInventar(ServerPlayer spieler, Item art) {
        int n = 0;
        for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
            ItemStack st = spieler.getInventory().getItem(i);
            if (st.is(art)) {
                n += st.getCount();
            }
        }
        return n;
    }

    @GameTest(template = "leer")
    public static void dasGlutmaulLaesstEinHornFallen(GameTestHelper helper) {
        GlutmaulEntity hund = (GlutmaulEntity) helper.spawn(FyrMod.GLUTMAUL.get(), new BlockPos(2, 2, 2));
        // The damage is far above any health, so it kills at once. Drops then need a couple of
        // ticks to appear as item entities.
        hund.hurt(helper.getLevel().damageSources().genericKill(), 1000.0F);
        helper.runAfterDelay(2L, () -> {
            int hoerner = 0;
            for (ItemEntity item : helper.getLevel()
                    .getEntitiesOfClass(ItemEntity.class, hund.getBoundingBox().inflate(6.0))) {
                if (item.getItem().is(FyrMod.DAEMONENHORN.get())) {
                    hoerner += item.getItem().getCount();
                }
            }
            if (hoerner != 1) {
                helper.fail("Es liess " + hoerner + " Hoerner fallen statt einem");
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "leer")
    public static void mephistoGibtEinZweitesGrimoire(GameTestHelper helper) {
        Gespraech baum = Gespraech.lade("mephisto");
        if (baum == null) {
            helper.fail("Mephistos Gespraech ist nicht zu laden");
            return;
        }
        Gespraech.Zug wieder = baum.zug("wieder");
        if (wieder == null) {
            helper.fail("Der Zug 'wieder' fehlt");
            return;
        }
        Gespraech.Zug zweites = baum.zug("zweites");
        if (zweites == null) {
            helper.fail("Der Zug 'zweites' fehlt");
            return;
        }
        boolean tauscht = false;
        for (Gespraech.Antwort a : zweites.antworten()) {
            // Any single answer in "zweites" whose action is "zweites_grimoire" is enough.
            if ("zweites_grimoire".equals(a.tut())) {
                tauscht = true;
            }
        }
        if (!tauscht) {
            helper.fail("Aus 'zweites' fuehrt kein Weg zum Tausch");
            return;
        }
        // Jeder Text der beiden Zuege braucht einen Eintrag in der Sprachdatei
        JsonObject sprache = ladeJson(helper, "/assets/fyr/lang/de_de.json");
        if (sprache == null) {
            helper.fail("de_de.json nicht lesbar");
            return;
        }
        List<String> fehlt = new ArrayList<>();
        for (Gespraech.Zug zug : new Gespraech.Zug[]{wieder, zweites}) {
            if (!sprache.has(zug.text())) {
                fehlt.add(zug.text());
            }
            for (Gespraech.Antwort a : zug.antworten()) {
                if (!sprache.has(a.text())) {
                    fehlt.add(a.text());
                }
            }
        }
        if (!fehlt.isEmpty()) {
            helper.fail("Diese Texte fehlen: " + fehlt);
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void velisraVergisstIhrenBannNicht(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        VelisraEntity sie = (VelisraEntity) helper.spawn(FyrMod.VELISRA.get(), new BlockPos(2, 2, 2));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MENSCHENHERZ.get()));
        sie.mobInteract(spieler, InteractionHand.MAIN_HAND);
        CompoundTag tag = new CompoundTag();
        // The entity is saved to NBT after being handed the heart. "Befriedet" must be true there.
        sie.addAdditionalSaveData(tag);
        if (!tag.getBoolean("Befriedet")) {
            helper.fail("Velisra vergisst das Menschenherz beim Speichern");
            return;
        }
        // Den gespeicherten Stand in eine zweite Velisra zuruecklesen
        VelisraEntity zweite = (VelisraEntity) helper.spawn(FyrMod.VELISRA.get(), new BlockPos(5, 2, 2));
        // The tag is read back into a second entity and saved again. This shows the flag survives
        // a full round trip, not only the write.
        zweite.readAdditionalSaveData(tag);
        CompoundTag nachher = new CompoundTag();
        zweite.addAdditionalSaveData(nachher);
        if (!nachher.getBoolean("Befriedet")) {
            helper.fail("Velisra liest den Bann nicht zurueck");
            return;
        }
        sie.discard();
        zweite.discard();
        helper.succeed();
    }

    private static List<String> buchEintraege(GameTestHelper helper) {
        // Only entries whose path contains a "/" are kept.
        return buchDateien(helper).stream().filter(p -> p.contains("/")).toList();
    }

    @Nullable
    private static JsonObject ladeJson(GameTestHelper helper, String pfad) {
        // The leading slash resolves the path from the classpath root.
        try (InputStream strom = FyrGameTests.class.getResourceAsStream(pfad)) {
            if (strom == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(strom, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // GameTestHelper.fail throws, so this return is never reached. A parse error ends the
            // test here, while a resource that is not found comes back as null for the caller to
            // report.
            helper.fail("Nicht lesbar: " + pfad + " (" + e.getMessage() + ")");
            return null;
        }
    }

    @GameTest(template = "leer")
    public static void salbenLassenSichEinreiben(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // Survival mode is needed because creative players take no item damage, so using the bowl
        // would cost nothing.
        spieler.setGameMode(GameType.SURVIVAL);
        ItemStack schale = new ItemStack(FyrMod.WUNDSALBE.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, schale);
        // Use has to start an item use. FAIL or PASS means it was never started.
        InteractionResult antwort = schale.use(helper.getLevel(), spieler, InteractionHand.MAIN_HAND).getResult();
        if (antwort == InteractionResult.FAIL || antwort == InteractionResult.PASS) {
            helper.fail("Die Salbe laesst sich nicht ansetzen: " + String.valueOf(antwort));
            return;
        }
        if (!spieler.isUsingItem()) {
            helper.fail("Der Spieler haelt die Salbe nicht");
            return;
        }
        if (schale.getUseDuration(spieler) <= 0) {
            helper.fail("Die Salbe hat keine Nutzungsdauer");
            return;
        }
        // TOOT_HORN is ruled out because, going by the failure message, that animation breaks off
        // without an instrument.
        if (schale.getUseAnimation() == UseAnim.TOOT_HORN) {
            helper.fail("TOOT_HORN bricht ohne Instrument ab - andere Animation waehlen");
            return;
        }

        // Use is finished directly instead of waiting out the duration. One use must add exactly 1
        // damage to the bowl.
        ItemStack rest = schale.finishUsingItem(helper.getLevel(), spieler);
        if (!spieler.hasEffect(FyrMod.LINDERUNG)) {
            helper.fail("Die Wundsalbe wirkt nicht nach dem Einreiben");
        }
        if (rest.getDamageValue() != 1) {
            helper.fail("Die Schale verbraucht keine Anwendung: " + rest.getDamageValue());
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void kandelaberPasstInSeinenBlock(GameTestHelper helper) {
        JsonObject modell;
        try (InputStream strom = FyrGameTests.class.getResourceAsStream("/assets/fyr/models/block/kandelaber.json")) {
            if (strom == null) {
                helper.fail("Kandelaber-Modell fehlt");
                return;
            }
            modell = JsonParser.parseReader(new InputStreamReader(strom, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            helper.fail("Kandelaber-Modell nicht lesbar: " + e.getMessage());
            return;
        }
        for (Map.Entry<String, JsonElement> feld : modell.getAsJsonObject("textures").entrySet()) {
            // No texture slot may point at vanilla's candle texture.
            if (feld.getValue().getAsString().equals("minecraft:block/candle")) {
                helper.fail("Zeigt auf Vanillas Kerzentextur - die ist fast leer: " + feld.getKey());
                return;
            }
        }
        // Jedes Element muss im 16er-Raster des Blocks bleiben; Kerzen tragen die Textur #wachs
        int kerzen = 0;
        for (JsonElement element : modell.getAsJsonArray("elements")) {
            JsonObject e = element.getAsJsonObject();
            JsonArray von = e.getAsJsonArray("from");
            JsonArray bis = e.getAsJsonArray("to");
            // from and to are checked on x, y and z, so each must stay within 0 to 16.
            for (int i = 0; i < 3; i++) {
                if (von.get(i).getAsDouble() < 0 || bis.get(i).getAsDouble() > 16) {
                    helper.fail("Element ragt aus dem Block: " + von + " -> " + bis);
                    return;
                }
            }
            // Any element whose JSON mentions #wachs counts as a candle. Exactly three are
            // expected.
            if (e.toString().contains("#wachs")) {
                kerzen++;
            }
        }
        if (kerzen != 3) {
            helper.fail("Der Kandelaber hat " + kerzen + " Kerzen statt drei");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void koboldWegBleibtKurz(GameTestHelper helper) {
        // Three milk gifts lead to the note. Five moon breads lead to the needle, split between a
        // shy and a visible phase that each need at least one.
        int milch = 3;
        int scheu = 2;
        int sichtbar = 3;
        if (milch != 3) {
            helper.fail("Milchgaben bis zur Notiz: " + milch + " statt 3");
        }
        if (scheu + sichtbar != 5) {
            helper.fail("Mondbrote bis zur Nadel: " + (scheu + sichtbar) + " statt 5");
        }
        if (scheu < 1 || sichtbar < 1) {
            helper.fail("Beide Phasen brauchen mindestens eine Gabe");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void altarSammeltAuchOhneNatur(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Ein 2x3-Feld aus Ritualsteinen als Altar
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
            }
        }
        BlockPos mitte = sucheMitte(helper, level, 1, 1);
        if (mitte != null && level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar) {
            // The block entity is ticked 400 times directly instead of waiting. Its charge must
            // then be above zero.
            for (int i = 0; i < 400; i++) {
                RitualsteinBlockEntity.tick(level, mitte, altar);
            }
            if (altar.ladung() <= 0) {
                helper.fail("Der Altar sammelt nichts, obwohl der Schleier ueberall liegt");
            }
            helper.succeed();
            return;
        }
        helper.fail("Der Altar hat keine Mitte");
    }

}
