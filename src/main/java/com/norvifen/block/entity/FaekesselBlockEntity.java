package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Gebraeu;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.alchemie.Zutat;
import com.norvifen.block.HexenkuebelBlock;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.entity.FaeEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.netzwerk.OrbFlugPaket;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Der Kessel der Alchemie - er kennt zwei Wege, abhaengig von seinem Inhalt:
 * <p>
 * 1) Regelbasiertes Brauen: bekannte Zutaten werden zu einem Gebraeu gemischt, das nach
 *    der Kochzeit in Flaschen geschoepft werden kann.
 * 2) Verwandlung: passende Zutaten bilden eine Spur, die der Kessel zu einer neuen Form kocht.
 * Beide nehmen Ladung aus dem Ritualstein; bei der Verwandlung wird die bezahlte Ladung
 * zurueckgegeben, wenn der Kessel ausgeschuettet wird.
 */
public class FaekesselBlockEntity extends SyncbarBlockEntity {

    /** wie oft (in Ticks) der Kessel nach einem Altar sucht */
    private static final int SUCHTAKT = 40;
    /** wie lange ein Gebraeu kochen muss, bis es durchgezogen ist */
    private static final int KOCHZEIT = 200;
    /** Standardfarbe (sauberes Wasser) */
    private static final int WASSER = 0x3F76E4;
    /** wie lange eine fertige Verwandlung kocht, bis das Ergebnis aufsteigt */
    private static final int VERWANDLUNGSZEIT = 300;

    private final Gebraeu gebraeu = new Gebraeu();
    /** Die Spur der Verwandlung: in welcher Reihenfolge die Zutaten den Kessel beruehren */
    private final List<Item> verwandlung = new ArrayList<>();
    @Nullable
    private BlockPos altar;
    private int takt;
    /** Wasser: 0 (leer), 1 (halb), 2 (voll) */
    private int fuellstand;
    /** Kochfortschritt in Ticks */
    private int kochen;
    private int farbe = WASSER;

    public FaekesselBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.FAEKESSEL_BE.get(), pos, state);
    }

    public Gebraeu gebraeu() {
        return gebraeu;
    }

    public boolean wasser() {
        return fuellstand > 0;
    }

    /** Fuellstand für das Model: 0..1 (halb = 0,5, voll = 1) */
    public float fuellstand() {
        // Example: half full (1) gives 0.5.
        return fuellstand / 2f;
    }

    /** aktuelle Trankfarbe (0xRRGGBB) für den Inhalt-Quad */
    public int farbe() {
        return farbe;
    }

    /** wie weit das Kochen ist: 0..1 */
    public float garzeit() {
        // Example: kochen 100 gives 0.5. This stays 0 until the brew reports fertig.
        return gebraeu.fertig() ? Math.min(1f, kochen / (float) KOCHZEIT) : 0f;
    }

    public boolean durchgezogen() {
        return gebraeu.fertig() && kochen >= KOCHZEIT;
    }

    /** ist der Kessel beheizt? */
    public boolean beheizt() {
        return level != null && HexenkuebelBlock.istBeheizt(level, worldPosition);
    }

    /** der Eimerguss - fuellt den Kessel ganz auf */
    public boolean fuelle() {
        if (fuellstand >= 2) return false;
        fuellstand = 2;
        if (level != null) level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1f, 1f);
        sync();
        return true;
    }

    /** Werfende Spieler brauchen Lektion 2; Wuerfe ohne Spieler als Werfer sind immer erlaubt. */
    private boolean darfBrauen(ItemEntity itemEntity) {
        // Only a ServerPlayer owner is checked against lektion_2. Throws with no player owner
        // pass.
        if (itemEntity.getOwner() instanceof ServerPlayer werfer) {
            if (FyrMod.hatErreicht(werfer, "lektion_2")) return true;
            werfer.displayClientMessage(Component.translatable("fyr.kessel.kein_wissen"), true);
            return false;
        }
        return true; // kein Spieler als Werfer
    }

    public void wirfHinein(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        if (level == null) return;

        if (!darfBrauen(itemEntity)) return;

        // Laeuft schon eine Verwandlung oder startet eine passende Zutat in einem leeren
        // Kessel eine, geht der Wurf zur Verwandlung
        if (!verwandlung.isEmpty() ||
                (gebraeu.leer() && Verwandlung.moeglich(List.of(stack.getItem()), true) && istBereit(stack))) {
            wirfZurVerwandlung(itemEntity, stack);
            return;
        }

        // sonst das regelbasierte Brauen
        if (!Zutat.bekannt(stack)) {
            // Nur unsere eigenen Gegenstaende reden; fremde Items bleiben stumm
            if (stack.getItem().builtInRegistryHolder().key().location().getNamespace().equals("fyr")) {
                melde(itemEntity, "fyr.kessel.unbekannt");
            }
            return;
        }
        if (fuellstand <= 0) {
            melde(itemEntity, "fyr.kessel.kein_wasser");
            return;
        }
        if (!beheizt()) {
            // Ohne Feuer kocht nichts
            melde(itemEntity, "fyr.kessel.kalt");
            return;
        }
        if (durchgezogen()) {
            melde(itemEntity, "fyr.kessel.fertig");
            return;
        }
        RitualsteinBlockEntity quelle = quelle();
        if (quelle == null) {
            melde(itemEntity, "fyr.kessel.kein_altar");
            return;
        }
        int kosten = gebraeu.kostenFuer(stack);
        if (quelle.ladung() < kosten) {
            melde(itemEntity, "fyr.kessel.zu_wenig");
            return;
        }

        // Ladung is only checked above. It is taken after the brew accepts, so a refused
        // ingredient costs nothing and is not consumed.
        Gebraeu.Antwort antwort = gebraeu.nimm(stack);
        if (antwort != Gebraeu.Antwort.ANGENOMMEN) {
            String text = switch (antwort) {
                // The key comes from the enum name, for example SCHON_DRIN becomes
                // fyr.kessel.schon_drin. Locale.ROOT keeps the lowercasing independent of the
                // server locale.
                case SCHON_DRIN, AUSGEREIZT, KEINE_BASE, BASE_NICHT_HOEHER, NICHTS_ZU_AENDERN, VOLL ->
                        "fyr.kessel." + antwort.name().toLowerCase(java.util.Locale.ROOT);
                default -> "fyr.kessel.unbekannt";
            };
            melde(itemEntity, text);
            return;
        }

        // die Ladung steigt auf, die Zutat wird verbraucht
        quelle.nimm(kosten);
        stack.shrink(1);
        if (stack.isEmpty()) {
            itemEntity.discard();
        } else {
            itemEntity.setItem(stack);
        }
        // Each accepted ingredient restarts the full 200-tick cook.
        kochen = 0; // frisches Gemisch, frischer Garungsfortschritt
        farbe = gebraeu.farbe();
        if (level instanceof ServerLevel serverLevel) {
            // One orb per 5 Ladung, with at least one: a cost of 12 gives 2 orbs, a cost of 3
            // gives 1.
            OrbFlugPaket.sendeZumBlock(serverLevel, quelle.getBlockPos(), worldPosition, Math.max(1, kosten / 5));
            aufwallen(serverLevel);
            level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS,
                    0.8f, 0.9f + level.random.nextFloat() * 0.4f);
            level.playSound(null, worldPosition, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.35f, 1.6f);
        }
        sync();
    }

    // ===== Die Verwandlung =====

    /** Die hineingeworfene Spurnadel, aus der das Ergebnis der Verwandlung entsteht */
    private ItemStack spurTraeger = ItemStack.EMPTY;
    /** Bereits aus dem Altar genommene Ladung; wird beim Ausschuetten erstattet */
    private int bezahlt;

    /** Passt die Zutat zur Spur, kommt sie hinein und der Kessel nimmt die noch offene Ladung.
     *  Passt sie nicht, meldet der Kessel das und laesst die Zutat liegen. */
    private void wirfZurVerwandlung(ItemEntity itemEntity, ItemStack stack) {
        if (fuellstand <= 0) {
            melde(itemEntity, "fyr.kessel.kein_wasser");
            return;
        }
        if (!beheizt()) {
            melde(itemEntity, "fyr.kessel.kalt");
            return;
        }
        if (!fertigeVerwandlung().isEmpty()) {
            // A trail that already yields a result takes nothing more until it has risen out.
            melde(itemEntity, "fyr.kessel.fertig"); // nimmt nicht mehr an, kocht bis zum Aufstieg
            return;
        }

        // Erst probieren, ob die Spur damit noch Sinn hat
        boolean nacht = level.isNight();
        // The trail is tried on a copy, so a rejected ingredient never enters verwandlung.
        List<Item> prob = new ArrayList<>(verwandlung);
        prob.add(stack.getItem());
        if (!Verwandlung.moeglich(prob, nacht)) {
            // fehlt nur die Nacht, sagt der Kessel das
            melde(itemEntity, (!nacht && Verwandlung.moeglich(prob, true))
                    ? "fyr.kessel.kein_mond" : "fyr.kessel.passt_nicht");
            return;
        }
        // Die Kosten richten sich nach dem Ziel; bezahlt wird nur, was noch offen ist
        RitualsteinBlockEntity quelle = quelle();
        if (quelle == null) {
            melde(itemEntity, "fyr.kessel.kein_altar");
            return;
        }
        Verwandlung ziel = Verwandlung.gemeint(prob, nacht);
        // With no identified target the charge is 5. Only the difference to what is already paid
        // is taken: a target costing 30 after 20 paid takes 10. If the new target is cheaper,
        // offen is zero or negative and nothing is charged or given back.
        int soll = ziel == null ? 5 : ziel.kosten();
        int offen = soll - bezahlt;
        if (offen > 0) {
            if (quelle.ladung() < offen) {
                melde(itemEntity, "fyr.kessel.verwandlung_zu_wenig", soll);
                // Returning before add and shrink means a throw that cannot be paid for leaves
                // both the trail and the thrown stack unchanged.
                return; // die Zutat bleibt ganz
            }
            quelle.nimm(offen);
            bezahlt += offen;
        }

        // Only a Spurnadel replaces the carrier, and only one item of the stack is kept. Other
        // ingredients leave it as it is.
        if (stack.getItem() instanceof SpurnadelItem) {
            spurTraeger = stack.copyWithCount(1);
        }
        verwandlung.add(stack.getItem());
        stack.shrink(1);
        if (stack.isEmpty()) itemEntity.discard(); else itemEntity.setItem(stack);
        kochen = 0;
        farbe = mischeGold();
        if (level instanceof ServerLevel serverLevel) {
            if (offen > 0) {
                OrbFlugPaket.sendeZumBlock(serverLevel, quelle.getBlockPos(), worldPosition, Math.max(1, offen / 5));
            }
            aufwallen(serverLevel);
            level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS,
                    0.8f, 0.7f + verwandlung.size() * 0.12f); // die Tonleiter der Spur aufwärts
            level.playSound(null, worldPosition, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.35f, 1.6f);
        }
        sync();
    }

    /** Testhaken: legt eine Zutat in die Spur, ohne Kosten und ohne Pruefung */
    public void legeFuerTestHinein(Item item) {
        // This skips cost and checks, so bezahlt does not change.
        verwandlung.add(item);
        sync();
    }

    /** Testhaken: wirft eine Kopie des Stapels in die Verwandlung; true, wenn die Zutat
     *  angenommen wurde */
    public boolean wirfFuerTest(ItemStack stack) {
        if (level instanceof ServerLevel serverLevel) {
            int vorher = verwandlung.size();
            // ein Schein-Traeger ohne Werfer, nur fuer wirfZurVerwandlung
            ItemEntity itemEntity = new ItemEntity(serverLevel,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5,
                    stack.copy());
            // This calls the transformation path directly, so darfBrauen and the routing test
            // above are not applied. The copied stack leaves the caller's stack untouched.
            wirfZurVerwandlung(itemEntity, itemEntity.getItem());
            itemEntity.discard(); // der Schein-Traeger verschwindet wieder
            // Acceptance is read from the trail's growth, since wirfZurVerwandlung returns
            // nothing.
            return verwandlung.size() > vorher;
        }
        return false;
    }

    public void schuetteAusFuerTest() {
        erstatte();
        // This refunds and clears the trail but keeps the water, unlike emptying it by hand.
        verwandlung.clear();
        spurTraeger = ItemStack.EMPTY;
        kochen = 0;
        sync();
    }

    /** Wirft die Zutaten der Verwandlung an der Position in die Welt und erstattet die
     *  bezahlte Ladung. */
    public void schuetteAus(Level level, BlockPos pos) {
        // Each trail entry drops as a new one-item stack. Water, kochen and farbe stay as they
        // are, and no sync is sent here.
        for (Item item : verwandlung) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, new ItemStack(item));
        }
        erstatte();
        verwandlung.clear();
        spurTraeger = ItemStack.EMPTY;
    }

    /** Gibt bereits Bezahltes an den Altar zurueck. Ohne Altar verfliegt die Ladung. */
    private void erstatte() {
        if (bezahlt <= 0) return;
        RitualsteinBlockEntity quelle = quelle();
        if (quelle != null) {
            quelle.gibZurueck(bezahlt);
            if (level instanceof ServerLevel serverLevel) {
                OrbFlugPaket.sendeZumBlock(serverLevel, worldPosition, quelle.getBlockPos(), Math.max(1, bezahlt / 5));
            }
        }
        // bezahlt is cleared even when no altar is found, so the charge is lost rather than kept
        // for later.
        bezahlt = 0; // ohne Altar verfliegt sie
    }

    /** Kippt den Kessel aus: die Zutaten gehen an den Spieler zurueck, die bezahlte Ladung
     *  an den Altar, und das Wasser ist weg. */
    private void schuetteAus(Player spieler) {
        for (Item item : verwandlung) {
            ItemStack zurueck = new ItemStack(item);
            FyrMod.gib(spieler, zurueck);
        }
        erstatte();
        verwandlung.clear();
        spurTraeger = ItemStack.EMPTY;
        fuellstand = 0; // das Wasser ist mit ausgekippt
        kochen = 0;
        farbe = WASSER;
        if (level != null) level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.9f, 0.8f);
        spieler.displayClientMessage(Component.translatable("fyr.kessel.ausgekippt"), true);
        sync();
    }

    /** Farbmischung: mit jeder Zutat der Spur wird das Wasserblau goldener. */
    private int mischeGold() {
        // voll gold bei der laengsten Zutatenliste aller Verwandlungen (ohne Verwandlungen: 4)
        int noetig = Verwandlung.alle().stream().mapToInt(v -> v.zutaten().size()).max().orElse(4);
        // t is capped at 1. Example with noetig 4 and two ingredients: t = 0.5, r = (63+217)/2 =
        // 140, g = (118+164)/2 = 141, b = (228+65)/2 = 146.
        float t = Math.min(1f, verwandlung.size() / (float) noetig);
        int gold = 0xD9A441;
        int r = (int) (((WASSER >> 16) & 0xFF) * (1 - t) + ((gold >> 16) & 0xFF) * t);
        int g = (int) (((WASSER >> 8) & 0xFF) * (1 - t) + ((gold >> 8) & 0xFF) * t);
        int b = (int) ((WASSER & 0xFF) * (1 - t) + (gold & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    /** Eine Spurnadel taugt erst gebunden zur Verwandlung */
    private static boolean istBereit(ItemStack stack) {
        if (stack.getItem() instanceof SpurnadelItem) {
            return SpurnadelItem.gebunden(stack);
        }
        return true;
    }

    /** Das Ergebnis der Spur, falls sie zu dieser Tageszeit eine fertige Verwandlung ergibt */
    private ItemStack fertigeVerwandlung() {
        if (verwandlung.isEmpty() || level == null) return ItemStack.EMPTY;
        Verwandlung v = Verwandlung.fertig(verwandlung, level.isNight());
        return v == null ? ItemStack.EMPTY : v.ergebnis(List.of(spurTraeger));
    }

    public boolean verwandelt() {
        return !verwandlung.isEmpty();
    }

    /** Der Kessel redet - aber nur dort, wo jemand Ohren hat */
    private void melde(ItemEntity itemEntity, String schluessel, Object... werte) {
        if (level instanceof ServerLevel serverLevel) {
            for (Player p : serverLevel.players()) {
                // Only players within 8 blocks of the kessel get the message. The smoke is sent
                // regardless.
                if (p.blockPosition().closerThan(worldPosition, 8)) {
                    p.displayClientMessage(Component.translatable(schluessel, werte), true);
                }
            }
            serverLevel.sendParticles(ParticleTypes.SMOKE,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.95, worldPosition.getZ() + 0.5,
                    3, 0.15, 0.05, 0.15, 0.01);
        }
    }

    /** Rechtsklick mit der Hand: ausschuetten, Wasser eingießen, ins Glas schoepfen, ablesen */
    public void greifeZu(Player spieler, ItemStack hand) {
        // Laeuft eine Verwandlung, kippt nur die leere Hand den Kessel aus
        if (!verwandlung.isEmpty()) {
            // While a trail exists, only an empty hand empties the kessel. Any held item just gets
            // a status message.
            if (hand.isEmpty()) {
                schuetteAus(spieler);
                return;
            }
            spieler.displayClientMessage(Component.translatable(fertigeVerwandlung().isEmpty()
                    ? "fyr.kessel.verwandelt" : "fyr.kessel.steigt_auf"), true);
            return;
        }
        if (fuellstand <= 0) {
            if (hand.is(Items.WATER_BUCKET)) {
                fuelle();
                // The bucket is swapped for an empty one only for players without infinite
                // materials.
                if (!spieler.hasInfiniteMaterials()) spieler.setItemInHand(
                        spieler.getOffhandItem() == hand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                        ItemUtils.createFilledResult(hand, spieler, new ItemStack(Items.BUCKET)));
                return;
            }
            spieler.displayClientMessage(Component.translatable("fyr.kessel.kein_wasser"), true);
            return;
        }
        if (!gebraeu.fertig()) {
            spieler.displayClientMessage(Component.translatable(gebraeu.leer() ? "fyr.kessel.leer" : "fyr.kessel.nichts_drin"), true);
            return;
        }
        if (!durchgezogen()) {
            spieler.displayClientMessage(Component.translatable("fyr.kessel.koechelt", (int) (garzeit() * 100)), true);
            return;
        }
        if (!hand.is(Items.GLASS_BOTTLE)) {
            spieler.displayClientMessage(Component.translatable("fyr.kessel.brauch_flaschen"), true);
            return;
        }
        ItemStack trank = gebraeu.schoepfe(1);
        // Each bottle takes half the water, so a full kessel gives two bottles. At 0 the brew
        // itself is cleared as well.
        fuellstand--;
        if (fuellstand <= 0) {
            gebraeu.leere(); // der Kessel ist leer geschoepft
            kochen = 0;
            farbe = WASSER;
        }
        if (!spieler.hasInfiniteMaterials()) hand.shrink(1);
        FyrMod.gib(spieler, trank);
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.BOTTLE_FILL_DRAGONBREATH, SoundSource.BLOCKS,
                    0.9f, 1.15f - fuellstand() * 0.25f); // der Ton folgt dem Füllstand
        }
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.6f),
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, 20, 0.3, 0.15, 0.3, 0.05);
        }
        sync();
    }

    @Nullable
    private RitualsteinBlockEntity quelle() {
        if (level == null) return null;
        if (altar != null) {
            BlockState st = level.getBlockState(altar);
            // A cached altar is dropped once its block is no longer a Ritualstein or no longer the
            // middle. A block with the right state but without a RitualsteinBlockEntity also falls
            // through to a fresh search.
            if (!st.is(FyrMod.RITUALSTEIN.get()) || !st.getValue(RitualsteinBlock.MITTE)) {
                altar = null;
            } else if (level.getBlockEntity(altar) instanceof RitualsteinBlockEntity stein) {
                return stein;
            }
        }
        altar = sucheAltar();
        return altar != null && level.getBlockEntity(altar) instanceof RitualsteinBlockEntity stein ? stein : null;
    }

    @Nullable
    private BlockPos sucheAltar() {
        if (level == null) return null;
        return RitualsteinBlockEntity.naechsteMitte(level, worldPosition);
    }

    // ===== Tick =====

    public static void tick(Level level, BlockPos pos, FaekesselBlockEntity kessel) {
        if (level.isClientSide) {
            kessel.blubbern(level, pos);
            return;
        }

        kessel.takt++;
        // takt starts at 0, so the first server tick already searches. After that it searches
        // every 40 ticks: 1, 41, 81 and so on.
        if (kessel.takt % SUCHTAKT == 1) kessel.altar = kessel.sucheAltar();

        // Verwandlung: ergibt die Spur ein Ergebnis, kocht der Kessel es mit Feuer und
        // Wasser bis zum Aufstieg
        if (!kessel.verwandlung.isEmpty()) {
            ItemStack ergebnis = kessel.fertigeVerwandlung();
            if (!ergebnis.isEmpty() && kessel.beheizt() && kessel.wasser()) {
                kessel.kochen++;
                // Progress only advances while the result exists, fire is under the kessel and
                // water is in it. Otherwise it pauses and is not reset. The ServerLevel test is
                // only for the cast, because client ticks have already returned.
                if (kessel.kochen >= VERWANDLUNGSZEIT && level instanceof ServerLevel serverLevel) {
                    kessel.gibHeraus(serverLevel, pos, ergebnis);
                } else if (kessel.kochen % 20 == 0) {
                    kessel.sync();
                }
            }
            // This return keeps the brew timer from running while any trail exists, so kochen
            // belongs to the transformation alone.
            return;
        }

        // Counting stops at KOCHZEIT, so kochen == KOCHZEIT is reached exactly once and
        // fertigGeworden fires only once per mix.
        if (kessel.gebraeu.fertig() && kessel.wasser() && kessel.kochen < KOCHZEIT && kessel.beheizt()) { // Feuer drunter
            kessel.kochen++;
            if (kessel.kochen == KOCHZEIT && level instanceof ServerLevel serverLevel) {
                kessel.fertigGeworden(serverLevel, pos);
            }
            if (kessel.kochen % 20 == 0) kessel.sync(); // Fortschritt jede Sekunde abgleichen
        }
    }

    /** Die Verwandlung ist vollendet: der Kessel wird geleert und das Ergebnis steigt heraus. */
    private void gibHeraus(ServerLevel level, BlockPos pos, ItemStack ergebnis) {
        verwandlung.clear();
        spurTraeger = ItemStack.EMPTY;
        // The payment is cleared here without erstatte, so a completed transformation keeps the
        // charge.
        bezahlt = 0; // die bezahlte Ladung ist verbraucht
        kochen = 0;
        // das Wasser geht mit der Verwandlung auf
        fuellstand = 0;
        farbe = WASSER;
        sync();

        // die fertige Form steigt aus dem Wasser - heraus in die offene Welt
        ItemEntity heraus = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, ergebnis);
        heraus.setDeltaMovement(0, 0.22, 0);
        // 20 ticks, one second, before the result can be picked up.
        heraus.setPickUpDelay(20); // einen Atemzug, dann ist es deins
        level.addFreshEntity(heraus);

        level.sendParticles(new DustParticleOptions(new Vector3f(0.85f, 0.64f, 0.25f), 2.0f),
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 45, 0.3, 0.25, 0.3, 0.1);
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 12, 0.2, 0.1, 0.2, 0.06);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.2f, 0.7f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.5f, 1.5f);
    }

    /** Das Gebraeu ist durchgezogen: Klang und Farbstaub */
    private void fertigGeworden(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1f, 0.6f);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8f, 1.4f);
        level.sendParticles(new DustParticleOptions(farbeAlsVektor(), 1.8f),
                pos.getX() + 0.5, pos.getY() + 1f, pos.getZ() + 0.5, 25, 0.28, 0.1, 0.28, 0.06);
        sync();
    }

    /** Farbwolke und Spritzer, wenn etwas hineinfaellt */
    private void aufwallen(ServerLevel level) {
        Vector3f ton = farbeAlsVektor();
        level.sendParticles(new DustParticleOptions(ton, 1.4f),
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.95, worldPosition.getZ() + 0.5, 18, 0.22, 0.08, 0.22, 0.05);
        level.sendParticles(ParticleTypes.SPLASH, worldPosition.getX() + 0.5, worldPosition.getY() + 0.95, worldPosition.getZ() + 0.5, 8, 0.2, 0.05, 0.2, 0.02);
    }

    private Vector3f farbeAlsVektor() {
        return new Vector3f(((farbe >> 16) & 0xFF) / 255f, ((farbe >> 8) & 0xFF) / 255f, (farbe & 0xFF) / 255f);
    }

    /** Client-Partikel des Kessels - nur wenn Wasser drin ist */
    private void blubbern(Level level, BlockPos pos) {
        if (fuellstand <= 0) return;
        boolean heiss = beheizt();
        double mx = pos.getX() + 0.5, my = pos.getY() + 0.92, mz = pos.getZ() + 0.5;

        if (heiss) {
            // mehr Essenzen und laengere Garzeit lassen es dichter blubbern
            float garzeit = garzeit();
            // Example with two essences at half cook time: 0.10 + 0.12 + 0.125 = 0.345 chance of a
            // bubble per client tick.
            float dichte = 0.10f + gebraeu.essenzen().size() * 0.06f + garzeit * 0.25f;
            if (level.random.nextFloat() < dichte) {
                level.addParticle(ParticleTypes.BUBBLE_POP, mx + (level.random.nextDouble() - 0.5) * 0.45, my,
                        mz + (level.random.nextDouble() - 0.5) * 0.45, 0, 0.02, 0);
            }
            // Dampf steigt nur ueber beheiztem Wasser auf
            if (level.random.nextFloat() < 0.18f) {
                level.addParticle(ParticleTypes.CLOUD, mx + (level.random.nextDouble() - 0.5) * 0.4, my + 0.15,
                        mz + (level.random.nextDouble() - 0.5) * 0.4, 0, 0.02 + level.random.nextDouble() * 0.02, 0);
            }
        }

        // ein angesetztes Gebraeu zeigt seine Farbe schon vor dem Kochen
        if (!gebraeu.leer() && level.random.nextFloat() < 0.14f) {
            level.addParticle(new DustParticleOptions(farbeAlsVektor(), 0.6f + garzeit() * 0.5f),
                    mx + (level.random.nextDouble() - 0.5) * 0.5, my, mz + (level.random.nextDouble() - 0.5) * 0.5,
                    0, 0.012, 0);
        }

        if (durchgezogen() && level.random.nextFloat() < 0.1f) {
            level.addParticle(ParticleTypes.END_ROD, mx, my + 0.1, mz,
                    (level.random.nextDouble() - 0.5) * 0.01, 0.02, (level.random.nextDouble() - 0.5) * 0.01);
        }
    }

    // ===== Speichern & Laden =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The trail and its carrier are written only when a trail exists. On load both are cleared
        // first, so a tag without them yields an empty trail.
        if (!verwandlung.isEmpty()) {
            ListTag liste = new ListTag();
            for (Item item : verwandlung) {
                liste.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(item).toString()));
            }
            tag.put("Verwandlung", liste);
            if (!spurTraeger.isEmpty()) tag.put("SpurTraeger", spurTraeger.save(registries));
        }
        tag.put("Gebraeu", gebraeu.speichere());
        tag.putInt("Fuellstand", fuellstand);
        tag.putInt("Kochen", kochen);
        tag.putInt("Farbe", farbe);
        tag.putInt("Bezahlt", bezahlt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        verwandlung.clear();
        spurTraeger = ItemStack.EMPTY;
        spurTraeger = tag.contains("SpurTraeger")
                ? ItemStack.parse(registries, tag.getCompound("SpurTraeger")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        for (Tag t : tag.getList("Verwandlung", Tag.TAG_STRING)) {
            verwandlung.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getAsString())));
        }
        gebraeu.lade(tag.getCompound("Gebraeu"));
        fuellstand = tag.getInt("Fuellstand");
        kochen = tag.getInt("Kochen");
        // A tag without Farbe loads as 0x3A2A55, not as WASSER.
        farbe = tag.contains("Farbe") ? tag.getInt("Farbe") : 0x3A2A55;
        bezahlt = tag.getInt("Bezahlt");
    }
}
