/*
 * Exercises letter writing and owl post end to end through the same paths a client uses. Blocks
 * are placed or clicked via the Pruefstand helpers, items are shift-clicked into the open menu,
 * and network packets are handed to Pruefstand.empfange as if the player had sent them. Assertions
 * then read the resulting state from block entities, letter items, the server's Postverzeichnis
 * and the owl entities. The private helpers at the end build a desk, a mailbox, a perch and a
 * tamed owl. Every packet here is sent only after a click has opened the menu it addresses, and
 * owl flights are advanced with Pruefstand.ticks.
 */
package com.norvifen.post;

import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.platz;
import static com.norvifen.Pruefstand.spieler;
import static com.norvifen.Pruefstand.welt;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.BriefkastenBlock;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.block.entity.BrieftischBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.BriefItem;
import com.norvifen.netzwerk.BriefFertigPaket;
import com.norvifen.netzwerk.BriefPaket;
import com.norvifen.netzwerk.PostPaket;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Eulenpost und Briefe: Brieftisch, Poststation, Eulenflug und Lesen. */
class PostTest {

    /** Aus Feder, Tinte, Papier und Beilage wird am Brieftisch ein versiegelter Brief. */
    @Test
    void brieftischVersiegeltEinenBrief() {
        // The writer stands two blocks south of the desk, inside the reach the desk requires; the
        // refusal test shows that thirty blocks away is too far.
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        // The stacks land in hotbar slots 0 to 3 in this order and are shift-clicked into the desk
        // one by one, so feather, ink, paper and dirt each find their own slot.
        BrieftischBlockEntity tisch = oeffnePult(pos, hexe, new ItemStack(FyrMod.RABENFEDER.get()),
                new ItemStack(Items.INK_SAC), new ItemStack(Items.PAPER, 2), new ItemStack(Items.DIRT));
        // BriefPaket carries the typed text; receiving it while the desk menu is open triggers the
        // sealing.
        Pruefstand.empfange(new BriefPaket("Komm zum Tee."), hexe);

        ItemStack brief = tisch.getItem(BrieftischBlockEntity.BRIEF);
        assertTrue(BriefItem.istVersiegelt(brief));
        assertEquals("Komm zum Tee.", BriefItem.text(brief));
        assertEquals(hexe.getName().getString(), BriefItem.absender(brief));
        List<ItemStack> anhang = BriefItem.anhang(brief, hexe.registryAccess());
        assertTrue(anhang.size() == 1 && anhang.get(0).is(Items.DIRT));
        // Sealing costs one sheet (2 becomes 1) and the single ink sac, while the feather stays
        // for the next letter and the attachment slot is emptied into the letter.
        assertEquals(1, tisch.getItem(BrieftischBlockEntity.PAPIER).getCount());
        assertTrue(tisch.getItem(BrieftischBlockEntity.TINTE).isEmpty());
        assertTrue(tisch.getItem(BrieftischBlockEntity.FEDER).is(FyrMod.RABENFEDER.get()));
        assertTrue(tisch.getItem(BrieftischBlockEntity.ANHANG).isEmpty());
    }

    /** Zu viele Beilagen – drei Fächer zu je vier gehen in den Brief, der Rest bleibt draußen. */
    @Test
    void zuVieleBeilagenBleibenBeimSchreiber() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        // Twenty dirt and five apples are more than the attachment slots can take.
        BrieftischBlockEntity tisch = oeffnePult(pos, hexe, new ItemStack(FyrMod.RABENFEDER.get()),
                new ItemStack(Items.INK_SAC), new ItemStack(Items.PAPER), new ItemStack(Items.DIRT, 20), new ItemStack(Items.APPLE, 5));
        // Each of the ANHAENGE attachment slots ends up holding exactly four after the repeated
        // shift-clicks in lege.
        for (int i = 0; i < BrieftischBlockEntity.ANHAENGE; i++) {
            assertEquals(4, tisch.getItem(BrieftischBlockEntity.ANHANG + i).getCount());
        }
        // Hotbar slot 3 keeps the dirt that did not fit: 20 minus three slots of 4 leaves 8. The
        // apples in slot 4 found no free slot, so all 5 stay.
        assertEquals(8, hexe.getInventory().getItem(3).getCount());
        assertEquals(5, hexe.getInventory().getItem(4).getCount());
        assertTrue(tisch.getItem(BrieftischBlockEntity.BRIEF).isEmpty(), "das Brieffach nimmt nichts an");

        // A 200-character text is longer than the desk allows, so the sealed text is cut to
        // ZEICHEN_HOECHSTENS characters.
        Pruefstand.empfange(new BriefPaket("x".repeat(200)), hexe);
        ItemStack brief = tisch.getItem(BrieftischBlockEntity.BRIEF);
        List<ItemStack> anhang = BriefItem.anhang(brief, hexe.registryAccess());
        assertEquals(3, anhang.size());
        // Three attachment stacks of four give 12 items in total.
        assertEquals(12, anhang.stream().mapToInt(ItemStack::getCount).sum());
        assertEquals(BrieftischBlockEntity.ZEICHEN_HOECHSTENS, BriefItem.text(brief).length());
    }

    /** Ohne Feder, aus der Ferne, ohne Inhalt oder bei vollem Fach wird nichts versiegelt. */
    @Test
    void versiegelnVerweigertOhneVoraussetzung() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        // No feather is among the stacks, so only the pen is missing from the desk.
        BrieftischBlockEntity tisch = oeffnePult(pos, hexe, new ItemStack(Items.INK_SAC), new ItemStack(Items.PAPER, 3));
        BrieftischMenu pult = (BrieftischMenu) hexe.containerMenu;
        assertFalse(pult.versiegle(hexe, "Hallo"));
        // fehlt reports the translation key of the missing requirement for the given text.
        assertEquals("fyr.brieftisch.keine_feder", tisch.fehlt("Hallo"));
        // lege works on the menu that is already open, so the feather is added without reopening
        // the desk.
        lege(pult, hexe, new ItemStack(FyrMod.RABENFEDER.get()));
        // Thirty blocks south the player is out of reach, and sealing is refused although
        // everything is present.
        hexe.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 30.5);
        assertFalse(pult.versiegle(hexe, "Hallo"));
        // Back at 2.5 blocks, only the text decides from here on.
        hexe.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        // A text of spaces alone counts as empty and is refused.
        assertFalse(pult.versiegle(hexe, "   "));
        // None of the refusals consumed paper; all three sheets are still there.
        assertEquals(3, tisch.getItem(BrieftischBlockEntity.PAPIER).getCount());

        // Auch das Kürzen auf 92 Zeichen darf den Text nicht leer machen.
        assertTrue(pult.versiegle(hexe, " ".repeat(100) + "Hallo"));
        // A second seal is refused while the first letter still occupies the output slot.
        assertFalse(pult.versiegle(hexe, "Noch einer"), "der fertige Brief liegt noch im Fach");
        // Only the one successful seal took a sheet, so 3 became 2.
        assertEquals(2, tisch.getItem(BrieftischBlockEntity.PAPIER).getCount());
        // The stored text is just "Hallo". With 100 leading spaces, cutting to the limit before
        // trimming would have kept only blanks, so the expectation requires the whitespace to be
        // removed first.
        assertEquals("Hallo", BriefItem.text(tisch.getItem(BrieftischBlockEntity.BRIEF)));
    }

    /** Der gesetzte Briefkasten meldet sich an; Ständer und Tisch machen die Station ganz; abgebaut ist sie fort. */
    @Test
    void poststationMeldetSichAnUndAb() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        // setzeKasten places the box by clicking the ground with the mailbox item, so the owner is
        // set as during normal play.
        BriefkastenBlockEntity kasten = setzeKasten(pos, hexe);
        BriefkastenBlockEntity zweiter = setzeKasten(pos.east(3), hexe);
        Postverzeichnis verzeichnis = Postverzeichnis.von(Pruefstand.server());
        // A new box is named after its owner, and the same owner's second box gets " 2" appended.
        assertEquals(hexe.getName().getString(), kasten.name());
        assertEquals(hexe.getName().getString() + " 2", zweiter.name());
        // The box registers its position in the server-wide directory under its kennung.
        assertEquals(pos, verzeichnis.hole(kasten.kennung()).pos());
        // A box standing alone counts as one part of its structure.
        assertEquals(1, kasten.bauwerk().teile());

        // The perch goes on top of the box, and the box state switches its STAENDER property to
        // true.
        setzeStaender(pos, hexe);
        assertTrue(welt().getBlockState(pos).getValue(BriefkastenBlock.STAENDER));
        // A desk two blocks west completes the station; flag 3 on setBlock notifies neighbours and
        // sends the change to clients.
        welt().setBlock(pos.west(2), FyrMod.BRIEFTISCH.get().defaultBlockState(), 3);
        assertTrue(kasten.bauwerk().vollstaendig());

        // Replacing the box with air unregisters only that box, and the second box stays in the
        // directory.
        welt().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        assertNull(verzeichnis.hole(kasten.kennung()));
        assertNotNull(verzeichnis.hole(zweiter.kennung()));
    }

    /** Das Fenster benennt (nur der Besitzer, kein vergebener Name), setzt Ziele, merkt und vergisst. */
    @Test
    void stationsfensterBenenntUndMerktAdressen() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        // A second player is placed north of the box to show that only the owner may rename it.
        ServerPlayer gast = spieler(pos.north(2));
        BriefkastenBlockEntity kasten = setzeKasten(pos, hexe);
        BriefkastenBlockEntity fremd = setzeKasten(pos.east(3), gast);
        Postverzeichnis verzeichnis = Postverzeichnis.von(Pruefstand.server());
        // The x coordinate keeps this name distinct from names given at other positions on the
        // same server.
        String neu = "Eulenhorst " + pos.getX();

        oeffneStation(pos, hexe);
        // Spaces around the name are trimmed before it is stored.
        Pruefstand.empfange(PostPaket.name("  " + neu + "  "), hexe);
        assertEquals(neu, verzeichnis.hole(kasten.kennung()).name());
        // Renaming to a name another box already carries is ignored, as the later check for neu
        // confirms.
        Pruefstand.empfange(PostPaket.name(fremd.name()), hexe);
        // The guest can open the station, but its rename is ignored because it is not the owner.
        oeffneStation(pos, gast);
        Pruefstand.empfange(PostPaket.name("Gestohlen"), gast);
        assertEquals(neu, kasten.name());

        // eintragen looks up a box by name and adds it to the sender's known addresses.
        Pruefstand.empfange(PostPaket.eintragen(fremd.name()), hexe);
        assertTrue(verzeichnis.kennt(hexe.getUUID(), fremd.kennung()));
        // The player's own box is never added, even when entered by name.
        Pruefstand.empfange(PostPaket.eintragen(kasten.name()), hexe);
        assertFalse(verzeichnis.kennt(hexe.getUUID(), kasten.kennung()), "die eigene merkt man nicht");

        oeffneStation(pos, hexe);
        // ziel takes a kennung and sets it as this box's destination.
        Pruefstand.empfange(PostPaket.ziel(fremd.kennung()), hexe);
        assertEquals(fremd.kennung(), kasten.ziel());
        // Forgetting an address also clears a destination that pointed to it, so the box target
        // becomes null.
        Pruefstand.empfange(PostPaket.vergessen(fremd.kennung()), hexe);
        assertFalse(verzeichnis.kennt(hexe.getUUID(), fremd.kennung()));
        assertNull(kasten.ziel());
    }

    /** Der Brief fliegt mit der Eule gestempelt zum Ziel, auch wenn die Uhr zurückgestellt wird; der Empfänger merkt sich den Absender. */
    @Test
    void eulenpostStelltBriefeZu() {
        // The clock is moved a full day ahead here and turned back again once the owl is away, so
        // the flight runs against a clock that goes backwards.
        welt().setDayTime(welt().getDayTime() + 24000L);
        BlockPos a = platz();
        BlockPos b = platz();
        ServerPlayer hexe = spieler(a.south(2));
        // The recipient owns the second box at another place.
        ServerPlayer freundin = spieler(platz());
        BriefkastenBlockEntity absender = setzeKasten(a, hexe);
        BriefkastenBlockEntity empfaenger = setzeKasten(b, freundin);
        setzeStaender(a, hexe);
        EuleEntity eule = setzeEule(a.above(), hexe);
        // The sealed letter goes straight into the outgoing slot, skipping the desk.
        absender.setItem(BriefkastenBlockEntity.AUSGANG,
                BriefItem.versiegle(hexe.registryAccess(), "Komm zum Tee.", "Hexe", List.of()));

        oeffneStation(a, hexe);
        // Sending without a destination does nothing, and the letter stays in the slot.
        Pruefstand.empfange(PostPaket.senden(), hexe);
        assertFalse(absender.getItem(BriefkastenBlockEntity.AUSGANG).isEmpty(), "ohne Ziel fliegt nichts");
        Pruefstand.empfange(PostPaket.ziel(empfaenger.kennung()), hexe);
        // With a destination set, sending takes the letter and starts the owl's climb.
        Pruefstand.empfange(PostPaket.senden(), hexe);
        assertTrue(absender.getItem(BriefkastenBlockEntity.AUSGANG).isEmpty());
        assertEquals(EuleEntity.Zustand.STEIGT_AUF, eule.zustand());

        // Ticks one at a time, at most 200, until the owl has left the world; the sending box then
        // marks its owl as away.
        for (int i = 0; i < 200 && !eule.isRemoved(); i++) Pruefstand.ticks(1);
        assertTrue(eule.isRemoved() && absender.istUnterwegs());
        welt().setDayTime(welt().getDayTime() - 24000L);
        // FLUGDAUER plus a margin of 40 ticks is expected to cover the whole flight even after the
        // clock was turned back.
        Pruefstand.ticks(Eulenpost.FLUGDAUER + 40);

        ItemStack angekommen = empfaenger.getItem(BriefkastenBlockEntity.EINGANG);
        assertEquals("Komm zum Tee.", BriefItem.text(angekommen));
        // The arrived letter is stamped with the names of the sending and the receiving box.
        assertEquals(absender.name(), BriefItem.vonName(angekommen));
        assertEquals(empfaenger.name(), BriefItem.anName(angekommen));
        // Receiving adds the sender's box to the recipient's known addresses.
        assertTrue(Postverzeichnis.von(Pruefstand.server()).kennt(freundin.getUUID(), absender.kennung()));
    }

    /** Fällt die Eule mit dem Brief unterwegs, liegt er einmal am Boden, nicht doppelt. */
    @Test
    void gefalleneEuleLaesstDenBriefEinmalFallen() {
        BlockPos a = platz();
        ServerPlayer hexe = spieler(a.south(2));
        ServerPlayer freundin = spieler(platz());
        BriefkastenBlockEntity absender = setzeKasten(a, hexe);
        BriefkastenBlockEntity empfaenger = setzeKasten(platz(), freundin);
        setzeStaender(a, hexe);
        EuleEntity eule = setzeEule(a.above(), hexe);
        ItemStack brief = BriefItem.versiegle(hexe.registryAccess(), "Bis bald.", "Hexe", List.of());
        // A copy goes into the box, so brief stays available for matching the dropped items.
        absender.setItem(BriefkastenBlockEntity.AUSGANG, brief.copy());
        oeffneStation(a, hexe);
        Pruefstand.empfange(PostPaket.ziel(empfaenger.kennung()), hexe);
        Pruefstand.empfange(PostPaket.senden(), hexe);
        assertEquals(EuleEntity.Zustand.STEIGT_AUF, eule.zustand());

        // The owl dies during its climb while carrying the letter.
        eule.die(welt().damageSources().generic());
        // Sums the counts of all letter items within 8 blocks of the box. isSameItem compares only
        // the item type, so a duplicated letter would give 2.
        assertEquals(1, welt().getEntitiesOfClass(ItemEntity.class, new AABB(a).inflate(8),
                e -> ItemStack.isSameItem(e.getItem(), brief)).stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    /** Die Eule kehrt am Abend auf ihren Ständer heim, ohne Kasten zur Hexe. */
    @Test
    void euleKehrtAmAbendHeimOderZurHexe() {
        BlockPos a = platz();
        BlockPos b = platz();
        ServerPlayer hexe = spieler(a.south(2));
        BriefkastenBlockEntity heim = setzeKasten(a, hexe);
        setzeStaender(a, hexe);
        setzeKasten(b, hexe);
        setzeStaender(b, hexe);
        EuleEntity erste = setzeEule(a.above(), hexe);
        EuleEntity zweite = setzeEule(b.above(), hexe);
        // The start of the following day plus 1000 ticks; with a day time of 30500 that is
        // (1+1)*24000+1000 = 49000.
        long morgen = (welt().getDayTime() / 24000L + 1) * 24000L + 1000L;
        welt().setDayTime(morgen);
        Eulenpost post = Eulenpost.von(Pruefstand.server());
        // The first owl flies home and may return only at the evening after morgen.
        post.abflug(erste, Eulenpost.Botengang.heimweg(erste, RabeEntity.naechsterAbend(morgen)));
        // A return time of 0 is already past, so the second owl comes back at its first chance.
        post.abflug(zweite, Eulenpost.Botengang.heimweg(zweite, 0L));
        // Both owls leave the world as if in flight; the later lookups by UUID show that the post
        // brings them back under the same UUIDs.
        erste.discard();
        zweite.discard();
        // Box b vanishes, so the second owl has no perch to come home to.
        welt().setBlock(b, Blocks.AIR.defaultBlockState(), 3);

        Pruefstand.ticks(Eulenpost.FLUGDAUER + 40);
        EuleEntity zurHexe = (EuleEntity) welt().getEntity(zweite.getUUID());
        // Without a home box, the second owl follows its owner and ends up near the witch.
        assertEquals(EuleEntity.Zustand.FOLGT, zurHexe.zustand());
        assertTrue(zurHexe.distanceTo(hexe) < 20);
        // The first owl is still away because the evening has not yet come, and its home box keeps
        // it marked as away.
        assertNull(welt().getEntity(erste.getUUID()), "vor dem Abend bleibt sie fort");
        assertTrue(heim.istUnterwegs());

        // Jumping to that evening lets the first owl come home within 40 ticks.
        welt().setDayTime(RabeEntity.naechsterAbend(morgen));
        Pruefstand.ticks(40);
        EuleEntity daheim = (EuleEntity) welt().getEntity(erste.getUUID());
        assertEquals(EuleEntity.Zustand.KOMMT_HEIM, daheim.zustand());
        // It lands on the perch above box a, and the box records its UUID again.
        assertEquals(a.above(), daheim.staender());
        assertFalse(heim.istUnterwegs());
        assertEquals(erste.getUUID(), heim.eulenKennung());
        // Moves the clock on to 1000 of the next day, computed the same way as morgen.
        welt().setDayTime((welt().getDayTime() / 24000L + 1) * 24000L + 1000L);
    }

    /** Lesen gibt die Beilagen in die Taschen und verbraucht einen Brief, genau einmal. */
    @Test
    void lesenGibtBeilagenUndVerbrauchtDenBrief() {
        ItemStack brief = BriefItem.versiegle(welt().registryAccess(), "Für dich", "Hexe",
                List.of(new ItemStack(Items.APPLE, 3), new ItemStack(Items.EMERALD)));
        // Two identical letters in one stack, to show that reading uses up only one.
        brief.setCount(2);
        // The letter ends up in the main hand, which the later count of getMainHandItem relies on,
        // and benutze uses it.
        ServerPlayer leser = spieler(platz(), brief);
        Pruefstand.benutze(leser);
        // Using the letter opens a BriefMenu that shows its text.
        BriefMenu menu = assertInstanceOf(BriefMenu.class, leser.containerMenu);
        assertEquals("Für dich", menu.text());
        // BriefFertigPaket and the explicit removed call stand in for the client finishing and
        // closing the letter screen.
        Pruefstand.empfange(new BriefFertigPaket(), leser);
        menu.removed(leser);

        // One of the two letters is used up.
        assertEquals(1, leser.getMainHandItem().getCount());
        // The attachments arrive exactly once, 3 apples and 1 emerald, and the menu has none left
        // to hand out a second time.
        assertEquals(3, leser.getInventory().countItem(Items.APPLE));
        assertEquals(1, leser.getInventory().countItem(Items.EMERALD));
        assertFalse(menu.hatBeilagen());
    }

    // ---- Hilfen ----

    private static BrieftischBlockEntity oeffnePult(BlockPos pos, ServerPlayer wer, ItemStack... stapel) {
        // Places a desk, opens it by clicking and fills it through lege; the cast relies on the
        // desk block creating a BrieftischBlockEntity.
        welt().setBlock(pos, FyrMod.BRIEFTISCH.get().defaultBlockState(), 3);
        klicke(wer, pos);
        lege(assertInstanceOf(BrieftischMenu.class, wer.containerMenu), wer, stapel);
        return (BrieftischBlockEntity) welt().getBlockEntity(pos);
    }

    /** Legt die Stapel in die Hotbar und schiebt sie per Umschalt-Klick ins Pult, wie das Spiel. */
    private static void lege(AbstractContainerMenu menu, ServerPlayer wer, ItemStack... stapel) {
        // Stack i goes into hotbar slot i, so at most nine stacks fit.
        for (int i = 0; i < stapel.length; i++) {
            wer.getInventory().setItem(i, stapel[i]);
            // Assumes the menu's last nine slots are the hotbar in order, so hotbar slot i is menu
            // slot size minus 9 plus i.
            int index = menu.slots.size() - 9 + i;
            ItemStack bewegt = menu.quickMoveStack(wer, index);
            // One quick move may move only part of a stack. Repeating while something moved and
            // the same item still sits in the hotbar slot spreads it over further slots, for
            // example 20 dirt into 4, 4 and 4 with 8 left.
            while (!bewegt.isEmpty() && ItemStack.isSameItem(menu.slots.get(index).getItem(), bewegt)) {
                bewegt = menu.quickMoveStack(wer, index);
            }
        }
    }

    /** Mit seinem Gegenstand auf den Boden gesetzt. */
    private static BriefkastenBlockEntity setzeKasten(BlockPos pos, ServerPlayer besitzer) {
        // Clicking the block below with the mailbox item places the box at pos, as a player would.
        besitzer.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.BRIEFKASTEN_ITEM.get()));
        klicke(besitzer, pos.below());
        return (BriefkastenBlockEntity) welt().getBlockEntity(pos);
    }

    /**
     * Clicks the box with the perch item and checks that the perch ended up directly above it.
     */
    private static void setzeStaender(BlockPos kasten, ServerPlayer wer) {
        wer.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.EULENSTAENDER_ITEM.get()));
        klicke(wer, kasten);
        assertTrue(welt().getBlockState(kasten.above()).is(FyrMod.EULENSTAENDER.get()));
    }

    /**
     * Creates an owl, tames it to the given owner, assigns its perch and only then adds it to the
     * world.
     */
    private static EuleEntity setzeEule(BlockPos staender, ServerPlayer hexe) {
        EuleEntity eule = FyrMod.EULE.get().create(welt());
        eule.tame(hexe);
        eule.setzeAufStaender(staender);
        welt().addFreshEntity(eule);
        return eule;
    }

    /**
     * Empties the hand so the click opens the station instead of using an item, and stands the
     * player 2.5 blocks south, within reach.
     */
    private static void oeffneStation(BlockPos kasten, ServerPlayer wer) {
        wer.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        wer.moveTo(kasten.getX() + 0.5, kasten.getY(), kasten.getZ() + 2.5);
        klicke(wer, kasten);
        assertInstanceOf(PoststationMenu.class, wer.containerMenu);
    }
}
