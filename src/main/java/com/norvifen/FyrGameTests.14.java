package com.norvifen;

import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.Lehrliste;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.Pruefung;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;
import com.norvifen.ritual.Ritualruestung;
import com.norvifen.ritual.Ritualwirkung;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Without the class prefix, the templates "weit" and "leer" are looked up by their bare names in
 * the fyr namespace.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("fyr")
public class FyrGameTests {

    // === Velisra ===

    /**
     * In einem Salzring gebannt nimmt sie ein Menschenherz an; eine Aufgabe laeuft
     * erst, wenn eine ihrer offenen Lehren gewaehlt ist.
     */
    @GameTest(template = "weit")
    public static void velisraWillErstEinHerzDannEineAufgabe(GameTestHelper helper) {
        var spieler = helper.makeMockServerPlayerInLevel();
        var mitte = new BlockPos(8, 2, 8);

        helper.setBlock(mitte.below(), Blocks.STONE);
        var sie = helper.spawn(FyrMod.VELISRA.get(), mitte);

        // Salzring im Abstand zwei um sie herum
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Only cells on the outer edge of the 5 by 5 square get salt, 16 in all, leaving
                // the inner 3 by 3 open for her. Stone under each gives the line a base.
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    var ort = mitte.offset(dx, 0, dz);
                    helper.setBlock(ort.below(), Blocks.STONE);
                    helper.setBlock(ort, FyrMod.SALZLINIE.get());
                }
            }
        }

        // Gebannt nimmt sie das Herz an.
        spieler.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(FyrMod.MENSCHENHERZ.get()));
        sie.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (!sie.befriedet()) {
            helper.fail("Sie nimmt das Herz nicht, obwohl sie gebannt ist");
            return;
        }
        // Eine Aufgabe stellt sie erst nach der Wahl.
        if (Pruefung.laufende(spieler) != null) {
            helper.fail("Es laeuft schon eine Aufgabe, ehe sie eine stellte");
            return;
        }

        var offen = VelisraEntity.offeneLehren(spieler);
        if (offen.isEmpty()) {
            helper.fail("Sie hat nichts anzubieten");
            return;
        }
        // Always picks the first open lesson, so the test depends on offeneLehren's order.
        var wahl = Lehrliste.wert(offen.get(0));
        if (!sie.nimmWahl(spieler, wahl)) {
            helper.fail("Sie nimmt die Wahl nicht an: " + wahl);
            return;
        }
        if (Pruefung.laufende(spieler) == null) {
            helper.fail("Nach der Wahl laeuft keine Aufgabe");
            return;
        }

        sie.discard();
        helper.succeed();
    }

    /**
     * Jeder Fluch hat eine eigene Aufgabe, die Klinge teilt sich eine mit keinem
     * Fluch, und eine Aufgabe verfaellt nach einem Tag.
     */
    @GameTest(template = "leer")
    public static void jedeAufgabeGehoertZuIhrerLehre(GameTestHelper helper) {
        var gesehen = new HashSet<Pruefung.Art>();
        for (var fluch : Fluch.values()) {
            var art = Pruefung.fuerFluch(fluch);
            if (art == null) {
                helper.fail(fluch + " hat keine Aufgabe");
                return;
            }
            // add returns false when the task is already in the set, so this catches two curses
            // sharing a task.
            if (!gesehen.add(art)) {
                helper.fail("Die Aufgabe " + art + " kommt zweimal vor");
                return;
            }
        }
        var klinge = Pruefung.fuerKlinge();
        if (gesehen.contains(klinge)) {
            helper.fail("Die Klinge teilt sich eine Aufgabe mit einem Fluch");
            return;
        }

        // Nach hundert Ticks laeuft sie noch, nach gut einem Tag ist sie verfallen.
        var spieler = helper.makeMockServerPlayerInLevel();
        Pruefung.stelle(spieler, klinge, 0L, null);
        if (Pruefung.verfallen(spieler, 100L)) {
            helper.fail("Die Aufgabe verfaellt schon nach hundert Ticks");
            return;
        }
        // One day is 24000 ticks. 24010 stays 10 ticks past it, so the exact boundary is never
        // tested.
        if (!Pruefung.verfallen(spieler, 24_010L)) {
            helper.fail("Die Aufgabe verfaellt nicht nach einem Tag");
            return;
        }
        helper.succeed();
    }

    /**
     * Morvath lehrt nur, wer ihm ein Hexenherz bringt, er nimmt genau eines, und
     * nach dem Lehren verschwindet er.
     */
    @GameTest(template = "weit")
    public static void morvathLehrtFuerEinHexenherz(GameTestHelper helper) {
        var spieler = helper.makeMockServerPlayerInLevel();
        // Both prerequisites are unlocked first, so the loop below proves that neither one already
        // grants a lesson.
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "daemonologie");
        // Keine Lehre darf schon freigeschaltet sein, sonst ist die Probe leer.
        for (var l : MorvathEntity.Lehre.values()) {
            if (Fortschritt.hat(spieler, l.advancement())) {
                helper.fail("Die Daemonologie schaltet " + l + " schon frei");
                return;
            }
        }

        var mitte = new BlockPos(8, 2, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        var er = helper.spawn(FyrMod.MORVATH.get(), mitte);

        // Ohne Herz lehrt er nichts.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        er.mobInteract(spieler, InteractionHand.MAIN_HAND);
        // Enum order is the teaching order. The first constant is taught first, and values()[1]
        // must come next.
        var erste = MorvathEntity.Lehre.values()[0];
        if (Fortschritt.hat(spieler, erste.advancement())) {
            helper.fail("Er lehrt ohne Hexenherz");
            return;
        }

        // Mit zwei Herzen nimmt er genau eines.
        var herzen = new ItemStack(FyrMod.HEXENHERZ.get(), 2);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, herzen);
        er.mobInteract(spieler, InteractionHand.MAIN_HAND);
        if (!Fortschritt.hat(spieler, erste.advancement())) {
            helper.fail("Er lehrte nicht gegen das Hexenherz");
            return;
        }
        if (spieler.getItemInHand(InteractionHand.MAIN_HAND).getCount() != 1) {
            helper.fail("Er nahm nicht genau ein Herz");
            return;
        }
        // Danach steht die zweite Lehre an.
        if (MorvathEntity.naechste(spieler) != MorvathEntity.Lehre.values()[1]) {
            helper.fail("Nach der ersten steht nicht die zweite an");
            return;
        }
        // Nach dem Lehren verschwindet er.
        for (int i = 0; i < 180; i++) er.tick();
        if (!er.isRemoved()) {
            helper.fail("Er steht noch da, obwohl er gelehrt hat");
            return;
        }
        helper.succeed();
    }

    /** Ein alter Stand mit Daemonologie bekommt alle Lehren nachgetragen, ein frischer keine. */
    @GameTest(template = "leer")
    public static void alteSpielstaendeBehaltenIhreMutationen(GameTestHelper helper) {
        var alt = helper.makeMockServerPlayerInLevel();
        FyrMod.stillFreischalten(alt, "daemonologie");
        // A save counts as old when it already has daemonologie. The fresh player below lacks it
        // and must get nothing.
        FyrMod.buecherNachtragen(alt);
        for (var l : MorvathEntity.Lehre.values()) {
            if (!Fortschritt.hat(alt, l.advancement())) {
                helper.fail("Ein alter Stand verliert " + l);
                return;
            }
        }

        var neu = helper.makeMockServerPlayerInLevel();
        FyrMod.buecherNachtragen(neu);
        for (var l : MorvathEntity.Lehre.values()) {
            if (Fortschritt.hat(neu, l.advancement())) {
                helper.fail("Ein frischer Stand bekommt " + l + " geschenkt");
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Der Ruf nimmt den, an den die im Kreis liegende Nadel gebunden ist, und keinen
     * Spieler.
     */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void derRufHoltWasDieNadelKennt(GameTestHelper helper) {
        var spieler = helper.makeMockServerPlayerInLevel();
        // Level coordinates are needed here because setBlockAndUpdate, getBlockEntity and vollende
        // work on the level directly. helper.spawn and helper.setBlock take positions relative to
        // the template.
        var mitte = helper.absolutePos(new BlockPos(8, 2, 8));
        // Das Schwein steht zwoelf Bloecke abseits des Kreises.
        var schwein = helper.spawn(EntityType.PIG, 2, 2, 2);
        var weit = mitte.offset(12, 0, 12);
        schwein.teleportTo(weit.getX() + 0.5, weit.getY(), weit.getZ() + 0.5);

        var nadel = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(nadel, schwein);

        helper.getLevel().setBlockAndUpdate(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        // If the mark has no block entity, the needle is never placed and the pig check below
        // fails.
        if (helper.getLevel().getBlockEntity(mitte) instanceof RitualmalBlockEntity mal) {
            mal.nimmAn(nadel);
        }

        // Geholt werden soll, woran die Nadel gebunden ist.
        spieler.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
        Ritualwirkung.RUF.vollende(helper.getLevel(), mitte, spieler, 5);

        // Checked three ticks later rather than right after vollende.
        helper.runAfterDelay(3, () -> {
            double weg = schwein.distanceToSqr(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
            // Squared distances are compared, so 3 * 3 means within three blocks of the mark's
            // centre.
            if (weg > 3 * 3) {
                helper.fail("Das Schwein steht noch " + Math.sqrt(weg) + " Bloecke entfernt");
                return;
            }

            // Ein Spieler darf nicht geholt werden.
            var opfer = helper.makeMockServerPlayerInLevel();
            var fern = mitte.offset(12, 0, 12);
            opfer.teleportTo(fern.getX() + 0.5, fern.getY(), fern.getZ() + 0.5);
            var zweite = new ItemStack(FyrMod.SPURNADEL.get());
            SpurnadelItem.binde(zweite, opfer);
            if (helper.getLevel().getBlockEntity(mitte) instanceof RitualmalBlockEntity mal2) {
                mal2.nimmAn(zweite);
            }
            // This second call is checked at once, with no delay. A player pulled only in a later
            // tick would go unnoticed here.
            Ritualwirkung.RUF.vollende(helper.getLevel(), mitte, spieler, 5);
            double weg2 = opfer.distanceToSqr(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
            // Both targets start 12 blocks off on x and z, about 17 blocks away. Under 8 blocks
            // means the player was moved, unlike the pig, which must end within 3.
            if (weg2 < 8 * 8) {
                helper.fail("Ein Spieler wurde geholt - das waere ein Uebergriff");
                return;
            }
            schwein.discard();
            helper.succeed();
        });
    }

    // === Der Kultist ===

    /**
     * Ohne Zuschauer ruft er nicht. Sieht jemand zu, ruft er ein Glutmaul herbei,
     * das nicht als gerufen gilt und ihn mit einem Biss toetet.
     */
    @GameTest(template = "weit", timeoutTicks = 300)
    public static void derKultistRuftSichSeinEndeHerbei(GameTestHelper helper) {
        var mitte = new BlockPos(8, 2, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        var kultist = helper.spawn(FyrMod.KULTIST.get(), mitte);

        // Ohne Zuschauer ruft er nicht.
        if (kultist.ruft()) {
            helper.fail("Er ruft schon, ohne dass jemand zusieht");
            return;
        }

        var spieler = helper.makeMockServerPlayerInLevel();
        var abs = helper.absolutePos(mitte);
        // Three blocks east of the block centre at the same height.
        spieler.setPos(abs.getX() + 3.5, abs.getY(), abs.getZ() + 0.5);

        // Nach kurzer Zeit muss er den Zuschauer bemerkt haben und rufen.
        helper.runAfterDelay(15, () -> {
            if (!kultist.ruft()) {
                helper.fail("Er merkt den Zuschauer nicht");
                return;
            }
            // Only after this call are the five ticks below expected to be enough for the call to
            // finish.
            kultist.beschleunigeFuerProbe();
            // Beschleunigt soll der Ruf nach fuenf Ticks durch sein.
            helper.runAfterDelay(5, () -> {
                var hunde = helper.getLevel().getEntitiesOfClass(GlutmaulEntity.class,
                        new AABB(abs).inflate(12));
                if (hunde.isEmpty()) {
                    helper.fail("Kein Glutmaul kam durch");
                    return;
                }
                // Gaelte es als gerufen, liesse es sich zaehmen.
                for (var hund : hunde) {
                    if (hund.istGerufen()) {
                        helper.fail("Das Glutmaul gilt als gerufen - dann koennte man es zaehmen, ohne selbst zu rufen");
                        return;
                    }
                }
                if (kultist.isAlive()) {
                    helper.fail("Der Kultist lebt noch - ein Biss sollte genuegen");
                    return;
                }
                for (var hund : hunde) hund.discard();
                helper.succeed();
            });
        });
    }

    /**
     * Er findet sein Mal und bleibt dort; Monster und Feuer tun ihm nichts, und
     * ruft er, schwebt er ueber dem Mal.
     */
    @GameTest(template = "weit", timeoutTicks = 400)
    public static void derKultistBleibtAnSeinemMalUndBleibtHeil(GameTestHelper helper) {
        var level = helper.getLevel();
        var mal = new BlockPos(8, 0, 8);
        helper.setBlock(mal, FyrMod.RITUALMAL.get());
        // Kultist und Zombie stehen nahe beim Mal.
        var kultist = helper.spawn(FyrMod.KULTIST.get(), new BlockPos(8, 1, 11));
        var zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(12, 1, 8));
        var abs = helper.absolutePos(mal);
        var malMitte = new net.minecraft.world.phys.Vec3(abs.getX() + 0.5, abs.getY() + 1, abs.getZ() + 0.5);

        helper.runAfterDelay(120, () -> {
            if (kultist.mal() == null) {
                helper.fail("Er hat sein Mal nicht gefunden");
                return;
            }
            // Der Zombie darf ihn nicht ins Visier nehmen.
            zombie.setTarget(kultist);
            // setTarget is called directly, so the zombie holding him as target afterwards means
            // the target was not refused.
            if (zombie.getTarget() == kultist) {
                helper.fail("Der Zombie nimmt ihn ins Visier");
                return;
            }
            // Weder Monster noch Feuer verletzen ihn.
            float vorher = kultist.getHealth();
            // Two hits of 6 each. Any drop below the health read just before fails, so even
            // partial reduction counts.
            kultist.hurt(level.damageSources().mobAttack(zombie), 6);
            kultist.hurt(level.damageSources().onFire(), 6);
            if (kultist.getHealth() < vorher) {
                helper.fail("Ein Monster oder Feuer verletzt ihn vor seinem Ruf");
                return;
            }
            // Er ist nicht vom Fleck.
            double weg = kultist.position().subtract(malMitte).horizontalDistance();
            if (weg > 2.5) {
                helper.fail("Er ist " + weg + " Bloecke vom Mal weggelaufen");
                return;
            }
            // Ein Zuschauer tritt hinzu.
            var spieler = helper.makeMockServerPlayerInLevel();
            spieler.setPos(abs.getX() + 4.5, abs.getY() + 1, abs.getZ() + 0.5);
        });

        // 55 ticks after the onlooker arrives at 120.
        helper.runAfterDelay(175, () -> {
            if (!kultist.ruft()) {
                helper.fail("Er ruft nicht, obwohl jemand zusieht");
                return;
            }
            // Er wird vom Mal weggeschoben.
            kultist.setPos(malMitte.x + 2, kultist.getY(), malMitte.z);
        });

        helper.runAfterDelay(215, () -> {
            double weg = kultist.position().subtract(malMitte).horizontalDistance();
            // Er muss wieder ueber dem Mal schweben: nah an der Mitte und mindestens 1,6 Bloecke hoch.
            double hoch = kultist.getY() - abs.getY();
            // The height is measured from the mark block's own y, and its top face is at plus 1.
            // So 1.6 means at least 0.6 above the mark, and 0.8 is the allowed horizontal drift
            // from its centre.
            if (weg > 0.8 || hoch < 1.6) {
                helper.fail("Er schwebt nicht ueber dem Mal: " + weg + " daneben, Hoehe " + hoch);
                return;
            }
            kultist.discard();
            zombie.discard();
            helper.succeed();
        });
    }

    // === Ritualruestung ===

    /** Die Ruestung stellt die Sturmnacht so, dass der Kreis ein Ritual zuendet. */
    @GameTest(template = "weit")
    public static void dieRuestungStelltEinZuendendesRitual(GameTestHelper helper) {
        var spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.CREATIVE);
        spieler.getAbilities().instabuild = true;
        var mitte = helper.absolutePos(new BlockPos(8, 2, 8));
        spieler.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        // Ein Rueckgabewert ungleich null heisst, dass das Stellen scheiterte.
        if (Ritualruestung.stelle(spieler, "sturmnacht") != null) {
            helper.fail("Die Sturmnacht laesst sich nicht stellen");
            return;
        }
        var befund = Ritualkreis.lies(helper.getLevel(), mitte);
        if (befund == null) {
            helper.fail("Kein Kreis erkannt, obwohl die Ruestung ihn zog");
            return;
        }

        // Gaben, die auf den Staendern des Kreises liegen
        List<Item> liegend = new ArrayList<>();
        // Empty stands are skipped, so the list holds only the gifts actually lying in the circle.
        for (var ort : befund.staender()) {
            if (helper.getLevel().getBlockEntity(ort) instanceof FokusstaenderBlockEntity be
                    && !be.gabe().isEmpty()) {
                liegend.add(be.gabe().getItem());
            }
        }
        // An empty list means no ritual fires for these rings and gifts.
        List<Ritual> reihe = Ritual.reihe(befund.ringe(), liegend);
        if (reihe.isEmpty()) {
            helper.fail("Der gestellte Kreis zuendet nicht: Ringe " + befund.ringe() + ", es liegen " + liegend.size()
                    + " Gaben (" + liegend + "), Staender " + befund.staender().size());
            return;
        }
        helper.succeed();
    }

    /** Jede Ritualwirkung muss eine eigene laufe-Methode haben, die waehrend des Rituals etwas zeigt. */
    @GameTest(template = "leer")
    public static void jedesRitualZeigtEtwas(GameTestHelper helper) {
        List<String> stumm = new ArrayList<>();
        for (var wirkung : Ritualwirkung.values()) {
            try {
                // getDeclaredMethod sees only methods declared on the runtime class of the
                // constant with exactly the parameters ServerLevel, BlockPos, int, int, int. A
                // constant with its own body is an anonymous subclass, so a laufe declared only in
                // the enum body does not count for it. An overload with other parameters counts as
                // missing.
                Method m = wirkung.getClass()
                        .getDeclaredMethod("laufe", ServerLevel.class, BlockPos.class, int.class, int.class, int.class);
                if (m == null) {
                    stumm.add(wirkung.name());
                }
            } catch (NoSuchMethodException e) {
                stumm.add(wirkung.name());
            }
        }
        if (!stumm.isEmpty()) {
            helper.fail("Diese Rituale zeigen nichts, waehrend sie laufen: " + stumm);
            return;
        }
        helper.succeed();
    }

    /**
     * Zeichen zwischen U+2000 und U+2BFF in den Sprachdateien muessen in der Liste
     * der erlaubten Zeichen stehen.
     */
    @GameTest(template = "leer")
    public static void keinTextVerlangtEinFehlendesZeichen(GameTestHelper helper) {
        // The allowed set holds the code points of the literal below. Adding a character to that
        // literal is what makes a language text containing it pass.
        Set<Integer> erlaubt = new HashSet<>();
        "\u2013\u2014\u2018\u2019\u201c\u201d\u201e\u2026\u2020\u2021\u2022\u2030\u2039\u203a\u203b\u2042\u2051\u2190\u2191\u2192\u2193\u21c4\u2212\u221e\u2260\u25b2\u25b6\u25bc\u25c0\u25cf\u2600\u2601\u2605\u2606\u2620\u2693\u2694\u26a1\u26cf\u2714\u2744\u274c\u2764\u2b50"
                .codePoints().forEach(erlaubt::add);
        List<String> schlecht = new ArrayList<>();
        for (var datei : new String[]{"de_de", "en_us"}) {
            JsonObject texte = ladeJson(helper, "/assets/fyr/lang/" + datei + ".json");
            if (texte == null) {
                helper.fail(datei + ".json nicht lesbar");
                return;
            }
            for (Map.Entry<String, JsonElement> eintrag : texte.entrySet()) {
                // getAsString expects every value to be a plain string. A nested object or array
                // in a language file makes Gson throw instead of failing the test.
                eintrag.getValue().getAsString().codePoints().forEach(c -> {
                    // 8192 to 11263 is U+2000 to U+2BFF in decimal. Characters outside that range
                    // are never checked, allowed or not.
                    if (c >= 8192 && c <= 11263 && !erlaubt.contains(c)) {
                        schlecht.add(datei + "/" + eintrag.getKey() + ": U+"
                                + Integer.toHexString(c).toUpperCase());
                    }
                });
            }
        }
        if (!schlecht.isEmpty()) {
            helper.fail("Diese Texte verlangen Zeichen, die die Schrift vielleicht nicht hat: " + schlecht
                    + " - nachmessen und in ERLAUBTE_ZEICHEN eintragen, oder ersetzen.");
            return;
        }
        helper.succeed();
    }

    /**
     * Sticht man mit einem Stapel Nadeln ein Schaf, liegt die gebundene Nadel in der
     * Hand, und es geht keine Nadel verloren oder kommt hinzu.
     */
    @GameTest(template = "leer")
    public static void derStichLegtDieGebundeneInDieHand(GameTestHelper helper) {
        var schaf = helper.spawn(EntityType.SHEEP, new BlockPos(2, 2, 2));
        var spieler = helper.makeMockServerPlayerInLevel();
        // One block west of the sheep, in template coordinates.
        spieler.setPos(helper.absoluteVec(new Vec3(1.0, 2.0, 2.0)));
        var stapel = new ItemStack(FyrMod.SPURNADEL.get(), 3);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, stapel);
        FyrMod.SPURNADEL.get().interactLivingEntity(spieler.getItemInHand(InteractionHand.MAIN_HAND), spieler, schaf,
                InteractionHand.MAIN_HAND);

        // The hand is read again because the stitch may replace the held stack.
        var inDerHand = spieler.getItemInHand(InteractionHand.MAIN_HAND);
        if (!inDerHand.is(FyrMod.SPURNADEL.get())) {
            helper.fail("Nach dem Stich haelt er keine Nadel mehr, sondern " + inDerHand);
            return;
        }
        if (!SpurnadelItem.gebunden(inDerHand)) {
            helper.fail("Die Nadel in der Hand traegt keine Spur - die gebundene ist woanders gelandet");
            return;
        }
        if (!schaf.getUUID().equals(SpurnadelItem.spur(inDerHand))) {
            helper.fail("Die Nadel kennt jemand anderen als das Schaf");
            return;
        }

        // Alle Nadeln im Inventar zusammenzaehlen
        int nadeln = 0;
        // The whole inventory is counted, including the hand. For example, one bound needle in
        // hand plus two loose ones elsewhere gives the required 3.
        for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
            var st = spieler.getInventory().getItem(i);
            if (st.is(FyrMod.SPURNADEL.get())) {
                nadeln += st.getCount();
            }
        }
        if (nadeln != 3) {
            helper.fail("Aus drei Nadeln wurden " + nadeln);
            return;
        }
        helper.succeed();
    }
}
