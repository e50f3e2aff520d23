package com.norvifen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.daemonologie.BlutflascheItem;
import com.norvifen.daemonologie.DaemonenherzItem;
import com.norvifen.entity.PuppenwurfEntity;
import com.norvifen.entity.SchleierscherbeEntity;
import com.norvifen.mixin.AngelhakenAccessor;
import com.norvifen.rezept.KompassRezept;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Gegenstände mit Gebrauch, I12–I23. */
class GegenstaendeZweiTest {

    /** I12: das Kompassrezept (fyr:kompass) richtet den Kompass nach dem Beiwerk aus; Fremdes oder doppeltes Beiwerk passt nicht; getragen findet er sein Ziel. */
    @Test
    void kompassrezeptRichtetAus() {
        KompassRezept rezept = (KompassRezept) Pruefstand.server().getRecipeManager().byKey(FyrMod.id("kompass")).orElseThrow().value();
        ItemStack kompass = new ItemStack(FyrMod.KOBOLDKOMPASS.get());
        assertEquals("pilzring", ziel(rezept, kompass, new ItemStack(Items.BROWN_MUSHROOM)));
        assertEquals("steinkreis", ziel(rezept, kompass, new ItemStack(Items.COBBLED_DEEPSLATE)));
        assertEquals("wunschbrunnen", ziel(rezept, kompass, new ItemStack(FyrMod.SILBERNUGGET.get())));
        assertFalse(rezept.matches(eingabe(kompass, new ItemStack(Items.STICK)), Pruefstand.welt()));
        assertFalse(rezept.matches(eingabe(kompass, new ItemStack(Items.RED_MUSHROOM), new ItemStack(Items.COBBLED_DEEPSLATE)),
                Pruefstand.welt()));
        assertFalse(rezept.matches(eingabe(kompass, kompass.copy()), Pruefstand.welt()));

        // In der Hand getragen, findet der Pilzring-Kompass in den Ticks des Spielers einen nahen Pilzring.
        BlockPos pos = Pruefstand.platz();
        ServerPlayer traeger = Pruefstand.spieler(pos, rezept.assemble(eingabe(ItemStack.EMPTY, new ItemStack(Items.BROWN_MUSHROOM), kompass),
                Pruefstand.welt().registryAccess()));
        Structure ring = Pruefstand.welt().registryAccess().registryOrThrow(Registries.STRUCTURE).get(FyrMod.id("pilzring"));
        Pruefstand.welt().structureManager().setStartForStructure(ring, new StructureStart(List.of(new StructurePiece(
                new BoundingBox(pos.getX() + 16, pos.getY() - 1, pos.getZ() - 4, pos.getX() + 24, pos.getY() + 2, pos.getZ() + 4)))));
        Pruefstand.ticks(41);
        assertTrue(KoboldkompassItem.gefunden(traeger.getMainHandItem()));
        // Die Nadel: 0, wenn der Träger zum Ring (nach Osten) blickt, 0,5, wenn er sich abwendet.
        var nadel = ItemProperties.getProperty(FyrMod.KOBOLDKOMPASS.get(), ResourceLocation.withDefaultNamespace("angle"));
        traeger.setYRot(-90);
        float hin = nadel.call(traeger.getMainHandItem(), Minecraft.getInstance().level, traeger, 0);
        assertTrue(Math.min(hin, 1 - hin) < 0.1, "zum Ring: " + hin);
        traeger.setYRot(90);
        assertEquals(0.5, nadel.call(traeger.getMainHandItem(), Minecraft.getInstance().level, traeger, 0), 0.1);
    }

    /** I13: eine Notiz schaltet frei und verbrennt; eine fremde bleibt; die Warnnotiz ist erst mit Schleierblick lesbar. */
    @Test
    void notizenSchaltenFreiUndVerbrennen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.KOBOLDNOTIZ.get()));
        ServerPlayer anderer = Pruefstand.spieler(Pruefstand.platz());
        NotizItem.richteAn(spieler.getMainHandItem(), anderer);
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertFalse(FyrMod.hatErreicht(spieler, "mondbrot_wissen"));
        NotizItem.richteAn(spieler.getMainHandItem(), spieler);
        Pruefstand.benutze(spieler);
        assertTrue(FyrMod.hatErreicht(spieler, "mondbrot_wissen"));
        assertTrue(spieler.getMainHandItem().isEmpty());

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.WARNNOTIZ.get()));
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertFalse(spieler.getMainHandItem().isEmpty());
        FyrMod.schalteFrei(spieler, "schleierblick");
        Pruefstand.benutze(spieler);
        assertTrue(FyrMod.hatErreicht(spieler, "jaeger_warnung"));
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** I14: die Schriftrolle gibt beim Lesen die Ritualmagie und vergeht; wer sie schon hat, behält die Rolle. */
    @Test
    void schriftrolleGibtRitualmagie() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        assertEquals(InteractionResult.CONSUME, Pruefstand.benutze(spieler).getResult());
        assertTrue(spieler.getData(FyrMod.ATT_RITUALE));
        assertTrue(FyrMod.hatErreicht(spieler, "ritualmagie"));
        assertTrue(FyrMod.hatErreicht(spieler, "lektion_4"));
        assertTrue(spieler.getMainHandItem().isEmpty());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertTrue(spieler.getMainHandItem().is(FyrMod.SCHRIFTROLLE.get()));
    }

    /** I15: der Quelleimer, ins Leere gerichtet, tut nichts und bekommt keine Abklingzeit; zu Boden gerichtet setzt er dort eine Quelle und ist nach der Abklingzeit wieder bereit. */
    @Test
    void quelleimerSetztWohinDerBlickFaellt() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.QUELLEIMER.get()));
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(spieler).getResult());
        assertFalse(spieler.getCooldowns().isOnCooldown(FyrMod.QUELLEIMER.get()));
        assertTrue(spieler.getMainHandItem().is(FyrMod.QUELLEIMER.get()));
        spieler.setXRot(90f);
        Pruefstand.benutze(spieler);
        assertTrue(Pruefstand.welt().getBlockState(spieler.blockPosition()).is(Blocks.WATER));
        assertTrue(spieler.getCooldowns().isOnCooldown(FyrMod.QUELLEIMER.get()));
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(spieler).getResult(), "klingt noch ab");
        Pruefstand.ticks(QuelleimerItem.ABKLINGZEIT);
        assertTrue(Pruefstand.benutze(spieler).getResult().consumesAction(), "nach der Abklingzeit wieder bereit");
    }

    /** I16: mit Umschalt gibt der Fyrstein dem Ritualstein so viel zurück, wie dort Platz ist; ohne Umschalt nichts. */
    @Test
    void fyrsteinGibtDemAltarZurueck() {
        BlockPos platz = Pruefstand.platz();
        Pruefstand.welt().setBlock(platz, FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        RitualsteinBlockEntity altar = (RitualsteinBlockEntity) Pruefstand.welt().getBlockEntity(platz);
        ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_GROSS.get());
        FyrsteinItem.setzeLadung(stein, 30);
        ServerPlayer spieler = Pruefstand.spieler(platz.north(2), stein);
        Pruefstand.klicke(spieler, platz);
        assertEquals(30, FyrsteinItem.ladung(stein));
        assertEquals(0, altar.ladung());
        // Geduckt mit etwas in der Hand überspringt das Spiel den Block und ruft gleich useOn.
        spieler.setShiftKeyDown(true);
        UseOnContext klick = new UseOnContext(spieler, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(platz), Direction.UP, platz, false));
        assertEquals(InteractionResult.CONSUME, stein.useOn(klick));
        assertEquals(altar.kapazitaet(), altar.ladung());
        assertEquals(30 - altar.kapazitaet(), FyrsteinItem.ladung(stein));
        stein.useOn(klick);
        assertEquals(30 - altar.kapazitaet(), FyrsteinItem.ladung(stein), "der volle Altar nimmt nichts");
    }

    /** I17: eine gebundene Schutzpuppe fängt einen tödlichen Schlag ab und zerbricht; ungebunden oder nicht tödlich fängt sie nichts. */
    @Test
    void schutzpuppeFaengtToedlichenSchlag() {
        ServerPlayer frei = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        assertTrue(schlage(frei, 100), "ungebunden");
        assertTrue(frei.isDeadOrDying());
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        spieler.setGameMode(GameType.CREATIVE);
        spieler.setShiftKeyDown(true);
        spieler.getMainHandItem().use(Pruefstand.welt(), spieler, InteractionHand.MAIN_HAND);
        spieler.setGameMode(GameType.SURVIVAL);
        assertEquals(spieler.getUUID(), PuppeItem.traeger(spieler.getMainHandItem()));
        assertTrue(schlage(spieler, 5), "nicht tödlich");
        assertFalse(spieler.getMainHandItem().isEmpty());
        assertFalse(schlage(spieler, 100));
        assertEquals(1.0F, spieler.getHealth());
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** I18: die Zehrpuppe stößt ihr Ziel fort (mit der Spurnadel: schadet ihm); zu kurz gehalten nichts; ein Geschützter wirft es zurück; im Wasser ertränkt sie es, im Feuer und in der Lava setzt sie es in Brand. */
    @Test
    void zehrpuppeWirktAufIhrZiel() {
        BlockPos platz = Pruefstand.platz();
        Zombie ziel = new Zombie(EntityType.ZOMBIE, Pruefstand.welt());
        ziel.moveTo(platz.getX() + 3.5, platz.getY(), platz.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(ziel);
        ItemStack puppe = new ItemStack(FyrMod.ZEHRPUPPE.get());
        ServerPlayer wirker = Pruefstand.spieler(platz, puppe);
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(wirker).getResult(), "ungebunden");
        SpurnadelItem.binde(puppe, ziel);
        halte(wirker, 5);
        assertEquals(Vec3.ZERO, ziel.getDeltaMovement(), "zu kurz gehalten");
        halte(wirker, 30);
        assertEquals(2.0, ziel.getDeltaMovement().z, 1e-6, "voller Stoß in Blickrichtung (Süden)");
        assertTrue(wirker.getCooldowns().isOnCooldown(FyrMod.ZEHRPUPPE.get()));
        assertEquals(1, puppe.getDamageValue());

        wirker.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(FyrMod.SPURNADEL.get()));
        float leben = ziel.getHealth();
        Pruefstand.ticks(300);
        halte(wirker, 30);
        assertEquals(leben - 4.0F, ziel.getHealth());
        assertTrue(ziel.hasEffect(MobEffects.WEAKNESS));

        ServerPlayer geschuetzt = Pruefstand.spieler(platz.east(2), new ItemStack(FyrMod.SCHUTZPUPPE.get()));
        SpurnadelItem.bindeSpur(geschuetzt.getMainHandItem(), geschuetzt.getUUID(), "geschuetzt");
        SpurnadelItem.binde(puppe, geschuetzt);
        float eigenes = wirker.getHealth();
        Pruefstand.ticks(300);
        halte(wirker, 30);
        assertEquals(eigenes - 4.0F, wirker.getHealth(), "der Trotz fällt auf den Wirker zurück");
        assertEquals(geschuetzt.getMaxHealth(), geschuetzt.getHealth());
        assertEquals(2, puppe.getDamageValue(), "nur gelungene Wirkung nutzt ab");
        // Fallengelassen wird nur die gebundene Puppe zum Wurfgeschoss.
        assertTrue(puppe.getItem().hasCustomEntity(puppe));
        assertFalse(puppe.getItem().hasCustomEntity(new ItemStack(FyrMod.ZEHRPUPPE.get())));
        // Fallengelassen wird die an den Zombie gebundene Puppe zum Wurfgeschoss; im Wasser nimmt sie ihm die Luft.
        SpurnadelItem.binde(puppe, ziel);
        BlockPos see = platz.west(2);
        Pruefstand.welt().setBlock(see, Blocks.WATER.defaultBlockState(), 3);
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), see.getX() + 0.5, see.getY(), see.getZ() + 0.5, puppe));
        assertEquals(1, Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(see)).size());
        int luft = ziel.getAirSupply();
        Pruefstand.ticks(2);
        assertTrue(ziel.getAirSupply() < luft, "im Wasser zehrt sie ihm die Luft");
        // Im Feuer fängt sie Feuer und setzt ihn in Brand; in der Lava verbrennt sie und setzt ihn länger in Brand.
        Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(see)).get(0).discard();
        ItemStack brennt = new ItemStack(FyrMod.ZEHRPUPPE.get());
        SpurnadelItem.binde(brennt, ziel);
        BlockPos feuer = platz.north(2);
        BlockPos lava = platz.north(2).west(2);
        Pruefstand.welt().setBlock(feuer, Blocks.FIRE.defaultBlockState(), 3);
        Pruefstand.welt().setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), feuer.getX() + 0.5, feuer.getY(), feuer.getZ() + 0.5, brennt.copy()));
        Pruefstand.ticks(2);
        assertTrue(ziel.getRemainingFireTicks() >= 60, "brennt wenigstens 60 Ticks");
        Pruefstand.welt().addFreshEntity(new ItemEntity(Pruefstand.welt(), lava.getX() + 0.5, lava.getY(), lava.getZ() + 0.5, brennt));
        Pruefstand.ticks(1);
        assertTrue(ziel.getRemainingFireTicks() >= 100, "brennt wenigstens 100 Ticks");
        assertTrue(Pruefstand.welt().getEntitiesOfClass(PuppenwurfEntity.class, new AABB(lava)).isEmpty(), "die Puppe verbrennt");
    }

    /** I19: die geworfene Schleierscherbe fliegt als Geschoss des Werfers, kostet ein Stück und verlangsamt, wen sie trifft. */
    @Test
    void schleierscherbeVerlangsamt() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer werfer = Pruefstand.spieler(platz, new ItemStack(FyrMod.SCHLEIERSCHERBE_ITEM.get(), 4));
        Pig opfer = new Pig(EntityType.PIG, Pruefstand.welt());
        opfer.moveTo(Vec3.atBottomCenterOf(platz.south(3)));
        Pruefstand.welt().addFreshEntity(opfer);
        werfer.setXRot(20f);
        Pruefstand.benutze(werfer);
        assertEquals(3, werfer.getMainHandItem().getCount());
        assertTrue(werfer.getCooldowns().isOnCooldown(FyrMod.SCHLEIERSCHERBE_ITEM.get()));
        List<SchleierscherbeEntity> scherben = Pruefstand.welt().getEntitiesOfClass(SchleierscherbeEntity.class,
                new net.minecraft.world.phys.AABB(platz).inflate(3));
        assertEquals(1, scherben.size());
        SchleierscherbeEntity scherbe = scherben.get(0);
        assertSame(werfer, scherbe.getOwner());
        for (int i = 0; i < 10 && !scherbe.isRemoved(); i++) Pruefstand.ticks(1);
        assertEquals(1, opfer.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(100, opfer.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertTrue(scherbe.isRemoved(), "die Scherbe zerspringt");
    }

    /** I20: Silberwaffen und Silberpfeile +4 gegen Unheiliges, Silberrüstung schlägt zurück, Schwarzstahl lässt verwesen. */
    @Test
    void silberUndSchwarzstahl() {
        BlockPos platz = Pruefstand.platz();
        ServerPlayer jaeger = Pruefstand.spieler(platz, new ItemStack(FyrMod.SILBERSCHWERT.get()));
        LivingEntity daemon = FyrMod.GLUTMAUL.get().create(Pruefstand.welt());
        Pruefstand.welt().addFreshEntity(daemon);
        Spider spinne = new Spider(EntityType.SPIDER, Pruefstand.welt());
        assertEquals(9.0F, trifft(daemon, jaeger.damageSources().playerAttack(jaeger), 5));
        assertEquals(5.0F, trifft(spinne, jaeger.damageSources().playerAttack(jaeger), 5));
        // Vom Bogen trifft ein Silberpfeil den Dämon um 4 härter als der gewöhnliche Pfeil, den ein Spieler im Kreativmodus immer hat.
        ServerPlayer schuetze = Pruefstand.spieler(platz.west(3), new ItemStack(Items.BOW));
        schuetze.getInventory().add(new ItemStack(FyrMod.SILBERPFEIL.get(), 2));
        ServerPlayer kreativ = Pruefstand.spieler(platz.east(3), new ItemStack(Items.BOW));
        kreativ.getAbilities().instabuild = true;
        float silbern = schiesse(schuetze, 20, platz.west(3).south(4));
        assertEquals(schiesse(kreativ, 20, platz.east(3).south(4)) + 4.0F, silbern);
        assertEquals(1, schuetze.getInventory().countItem(FyrMod.SILBERPFEIL.get()));
        assertEquals(1, schuetze.getMainHandItem().getDamageValue());
        assertEquals(0.0F, schiesse(schuetze, 2, platz.west(3).south(4)), "zu kurz gespannt");
        assertEquals(1, schuetze.getInventory().countItem(FyrMod.SILBERPFEIL.get()));
        ServerPlayer ohne = Pruefstand.spieler(platz, new ItemStack(Items.BOW));
        Pruefstand.benutze(ohne);
        assertFalse(ohne.isUsingItem(), "ohne Pfeile kein Spannen");

        jaeger.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FyrMod.SILBERHELM.get()));
        jaeger.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FyrMod.SILBERHARNISCH.get()));
        float vorher = daemon.getHealth();
        trifft(jaeger, daemon.damageSources().mobAttack(daemon), 3);
        assertEquals(vorher - 2, daemon.getHealth(), "ein Punkt je Silberteil");

        ServerPlayer opfer = Pruefstand.spieler(platz.east());
        jaeger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SCHWARZSTAHLKLINGE.get()));
        trifft(opfer, jaeger.damageSources().playerAttack(jaeger), 2);
        assertTrue(opfer.hasEffect(MobEffects.WITHER));
        opfer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FyrMod.SCHWARZSTAHLHARNISCH.get()));
        trifft(opfer, daemon.damageSources().mobAttack(daemon), 2);
        assertFalse(daemon.hasEffect(MobEffects.WITHER), "Unheiliges verwest nicht");
        trifft(opfer, spinne.damageSources().mobAttack(spinne), 2);
        assertTrue(spinne.hasEffect(MobEffects.WITHER));
    }

    /** I21: die Blutflasche stärkt eine Minute, lässt die Flasche, dann kommen die Nachwehen; das Dämonenherz stärkt 90 s. */
    @Test
    void blutflascheStaerktUndHatNachwehen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.BLUTFLASCHE.get()));
        assertTrue(GegenstaendeTest.verbrauche(spieler).is(Items.GLASS_BOTTLE));
        for (var wirkung : List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST, MobEffects.FIRE_RESISTANCE)) {
            assertEquals(BlutflascheItem.WIRKT, spieler.getEffect(wirkung).getDuration());
        }
        Pruefstand.ticks(BlutflascheItem.WIRKT - 1);
        assertFalse(spieler.hasEffect(MobEffects.POISON));
        Pruefstand.ticks(20); // nachgesehen wird alle 20 Ticks des Spielers
        assertTrue(spieler.hasEffect(MobEffects.CONFUSION) && spieler.hasEffect(MobEffects.POISON)
                && spieler.hasEffect(MobEffects.WEAKNESS));
        assertEquals(0L, spieler.getData(BlutflascheItem.ATT_NACHWEHEN));

        ServerPlayer esser = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.DAEMONENHERZ.get(), 2));
        assertEquals(1, GegenstaendeTest.verbrauche(esser).getCount());
        assertEquals(DaemonenherzItem.WIRKT, esser.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
        assertFalse(esser.getInventory().contains(new ItemStack(Items.GLASS_BOTTLE)));
    }

    /** I22: der Reiter fyr:fyr_tab zeigt jeden Gegenstand höchstens einmal, auch die neuen (Schriftrolle, Mondbrot, Schlamm). */
    @Test
    void reiterZeigtDieGegenstaende() {
        Pruefstand.fyr();
        CreativeModeTab reiter = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("fyr:fyr_tab"));
        assertSame(FyrMod.FYR_TAB.get(), reiter);
        reiter.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        Set<Item> gesehen = new HashSet<>();
        for (ItemStack stack : reiter.getDisplayItems()) {
            assertTrue(gesehen.add(stack.getItem()), "doppelt: " + stack.getItem());
        }
        for (var item : List.of(FyrMod.SCHRIFTROLLE, FyrMod.MONDBROT, FyrMod.SCHLAMM, FyrMod.SCHLEIERSCHERBE_ITEM,
                FyrMod.BRANDSALBE, FyrMod.QUELLEIMER, FyrMod.ZEHRPUPPE, FyrMod.SILBERPFEIL)) {
            assertTrue(gesehen.contains(item.get()), item.getId().toString());
        }
    }

    // --- Hilfen ---

    private static CraftingInput eingabe(ItemStack... stapel) {
        return CraftingInput.of(3, 1, List.of(stapel.length > 0 ? stapel[0] : ItemStack.EMPTY,
                stapel.length > 1 ? stapel[1] : ItemStack.EMPTY, stapel.length > 2 ? stapel[2] : ItemStack.EMPTY));
    }

    private static String ziel(KompassRezept rezept, ItemStack kompass, ItemStack beiwerk) {
        CraftingInput eingabe = eingabe(ItemStack.EMPTY, beiwerk, kompass);
        assertTrue(rezept.matches(eingabe, Pruefstand.welt()));
        ItemStack neu = rezept.assemble(eingabe, Pruefstand.welt().registryAccess());
        assertNull(KoboldkompassItem.ziel(kompass), "der eingelegte Kompass bleibt unverändert");
        return KoboldkompassItem.ziel(neu);
    }

    /** Der Schaden, den der Treffer anrichtet. */
    /** Hält die Taste so viele Ticks gedrückt und lässt los. */
    private static void halte(ServerPlayer wer, int ticks) {
        Pruefstand.benutze(wer);
        Pruefstand.ticks(ticks);
        wer.releaseUsingItem();
    }

    /** Spannt den Bogen so viele Ticks auf einen neuen Glutmaul dort, lässt los und gibt, was der Pfeil ihm nimmt. */
    private static float schiesse(ServerPlayer schuetze, int ticks, BlockPos wo) {
        LivingEntity daemon = FyrMod.GLUTMAUL.get().create(Pruefstand.welt());
        daemon.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(daemon);
        schuetze.lookAt(EntityAnchorArgument.Anchor.EYES, daemon.getBoundingBox().getCenter());
        halte(schuetze, ticks);
        Pruefstand.ticks(5);
        return daemon.getMaxHealth() - daemon.getHealth();
    }

    private static float trifft(LivingEntity wen, DamageSource quelle, float menge) {
        float vorher = wen.getHealth();
        wen.hurt(quelle, menge);
        return vorher - wen.getHealth();
    }

    private static boolean schlage(ServerPlayer spieler, float menge) {
        return spieler.hurt(spieler.damageSources().generic(), menge);
    }

    /** I23: eine Made in der Nebenhand des Anglers kürzt das Warten seines Hakens auf 15 Ticks und geht dabei drauf. */
    @Test
    void madeKuerztDasWartenAmHaken() {
        ServerPlayer angler = Pruefstand.spieler(Pruefstand.platz());
        angler.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.MADE.get(), 3));
        FishingHook haken = EntityType.FISHING_BOBBER.create(Pruefstand.welt());
        haken.setOwner(angler);
        ((AngelhakenAccessor) haken).fyr$setzeWartezeit(100);
        Pruefstand.welt().addFreshEntity(haken);
        Pruefstand.ticks(5);
        assertEquals(15, ((AngelhakenAccessor) haken).fyr$wartezeit());
        assertEquals(2, angler.getOffhandItem().getCount());
    }
}
