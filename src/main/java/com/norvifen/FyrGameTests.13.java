package com.norvifen;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.Opferung;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.Verzauberung;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;
import com.norvifen.ritual.Ritualruestung;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are registered under the "fyr" namespace. Without the class-name prefix, the template
 * names "leer" and "weit" are used exactly as written.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Velisra lehrt die Flueche in ihrer Reihenfolge, einen nach dem anderen.
     */
    @GameTest(template = "leer")
    public static void velisraLehrtEinenNachDemAnderen(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        // This first call must not change any state. The loop below calls naechster again and
        // still expects the first curse.
        Fluch erster = VelisraEntity.naechster(spieler);
        if (erster != Fluch.values()[0]) {
            helper.fail("Sie faengt nicht vorn an: " + erster);
            return;
        }
        // Each pass expects the curse in declaration order and then unlocks it silently, so the
        // next call moves on by exactly one.
        for (Fluch fluch : Fluch.values()) {
            Fluch dran = VelisraEntity.naechster(spieler);
            if (dran != fluch) {
                helper.fail("Sie lehrt " + dran + " statt " + fluch + " - die Reihenfolge stimmt nicht");
                return;
            }
            FyrMod.stillFreischalten(spieler, fluch.advancement());
        }
        // Once every curse is learned, naechster must return null rather than wrap around or
        // repeat.
        Fluch danach = VelisraEntity.naechster(spieler);
        if (danach != null) {
            helper.fail("Sie hat noch " + danach + " uebrig, obwohl alle fuenf gelernt sind");
            return;
        }
        helper.succeed();
    }

    /**
     * Ein alter Spielstand mit freigeschalteter Daemonologie bekommt beim Nachtragen alle
     * Flueche; ein frischer Stand bekommt keinen.
     */
    @GameTest(template = "leer")
    public static void alteSpielstaendeBehaltenIhreFlueche(GameTestHelper helper) {
        ServerPlayer alt = helper.makeMockServerPlayerInLevel();
        // Ein alter Stand: die Daemonologie ist schon freigeschaltet.
        FyrMod.stillFreischalten(alt, "daemonologie");

        // Backfilling is keyed on the "daemonologie" advancement. A player who already has it
        // receives every curse advancement at once.
        FyrMod.buecherNachtragen(alt);

        for (Fluch fluch : Fluch.values()) {
            if (!Fortschritt.hat(alt, fluch.advancement())) {
                helper.fail("Ein alter Stand verliert " + fluch.advancement());
                return;
            }
        }

        // A fresh player without "daemonologie" must get nothing from the backfill, so Velisra
        // still has something to teach.
        ServerPlayer neu = helper.makeMockServerPlayerInLevel();
        FyrMod.buecherNachtragen(neu);
        for (Fluch fluch : Fluch.values()) {
            if (Fortschritt.hat(neu, fluch.advancement())) {
                helper.fail("Ein frischer Stand bekommt " + fluch.advancement() + " geschenkt - dann waere Velisra ueberfluessig");
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Nur ein gerufenes Glutmaul laesst sich mit einem Menschenherz zaehmen, ein wildes nicht.
     */
    @GameTest(template = "weit")
    public static void nurEinGerufenesGlutmaulLaesstSichZaehmen(GameTestHelper helper) {
        Player spieler = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos mitte = new BlockPos(8, 2, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);

        GlutmaulEntity wild = (GlutmaulEntity) helper.spawn(FyrMod.GLUTMAUL.get(), mitte);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MENSCHENHERZ.get()));
        wild.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (wild.isTame()) {
            helper.fail("Ein wildes Glutmaul liess sich zaehmen");
            return;
        }

        // Placed two blocks away so the two entities do not overlap.
        GlutmaulEntity gerufen = (GlutmaulEntity) helper.spawn(FyrMod.GLUTMAUL.get(), mitte.offset(2, 0, 0));
        gerufen.setzeGerufen(true);
        // The hand is refilled because the first interaction may have used up the heart. The
        // second attempt must not depend on that.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MENSCHENHERZ.get()));
        gerufen.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (!gerufen.isTame()) {
            helper.fail("Ein gerufenes Glutmaul liess sich nicht zaehmen");
            return;
        }
        // Both are discarded so they do not linger in the level for other tests.
        wild.discard();
        gerufen.discard();
        helper.succeed();
    }

    /**
     * Wer den Wanderer schlaegt, wird einen Tag lang gejagt, und der Wanderer verschwindet.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void werDenWandererSchlaegtWirdGejagt(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        WandererEntity wer = WandererEntity.rufe(helper.getLevel(), helper.absolutePos(new BlockPos(3, 2, 3)));
        // ATT_GEHETZT holds a day-time tick until which the player is hunted. Zero means not
        // hunted.
        if (spieler.getData(FyrMod.ATT_GEHETZT) != 0) {
            helper.fail("Er wird schon gejagt, ehe etwas geschah");
            return;
        }
        wer.hurt(helper.getLevel().damageSources().playerAttack(spieler), 4.0f);
        long bis = spieler.getData(FyrMod.ATT_GEHETZT);
        if (bis <= 0) {
            helper.fail("Der Schlag setzt keine Jagd in Gang");
            return;
        }
        // One day is 24000 ticks and the division truncates. With dayTime 1000 and bis 25000 the
        // result is 1. Any bis from dayTime+24000 up to dayTime+47999 also gives 1.
        long tage = (bis - helper.getLevel().getDayTime()) / 24000L;
        if (tage != 1) {
            helper.fail("Die Jagd dauert " + tage + " Tage statt einen");
            return;
        }
        // Removal is checked two ticks later, because it may only take effect on a later tick.
        helper.runAfterDelay(2, () -> {
            if (!wer.isRemoved()) {
                helper.fail("Er bleibt, statt zu verschwinden");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Die Ritualruestung stellt ein Ritual nur im Kreativmodus auf: Ritualmal, gefuellte
     * Fokusstaender, vollstaendige Ringe, Ritualsteine und einen Opferdolch im Inventar.
     */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void dieRitualruestungStelltNurKreativ(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(8, 2, 8));
        // stelle builds around the player's position. The player is centred on the block at mitte,
        // so the checks below can be measured from mitte.
        spieler.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
        spieler.setGameMode(GameType.SURVIVAL);
        // Game mode and the instabuild flag are set together, so the result does not depend on
        // which one stelle checks.
        spieler.getAbilities().instabuild = false;

        // stelle returns null on success and an error text otherwise.
        String fehler = Ritualruestung.stelle(spieler, "vharokruf");
        if (fehler == null) {
            helper.fail("Sie stellt auch im Ueberleben - dann waere jedes Ritual umsonst");
            return;
        }
        // A refused attempt must leave the centre untouched.
        if (!helper.getLevel().getBlockState(mitte).isAir()) {
            helper.fail("Im Ueberleben steht trotzdem etwas da");
            return;
        }

        spieler.setGameMode(GameType.CREATIVE);
        spieler.getAbilities().instabuild = true;
        fehler = Ritualruestung.stelle(spieler, "vharokruf");
        if (fehler != null) {
            helper.fail("Kreativ geht es nicht: " + fehler);
            return;
        }
        if (!helper.getLevel().getBlockState(mitte).is(FyrMod.RITUALMAL.get())) {
            helper.fail("Kein Ritualmal in der Mitte");
            return;
        }

        Ritual ritual = Ritual.alle().stream().filter(r -> r.name().equals("vharokruf")).findFirst().orElseThrow();
        int staender = 0;
        // A 19 by 19 square around the centre is searched for stands.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                BlockPos ort = mitte.offset(dx, 0, dz);
                if (helper.getLevel().getBlockState(ort).is(FyrMod.FOKUSSTAENDER.get())) {
                    staender++;
                    if (helper.getLevel().getBlockEntity(ort) instanceof FokusstaenderBlockEntity be
                            && be.gabe().isEmpty()) {
                        helper.fail("Ein Fokusstaender steht leer da");
                        return;
                    }
                }
            }
        }
        // Ein Staender je Gabe des Rituals.
        if (staender != ritual.gaben().size()) {
            helper.fail("Es stehen " + staender + " Staender statt " + ritual.gaben().size());
            return;
        }

        // Die Ringe ausmessen, nicht nur suchen.
        for (Integer integer : ritual.ringe()) {
            int ring = integer;
            int zeichen = 0;
            int luecken = 0;
            // The square reaches one block past the ring so it covers every cell within 0.5 of
            // radius ring. For ring 3, cell (3,0) at 3.0 and cell (2,2) at about 2.83 are in the
            // band. Cell (3,2) at about 3.61 is out.
            for (int dx = -ring - 1; dx <= ring + 1; dx++) {
                for (int dz = -ring - 1; dz <= ring + 1; dz++) {
                    if (Math.abs(Math.sqrt(dx * dx + dz * dz) - ring) > 0.5) {
                        continue;
                    }
                    BlockState zustand = helper.getLevel().getBlockState(mitte.offset(dx, 0, dz));
                    if (zustand.is(FyrMod.RITUALZEICHEN.get())) {
                        zeichen++;
                    } else if (!zustand.isAir()) {
                        luecken++;
                    }
                }
            }
            if (luecken > 0) {
                helper.fail("Auf Ring " + ring + " stehen " + luecken + " fremde Bloecke, wo Zeichen liegen sollten");
                return;
            }
            // At least four signs per unit of radius are required, for example 12 for ring 3.
            if (zeichen < ring * 4) {
                helper.fail("Ring " + ring + " hat nur " + zeichen + " Zeichen");
                return;
            }
        }

        // Um den Kreis muessen mindestens sechs Ritualsteine stehen.
        int steine = 0;
        // Stones are counted anywhere in a 25 by 25 square, wider than the ring scans.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                if (helper.getLevel().getBlockState(mitte.offset(dx, 0, dz)).is(FyrMod.RITUALSTEIN.get())) {
                    steine++;
                }
            }
        }
        if (steine < 6) {
            helper.fail("Nur " + steine + " Ritualsteine - das Ritual kann sein Licht nirgends herholen");
            return;
        }

        // Kein Fokusstaender darf ausserhalb des aeussersten Rings stehen.
        int aeusserster = ritual.ringe().get(ritual.ringe().size() - 1);
        // This square reaches 14 blocks out, wider than the 9-block stand search above, so stands
        // placed too far out are caught too.
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                if (!helper.getLevel().getBlockState(mitte.offset(dx, 0, dz)).is(FyrMod.FOKUSSTAENDER.get())) {
                    continue;
                }
                double weite = Math.sqrt((double) dx * dx + (double) dz * dz);
                // The limit uses the same 0.5 tolerance as the ring band.
                if (weite > aeusserster + 0.5) {
                    helper.fail("Ein Fokusstaender steht auf " + weite + ", der aeusserste Ring reicht nur bis "
                            + (aeusserster + 0.5) + " - die Gabe liegt draussen");
                    return;
                }
            }
        }

        if (!spieler.getInventory().contains(new ItemStack(FyrMod.OPFERDOLCH.get()))) {
            helper.fail("Kein Opferdolch im Inventar, obwohl das Ritual Blut will");
            return;
        }

        // Weit weg vom ersten Kreis den Wandererruf stellen.
        BlockPos weiter = helper.absolutePos(new BlockPos(8, 2, 8)).offset(40, 0, 40);
        spieler.setPos(weiter.getX() + 0.5, weiter.getY(), weiter.getZ() + 0.5);
        if (Ritualruestung.stelle(spieler, "wandererruf") != null) {
            helper.fail("Der Wandererruf laesst sich nicht stellen");
            return;
        }
        // Auch beim Wandererruf stehen die Staender innerhalb seines aeussersten Rings.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                if (!helper.getLevel().getBlockState(weiter.offset(dx, 0, dz)).is(FyrMod.FOKUSSTAENDER.get())) {
                    continue;
                }
                double weite = Math.sqrt((double) dx * dx + (double) dz * dz);
                // 3.5 is ring 3 plus the same 0.5 band tolerance used above.
                if (weite > 3.5) { // der aeussere Ring liegt bei drei
                    helper.fail("Beim Wandererruf steht ein Staender auf " + weite
                            + " - Ring 3 reicht nur bis 3,5");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /**
     * Ein Ring mit einer Luecke gilt nicht als geschlossen.
     */
    @GameTest(template = "weit")
    public static void einKreisMitLueckeZaehltNicht(GameTestHelper helper) {
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);

        // Der Kreis wird an der absoluten Position gelesen.
        BlockPos abs = helper.absolutePos(mitte);
        Ritualkreis.Befund ganz = Ritualkreis.lies(helper.getLevel(), abs);
        if (ganz == null || !ganz.ringe().contains(3)) {
            helper.fail("Der vollstaendige Ring wird nicht erkannt: " + ganz);
            return;
        }
        // The first cell of the ring-3 template is an offset from the centre. Removing it opens
        // exactly one gap.
        BlockPos feld = Ritualkreis.schablone(3).get(0);
        helper.setBlock(mitte.offset(feld.getX(), 0, feld.getZ()), Blocks.AIR);
        Ritualkreis.Befund luecke = Ritualkreis.lies(helper.getLevel(), abs);
        // A null result also counts as the ring not being closed.
        if (luecke != null && luecke.ringe().contains(3)) {
            helper.fail("Ein Ring mit einer Luecke gilt noch als geschlossen");
            return;
        }
        helper.succeed();
    }

    /** Vharok laesst zwei Herzen, Velisra eines; zusammen liegen zwei bis vier Hoerner. */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void daemonenLassenHoernerUndHerzen(GameTestHelper helper) {
        VharokEntity vharok = (VharokEntity) helper.spawn(FyrMod.VHAROK.get(), 2, 2, 2);
        VelisraEntity velisra = (VelisraEntity) helper.spawn(FyrMod.VELISRA.get(), 5, 2, 5);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        // The damage has to exceed both entities' health so that drops appear before the delayed
        // check.
        vharok.hurt(helper.getLevel().damageSources().playerAttack(spieler), 1000.0f);
        velisra.hurt(helper.getLevel().damageSources().playerAttack(spieler), 1000.0f);

        // Drops are counted five ticks later, so they have time to spawn.
        helper.runAfterDelay(5, () -> {
            int herzen = 0;
            int hoerner = 0;
            // Stack counts are summed, not entities, so one stack of two hearts counts as two. The
            // box covers 30 blocks around the test origin, which includes both spawn points and
            // scattered items.
            for (ItemEntity stueck : helper.getLevel()
                    .getEntitiesOfClass(ItemEntity.class,
                            new AABB(helper.absolutePos(new BlockPos(0, 0, 0))).inflate(30.0))) {
                if (stueck.getItem().is(FyrMod.DAEMONENHERZ.get())) {
                    herzen += stueck.getItem().getCount();
                } else if (stueck.getItem().is(FyrMod.DAEMONENHORN.get())) {
                    hoerner += stueck.getItem().getCount();
                }
            }
            // Hearts must be exact, while horns may vary between two and four.
            if (herzen != 3) {
                helper.fail("Es liegen " + herzen + " Herzen statt drei (Vharok zwei, Velisra eines)");
                return;
            }
            if (hoerner < 2 || hoerner > 4) {
                helper.fail("Es liegen " + hoerner + " Hoerner - erwartet zwei bis vier");
                return;
            }
            helper.succeed();
        });
    }

    /** Der Wanderer nimmt nur seine eigenen Zahlungsmittel, keine Smaragde. */
    @GameTest(template = "leer")
    public static void derWandererNimmtKeineSmaragde(GameTestHelper helper) {
        Set<Item> erlaubt = Set.of(
                FyrMod.MENSCHENHERZ.get(),
                FyrMod.DAEMONENHORN.get(),
                Items.GOLD_INGOT,
                FyrMod.FAULIGES_HIRN.get(),
                FyrMod.RUNENKNOCHEN.get(),
                FyrMod.SPINNENBEIN.get(),
                FyrMod.CREEPERMAGEN.get(),
                FyrMod.DAEMONENHERZ.get());
        // Only the first cost of each offer is checked.
        for (MerchantOffer angebot : WandererEntity.vorrat()) {
            Item muenze = angebot.getCostA().getItem();
            if (!erlaubt.contains(muenze)) {
                helper.fail("Der Wanderer nimmt " + muenze + " - das gehoert dem Dorfhaendler");
                return;
            }
        }
        // Der Vorrat muss mehr als vier Angebote haben.
        if (WandererEntity.vorrat().size() <= 4) {
            helper.fail("Der Vorrat ist nicht groesser als der Ranzen");
            return;
        }
        helper.succeed();
    }

    /**
     * Die Klinge verzaubert einen Dorfbewohner nur, wenn der Spieler die Lehre "klinge" hat,
     * und nur einmal.
     */
    @GameTest(template = "leer")
    public static void dieKlingeVerzaubertNurMitWissen(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        Villager dorfler = (Villager) helper.spawn(EntityType.VILLAGER, 3, 2, 3);

        // Ohne Velisras Lehre wirkt die Klinge nicht.
        if (Opferung.verzaubere(helper.getLevel(), spieler, dorfler)) {
            helper.fail("Die Klinge wirkt ohne Velisras Lehre");
            return;
        }
        if (dorfler.hasEffect(FyrMod.LIEBREIZ)) {
            helper.fail("Er ist verzaubert, obwohl es nicht gewirkt hat");
            return;
        }

        FyrMod.stillFreischalten(spieler, "klinge");
        if (!Opferung.verzaubere(helper.getLevel(), spieler, dorfler)) {
            helper.fail("Die Klinge wirkt auch mit der Lehre nicht");
            return;
        }
        if (!dorfler.hasEffect(FyrMod.LIEBREIZ)) {
            helper.fail("Er traegt den Zauber nicht");
            return;
        }
        // equals is called on the player's UUID, so a null verzauberer fails the check instead of
        // throwing.
        if (!spieler.getUUID().equals(Verzauberung.verzauberer(dorfler))) {
            helper.fail("Er weiss nicht, wer ihn verzaubert hat");
            return;
        }
        // Ein zweiter Stich wirkt nicht.
        if (Opferung.verzaubere(helper.getLevel(), spieler, dorfler)) {
            helper.fail("Ein zweiter Stich wirkt - so haelt man ihn endlos");
            return;
        }
        dorfler.discard();
        helper.succeed();
    }

    /**
     * Die Waffen und Ruestungsteile nehmen ihre Verzauberungen als Primaergegenstand an,
     * der Besen nimmt Haltbarkeit an.
     */
    @GameTest(template = "leer")
    public static void diesStueckeLassenSichVerzaubern(GameTestHelper helper) {
        var buch = helper.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        record Paar(Item stueck, ResourceKey<Enchantment> zauber) {}
        var pruefe = List.of(
                new Paar(FyrMod.SILBERSCHWERT.get(), Enchantments.SHARPNESS),
                new Paar(FyrMod.HEXENDOLCH.get(), Enchantments.LOOTING),
                new Paar(FyrMod.EISENDOLCH.get(), Enchantments.SHARPNESS),
                new Paar(FyrMod.SICHEL.get(), Enchantments.LOOTING),
                new Paar(FyrMod.SILBERHARNISCH.get(), Enchantments.PROTECTION),
                new Paar(FyrMod.SILBERHELM.get(), Enchantments.PROTECTION),
                new Paar(FyrMod.SILBERBEINLINGE.get(), Enchantments.PROTECTION),
                new Paar(FyrMod.SILBERSTIEFEL.get(), Enchantments.FEATHER_FALLING));
        for (Paar paar : pruefe) {
            var stack = new ItemStack(paar.stueck());
            // A missing enchantment is reported by name instead of ending the test with an
            // exception.
            Holder.Reference<Enchantment> holder = buch.getHolder(paar.zauber()).orElse(null);
            if (holder == null) {
                helper.fail("Die Verzauberung " + paar.zauber().location() + " gibt es nicht");
                return;
            }
            // Being a primary item is stricter than merely accepting the enchantment. The message
            // points to the enchantable tags that decide it.
            if (!holder.value().isPrimaryItem(stack)) {
                helper.fail(paar.stueck() + " nimmt " + paar.zauber().location()
                        + " nicht an - es steht in keinem enchantable-Tag");
                return;
            }
        }
        var haltbar = buch.getHolder(Enchantments.UNBREAKING).orElseThrow();
        if (!haltbar.value().isPrimaryItem(new ItemStack(FyrMod.BESEN.get()))) {
            helper.fail("Der Besen nimmt keine Haltbarkeit an");
            return;
        }
        helper.succeed();
    }

    /**
     * Vharok bricht einen Salzkreis auf: Salzlinien verschwinden, er verliert dabei Leben,
     * faellt aber nicht unter die Haelfte seines hoechsten Lebens.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void vharokBrichtDenSalzkreis(GameTestHelper helper) {
        BlockPos mitte = new BlockPos(8, 2, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        VharokEntity vharok = (VharokEntity) helper.spawn(FyrMod.VHAROK.get(), mitte);
        float vorher = vharok.getHealth();

        // Einen geschlossenen Salzring im Abstand zwei um ihn ziehen.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) {
                    continue;
                }
                BlockPos ort = mitte.offset(dx, 0, dz);
                // Each salt line gets stone beneath it to stand on.
                helper.setBlock(ort.below(), Blocks.STONE);
                helper.setBlock(ort, FyrMod.SALZLINIE.get());
            }
        }
        int salzVorher = zaehleSalz(helper, mitte, 3);
        if (salzVorher < 8) {
            helper.fail("Der Ring hat nur " + salzVorher + " Salzlinien");
            return;
        }

        // Vharok gets 120 ticks to break through before salt and health are compared.
        helper.runAfterDelay(120, () -> {
            int salzDanach = zaehleSalz(helper, mitte, 3);
            if (salzDanach >= salzVorher) {
                helper.fail("Er hat kein Salz weggeraeumt: " + salzVorher + " -> " + salzDanach);
                return;
            }
            if (vharok.getHealth() >= vorher) {
                helper.fail("Er bricht durch, ohne zu zahlen: " + vorher + " -> " + vharok.getHealth());
                return;
            }
            // Er darf nicht unter die Haelfte seines hoechsten Lebens fallen.
            float grenze = vharok.getMaxHealth() * 0.5f;
            // The 0.01 margin absorbs float rounding. With a maximum of 100 the limit is 50, and
            // 49.995 still passes.
            if (vharok.getHealth() < grenze - 0.01f) {
                helper.fail("Er faellt unter die Grenze: " + vharok.getHealth() + " < " + grenze);
                return;
            }
            vharok.discard();
            helper.succeed();
        });
    }

}
