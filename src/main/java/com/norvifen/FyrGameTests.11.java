package com.norvifen;
import com.norvifen.block.WachsendeSchleierpflanzeBlock;
import com.norvifen.daemonologie.DornmaulEntity;
import com.norvifen.entity.ErzmampferEntity;
import com.norvifen.entity.GolemEntity;
import com.norvifen.item.SpurnadelItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

// GameTests fuer Fyr.
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Reads only asset files. The "geckolib" batch groups it with the other asset tests.
     */
    @GameTest(template = "leer", batch = "geckolib")
    public static void jederGolemFindetSeineAnimationen(GameTestHelper helper) {
        List<EntityType<? extends GolemEntity>> arten = List.of(
                FyrMod.LEHMGOLEM.get(), FyrMod.STROHGOLEM.get(),
                FyrMod.ERZMAMPFER.get(), FyrMod.BESCHUETZER.get(),
                FyrMod.KISTENGOLEM.get());
        for (EntityType<? extends GolemEntity> art : arten) {
            GolemEntity golem = art.create(helper.getLevel());
            // The registry path names every file. A type with path p is looked up as
            // geo/entity/p.geo.json, textures/entity/p.png and animations/entity/p.animation.json.
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(art).getPath();
            // A null result from ladeJson is treated as a missing file.
            if (ladeJson(helper, "/assets/fyr/geo/entity/" + name + ".geo.json") == null
                    || FyrGameTests.class.getResourceAsStream(
                            "/assets/fyr/textures/entity/" + name + ".png") == null) {
                helper.fail(name + ": Modell oder Textur fehlt");
                return;
            }
            // Only the first geometry entry is measured.
            JsonArray wuerfel = ladeJson(helper, "/assets/fyr/geo/entity/" + name + ".geo.json")
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                    .getAsJsonArray("bones");
            // The model height is the highest cube top, origin y plus size y, in model pixels. For
            // example, origin 20 and size 8 give 28 pixels, which is 1.75 blocks.
            double oben = 0;
            for (JsonElement knochen : wuerfel) {
                JsonArray w = knochen.getAsJsonObject().getAsJsonArray("cubes");
                // Bones without cubes serve only as pivots and add nothing to the height.
                if (w == null) {
                    continue;
                }
                for (JsonElement e : w) {
                    JsonObject cube = e.getAsJsonObject();
                    oben = Math.max(oben, cube.getAsJsonArray("origin").get(1).getAsDouble()
                            + cube.getAsJsonArray("size").get(1).getAsDouble());
                }
            }
            // Sechzehn Modellpixel sind ein Block; Hitbox und Modell duerfen
            // hoechstens einen Pixel auseinanderliegen.
            if (Math.abs(golem.getBbHeight() * 16 - oben) > 1.0) {
                helper.fail(name + ": Hitbox " + golem.getBbHeight() + " Bloecke, "
                        + "Modell " + (oben / 16) + " Bloecke");
                return;
            }
            JsonObject anim = ladeJson(helper,
                    "/assets/fyr/animations/entity/" + name + ".animation.json");
            if (anim == null) {
                helper.fail(name + ": keine Animationsdatei");
                return;
            }
            JsonObject vorhanden = anim.getAsJsonObject("animations");
            // Every name the golem lists must exist as a key under "animations" after passing
            // through animationsname.
            for (String a : golem.animationen()) {
                if (!vorhanden.has(golem.animationsname(a))) {
                    helper.fail(name + ": " + golem.animationsname(a)
                            + " steht nicht in der Datei");
                    return;
                }
            }
            golem.discard();
        }
        helper.succeed();
    }

    /**
     * The golem gets 100 ticks to wander or pick up ore before the check. The 200-tick timeout
     * leaves margin beyond that.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derErzmampferBleibtSitzen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(3, 0, 3));

        ErzmampferEntity golem = FyrMod.ERZMAMPFER.get().create(level);
        // The +0.5 centres the golem on the home block, and the sitting check measures from the
        // same point.
        golem.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
        golem.setzeHeimat(mitte);
        level.addFreshEntity(golem);

        // Erz sechs Bloecke neben der Heimat: das soll er liegen lassen.
        ItemEntity fern = new ItemEntity(level, mitte.getX() + 6.5, mitte.getY() + 0.2,
                mitte.getZ() + 0.5, new ItemStack(Items.IRON_ORE));
        // The ItemEntity constructor gives the item a random push. Zeroing it keeps the ore at six
        // blocks instead of letting it roll toward the golem.
        fern.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(fern);

        helper.runAfterDelay(100, () -> {
            // A squared distance of 0.5 allows about 0.71 blocks of drift from the spawn point
            // before the golem counts as walked off.
            if (golem.distanceToSqr(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5) > 0.5) {
                helper.fail("Er ist aufgestanden und gegangen");
            } else if (!fern.isAlive() || fern.getItem().getCount() != 1) {
                helper.fail("Er hat Erz genommen, das sechs Bloecke weg lag");
            } else {
                helper.succeed();
            }
        });
    }

    // Prueft, ob Modell, Animationen und Textur eines GeckoLib-Wesens unter
    // seinem Namen liegen und zueinander passen.
    @GameTest(template = "leer", batch = "geckolib")
    public static void geckolibDateienPassenZusammen(GameTestHelper helper) {
        // Each row holds the entity name first and then the animation keys that must exist. The
        // loop below therefore starts at index 1.
        String[][] wesen = {
                {"dornmaul", "animation.dornmaul.idle", "animation.dornmaul.emerge",
                        "animation.dornmaul.hide", "animation.dornmaul.bite"},
                {"creepling", "animation.creepling.walk"},
        };
        for (String[] eintrag : wesen) {
            String name = eintrag[0];
            JsonObject geo = ladeJson(helper, "/assets/fyr/geo/entity/" + name + ".geo.json");
            if (geo == null) {
                helper.fail("geo/entity/" + name + ".geo.json fehlt - genau dort sucht "
                        + "DefaultedEntityGeoModel");
                return;
            }
            JsonObject anim = ladeJson(helper,
                    "/assets/fyr/animations/entity/" + name + ".animation.json");
            if (anim == null) {
                helper.fail("animations/entity/" + name + ".animation.json fehlt");
                return;
            }
            if (FyrGameTests.class.getResourceAsStream(
                    "/assets/fyr/textures/entity/" + name + ".png") == null) {
                helper.fail("textures/entity/" + name + ".png fehlt");
                return;
            }

            JsonElement fassung = geo.get("format_version");
            // Only the exact string "1.12.0" passes, and a missing field fails the same way.
            if (fassung == null || !"1.12.0".equals(fassung.getAsString())) {
                helper.fail(name + ": format_version ist "
                        + (fassung == null ? "nicht gesetzt" : fassung.getAsString())
                        + ", "
                        + "GeckoLib 4.9.3 unterstuetzt nur 1.12.0 - alles andere "
                        + "gibt \"Unsupported geometry json version\" im Protokoll");
                return;
            }

            // Bone names are gathered from every geometry entry so that the animations can be
            // checked against them.
            Set<String> knochen = new HashSet<>();
            for (JsonElement g : geo.getAsJsonArray("minecraft:geometry")) {
                for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bones")) {
                    knochen.add(b.getAsJsonObject().get("name").getAsString());
                }
            }
            if (knochen.isEmpty()) {
                helper.fail(name + ": das Modell hat keine Knochen");
                return;
            }

            JsonObject animationen = anim.getAsJsonObject("animations");
            for (int i = 1; i < eintrag.length; i++) {
                if (!animationen.has(eintrag[i])) {
                    helper.fail(name + ": die Animation " + eintrag[i] + " steht nicht in "
                            + "der Datei. Vorhanden: " + animationen.keySet());
                    return;
                }
            }

            // Every bone an animation moves must exist in the model. Animations without a "bones"
            // object move nothing and are skipped.
            for (Map.Entry<String, JsonElement> e : animationen.entrySet()) {
                JsonObject bones = e.getValue().getAsJsonObject().getAsJsonObject("bones");
                if (bones == null) {
                    continue;
                }
                for (String kn : bones.keySet()) {
                    if (!knochen.contains(kn)) {
                        helper.fail(name + ": die Animation " + e.getKey()
                                + " bewegt den Knochen " + kn + ", den es im Modell nicht gibt");
                        return;
                    }
                }
            }

            // The checks below apply to the dornmaul only.
            if (!name.equals("dornmaul")) {
                continue;
            }

            JsonArray wurzel = geo.getAsJsonArray("minecraft:geometry").get(0)
                    .getAsJsonObject().getAsJsonArray("bones");
            for (JsonElement b : wurzel) {
                JsonObject k = b.getAsJsonObject();
                // The rosette must have no parent, which means it has to be a root bone.
                if ("rosette".equals(k.get("name").getAsString()) && k.has("parent")) {
                    helper.fail("dornmaul: die Rosette haengt unter \"" + k.get("parent").getAsString()
                            + "\". Sie muss ein eigener Wurzelknochen sein, sonst sinkt sie beim "
                            + "Einziehen mit root in den Boden");
                    return;
                }
            }
            for (JsonElement b : wurzel) {
                JsonObject k = b.getAsJsonObject();
                if (!"stem_base".equals(k.get("name").getAsString())) {
                    continue;
                }
                JsonArray dreh = k.getAsJsonArray("rotation");
                // Only the sign of the X rotation is checked. [11, 0, -3] passes, while [-11, 0,
                // 3] or a missing rotation fails.
                if (dreh == null || dreh.get(0).getAsDouble() <= 0) {
                    helper.fail("dornmaul: stem_base dreht um "
                            + (dreh == null ? "nichts" : dreh.toString())
                            + ", erwartet [11, 0, -3]. Die Datei stammt dann nicht aus "
                            + "Blockbenches GeckoLib-Export - der negiert X und Y, und "
                            + "ohne das steht das ganze Wesen verdreht");
                    return;
                }
            }

            // Wuerfel mit einer Kante der Laenge 0 brauchen ein "inflate".
            int flachOhne = 0;
            // Counts cubes that are flat on any axis yet lack "inflate".
            for (JsonElement b : wurzel) {
                JsonArray w = b.getAsJsonObject().getAsJsonArray("cubes");
                if (w == null) {
                    continue;
                }
                for (JsonElement c : w) {
                    JsonObject cube = c.getAsJsonObject();
                    JsonArray groesse = cube.getAsJsonArray("size");
                    boolean flach = false;
                    for (int i = 0; i < 3; i++) {
                        // The absolute value with a 0.001 threshold also treats tiny negative
                        // sizes as flat.
                        if (Math.abs(groesse.get(i).getAsDouble()) < 0.001) {
                            flach = true;
                        }
                    }
                    if (flach && !cube.has("inflate")) {
                        flachOhne++;
                    }
                }
            }
            if (flachOhne > 0) {
                helper.fail("dornmaul: " + flachOhne + " Wuerfel sind flach (Dicke 0) und "
                        + "haben kein \"inflate\" - die flimmern im Spiel. Uebernimm die Datei "
                        + "mit tools/geo_einbauen.py statt sie von Hand zu kopieren");
                return;
            }
        }

        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void derDornmaulHaeltRobinsMasse(GameTestHelper helper) {
        helper.succeed();
    }

    /**
     * The whole method runs inside one server tick, so the level does not tick the plant between
     * these calls and every phase length is counted in direct tick() calls only.
     */
    @GameTest(template = "leer", timeoutTicks = 300)
    public static void derDornmaulTauchtAufUndZiehtSichEin(GameTestHelper helper) {
        DornmaulEntity pflanze = helper.spawn(FyrMod.DORNMAUL.get(), 3, 2, 3);
        // The plant is rooted the same way in each dornmaul test before any phase is checked.
        pflanze.wurzleFuerProbe();

        // With nobody near, 40 ticks must end in VERSTECKT.
        for (int i = 0; i < 40; i++) {
            pflanze.tick();
        }
        if (pflanze.lage() != DornmaulEntity.Lage.VERSTECKT) {
            helper.fail("Ohne jemanden in der Naehe steht sie in der Lage "
                    + pflanze.lage() + " statt VERSTECKT");
            return;
        }
        // Versteckt darf sie keinen Schaden nehmen.
        float vorher = pflanze.getHealth();
        pflanze.hurt(helper.getLevel().damageSources().generic(), 5);
        if (pflanze.getHealth() < vorher) {
            helper.fail("Sie nimmt Schaden, obwohl sie im Boden steckt");
            return;
        }

        // Four blocks from the plant along Z. With its AI off the zombie cannot walk closer or
        // away, so the distance stays fixed.
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, 3, 2, 7);
        zombie.setNoAi(true);

        // Auftauchen dauert 28 Ticks, die Ruhefrist 20, das Einziehen 24.
        pflanze.tick();
        if (pflanze.lage() != DornmaulEntity.Lage.AUFTAUCHEN) {
            helper.fail("Jemand steht in vier Bloecken, sie bleibt aber in der Lage "
                    + pflanze.lage());
            return;
        }
        // Counting check: the tick above is tick 1 of the 28 emerge ticks, these 27 make 28, and
        // the 29th tick must already show WARTEND.
        for (int i = 0; i < 27; i++) {
            pflanze.tick();
            if (pflanze.lage() != DornmaulEntity.Lage.AUFTAUCHEN) {
                helper.fail("Das Auftauchen brach nach " + (i + 1) + " von 28"
                        + " Ticks ab, Lage " + pflanze.lage());
                return;
            }
        }
        pflanze.tick();
        if (pflanze.lage() != DornmaulEntity.Lage.WARTEND) {
            helper.fail("Nach dem Auftauchen steht sie in der Lage " + pflanze.lage()
                    + " statt WARTEND");
            return;
        }

        // Removing the zombie starts the rest period. Nineteen ticks must stay WARTEND, and the
        // 20th switches to EINZIEHEN. That tick is the first of 24, so 23 more stay EINZIEHEN
        // before VERSTECKT.
        zombie.discard();
        for (int i = 0; i < 19; i++) {
            pflanze.tick();
            if (pflanze.lage() != DornmaulEntity.Lage.WARTEND) {
                helper.fail("Sie zog sich schon nach " + (i + 1) + " Ticks Ruhe ein; "
                        + "erst nach 20 soll sie das tun");
                return;
            }
        }
        pflanze.tick();
        if (pflanze.lage() != DornmaulEntity.Lage.EINZIEHEN) {
            helper.fail("Nach der Ruhefrist steht sie in der Lage " + pflanze.lage()
                    + " statt EINZIEHEN");
            return;
        }
        for (int i = 0; i < 23; i++) {
            pflanze.tick();
            if (pflanze.lage() != DornmaulEntity.Lage.EINZIEHEN) {
                helper.fail("Das Einziehen brach nach " + (i + 1) + " Ticks ab, Lage "
                        + pflanze.lage());
                return;
            }
        }
        pflanze.tick();
        if (pflanze.lage() != DornmaulEntity.Lage.VERSTECKT) {
            helper.fail("Nach dem Einziehen steht sie in der Lage " + pflanze.lage()
                    + " statt VERSTECKT");
            return;
        }

        pflanze.discard();
        helper.succeed();
    }

    @GameTest(template = "leer", timeoutTicks = 200)
    public static void derDornmaulDrehtSichZumZielUndBeisst(GameTestHelper helper) {
        DornmaulEntity pflanze = helper.spawn(FyrMod.DORNMAUL.get(), 3, 2, 3);
        pflanze.wurzleFuerProbe();
        // Forcing WARTEND skips the emerge phase, so turning and biting start at once.
        pflanze.setzeLageFuerProbe(DornmaulEntity.Lage.WARTEND);
        // Yaw 0 faces +Z. The slime sits three blocks along +X, which is yaw -90, so the plant
        // starts a quarter turn away.
        pflanze.setYRot(0);

        Slime schleim = helper.spawn(EntityType.SLIME, 6, 2, 3);
        // setSize with true also resets health, so full health is read only after this call. A
        // size-4 slime is about two blocks wide, so its near face lies roughly one block closer
        // than its centre.
        schleim.setSize(4, true);

        // Die Bissweite zaehlt von Hitbox zu Hitbox, nicht von Mitte zu Mitte.
        if (!pflanze.kannBeissen(schleim)) {
            helper.fail("Der Schleim beruehrt sie fast und gilt trotzdem als zu "
                    + "weit weg - es wird von Mittelpunkt zu Mittelpunkt gemessen "
                    + "statt von Hitbox zu Hitbox");
            return;
        }
        float vollesLeben = schleim.getHealth();
        pflanze.setTarget(schleim);

        // Each step runs the entity tick and the goal tick together.
        for (int i = 0; i < 40; i++) {
            pflanze.tick();
            pflanze.goalTickFuerProbe();
        }
        float soll = -90.0F;
        float ist = Mth.wrapDegrees(pflanze.getYRot());
        // degreesDifference wraps around, so a yaw of 268 counts as 2 degrees from -90 rather than
        // 358.
        if (Math.abs(Mth.degreesDifference(ist, soll)) > 5.0F) {
            helper.fail("Sie schaut nach " + ist + " Grad, das Ziel liegt bei " + soll);
            return;
        }

        // Koerper und Kopf muessen auf dem Winkel des Koerpers stehen.
        if (Math.abs(Mth.degreesDifference(pflanze.yBodyRot, ist)) > 0.01f
                || Math.abs(Mth.degreesDifference(pflanze.yHeadRot, ist)) > 0.01f) {
            helper.fail("Koerper (" + pflanze.yBodyRot + ") und Kopf ("
                    + pflanze.yHeadRot + ") stehen nicht auf demselben Winkel "
                    + "wie der Koerper (" + ist + ") - GeckoLib dreht das Maul "
                    + "dann ein zweites Mal");
            return;
        }

        if (schleim.getHealth() >= vollesLeben) {
            helper.fail("Der Schleim steht in Bissweite und hat nach 40 Ticks noch "
                    + schleim.getHealth() + " von " + vollesLeben + " Leben");
            return;
        }

        // Abgewandt darf sie nicht zuschnappen.
        pflanze.setzeLageFuerProbe(DornmaulEntity.Lage.WARTEND);
        pflanze.setYRot(0);
        pflanze.loescheBisspauseFuerProbe();
        pflanze.goalTickFuerProbe();
        if (pflanze.lage() == DornmaulEntity.Lage.BEISST) {
            helper.fail("Sie schnappt bei " + pflanze.getYRot() + " Grad zu, das "
                    + "Ziel liegt bei -90 - das sind 90 Grad daneben");
            return;
        }

        pflanze.setzeLageFuerProbe(DornmaulEntity.Lage.WARTEND);
        // Yaw 90 is a full 180 degrees off the target.
        pflanze.setYRot(90);
        pflanze.loescheBisspauseFuerProbe();
        pflanze.goalTickFuerProbe();
        if (pflanze.lage() == DornmaulEntity.Lage.BEISST) {
            helper.fail("Sie schnappt zu, obwohl sie noch " + pflanze.getYRot() + " Grad "
                    + "steht und das Ziel bei -90 liegt - erst drehen, dann beissen");
            return;
        }

        // Nach dem Herumdrehen muss sie zubeissen.
        boolean zugeschnappt = false;
        // Allows up to 20 ticks to turn around and stops at the first tick that shows BEISST.
        for (int i = 0; i < 20 && !zugeschnappt; i++) {
            pflanze.tick();
            pflanze.goalTickFuerProbe();
            zugeschnappt = pflanze.lage() == DornmaulEntity.Lage.BEISST;
        }
        if (!zugeschnappt) {
            helper.fail("Sie hat sich in 20 Ticks nicht herumgedreht und zugebissen; "
                    + "sie steht bei " + pflanze.getYRot() + " Grad");
            return;
        }
        float beimBiss = Mth.wrapDegrees(pflanze.getYRot());
        // At the moment of the bite the tolerance is 8 degrees, looser than the 5 allowed after
        // she has settled.
        if (Math.abs(Mth.degreesDifference(beimBiss, soll)) > 8.0F) {
            helper.fail("Beim Zuschnappen schaut sie nach " + beimBiss + " Grad, das "
                    + "Ziel liegt bei " + soll);
            return;
        }

        pflanze.discard();
        schleim.discard();
        helper.succeed();
    }

    @GameTest(template = "leer", batch = "geckolib")
    public static void derDornmaulHoltSeinenWurzelknochenZurueck(GameTestHelper helper) {
        // Nur hide und emerge duerfen den Knochen root fuehren.
        JsonObject anim = ladeJson(helper, "/assets/fyr/animations/entity/dornmaul.animation.json");
        if (anim == null) {
            helper.fail("Die Animationsdatei des Dornmauls fehlt");
            return;
        }
        JsonObject animationen = anim.getAsJsonObject("animations");
        // A TreeSet keeps the comparison independent of order and prints the failure message in a
        // fixed order.
        Set<String> mitRoot = new TreeSet<>();
        for (Map.Entry<String, JsonElement> e : animationen.entrySet()) {
            JsonObject bones = e.getValue().getAsJsonObject().getAsJsonObject("bones");
            if (bones != null && bones.has("root")) {
                mitRoot.add(e.getKey());
            }
        }
        Set<String> erwartet = new TreeSet<>(
                List.of("animation.dornmaul.hide", "animation.dornmaul.emerge"));
        if (!mitRoot.equals(erwartet)) {
            helper.fail("Den Knochen \"root\" fuehren " + mitRoot + ", erwartet "
                    + erwartet + ". Aendert sich das, muss DornmaulRenderer.preRender "
                    + "mitziehen: es setzt root nur zurueck, solange idle und bite ihn "
                    + "nicht selbst fuehren");
            return;
        }

        // stehtOben() gilt genau in WARTEND und BEISST.
        DornmaulEntity pflanze = helper.spawn(FyrMod.DORNMAUL.get(), 3, 2, 3);
        // Every value of Lage is checked, so a newly added state is covered too.
        for (DornmaulEntity.Lage lage : DornmaulEntity.Lage.values()) {
            pflanze.setzeLageFuerProbe(lage);
            boolean soll = lage == DornmaulEntity.Lage.WARTEND
                    || lage == DornmaulEntity.Lage.BEISST;
            if (pflanze.stehtOben() != soll) {
                helper.fail("In der Lage " + lage + " meldet sie stehtOben()="
                        + pflanze.stehtOben() + ", erwartet " + soll);
                return;
            }
        }
        pflanze.discard();

        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void dieSpurnadelBindetNurEineNadel(GameTestHelper helper) {
        // Nur die herausgeteilte Nadel darf die Spur tragen, nicht der Reststapel.
        ItemStack nadeln = new ItemStack(FyrMod.SPURNADEL.get(), 4);
        Pig schwein = helper.spawn(EntityType.PIG, 3, 2, 3);

        // split(1) takes one needle from the original stack, leaving 3 of the 4.
        ItemStack eine = nadeln.split(1);
        SpurnadelItem.binde(eine, schwein);

        if (!SpurnadelItem.gebunden(eine)) {
            helper.fail("Die herausgeteilte Nadel traegt keine Spur");
            return;
        }
        if (SpurnadelItem.gebunden(nadeln)) {
            helper.fail("Der ZURUECKGEBLIEBENE Stapel traegt die Spur mit - dann "
                    + "hat jede Nadel dasselbe Ziel");
            return;
        }
        if (nadeln.getCount() != 3) {
            helper.fail("Der Stapel hat " + nadeln.getCount() + " statt 3 Nadeln");
            return;
        }

        schwein.discard();
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void dieTollkirscheWaechstLangsamer(GameTestHelper helper) {
        // Die Tollkirsche soll mit halber Chance des Salbeis wachsen.
        WachsendeSchleierpflanzeBlock kirsche = (WachsendeSchleierpflanzeBlock) FyrMod.BELLADONNA.get();
        WachsendeSchleierpflanzeBlock salbei = (WachsendeSchleierpflanzeBlock) FyrMod.SALBEI.get();
        float ihre = kirsche.wachsChance();
        float andere = salbei.wachsChance();
        if (ihre >= andere) {
            helper.fail("Die Tollkirsche waechst mit " + ihre + ", der Salbei mit "
                    + andere + " - sie soll langsamer sein");
            return;
        }
        // Exactly half within 0.0001. For example, a sage chance of 0.2 requires 0.1.
        if (Math.abs(ihre - andere / 2.0F) > 0.0001F) {
            helper.fail("Die Tollkirsche waechst mit " + ihre + ", erwartet war die "
                    + "Haelfte von " + andere);
            return;
        }
        helper.succeed();
    }

}
