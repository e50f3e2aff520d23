/*
 * Exercises the necromancy features in one shared server level and checks their visible effects.
 * These cover a decaying block, soul counts kept on the sickle stack, a per-master cap on
 * servants, how servants obey, fight and take staff commands, soul-bound items across death and
 * respawn, the night apparition and the guarded crypt hoard. Each test builds its own scene at a
 * position from Pruefstand.platz, spawns creatures with neu, and advances time with
 * Pruefstand.ticks or bisZumTakt so that periodic checks can run. The helpers erschlage, beruehre
 * and anzahl stand in for a lethal player hit, the game's order for clicking an entity, and an
 * inventory count.
 */
package com.norvifen.nekromantie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.entity.HerzsteinEntity;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Die Nekromantie: Phylakterium, Siegel, Sichel, Diener, Totenstab, Seelenbindung, Nachhall, Krypta. */
class NekromantieTest {
    /**
     * Every test uses this same level, so global state changed here, such as the day time, has to
     * be put back afterwards.
     */
    private final ServerLevel welt = Pruefstand.welt();

    /** Das Phylakterium gibt sein Buch versiegelt und nur einmal her, dann zerfällt der Sockel in 50 Ticks. */
    @Test
    void phylakteriumGibtDasBuchEinmalUndZerfaellt() {
        BlockPos pos = Pruefstand.platz();
        // Flag 3 combines the block-update and send-to-clients flags of setBlock.
        welt.setBlock(pos, FyrMod.PHYLAKTERIUM.get().defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2));
        assertEquals(InteractionResult.SUCCESS, Pruefstand.klicke(spieler, pos));
        // The second click still happens, but the count below stays at 1, so the phylactery hands
        // out the book only once.
        Pruefstand.klicke(spieler, pos);
        assertEquals(1, anzahl(spieler, FyrMod.BUCH_NEKROMANTIE.get()));
        // The test expects the handed-out book in slot 0 and checks that it arrives sealed.
        assertTrue(Siegel.versiegelt(spieler.getInventory().getItem(0)));
        // Splitting the wait into 49 ticks and then 1 tick pins the decay to exactly the 50th
        // tick: the block is still there after 49 ticks and is air after 50.
        Pruefstand.ticks(49);
        assertTrue(welt.getBlockState(pos).is(FyrMod.PHYLAKTERIUM.get()));
        Pruefstand.ticks(1);
        assertTrue(welt.getBlockState(pos).isAir());
    }

    /** Das Siegel bricht erst mit der Ritualmagie; dann Nekromantie und die Szene. */
    @Test
    void siegelBrichtErstMitRitualmagie() {
        ItemStack buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        Siegel.versiegle(buch);
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), buch);
        // Without "ritualmagie" unlocked, using the book must leave the seal intact and must not
        // grant "nekromantie".
        Pruefstand.benutze(spieler);
        assertTrue(Siegel.versiegelt(spieler.getMainHandItem()));
        assertFalse(FyrMod.hatErreicht(spieler, "nekromantie"));

        FyrMod.stillFreischalten(spieler, "ritualmagie");
        Pruefstand.benutze(spieler);
        assertFalse(Siegel.versiegelt(spieler.getMainHandItem()));
        assertTrue(FyrMod.hatErreicht(spieler, "nekromantie"));
        // Breaking the seal starts a countdown on the player's attachment at SZENE_TICKS, and it
        // reads 0 once that many ticks have passed.
        assertEquals(Siegel.SZENE_TICKS, spieler.getData(FyrMod.ATT_SIEGEL_SZENE));
        Pruefstand.ticks(Siegel.SZENE_TICKS);
        assertEquals(0, spieler.getData(FyrMod.ATT_SIEGEL_SZENE));
    }

    /** Die Sichel nimmt den Seelenwert der Erschlagenen auf: Tier 1, Dorfbewohner 3, Untote nichts. */
    @Test
    void sichelErntetSeelen() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.SICHEL.get()));
        // Worked totals: the pig adds 1 (total 1), the zombie adds nothing (still 1), and the
        // villager adds 3 (total 4).
        erschlage(neu(EntityType.PIG, pos), spieler);
        assertEquals(1, SichelItem.seelen(spieler.getMainHandItem()));
        erschlage(neu(EntityType.ZOMBIE, pos), spieler);
        assertEquals(1, SichelItem.seelen(spieler.getMainHandItem()));
        erschlage(neu(EntityType.VILLAGER, pos), spieler);
        assertEquals(4, SichelItem.seelen(spieler.getMainHandItem()));
    }

    /** Eine volle Sichel nimmt nur, was passt; ohne Sichel in der Haupthand wird nichts geerntet. */
    @Test
    void sichelHatGrenzeUndMussInDerHandSein() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.SICHEL.get()));
        // Starting one below TRAEGT, a villager worth 3 can only add 1, so the count stops at
        // TRAEGT instead of going past it.
        SichelItem.setzeSeelen(spieler.getMainHandItem(), SichelItem.TRAEGT - 1);
        erschlage(neu(EntityType.VILLAGER, pos), spieler);
        assertEquals(SichelItem.TRAEGT, SichelItem.seelen(spieler.getMainHandItem()));

        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        // The sickle sits only in the off hand while an iron sword is in the main hand, so the
        // kill leaves the sickle's count at 0.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        spieler.setItemInHand(InteractionHand.OFF_HAND, sichel);
        erschlage(neu(EntityType.VILLAGER, pos), spieler);
        assertEquals(0, SichelItem.seelen(sichel));
    }

    /** Höchstens vier Köpfe je Herr (der Witherdiener zählt zwei); ein fünfter Ruf wird verweigert. */
    @Test
    void dienerschaftHatEineGrenzeJeHerr() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        // Worked cap: three skeleton servants make 3 heads, and a wither servant would add 2 to
        // make 5, so it is refused. A zombie servant then makes 4, and any further skeleton is
        // refused.
        for (int i = 0; i < 3; i++) {
            assertTrue(Dienerschaft.rufe(welt, pos, spieler, FyrMod.SKELETTDIENER.get()) != null);
        }
        assertNull(Dienerschaft.rufe(welt, pos, spieler, FyrMod.WITHERDIENER.get()));
        assertTrue(Dienerschaft.rufe(welt, pos, spieler, FyrMod.ZOMBIEDIENER.get()) != null);
        assertNull(Dienerschaft.rufe(welt, pos, spieler, FyrMod.SKELETTDIENER.get()));
        // The count must now equal GRENZE exactly, which shows the refused summons added nothing.
        assertEquals(Dienerschaft.GRENZE, Dienerschaft.zaehle(welt, spieler));
        // The cap is kept per master: a fresh player can still summon the two-head wither servant.
        assertTrue(Dienerschaft.rufe(welt, pos, Pruefstand.spieler(pos), FyrMod.WITHERDIENER.get()) != null);
    }

    /** Der Herr rüstet seinen Diener aus, der ihn verteidigt (mit Schwert, Bogen oder Armbrust), und lässt ihn warten; Fremden gehorcht er nicht; ohne Herrn zerfällt er. */
    @Test
    void dienerGehorchtNurSeinemHerrn() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer herr = Pruefstand.spieler(pos, new ItemStack(Items.IRON_SWORD));
        SkelettdienerEntity diener = Dienerschaft.rufe(welt, pos, herr, FyrMod.SKELETTDIENER.get());
        // A stranger holding a sword gets PASS, and the servant takes nothing from them.
        assertEquals(InteractionResult.PASS, diener.mobInteract(Pruefstand.spieler(pos, new ItemStack(Items.IRON_SWORD)), InteractionHand.MAIN_HAND));
        // The master's click moves the sword out of his hand and into the servant's main-hand
        // slot, so his hand ends up empty.
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        assertTrue(diener.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.IRON_SWORD));
        assertTrue(herr.getMainHandItem().isEmpty());
        Zombie zombie = neu(EntityType.ZOMBIE, pos.east());
        Pruefstand.ticks(1);
        // Hurting the master with the zombie as the attacker must, within the next 4 ticks, make
        // the servant target that zombie and damage it.
        herr.hurt(welt.damageSources().mobAttack(zombie), 1f);
        Pruefstand.ticks(4);
        assertEquals(zombie, diener.getTarget());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "der Diener wehrt den Angreifer seines Herrn ab");
        // Mit Bogen und Armbrust schießen die Diener auf ihn, zwei Blöcke neben dem Herrn.
        diener.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        // Raising the zombie's health to 200 keeps it alive through both arrow hits, so the damage
        // can be measured against 200.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        zombie.setHealth(200);
        herr.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        // A second servant, a zombie servant two blocks north, gets the crossbow so that both
        // ranged weapons are tested together.
        ZombiedienerEntity armbrust = Dienerschaft.rufe(welt, pos.north(2), herr, FyrMod.ZOMBIEDIENER.get());
        herr.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
        armbrust.mobInteract(herr, InteractionHand.MAIN_HAND);
        herr.hurt(welt.damageSources().mobAttack(zombie), 1f);
        Set<Entity> schuetzen = new HashSet<>();
        // Polls for up to 100 ticks, collecting the owners of arrows within 4 blocks of pos. It
        // stops once two different shooters have been seen; the set counts repeated arrows from
        // the same shooter only once.
        for (int i = 0; i < 100 && schuetzen.size() < 2; i++) {
            Pruefstand.ticks(1);
            welt.getEntitiesOfClass(AbstractArrow.class, new AABB(pos).inflate(4)).forEach(p -> schuetzen.add(p.getOwner()));
        }
        assertEquals(Set.of(diener, armbrust), schuetzen);
        Pruefstand.ticks(2);
        // Two more ticks give the arrows time to land, and the zombie must then have lost at least
        // 7 of its 200 health.
        assertTrue(zombie.getHealth() <= 200 - 7, "beide Pfeile treffen");
        // While the master sneaks, clicking the servant sets it waiting instead of handing over
        // equipment.
        herr.setShiftKeyDown(true);
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        assertTrue(diener.dienst().wartet());

        // This servant is created directly rather than through Dienerschaft.rufe, so it has no
        // master. After setzeRest(1), a single tick is enough for it to be removed.
        SkelettdienerEntity herrenlos = FyrMod.SKELETTDIENER.get().create(welt);
        herrenlos.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        welt.addFreshEntity(herrenlos);
        herrenlos.dienst().setzeRest(1);
        Pruefstand.ticks(1);
        assertTrue(herrenlos.isRemoved());
    }

    /** Der Totenstab schickt die Diener auf einen Posten, hetzt sie auf ein Wesen (nie auf Diener) und ruft sie zurück. */
    @Test
    void totenstabBefehligtDieDiener() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer herr = Pruefstand.spieler(pos, new ItemStack(FyrMod.TOTENSTAB.get()));
        SkelettdienerEntity a = Dienerschaft.rufe(welt, pos, herr, FyrMod.SKELETTDIENER.get());
        ZombiedienerEntity b = Dienerschaft.rufe(welt, pos, herr, FyrMod.ZOMBIEDIENER.get());
        // Clicking the block below pos.east(2) sets both servants' post to pos.east(2), the
        // position above the clicked block.
        Pruefstand.klicke(herr, pos.east(2).below());
        assertEquals(pos.east(2), a.dienst().posten());
        assertEquals(pos.east(2), b.dienst().posten());

        Cow kuh = neu(EntityType.COW, pos.west(2));
        // Touching the cow through beruehre follows the game's click order and must consume the
        // action, which sets servant a's target to the cow.
        assertTrue(beruehre(herr, kuh).consumesAction());
        assertEquals(kuh, a.getTarget());
        // Using the staff on one's own servant b returns PASS, and b keeps the cow as its target,
        // so a servant is never made the target.
        assertEquals(InteractionResult.PASS, FyrMod.TOTENSTAB.get().interactLivingEntity(herr.getMainHandItem(), herr, b, InteractionHand.MAIN_HAND));
        assertEquals(kuh, b.getTarget());
        Cow fern = neu(EntityType.COW, pos.north(3));
        // Using the staff in the air while looking at the far cow switches the target to the
        // creature being looked at.
        herr.lookAt(EntityAnchorArgument.Anchor.EYES, fern.getBoundingBox().getCenter());
        Pruefstand.benutze(herr);
        assertEquals(fern, a.getTarget(), "das anvisierte Wesen");

        // Sneak-clicking a block is the recall: it clears both the target and the post.
        herr.setShiftKeyDown(true);
        Pruefstand.klicke(herr, pos.below());
        assertNull(a.getTarget());
        assertNull(b.dienst().posten());
    }

    /** Seelengebundenes bleibt beim Tod aus den Drops und kommt beim Wiederkehren zurück (nicht beim Verlassen des Endes). */
    @Test
    void seelengebundenesUeberstehtDenTod() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        ItemStack eigenes = new ItemStack(Items.IRON_SWORD);
        // One sword is bound to this player and one to another player; both are added as copies,
        // together with bread.
        Seelenbindung.binde(eigenes, spieler);
        ItemStack fremdes = new ItemStack(Items.IRON_SWORD);
        Seelenbindung.binde(fremdes, Pruefstand.spieler(pos));
        for (ItemStack s : List.of(eigenes, fremdes, new ItemStack(Items.BREAD))) {
            spieler.getInventory().add(s.copy());
        }
        // 1000 generic damage kills the player, and the drops are then read from the area around
        // pos.
        spieler.hurt(welt.damageSources().generic(), 1000);
        List<ItemEntity> drops = welt.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
        // Two drops remain, the other player's sword and the bread; the sword bound to the dying
        // player is held back.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().noneMatch(d -> spieler.getUUID().equals(Seelenbindung.gebundenAn(d.getItem()))));

        // The boolean in PlayerRespawnEvent marks a respawn after leaving the End. With true the
        // sword stays away; with false it returns and ATT_MITGENOMMEN is emptied.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(spieler, true));
        assertEquals(0, anzahl(spieler, Items.IRON_SWORD));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(spieler, false));
        assertEquals(1, anzahl(spieler, Items.IRON_SWORD));
        assertTrue(spieler.getData(Seelenbindung.ATT_MITGENOMMEN).isEmpty());
    }

    /** Ist der Nachhall in dieser Nacht fällig, erscheint er beim Spieler unter freiem Himmel – aber kein zweiter. */
    @Test
    void nachhallKommtInSeinerNacht() {
        // The day time is saved here and restored in finally because the level is shared.
        long zeit = welt.getDayTime();
        try {
            // 18000 is midnight in Minecraft day time.
            welt.setDayTime(18000L);
            BlockPos pos = Pruefstand.platz();
            ServerPlayer spieler = Pruefstand.spieler(pos);
            // The second round makes the apparition due again, but the count within 48 blocks must
            // stay at 1, so no second apparition appears.
            for (int runde = 0; runde < 2; runde++) {
                // Worked value: 18000 / 24000 = 0, so the night index is set to the current day
                // and the due time to now, which makes the apparition due straight away.
                spieler.setData(Nachhallnacht.ATT_NACHT, welt.getDayTime() / 24000L);
                spieler.setData(Nachhallnacht.ATT_FAELLIG, welt.getDayTime());
                bisZumTakt(spieler, 100);
                assertEquals(1, welt.getEntitiesOfClass(NachhallEntity.class, new AABB(pos).inflate(48)).size());
                // Once the apparition has appeared, the due time is reset to 0.
                assertEquals(0L, spieler.getData(Nachhallnacht.ATT_FAELLIG));
            }
        } finally {
            welt.setDayTime(zeit);
        }
    }

    /** Den Nachhall trifft nur Silber; auf einer Salzlinie verpufft er. */
    @Test
    void nachhallWeichtSilberUndSalz() {
        BlockPos pos = Pruefstand.platz();
        welt.setBlock(pos.above(6), Blocks.STONE.defaultBlockState(), 3);
        NachhallEntity geist = Nachhallnacht.rufe(welt, pos, null);
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2), new ItemStack(Items.IRON_SWORD));
        float leben = geist.getHealth();
        // An iron-sword attack is refused (hurt returns false) and takes no health.
        assertFalse(geist.hurt(welt.damageSources().playerAttack(spieler), 2f));
        assertEquals(leben, geist.getHealth());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SILBERSCHWERT.get()));
        assertTrue(geist.hurt(welt.damageSources().playerAttack(spieler), 2f));
        // Worked damage: the silver sword deals 2, plus 4 against the unholy, so 6 is lost.
        assertEquals(leben - 6f, geist.getHealth(), "Silber trifft Unheilige um 4 härter");

        Pruefstand.ticks(20);
        assertFalse(geist.verpufftGerade());
        // After 20 ticks without salt the apparition is not vanishing; a salt line placed on its
        // own block makes it vanish within the next 20 ticks.
        welt.setBlock(geist.blockPosition(), FyrMod.SALZLINIE.get().defaultBlockState(), 3);
        Pruefstand.ticks(20);
        assertTrue(geist.verpufftGerade());
    }

    /** Die volle Kristallschale wird zum gebundenen Seelenhort; der Wächter steigt einmal, heilt aus dem Hort, und erst nach ihm bricht der Stein und die Tür geht auf. */
    @Test
    void kristallherzWirdZumBewachtenHort() {
        BlockPos pos = Pruefstand.platz();
        BlockPos mitte = pos.above();
        BlockPos tuer = pos.east(6);
        welt.setBlock(tuer, Blocks.CHISELED_DEEPSLATE.defaultBlockState(), 3);
        // Ohne einen Hort, der zerbricht, bleibt gemeißelter Tiefenschiefer beim Spieler stehen.
        ServerPlayer spieler = Pruefstand.spieler(pos.west(3));
        // Without a hoard, the chiseled deepslate "door" east of the player stays in place through
        // a full 20-tick beat.
        bisZumTakt(spieler, 20);
        assertTrue(welt.getBlockState(tuer).is(Blocks.CHISELED_DEEPSLATE));
        welt.setBlock(mitte, FyrMod.KRISTALLHERZ.get().defaultBlockState(), 3);
        // Fills the 26 positions around the heart in its 3×3×3 cube (27 − 1) with crystal blocks.
        // This turns the heart block into air and leaves a HerzsteinEntity nearby.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-1, -1, -1), mitte.offset(1, 1, 1))) {
            if (!p.equals(mitte)) welt.setBlock(p, FyrMod.KRISTALLBLOCK.get().defaultBlockState(), 3);
        }
        assertTrue(welt.getBlockState(mitte).isAir());
        HerzsteinEntity hort = welt.getEntitiesOfClass(HerzsteinEntity.class, new AABB(mitte).inflate(2)).get(0);
        // The new hoard must be bound, and its soul count must lie between HORT_VON and HORT_BIS
        // inclusive.
        assertTrue(hort.gebunden() && hort.seelen() >= KryptaWacht.HORT_VON && hort.seelen() <= KryptaWacht.HORT_BIS);

        // The next 20-tick beat brings up the guardian, and the hoard cannot be hurt while the
        // guardian lives.
        bisZumTakt(spieler, 20);
        GrabwaechterEntity waechter = hort.waechter();
        DamageSource schlag = welt.damageSources().playerAttack(spieler);
        assertFalse(hort.hurt(schlag, 1f));
        // Waits out the guardian's entrance before hitting it. An 8-damage hit is then fully
        // healed at a cost of 2 souls from the hoard.
        Pruefstand.ticks(GrabwaechterEntity.AUFTRITT);
        int seelen = hort.seelen();
        waechter.hurt(schlag, 8f);
        assertEquals(waechter.getMaxHealth(), waechter.getHealth());
        assertEquals(seelen - 2, hort.seelen());

        waechter.die(schlag);
        // After the guardian dies and another beat passes, no guardian is left within 20 blocks.
        // The door still stands until the now-hittable hoard is broken and one more beat runs.
        bisZumTakt(spieler, 20);
        assertTrue(welt.getEntitiesOfClass(GrabwaechterEntity.class, new AABB(mitte).inflate(20)).isEmpty());
        assertTrue(welt.getBlockState(tuer).is(Blocks.CHISELED_DEEPSLATE));
        assertTrue(hort.hurt(schlag, 1f));
        bisZumTakt(spieler, 20);
        assertTrue(welt.getBlockState(tuer).isAir());
    }

    /** Lässt den Server laufen bis zum nächsten Tick, an dem der Spieler seinen Takt schlägt ({@code tickCount % takt == 0}). */
    private static void bisZumTakt(ServerPlayer spieler, int takt) {
        // Worked example: with tickCount 37 and takt 20, the wait is 20 − 17 = 3 ticks, reaching
        // 40. If tickCount is already a multiple of takt, a full takt is run rather than 0 ticks.
        Pruefstand.ticks(takt - spieler.tickCount % takt);
    }

    /**
     * Creates a creature of the given type, centres it on the block's x and z, adds it to the
     * level and returns it so the test can act on it.
     */
    private <T extends LivingEntity> T neu(EntityType<T> art, BlockPos wo) {
        T wesen = art.create(welt);
        wesen.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        welt.addFreshEntity(wesen);
        return wesen;
    }

    /** Der tödliche Schlag eines Spielers. */
    private void erschlage(LivingEntity opfer, ServerPlayer jaeger) {
        // Damage of 1000 from a playerAttack source makes the player the killer, which the sickle
        // tests depend on; the hit must be accepted.
        assertTrue(opfer.hurt(welt.damageSources().playerAttack(jaeger), 1000));
    }

    /** Ein Rechtsklick auf ein Wesen in der Reihenfolge des Spiels: Ereignis, das Wesen, dann der Gegenstand. */
    static InteractionResult beruehre(ServerPlayer spieler, LivingEntity wesen) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent.EntityInteract klick = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(spieler, hand, wesen));
        // If a listener cancels the event, its cancellation result is returned and neither the
        // entity nor the item is asked.
        if (klick.isCanceled()) {
            return klick.getCancellationResult();
        }
        InteractionResult ergebnis = wesen.interact(spieler, hand);
        // The held item gets its turn only when the entity does not consume the click; with an
        // empty hand, the entity's result is returned.
        if (ergebnis.consumesAction()) {
            return ergebnis;
        }
        ItemStack stack = spieler.getItemInHand(hand);
        return stack.isEmpty() ? ergebnis : stack.getItem().interactLivingEntity(stack, spieler, wesen, hand);
    }

    /**
     * Adds up stack sizes across every slot of the inventory container, so several stacks of the
     * same item are counted together.
     */
    private static int anzahl(ServerPlayer spieler, Item item) {
        int n = 0;
        for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
            if (spieler.getInventory().getItem(i).is(item)) n += spieler.getInventory().getItem(i).getCount();
        }
        return n;
    }
}
