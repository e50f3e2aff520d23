/*
 * Runs a ritual circle from its centre block, on the server, with light client-side display.
 * zuende checks the circle, the caster, costs, cooldowns and runes before anything is charged. It
 * then binds every assigned stand, starts the first ritual and queues the rest, each with its own
 * stands. The static tick advances the running ritual: it waits out a missing caster, runs the
 * blood cut and the sacrifice wait, checks the caster and stands every 20 ticks, consumes gifts
 * over three quarters of the duration, and finishes through vollende. vollende either starts the
 * next queued ritual or tears down through loese, keeping an aftereffect alive when the ritual
 * asks for one, and the core finally removes itself in loeseKreisAuf. saveAdditional and
 * loadAdditional persist the running state and the aftereffect separately.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.entity.FaeEntity;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.SeelenruneItem;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.netzwerk.OrbFlugPaket;
import com.norvifen.ritual.Inszenierung;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;
import com.norvifen.ritual.Ritualwirkung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Ritualkern im Kreis. Prüft den Kreis, bezahlt die Kosten und führt
 * die Rituale der Reihe nach aus.
 */
public class RitualmalBlockEntity extends SyncbarBlockEntity {

  /**
   * Maximum distance in blocks between caster and core; pruefe compares squared distances, so the
   * limit is 256.
   */
  private static final double LEINE = 16.0;
  /**
   * pruefe runs on ticks where tick % 20 == 0, that is at tick 0, 20, 40 and so on, before the
   * tick is advanced.
   */
  private static final int PRUEFTAKT = 20;
  /**
   * Server ticks a missing caster is tolerated, counted in wirkerVermisst; 200 ticks is ten
   * seconds at 20 ticks per second.
   */
  private static final int KARENZ = 200;
  /**
   * Wie lange der Schnitt fürs Blutritual dauert, in Ticks.
   */
  public static final int SCHNITT_DAUER = 100;
  /**
   * With SCHNITT_DAUER 100 the cut takes health ten times, each time schnittBlut / 10.
   */
  private static final int SCHNITT_TAKT = 10;
  /**
   * RGB colour of the dust burst when a sacrifice is made.
   */
  private static final org.joml.Vector3f BLUTROT = new org.joml.Vector3f(0.55f, 0.08f, 0.08f);
  /**
   * Remaining ticks of the blood cut; while above zero, the server tick branches into schneide
   * instead of advancing the ritual.
   */
  private int schnitt;
  /**
   * Total health the cut takes, computed in zuende from Ritual.blut(radius).
   */
  private float schnittBlut;
  /**
   * Der Weg des Blutes: die Zeichen um den Kern, nach Abstand und Winkel
   * geordnet.
   */
  private java.util.List<BlockPos> blutweg;
  /**
   * Index into blutweg of the next sign to colour; reset whenever blutweg is rebuilt or cleared.
   */
  private int blutGefaerbt;

  /**
   * Wie lange das Opferritual auf ein Opfer wartet, in Ticks.
   */
  public static final int OPFER_FRIST = 1200;
  /**
   * Remaining ticks of the sacrifice wait; above zero means the ritual is paused for an offering.
   */
  private int opferFrist;

  /**
   * The running ritual; null means idle, and laeuft, fortschritt, the tick logic and
   * brauchtStaender all key off it.
   */
  @Nullable
  private Ritual ritual;
  /** Rituale, die in einem Zug hinter dem ersten stehen. */
  private final java.util.List<Ritual> warteschlange = new java.util.ArrayList<>();
  /** Die Ständer je wartendem Ritual. */
  private final java.util.List<java.util.List<BlockPos>> wartendeStaender =
      new java.util.ArrayList<>();
  /**
   * UUID of the caster, resolved every server tick through wirkerSpieler; opfere accepts only this
   * player.
   */
  @Nullable
  private java.util.UUID wirker;
  /**
   * Stands of the current ritual in recipe order, which is also the order their gifts are
   * consumed.
   */
  private final List<BlockPos> staender = new ArrayList<>();
  /**
   * Count of staender already consumed; stands at this index and after must still carry a gift.
   */
  private int verzehrt;
  /**
   * Progress counter of the current ritual, from 0 up to ritual.dauer().
   */
  private int tick;
  /**
   * Consecutive server ticks without a reachable caster; any tick that finds the caster resets it
   * to 0.
   */
  private int wirkerVermisst;
  /**
   * Pauses progress during the cut, the sacrifice wait and caster absence; the client also stops
   * its display tick while set.
   */
  private boolean angehalten;
  /**
   * Circle radius from the circle reading; used for colouring, the sacrifice range and
   * dissolution, and zeroed by loese.
   */
  private int radius;
  /** Ziel der Wirkung aus einer Rune; null heißt der Kern selbst. */
  @Nullable
  private BlockPos wirkort;
  /**
   * Verbleibende Ticks der Nachwirkung, solange der Kreis nach dem Ritual
   * noch wirkt.
   */
  private int nachwirkung;
  /**
   * Ritual whose aftereffect is running; its wirkung is called once per server tick until
   * nachwirkung reaches 0.
   */
  @Nullable
  private Ritual nachwirkend;

  /** Was die Wirkung auf dem Kern behält. */
  private net.minecraft.world.item.ItemStack gehalten = net.minecraft.world.item.ItemStack.EMPTY;

  /**
   * Returns the held stack itself, not a copy.
   */
  public net.minecraft.world.item.ItemStack gehalten() {
    return gehalten;
  }

  /** Legt einen Gegenstand auf den Kern. */
  public void nimmAn(net.minecraft.world.item.ItemStack stack) {
    // Replaces the held stack outright; sync pushes the change to clients.
    this.gehalten = stack;
    sync();
  }

  /** Nimmt den gehaltenen Gegenstand vom Kern. */
  public net.minecraft.world.item.ItemStack gibHeraus() {
    // The field is cleared before returning, so the core no longer holds what the caller receives.
    net.minecraft.world.item.ItemStack raus = gehalten;
    gehalten = net.minecraft.world.item.ItemStack.EMPTY;
    sync();
    return raus;
  }

  /**
   * Registers this entity under the RITUALMAL_BE block entity type.
   */
  public RitualmalBlockEntity(BlockPos pos, BlockState state) {
    super(FyrMod.RITUALMAL_BE.get(), pos, state);
  }

  /** Die beim Wirken genommene Rune; bei einem Abbruch fällt sie wieder heraus. */
  private net.minecraft.world.item.ItemStack rune = net.minecraft.world.item.ItemStack.EMPTY;

  /**
   * Only the server drops items; the stack is spawned at the centre of the block's top face and
   * the field is cleared so it cannot drop twice.
   */
  private void gibGehaltenesZurueck(Level level) {
    if (gehalten.isEmpty() || level.isClientSide) {
      return;
    }
    Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
        worldPosition.getZ() + 0.5, gehalten);
    gehalten = net.minecraft.world.item.ItemStack.EMPTY;
  }

  /**
   * Gibt Licht und Seelen der noch wartenden Rituale zurück.
   */
  private void gibUngenutztesLichtZurueck(Level level) {
    // Only rituals still waiting were paid for but never run; the running one is not refunded
    // here.
    if (warteschlange.isEmpty() || level.isClientSide) {
      return;
    }
    // Costs are split by zahltSeelen exactly as zuende summed them, so souls and light are
    // refunded to their own kind of store.
    int offen = 0;
    int offeneSeelen = 0;
    for (Ritual r : warteschlange) {
      if (r.zahltSeelen()) {
        offeneSeelen += r.kosten();
      } else {
        offen += r.kosten();
      }
    }
    // Offene Seelen gehen zurück in die Sichel des Wirkers.
    if (offeneSeelen > 0 && wirker != null) {
      // Souls return only if the caster is online and holds a sickle; otherwise they are not
      // refunded.
      Player wer = level.getPlayerByUUID(wirker);
      net.minecraft.world.item.ItemStack sichel =
          wer == null ? net.minecraft.world.item.ItemStack.EMPTY : sichelInDerHand(wer);
      if (!sichel.isEmpty()) {
        SichelItem.ernte(sichel, offeneSeelen);
      }
    }
    // Light goes to the altar naechsteMitte finds from the core, whether the queue was paid from a
    // Fyrstein or an altar.
    if (offen <= 0) {
      return;
    }
    BlockPos ort = RitualsteinBlockEntity.naechsteMitte(level, worldPosition);
    if (ort != null && level.getBlockEntity(ort) instanceof RitualsteinBlockEntity altar) {
      altar.gibZurueck(offen);
      if (level instanceof ServerLevel serverLevel) {
        // One light orb per 5 points, at least one: 12 points send 2 orbs, 3 points send 1.
        OrbFlugPaket.sendeZumBlock(
            serverLevel, worldPosition, ort, Math.max(1, offen / 5));
      }
    }
  }

  /**
   * Finds are keyed by dimension and wirkOrt, so a rune target is forgotten under the target
   * position, not the core.
   */
  @Override
  public void onChunkUnloaded() {
    super.onChunkUnloaded();
    if (level != null && !level.isClientSide) {
      Ritualwirkung.vergissFunde(net.minecraft.core.GlobalPos.of(level.dimension(), wirkOrt()));
    }
  }

  /** Die gehaltene Rune. */
  public ItemStack rune() {
    // Returns the stored stack without copying or clearing it; nimmRune removes it.
    return rune;
  }

  @Nullable
  private BlockPos glasVon;

  /** Das Bild, das vom Ständer her schwebt. */
  private net.minecraft.world.item.ItemStack glasBild =
      net.minecraft.world.item.ItemStack.EMPTY;

  /** Lässt ein Bild von einem Ständer her schweben. */
  public void lasseSchweben(BlockPos staender, net.minecraft.world.item.ItemStack bild) {
    // immutable stores a fixed copy, so a mutable position passed in cannot change it later.
    glasVon = staender.immutable();
    glasBild = bild;
    sync();
  }

  @Nullable
  public BlockPos glasVon() {
    return glasVon;
  }

  public net.minecraft.world.item.ItemStack glasBild() {
    return glasBild;
  }

  /**
   * Tells the source stand to stop floating its picture, then clears both fields; loese calls this
   * during teardown.
   */
  private void beendeFlug(Level level) {
    if (glasVon != null
        && level.getBlockEntity(glasVon) instanceof FokusstaenderBlockEntity s) {
      s.schwebe(false);
    }
    glasVon = null;
    glasBild = net.minecraft.world.item.ItemStack.EMPTY;
  }

  /**
   * Same pattern as gibHeraus: clear the field, sync, then hand the stack out.
   */
  public net.minecraft.world.item.ItemStack nimmRune() {
    net.minecraft.world.item.ItemStack raus = rune;
    rune = net.minecraft.world.item.ItemStack.EMPTY;
    sync();
    return raus;
  }

  /**
   * Server only; drops the rune at the top centre of the core so an aborted ritual gives it back.
   */
  private void gibRuneZurueck(Level level) {
    if (rune.isEmpty() || level.isClientSide) {
      return;
    }
    Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
        worldPosition.getZ() + 0.5, rune);
    rune = net.minecraft.world.item.ItemStack.EMPTY;
  }

  /**
   * The rune target if one was set in zuende, otherwise the core itself.
   */
  private BlockPos wirkOrt() {
    return wirkort == null ? worldPosition : wirkort;
  }

  /**
   * False during an aftereffect too, because vollende clears ritual through loese before the
   * aftereffect starts.
   */
  public boolean laeuft() {
    return ritual != null;
  }

  @Nullable
  public String laufendes() {
    // Null when idle; otherwise the ritual's internal name.
    return ritual == null ? null : ritual.name();
  }

  /** Wie viele Rituale hinter dem ersten warten. */
  public int wartende() {
    // Counts only rituals behind the running one, not the running one itself.
    return warteschlange.size();
  }

  /** Steht der Kern gerade noch unter der Nachwirkung eines Rituals? */
  public boolean wirktNach() {
    // True while the aftereffect countdown is above zero, even though no ritual is running then.
    return nachwirkung > 0;
  }

  /** Fortschritt des laufenden Rituals, 0.0–1.0. */
  public float fortschritt(float partialTick) {
    // Idle means no progress, which also keeps schimmer from dividing by a missing duration.
    if (ritual == null) {
      return 0f;
    }
    // partialTick smooths rendering between ticks: tick 30, partialTick 0.5 and dauer 61 give 0.5;
    // the result is capped at 1.
    return Math.min(1f, (tick + partialTick) / ritual.dauer());
  }

  /** Prüft den Kreis, bezahlt die Kosten und beginnt die Rituale, die er ergibt. */
  public void zuende(ServerLevel level, ServerPlayer spieler) {
    // Each check below shows a message and, from the circle reading on, plays fehlschlag, then
    // returns before anything is charged or bound.
    if (ritual != null) {
      spieler.displayClientMessage(Component.translatable("fyr.ritual.laeuft_schon"), true);
      return;
    }
    // The remaining aftereffect is shown in seconds: 250 ticks display as 12.
    if (nachwirkung > 0) {
      spieler.displayClientMessage(
          Component.translatable("fyr.ritual.wirkt_noch", nachwirkung / 20), true);
      return;
    }
    // The caster needs the ATT_RITUALE attachment set to true before anything else is read.
    if (!(boolean) spieler.getData(FyrMod.ATT_RITUALE)) {
      spieler.displayClientMessage(Component.translatable("fyr.ritual.kein_wissen"), true);
      return;
    }
    // A null result means there is no valid circle around the core.
    Ritualkreis.Befund befund = Ritualkreis.lies(level, worldPosition);
    if (befund == null) {
      spieler.displayClientMessage(Component.translatable("fyr.ritual.kein_kreis"), true);
      fehlschlag(level);
      return;
    }
    // A circle with no stands at all fails here, before the gifts are read.
    if (befund.staender().isEmpty()) {
      spieler.displayClientMessage(Component.translatable("fyr.ritual.keine_staender"), true);
      fehlschlag(level);
      return;
    }
    // Die Auslage der Ständer: wer steht wo mit welcher Gabe.
    java.util.List<net.minecraft.world.item.Item> liegend = new java.util.ArrayList<>();
    // liegend and belegte are filled together, so index i in both refers to the same stand.
    java.util.List<BlockPos> belegte = new java.util.ArrayList<>();
    // Stands without a gift are skipped entirely and take no part in matching or binding.
    for (BlockPos p : befund.staender()) {
      if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s && !s.gabe().isEmpty()) {
        liegend.add(s.gabe().getItem());
        belegte.add(p);
      }
    }
    // All stands were found but none holds a gift.
    if (liegend.isEmpty()) {
      spieler.displayClientMessage(Component.translatable("fyr.ritual.staender_leer"), true);
      fehlschlag(level);
      return;
    }
    // Ritual.reihe builds the sequence from the rings and the laid-out items; an empty result
    // means nothing matched.
    java.util.List<Ritual> reihe = Ritual.reihe(befund.ringe(), liegend);
    if (reihe.isEmpty()) {
      // stecktEinsDrin picks the message: a known ritual buried under extra gifts reports "too
      // much", otherwise "unknown".
      spieler.displayClientMessage(
          Component.translatable(Ritual.stecktEinsDrin(befund.ringe(), liegend)
              ? "fyr.ritual.zuviel" : "fyr.ritual.unbekannt"), true);
      fehlschlag(level);
      return;
    }
    // Welcher Stand gehört zu welchem Ritual — jedes Ritual bekommt die
    // Stände, die sein Rezept verlangt.
    java.util.List<java.util.List<BlockPos>> zuteilung =
        teileStaender(reihe, liegend, belegte);
    // Erst alles prüfen, dann bezahlen.
    long jetzt = level.getGameTime();
    // Map from ritual name to the game time it was last cast by this player.
    java.util.Map<String, Long> zuletztAlle = spieler.getData(FyrMod.ATT_RITUAL_ZULETZT);
    // summe collects light costs and seelen collects soul costs across the whole sequence.
    int summe = 0;
    int seelen = 0;
    // Every ritual in the sequence is checked before any is paid, so one blocked ritual cancels
    // the whole sequence.
    for (Ritual r : reihe) {
      // A ritual with a knowledge requirement needs the matching advancement via hatErreicht.
      if (r.wissen() != null && !FyrMod.hatErreicht(spieler, r.wissen())) {
        spieler.displayClientMessage(Component.translatable("fyr.ritual.nicht_bekannt"), true);
        fehlschlag(level);
        return;
      }
      // zeitHindernis returns a translation key when the time of day or similar forbids the
      // ritual, else null.
      String zeit = r.zeitHindernis(level);
      if (zeit != null) {
        spieler.displayClientMessage(Component.translatable(zeit), true);
        fehlschlag(level);
        return;
      }
      // Abklingzeit je Ritual seit dem letzten Wirken.
      if (r.abklingzeit() > 0) {
        // 0 means never cast, which the check below treats as ready.
        long zuletzt = zuletztAlle.getOrDefault(r.name(), 0L);
        // Example: cast at 1000, cooldown 600, now 1400 gives rest 200, shown as 10 seconds.
        long rest = zuletzt + r.abklingzeit() - jetzt;
        if (zuletzt > 0 && rest > 0) {
          spieler.displayClientMessage(
              Component.translatable("fyr.ritual.noch_nicht_wieder", rest / 20), true);
          fehlschlag(level);
          return;
        }
      }
      // Die Wirkung selbst kann das Ritual verweigern.
      String hindernis = r.wirkung().hindernis(level, worldPosition, spieler);
      // The effect is asked about the core position; a rune target is not known yet at this point.
      if (hindernis != null) {
        spieler.displayClientMessage(Component.translatable(hindernis), true);
        fehlschlag(level);
        return;
      }
      // Costs of every ritual in the sequence add up: two light rituals of 20 and 15 give summe
      // 35.
      if (r.zahltSeelen()) {
        seelen += r.kosten();
      } else {
        summe += r.kosten();
      }
    }
    // Blutzoll: ein Schnitt mit dem Opferdolch nach Kreisgröße.
    float blut = reihe.stream().anyMatch(Ritual::verlangtBlut)
        ? Ritual.blut(befund.radius()) : 0f;
    // Blood is needed if any ritual in the sequence asks for it, and the amount depends only on
    // the circle radius.
    if (blut > 0f) {
      // Either hand may hold the sacrificial dagger.
      if (!haeltDolch(spieler)) {
        spieler.displayClientMessage(Component.translatable("fyr.blut.kein_dolch"), true);
        fehlschlag(level);
        return;
      }
      // Health must exceed the toll by more than 2: a toll of 6 needs more than 8 health.
      if (spieler.getHealth() <= blut + 2f) {
        spieler.displayClientMessage(Component.translatable("fyr.blut.zu_wenig"), true);
        fehlschlag(level);
        return;
      }
    }
    // Bevorzugt der eigene Fyrstein, sonst ein Altar.
    ItemStack stein = summe > 0 ? fyrsteinInDerLeiste(spieler, summe) : ItemStack.EMPTY;
    // An altar is searched only when light is owed and no Fyrstein covers it; otherwise a
    // placeholder with no altar and an empty message is used.
    Altarsuche suche = summe > 0 && stein.isEmpty()
        ? sucheAltar(level, summe) : new Altarsuche(null, net.minecraft.network.chat.Component.empty());
    // Fails only if light is owed and neither source was found; the absage from sucheAltar names
    // the reason.
    if (summe > 0 && stein.isEmpty() && suche.altar() == null) {
      spieler.displayClientMessage(suche.absage(), true);
      fehlschlag(level);
      return;
    }
    // A sickle is looked up only when souls are owed.
    net.minecraft.world.item.ItemStack sichel =
        seelen > 0 ? sichelInDerHand(spieler) : net.minecraft.world.item.ItemStack.EMPTY;
    if (seelen > 0) {
      if (sichel.isEmpty()) {
        spieler.displayClientMessage(Component.translatable("fyr.ritual.keine_sichel"), true);
        fehlschlag(level);
        return;
      }
      // The sickle must hold at least the full soul cost of the sequence.
      if (SichelItem.seelen(sichel) < seelen) {
        spieler.displayClientMessage(
            Component.translatable("fyr.ritual.zu_wenig_seelen", seelen), true);
        fehlschlag(level);
        return;
      }
    }
    // Defaults to the core; a rune below may redirect it.
    BlockPos ziel = worldPosition;
    // Seelenrune (auf ein Wesen) oder Ortsrune (auf einen Ort) richten die
    // Wirkung aus — nur bei Ritualen, die eine Rune nehmen.
    if (reihe.stream().anyMatch(Ritual::nimmtRune)) {
      // Runes are consulted only when at least one ritual in the sequence takes a rune; a soul
      // rune is looked for first.
      net.minecraft.world.item.ItemStack seelenrune = seelenruneInDerHand(spieler);
      // Only a bound soul rune counts; seelenruneInDerHand returns null otherwise.
      if (seelenrune != null) {
        java.util.UUID seele = SeelenruneItem.seele(seelenrune);
        // The bound entity is looked up by UUID in this level, so a being in another dimension or
        // an unloaded area is not found.
        net.minecraft.world.entity.Entity wesen =
            seele == null ? null : level.getEntity(seele);
        // A missing being or one that is not living cancels the start before any rune is taken.
        if (!(wesen instanceof net.minecraft.world.entity.LivingEntity)) {
          spieler.displayClientMessage(Component.translatable("fyr.seelenrune.fern"), true);
          fehlschlag(level);
          return;
        }
        // The effect targets the block the being stands on at the moment of casting.
        ziel = wesen.blockPosition();
        // Eine Rune wird genommen; im Kreativmodus nur eine Kopie.
        rune = spieler.hasInfiniteMaterials() ? seelenrune.copyWithCount(1) : seelenrune.split(1);
        // The one-item stack now sits in rune, so an abort drops it back through gibRuneZurueck.
        spieler.displayClientMessage(
            Component.translatable("fyr.ritual.wirkt_auf", wesen.getName()), true);
      }
      // Die Ortsrune in der Hand lenkt das Ritual an ihren gebundenen Ort.
      net.minecraft.world.item.ItemStack ortsrune =
          seelenrune != null ? null : OrtsruneItem.inDerHand(spieler);
      // The location rune is read only when no soul rune was found, so a soul rune in either hand
      // wins.
      if (ortsrune != null) {
        // A null position means the rune is bound in another world.
        BlockPos gebunden = OrtsruneItem.ort(ortsrune, level);
        if (gebunden == null) {
          spieler.displayClientMessage(Component.translatable("fyr.ortsrune.andere_welt"), true);
          fehlschlag(level);
          return;
        }
        // The target chunk must be loaded, or the start is cancelled.
        if (!level.isLoaded(gebunden)) {
          spieler.displayClientMessage(Component.translatable("fyr.ortsrune.schlaeft"), true);
          fehlschlag(level);
          return;
        }
        ziel = gebunden;
        // As with the soul rune, split takes one from the player's stack, and creative mode takes
        // a copy instead.
        rune = spieler.hasInfiniteMaterials() ? ortsrune.copyWithCount(1) : ortsrune.split(1);
        spieler.displayClientMessage(Component.translatable("fyr.ritual.wirkt_dort",
            gebunden.getX(), gebunden.getY(), gebunden.getZ()), true);
      }
    }
    // All checks have passed; nothing below returns early, so payment happens only for a ritual
    // that actually starts.
    RitualsteinBlockEntity altar = suche.altar();
    if (!stein.isEmpty()) {
      // fyrsteinInDerLeiste returned a stone with at least summe charge, so the new charge is
      // never negative.
      FyrsteinItem.setzeLadung(stein, FyrsteinItem.ladung(stein) - summe);
      if (level instanceof ServerLevel welt) {
        // Particle count is summe / 4 but at least 4: a cost of 40 gives 10, a cost of 8 gives 4.
        welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.6f),
            spieler.getX(), spieler.getY() + 1.0, spieler.getZ(), Math.max(4, summe / 4),
            0.3, 0.4, 0.3, 0.02);
      }
      // Sound for payment from the stone; altar payment shows flying orbs instead.
      level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME,
          SoundSource.BLOCKS, 0.8f, 0.7f);
    } else if (altar != null) {
      // sucheAltar only returns an altar with ladung at least summe.
      altar.nimm(summe);
      // Licht fliegt vom Altar zum Kern.
      OrbFlugPaket.sendeZumBlock(level, altar.getBlockPos(), worldPosition, Math.max(1, summe / 5));
    }
    // The sickle is non-empty only when souls were owed and the soul checks passed.
    if (!sichel.isEmpty()) {
      // The soul check above ensures at least seelen souls, so the result is never negative.
      SichelItem.setzeSeelen(sichel, SichelItem.seelen(sichel) - seelen);
      if (level instanceof ServerLevel welt) {
        welt.sendParticles(ParticleTypes.SOUL, spieler.getX(), spieler.getY() + 1.0,
            spieler.getZ(), seelen * 2, 0.3, 0.4, 0.3, 0.05);
      }
      level.playSound(null, worldPosition, SoundEvents.SOUL_ESCAPE.value(),
          SoundSource.BLOCKS, 1f, 0.7f);
    }
    // Merkt, wann jedes Ritual mit Abklingzeit zuletzt gewirkt wurde.
    java.util.Map<String, Long> gemerkt = new java.util.HashMap<>(zuletztAlle);
    // Every ritual with a cooldown is stamped with the current time; rituals without one are left
    // out of the map.
    for (Ritual r : reihe) {
      if (r.abklingzeit() > 0) {
        gemerkt.put(r.name(), jetzt);
      }
    }
    // The attachment is written only when an entry actually changed.
    if (!gemerkt.equals(zuletztAlle)) {
      spieler.setData(FyrMod.ATT_RITUAL_ZULETZT, gemerkt);
    }

    // The caster is fixed from here on; only this player keeps the ritual alive and may offer
    // sacrifices.
    wirker = spieler.getUUID();
    // Eine Rune lenkt die Wirkung an einen anderen Mittelpunkt; null heißt
    // der Kern selbst.
    wirkort = ziel.equals(worldPosition) ? null : ziel.immutable();
    // The radius is stored so later colouring, sacrifice range and dissolution use the size read
    // now.
    radius = befund.radius();
    // Das erste Ritual beginnt, die übrigen warten in der Reihe — jedes
    // mit seinen Ständern.
    warteschlange.clear();
    // Both queues are refilled in step, so warteschlange index i and wartendeStaender index i
    // always belong together.
    wartendeStaender.clear();
    // Index 0 starts now; indices 1 and later wait, each with a fixed copy of its stand list.
    for (int i = 1; i < reihe.size(); i++) {
      warteschlange.add(reihe.get(i));
      wartendeStaender.add(java.util.List.copyOf(zuteilung.get(i)));
    }
    // Alle zugeteilten Ständer werden an den Kern gebunden.
    for (java.util.List<BlockPos> gruppe : zuteilung) {
      // Stands of queued rituals are bound too, so they stay reserved while the first ritual runs.
      for (BlockPos p : gruppe) {
        if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
          s.binde(true, worldPosition);
        }
      }
    }
    // beginne sets ritual and its stands; the blood pause below is set afterwards so beginne
    // cannot clear it.
    beginne(level, spieler, reihe.get(0), zuteilung.get(0));
    // Blutzoll: das Ritual hält an, bis der Schnitt vorbei ist.
    if (blut > 0f) {
      // With schnitt above zero, the server tick runs schneide and the ritual does not advance
      // until the cut ends.
      schnitt = SCHNITT_DAUER;
      schnittBlut = blut;
      angehalten = true;
      sync();
    }
    // The queue message is only sent when more than one ritual was found.
    if (reihe.size() > 1) {
      FyrMod.fluestere(spieler, Component.translatable("fyr.ritual.reihe", reihe.size()));
    }
  }

  /**
   * Teilt die gefundenen Gaben den Rezepten zu. Jedes Ritual zieht frei,
   * was sein Rezept verlangt — gleiche Gaben werden der Reihe nach
   * vergeben, übrige Ständer gehen leer aus.
   */
  private java.util.List<java.util.List<BlockPos>> teileStaender(
      java.util.List<Ritual> reihe, java.util.List<net.minecraft.world.item.Item> liegend,
      java.util.List<BlockPos> belegte) {
    // One list per ritual in the same order as reihe; a gift not found on a free stand is skipped,
    // so that ritual's list comes out shorter.
    java.util.List<java.util.List<BlockPos>> zuteilung = new java.util.ArrayList<>();
    // Tracks stands already handed out, so one stand is never given to two rituals.
    boolean[] vergeben = new boolean[belegte.size()];
    // Rituals earlier in the sequence pick first: with bone, bone, ash on stands A, B, C, and a
    // ritual needing bone followed by one needing bone and ash, the first gets A and the second
    // gets B and C.
    for (Ritual r : reihe) {
      java.util.List<BlockPos> meine = new java.util.ArrayList<>();
      for (java.util.function.Supplier<net.minecraft.world.item.Item> gabe : r.gaben()) {
        net.minecraft.world.item.Item gesucht = gabe.get();
        for (int i = 0; i < belegte.size(); i++) {
          // Items are compared by identity, and the first free stand with that item wins.
          if (!vergeben[i] && liegend.get(i) == gesucht) {
            vergeben[i] = true;
            meine.add(belegte.get(i));
            break;
          }
        }
      }
      // Added even when empty, so zuteilung index i always matches reihe index i.
      zuteilung.add(meine);
    }
    return zuteilung;
  }

  /** Beginnt ein Ritual mit seinen Ständern. */
  private void beginne(ServerLevel level, @Nullable ServerPlayer spieler, Ritual naechstes,
      java.util.List<BlockPos> meine) {
    // Resets all per-ritual progress; the circle, caster, target and radius carry over from the
    // previous ritual in a sequence.
    ritual = naechstes;
    staender.clear();
    // The stand order decides the order in which verzehreNaechste consumes gifts.
    staender.addAll(meine);
    verzehrt = 0;
    tick = 0;
    sync();

    // Without a player, the effect's start hook and the message are skipped, but the sound still
    // plays.
    if (spieler != null) {
      naechstes.wirkung().beginne(level, worldPosition, spieler, radius);
      // Rituale, deren Name auf „ruf“ endet, melden ihren Beginn nicht.
      if (!naechstes.name().endsWith("ruf")) {
        FyrMod.fluestere(spieler, Component.translatable("fyr.ritual.beginnt",
            Component.translatable(naechstes.uebersetzungsSchluessel())));
      }
    }
    level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 0.6f);
  }

  /**
   * Eine gebundene Seelenrune in der Hand des Wirkers — sie lenkt die
   * Wirkung auf ihr gebundenes Wesen.
   */
  @Nullable
  private static net.minecraft.world.item.ItemStack seelenruneInDerHand(ServerPlayer spieler) {
    // InteractionHand.values() yields the main hand first, so a bound soul rune there wins over
    // one in the off hand.
    for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
      net.minecraft.world.item.ItemStack stack = spieler.getItemInHand(hand);
      if (stack.is(FyrMod.SEELENRUNE.get()) && SeelenruneItem.gebunden(stack)) {
        return stack;
      }
    }
    // Returns null rather than an empty stack; zuende tests for null.
    return null;
  }

  /**
   * Der Fyrstein in der Schnellleiste mit der kleinsten Ladung, die die
   * Kosten noch deckt.
   */
  private static net.minecraft.world.item.ItemStack fyrsteinInDerLeiste(ServerPlayer spieler, int summe) {
    // Picks the stone with the smallest charge that still covers the cost: charges 50, 20 and 35
    // with a cost of 30 choose the 35.
    net.minecraft.world.item.ItemStack beste = net.minecraft.world.item.ItemStack.EMPTY;
    int wenigste = Integer.MAX_VALUE;
    // Slots 0 to 8 are the hotbar; the rest of the inventory is not searched.
    for (int platz = 0; platz < 9; platz++) {
      net.minecraft.world.item.ItemStack stack = spieler.getInventory().getItem(platz);
      if (stack.getItem() instanceof FyrsteinItem) {
        int drin = FyrsteinItem.ladung(stack);
        // Strict comparison keeps the first of equal charges.
        if (drin >= summe && drin < wenigste) {
          wenigste = drin;
          beste = stack;
        }
      }
    }
    return beste;
  }

  /** Der Opferdolch in einer der beiden Hände. */
  private static boolean haeltDolch(ServerPlayer spieler) {
    // Only the dagger item matters; its count or state is not checked.
    return spieler.getMainHandItem().is(FyrMod.OPFERDOLCH.get())
        || spieler.getOffhandItem().is(FyrMod.OPFERDOLCH.get());
  }

  /**
   * Sammelt die Zeichen des Kreises einmal je Schnitt: zuerst nach Abstand
   * zum Kern, dann nach Winkel ab der Richtung des Wirkers.
   */
  private java.util.List<BlockPos> blutweg(ServerLevel level, ServerPlayer spieler) {
    // Built once per cut and cached until schneide ends or loese clears it.
    if (blutweg != null) {
      return blutweg;
    }
    // Scans a square one block beyond the radius, at the core's height only: radius 3 gives offset
    // 4, a 9 by 9 area.
    int r = Math.max(radius, 1) + 1;
    // Start angle from the core centre toward the caster, so the blood begins on the caster's
    // side.
    double start = Math.atan2(spieler.getZ() - (worldPosition.getZ() + 0.5),
        spieler.getX() - (worldPosition.getX() + 0.5));
    java.util.List<BlockPos> weg = new java.util.ArrayList<>();
    for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-r, 0, -r),
        worldPosition.offset(r, 0, r))) {
      // Only ritual sign blocks form the path; other blocks in the square are ignored.
      if (level.getBlockState(p).getBlock() instanceof RitualzeichenBlock) {
        weg.add(p.immutable());
      }
    }
    // Primary key is the distance rounded to whole blocks, so signs fill ring by ring from the
    // inside out.
    weg.sort(Comparator.comparingInt((BlockPos p) -> (int) Math.round(Math.hypot(
            p.getX() - worldPosition.getX(), p.getZ() - worldPosition.getZ())))
        .thenComparingDouble(p -> {
          // Secondary key is the angle relative to the start, shifted into 0 to 2π so the ordering
          // wraps around once from the caster's side.
          double w = Math.atan2(p.getZ() - worldPosition.getZ(), p.getX() - worldPosition.getX())
              - start;
          while (w < 0.0) {
            w += Math.PI * 2;
          }
          return w;
        }));
    // Caching also resets the colouring index, so a fresh path starts from its first sign.
    blutweg = weg;
    blutGefaerbt = 0;
    return weg;
  }

  /**
   * Den Schnitt führen: alle zehn Ticks kostet er Leben, und der Kreis
   * färbt sich Zeichen für Zeichen rot.
   */
  private void schneide(ServerLevel level, ServerPlayer spieler) {
    // schnitt is decremented first, so getan runs from 1 to 100 over the cut.
    schnitt--;
    int getan = SCHNITT_DAUER - schnitt;
    // Der Kreis färbt sich Zeichen für Zeichen, gleichmäßig über die Dauer.
    java.util.List<BlockPos> weg = blutweg(level, spieler);
    // Target number of coloured signs, spread evenly: 24 signs at getan 25 give round(6.0) = 6.
    int soll = (int) Math.round(weg.size() * (getan / (double) SCHNITT_DAUER));
    // Several signs may be coloured in one tick if the target jumped, but never past the end of
    // the path.
    while (blutGefaerbt < soll && blutGefaerbt < weg.size()) {
      BlockPos p = weg.get(blutGefaerbt);
      net.minecraft.world.level.block.state.BlockState zeichen = level.getBlockState(p);
      // Signs already red are not set again; flag 2 sends the change to clients without neighbour
      // updates.
      if (zeichen.getBlock() instanceof RitualzeichenBlock
          && zeichen.getValue(RitualzeichenBlock.FARBE) != 1) {
        level.setBlock(p, zeichen.setValue(RitualzeichenBlock.FARBE, 1), 2);
      }
      // Effekt am gerade erreichten Zeichen.
      Inszenierung.blutErreicht(level, p, blutGefaerbt);
      // The reached-sign effect is still played for signs that were already red or are gone.
      blutGefaerbt++;
    }
    Inszenierung.blutFliesst(
        level, worldPosition, spieler.position(), getan, SCHNITT_DAUER, radius);
    // True at schnitt 90, 80 and so on down to 0: ten drops over the cut.
    if (schnitt % SCHNITT_TAKT == 0) {
      // Each drop is an even share: a toll of 6 takes 0.6 health per drop.
      float tropfen = schnittBlut / (SCHNITT_DAUER / SCHNITT_TAKT);
      // Health never drops below 1, so the cut itself cannot kill.
      spieler.setHealth(Math.max(1f, spieler.getHealth() - tropfen));
      // The hurt animation is sent to the caster and to players tracking them.
      level.getChunkSource().broadcastAndSend(spieler,
          new net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket(spieler));
      level.playSound(null, spieler.blockPosition(), SoundEvents.PLAYER_HURT,
          SoundSource.PLAYERS, 0.5f, 0.7f);
    }
    if (schnitt <= 0) {
      // At the end the whole circle is set to colour 1, including signs the path never reached.
      faerbeKreis(level, 1, radius + 1);
      blutweg = null;
      blutGefaerbt = 0;
      // Verlangt das Ritual ein Opfer, wartet es jetzt darauf.
      if (ritual != null && ritual.verlangtOpfer()) {
        // A ritual needing a sacrifice keeps angehalten set and opens the wait instead of
        // resuming.
        opferFrist = OPFER_FRIST;
        sync();
        FyrMod.fluestere(spieler, Component.translatable("fyr.opfer.wartet"));
        return;
      }
      // Without a sacrifice, the ritual resumes on the next tick.
      angehalten = false;
      sync();
    }
  }

  /** Das Opferritual wartet gerade auf ein Wesen im Kreis. */
  public boolean wartetAufOpfer() {
    // Requires a running ritual, so a leftover countdown after teardown does not count.
    return ritual != null && opferFrist > 0;
  }

  /** Der Radius des Kreises. */
  public int kreisRadius() {
    // Zero when idle, since loese resets it; nonzero during an aftereffect.
    return radius;
  }

  /**
   * Der Wirker bringt ein Opfer. Nur Wesen im Kreis zählen.
   */
  public boolean opfere(ServerLevel level, ServerPlayer spieler,
      net.minecraft.world.entity.LivingEntity wesen) {
    // Only the caster may sacrifice, only while the wait is open, and only a living being.
    if (!wartetAufOpfer() || wirker == null || !wirker.equals(spieler.getUUID())
        || !wesen.isAlive()) {
      return false;
    }
    // Horizontal distance from the core's centre; height is ignored.
    double dx = wesen.getX() - (worldPosition.getX() + 0.5);
    double dz = wesen.getZ() - (worldPosition.getZ() + 0.5);
    // Range is radius + 1.5: radius 3 accepts beings up to 4.5 blocks from the centre.
    if (Math.sqrt(dx * dx + dz * dz) > radius + 1.5) {
      spieler.displayClientMessage(Component.translatable("fyr.opfer.nicht_im_kreis"), true);
      return false;
    }
    level.sendParticles(new DustParticleOptions(BLUTROT, 1.4f), wesen.getX(),
        wesen.getY() + wesen.getBbHeight() * 0.6, wesen.getZ(), 40, 0.4, 0.4, 0.4, 0.05);
    level.playSound(null, wesen.blockPosition(), SoundEvents.PLAYER_HURT,
        SoundSource.HOSTILE, 1f, 0.5f);
    level.playSound(null, worldPosition, SoundEvents.LIGHTNING_BOLT_THUNDER,
        SoundSource.WEATHER, 0.4f, 0.6f);
    // The being is killed outright, regardless of its health.
    wesen.kill();
    // Der Kreis färbt sich tiefrot.
    faerbeKreis(level, 2, radius + 1);
    // Clearing the wait and the pause lets the ritual resume on the next server tick.
    opferFrist = 0;
    angehalten = false;
    sync();
    FyrMod.fluestere(spieler, Component.translatable("fyr.opfer.gebracht"));
    return true;
  }

  /**
   * Färbt die Zeichen des Kreises bis zum angegebenen Abstand in die
   * gegebene Farbe um.
   */
  private void faerbeKreis(ServerLevel level, int farbe, int bisAbstand) {
    // Same square as blutweg; colour 0 resets, 1 marks the cut, 2 the sacrifice.
    int r = Math.max(radius, 1) + 1;
    for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-r, 0, -r),
        worldPosition.offset(r, 0, r))) {
      net.minecraft.world.level.block.state.BlockState zustand = level.getBlockState(p);
      if (zustand.getBlock() instanceof RitualzeichenBlock
          && zustand.getValue(RitualzeichenBlock.FARBE) != farbe) {
        double dx = p.getX() - worldPosition.getX();
        double dz = p.getZ() - worldPosition.getZ();
        // Distance is measured between block positions: with radius 3 and bisAbstand 4, the
        // corners at about 5.66 stay unchanged.
        if (Math.sqrt(dx * dx + dz * dz) <= bisAbstand) {
          // Flag 2 updates clients without neighbour updates, matching schneide.
          level.setBlock(p, zustand.setValue(RitualzeichenBlock.FARBE, farbe), 2);
        }
      }
    }
  }

  /**
   * Feedback only; it changes no state.
   */
  private void fehlschlag(ServerLevel level) {
    // Smoke rises just above the core's base so a failed start is visible.
    level.sendParticles(ParticleTypes.SMOKE, worldPosition.getX() + 0.5, worldPosition.getY() + 0.2,
        worldPosition.getZ() + 0.5, 8, 0.2, 0.05, 0.2, 0.01);
    level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH,
        SoundSource.BLOCKS, 0.5f, 0.8f);
  }

  /**
   * A null altar means no usable altar was found, and absage holds the message to show.
   */
  private record Altarsuche(
      @Nullable RitualsteinBlockEntity altar, net.minecraft.network.chat.Component absage) {
  }

  /** Die Sichel in einer der beiden Hände. */
  private static net.minecraft.world.item.ItemStack sichelInDerHand(Player spieler) {
    // Any SichelItem counts; the main hand is checked before the off hand.
    for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
      net.minecraft.world.item.ItemStack s = spieler.getItemInHand(hand);
      // A sickle with zero souls is still returned; the caller checks the count.
      if (s.getItem() instanceof SichelItem) {
        return s;
      }
    }
    return net.minecraft.world.item.ItemStack.EMPTY;
  }

  /** Sucht einen Altar in Reichweite, der genug Licht hält; sonst die passende Absage. */
  private Altarsuche sucheAltar(Level level, int kosten) {
    // Holds the last altar seen out of its own range but within 32 blocks, used to name the needed
    // range.
    RitualsteinBlockEntity ausserReichweite = null;
    boolean zuLeer = false;
    // The first altar that is in range and has enough light wins; order follows
    // RitualsteinBlockEntity.mitten.
    for (RitualsteinBlockEntity altar : RitualsteinBlockEntity.mitten(level)) {
      double abstand2 = altar.getBlockPos().distSqr(worldPosition);
      // Each altar's own reach is compared squared: abgabe 12 reaches up to a squared distance of
      // 144.
      if (abstand2 > (double) altar.abgabe() * altar.abgabe()) {
        if (abstand2 < 32.0 * 32.0) {
          ausserReichweite = altar;
        }
        continue;
      }
      // In range but too little light; the search continues in case another altar can pay.
      if (altar.ladung() < kosten) {
        zuLeer = true;
        continue;
      }
      return new Altarsuche(altar, net.minecraft.network.chat.Component.empty());
    }
    // Message priority: too little light beats too far, which beats no altar at all.
    if (zuLeer) {
      return new Altarsuche(null,
          net.minecraft.network.chat.Component.translatable("fyr.ritual.kein_licht", kosten));
    }
    // Reports the reach of the remembered altar so the player knows how close to build.
    if (ausserReichweite != null) {
      return new Altarsuche(null, net.minecraft.network.chat.Component.translatable(
          "fyr.ritual.altar_zu_weit", ausserReichweite.abgabe()));
    }
    return new Altarsuche(
        null, net.minecraft.network.chat.Component.translatable("fyr.ritual.kein_altar"));
  }

  /**
   * Runs on both sides; the client only advances a display counter and spawns particles, and all
   * game state changes happen on the server.
   */
  public static void tick(Level level, BlockPos pos, RitualmalBlockEntity mal) {
    // Auf dem Client läuft der Takt für die Anzeige mit.
    if (level.isClientSide && mal.ritual != null && !mal.angehalten
        && mal.tick < mal.ritual.dauer()) {
      // The client counter only feeds fortschritt for rendering; server syncs overwrite it.
      mal.tick++;
    }
    // The aftereffect is checked first; ritual is already null then, since vollende tore the
    // ritual down.
    if (mal.nachwirkung > 0) {
      if (level.isClientSide) {
        // Während der Nachwirkung schimmert der Kern weiter.
        mal.schimmer(level, pos);
        // The client does nothing else during an aftereffect.
        return;
      }
      // The effect receives the remaining ticks, which count down to 0.
      mal.nachwirkung--;
      if (mal.nachwirkend != null) {
        // wirkOrt still points at a rune target because loese does not clear wirkort.
        mal.nachwirkend.wirkung().wirke((ServerLevel) level, mal.wirkOrt(), mal.nachwirkung, mal.nachwirkend.wirkradius());
      }
      if (mal.nachwirkung <= 0) {
        mal.nachwirkungEndet((ServerLevel) level, pos);
      } else if (mal.nachwirkung % 100 == 0) {
        mal.sync();
      }
      return;
    }
    // Idle cores do nothing further.
    if (mal.ritual == null) {
      return;
    }
    // The client only shimmers; everything below is server logic.
    if (level.isClientSide) {
      // Leises Schimmern über dem Kern — wächst mit dem Ritual.
      mal.schimmer(level, pos);
      return;
    }
    // Safe cast: the client case returned above.
    ServerLevel serverLevel = (ServerLevel) level;
    // The caster is looked up across the whole server, so a caster in another dimension is found
    // and then caught by pruefe.
    ServerPlayer spieler = mal.wirkerSpieler(serverLevel);
    if (spieler == null || spieler.isRemoved()) {
      // Der Wirker ist fort — das Ritual hält an und bricht nach der
      // Karenz ab.
      mal.wirkerVermisst++;
      // Pausing syncs once, on the first missed tick, not every tick.
      if (!mal.angehalten) {
        mal.angehalten = true;
        mal.sync();
      }
      // After 200 missing ticks the ritual aborts with no message, since there is no player to
      // tell.
      if (mal.wirkerVermisst >= KARENZ) {
        mal.brichAb(serverLevel, null, "fyr.ritual.weggegangen");
      }
      return;
    }
    // The cut needs the caster present, so it runs only after the caster check.
    if (mal.schnitt > 0) {
      // Während des Schnitts steht das Ritual still.
      mal.wirkerVermisst = 0;
      // schneide counts schnitt down and lifts the pause when done.
      mal.schneide(serverLevel, spieler);
      return;
    }
    if (mal.opferFrist > 0) {
      // Das Ritual wartet auf ein Opfer; läuft die Frist ab, bricht es ab.
      mal.wirkerVermisst = 0;
      // The countdown runs only while the caster is present; absent ticks go to the grace counter
      // instead.
      mal.opferFrist--;
      // A missed deadline aborts the ritual and dissolves the circle.
      if (mal.opferFrist <= 0) {
        mal.brichAb(serverLevel, spieler, "fyr.opfer.ausgeblieben");
      } else if (mal.opferFrist % 10 == 0) {
        serverLevel.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 0.4,
            pos.getZ() + 0.5, 1, 0.2, 0.1, 0.2, 0.01);
      }
      return;
    }
    // Any pause from caster absence ends here once the cut and sacrifice are done.
    if (mal.angehalten) {
      mal.angehalten = false;
      mal.sync();
    }
    // Reaching normal progress means the caster is present.
    mal.wirkerVermisst = 0;
    // Regelmäßig prüfen, ob der Wirker noch nah genug ist und die Gaben
    // noch liegen.
    if (mal.tick % PRUEFTAKT == 0 && !mal.pruefe(serverLevel, spieler)) {
      // A failed check has already aborted the ritual, so nothing else may run on this tick.
      return;
    }
    // The tick is advanced before the effect runs, so laufe sees 1 to dauer.
    mal.tick++;
    // The effect runs every tick at wirkOrt, which is the rune target if set.
    mal.ritual.wirkung().laufe(serverLevel, mal.wirkOrt(), mal.tick, mal.ritual.dauer(), mal.ritual.wirkradius());
    // Die Gaben werden über drei Viertel der Dauer nacheinander verzehrt.
    int schwelle = mal.ritual.dauer() * 3 / 4 * (mal.verzehrt + 1) / Math.max(1, mal.staender.size());
    // Integer math, dauer * 3 / 4 first: dauer 200 with 3 stands gives thresholds 50, 100 and 150;
    // max(1, …) avoids dividing by zero with no stands.
    if (mal.verzehrt < mal.staender.size() && mal.tick >= schwelle) {
      mal.verzehreNaechste(serverLevel);
    }
    // Once tick reaches dauer, vollende either starts the next ritual or ends the circle.
    if (mal.tick >= mal.ritual.dauer()) {
      mal.vollende(serverLevel, spieler);
    }
  }

  /** Holt die nächste Gabe aus ihrem Ständer und bringt sie zum Kern. */
  private void verzehreNaechste(ServerLevel level) {
    // The index advances even if the stand is gone or empty, so the consumption schedule always
    // moves on.
    BlockPos p = staender.get(verzehrt);
    verzehrt++;
    // A missing stand is skipped without aborting; pruefe is what aborts on missing gifts.
    if (!(level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s)) {
      return;
    }
    // verzehre empties the stand and returns what it held.
    ItemStack gabe = s.verzehre();
    // An empty gift triggers neither effect nor particles.
    if (gabe.isEmpty()) {
      return;
    }
    // Was die Wirkung behalten mag, bleibt auf dem Kern.
    if (ritual.wirkung().behaelt(gabe)) {
      // A copy is stored, replacing anything the core already held.
      nimmAn(gabe.copy());
    }
    // The effect may react to the specific gift at the stand's position.
    ritual.wirkung().verzehre(level, p, gabe);
    // Partikelbogen vom Ständer zum Kern.
    int schritte = 10;
    // Ten points along the line from stand to core, lifted by a sine arch that peaks 0.5 blocks up
    // at the midpoint.
    for (int i = 1; i <= schritte; i++) {
      // f runs 0.1, 0.2 … 1.0, so the last point lands at the core.
      double f = i / (double) schritte;
      level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.0f),
          p.getX() + 0.5 + (worldPosition.getX() - p.getX()) * f,
          p.getY() + 1.0 + (worldPosition.getY() + 0.2 - p.getY() - 1.0) * f
              + Math.sin(f * Math.PI) * 0.5,
          p.getZ() + 0.5 + (worldPosition.getZ() - p.getZ()) * f, 1, 0.04, 0.04, 0.04, 0.0);
    }
    // Pitch rises with each gift: the first plays at 0.92, the second at 1.04.
    level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME,
        SoundSource.BLOCKS, 0.7f, 0.8f + verzehrt * 0.12f);
    sync();
  }

  /**
   * Returns false after aborting, so the caller must stop working with this ritual at once.
   */
  private boolean pruefe(ServerLevel level, ServerPlayer spieler) {
    // A caster in another level or more than 16 blocks from the core's centre ends the ritual.
    if (spieler.level() != level || spieler.distanceToSqr(
        worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() + 0.5) > LEINE * LEINE) {
      brichAb(level, spieler, "fyr.ritual.weggegangen");
      return false;
    }
    // Bei der Seelenbindung muss der Wirker im Ring bleiben; sonst fallen
    // die übrigen Gaben heraus und das Ritual bricht ab.
    if (ritual != null && "seelenbindung".equals(ritual.name())) {
      // Horizontal offset from the core's centre; height does not matter.
      double dx = spieler.getX() - (worldPosition.getX() + 0.5);
      double dz = spieler.getZ() - (worldPosition.getZ() + 0.5);
      // The soul binding demands the caster stay within radius + 0.5: radius 3 allows 3.5 blocks.
      if (dx * dx + dz * dz > (radius + 0.5) * (radius + 0.5)) {
        // Only gifts not yet consumed are pulled from their stands and dropped, so none are lost
        // with the abort.
        for (int i = verzehrt; i < staender.size(); i++) {
          BlockPos p = staender.get(i);
          if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
            // verzehre empties the stand, so the stack is not left behind as well.
            ItemStack gabe = s.verzehre();
            if (!gabe.isEmpty()) {
              Containers.dropItemStack(
                  level, p.getX() + 0.5, p.getY() + 0.9, p.getZ() + 0.5, gabe);
            }
          }
        }
        // The abort message differs from the general "disturbed" one.
        brichAb(level, spieler, "fyr.ritual.ring_verlassen");
        return false;
      }
    }
    // Die verbliebenen Ständer müssen noch ihre Gabe tragen. Bereits
    // verzehrte zählen nicht mehr — sie sind ins Ritual gewandert.
    for (int i = verzehrt; i < staender.size(); i++) {
      // A removed stand or one whose gift was taken counts as a disturbance.
      if (!(level.getBlockEntity(staender.get(i)) instanceof FokusstaenderBlockEntity s)
          || s.gabe().isEmpty()) {
        brichAb(level, spieler, "fyr.ritual.gestoert");
        return false;
      }
    }
    return true;
  }

  /**
   * Bricht das Ritual ab und löst den Kreis auf.
   */
  private void brichAb(ServerLevel level, @Nullable ServerPlayer spieler, String grund) {
    // The radius is saved first because loese resets it to 0.
    int weite = radius;
    // loese drops held items and the rune, refunds queued costs, resets sign colours and unbinds
    // stands.
    loese(level);
    // The core block is removed, so an abort always ends the circle.
    loeseKreisAuf(level, weite);
    level.sendParticles(ParticleTypes.LARGE_SMOKE, worldPosition.getX() + 0.5,
        worldPosition.getY() + 0.4, worldPosition.getZ() + 0.5, 30, 0.5, 0.3, 0.5, 0.02);
    level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH,
        SoundSource.BLOCKS, 1f, 0.5f);
    // Null when the caster went missing; then no message is sent.
    if (spieler != null) {
      FyrMod.fluestere(spieler, Component.translatable(grund));
    }
  }

  /** Das Ritual ist vollbracht; die Reihe läuft weiter oder der Kreis löst sich auf. */
  private void vollende(ServerLevel level, @Nullable ServerPlayer spieler) {
    // Both the ritual and the radius are saved because loese clears them.
    Ritual fertig = ritual;
    int weite = radius;
    // The completion effect runs at wirkOrt and also receives the core position.
    if (spieler != null) {
      fertig.wirkung().vollende(level, wirkOrt(), worldPosition, spieler, fertig.wirkradius());
    }
    level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT,
        SoundSource.BLOCKS, 1f, 0.8f);
    // Die Reihe läuft weiter, sofern das Ritual nicht nachwirkt.
    if (!warteschlange.isEmpty() && !fertig.haeltAn()) {
      // Before the next ritual, the held item drops and the finished ritual's stands are unbound;
      // stands of later rituals stay bound.
      gibGehaltenesZurueck(level);
      // Only the finished ritual's stands are unbound here; the rest of the queue keeps its
      // stands.
      for (BlockPos p : staender) {
        if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
          s.binde(false);
        }
      }
      // Both queues are popped together, keeping them aligned.
      Ritual naechstes = warteschlange.remove(0);
      java.util.List<BlockPos> meine = wartendeStaender.remove(0);
      beginne(level, spieler, naechstes, meine);
      return;
    }
    // A ritual with an aftereffect halts the sequence; the remaining rituals are dropped.
    boolean ruht = !warteschlange.isEmpty();
    // The rune is cleared before loese so a completed ritual consumes it instead of dropping it.
    rune = net.minecraft.world.item.ItemStack.EMPTY;
    // This also refunds the costs of any dropped queued rituals through
    // gibUngenutztesLichtZurueck.
    loese(level);
    if (ruht && spieler != null) {
      FyrMod.fluestere(spieler, Component.translatable("fyr.ritual.reihe_ruht"));
    }
    // Manche Rituale wirken nach — der Kreis bleibt eine Weile stehen.
    if (fertig.haeltAn()) {
      // The aftereffect keeps the circle; radius is restored because loese zeroed it, and wirkort
      // survives loese untouched.
      nachwirkend = fertig;
      // The duration comes from the ritual and counts down in the server tick.
      nachwirkung = fertig.nachwirkung();
      radius = weite;
      sync();
      return;
    }
    // No aftereffect: the circle dissolves at once and the core removes itself.
    loeseKreisAuf(level, weite);
  }

  /** Die Nachwirkung ist vorbei — der Kreis löst sich auf. */
  private void nachwirkungEndet(ServerLevel level, BlockPos pos) {
    // The effect gets its end hook at the same target it worked on.
    if (nachwirkend != null) {
      nachwirkend.wirkung().erlischt(level, wirkOrt(), nachwirkend.wirkradius());
    }
    // The radius is saved before being cleared, for the dissolve particles.
    int weite = radius;
    nachwirkend = null;
    nachwirkung = 0;
    radius = 0;
    sync();
    loeseKreisAuf(level, weite);
  }

  /** Löst den Kreis auf: das Muster zerfällt, der Kern verschwindet. */
  private void loeseKreisAuf(ServerLevel level, int weite) {
    // At least radius 1, so a zero radius still draws a visible ring.
    int r = Math.max(weite, 1);
    // 24 ring points, 15 degrees apart, at the core's height.
    for (int i = 0; i < 24; i++) {
      double w = i * Math.PI * 2 / 24;
      level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.86f, 0.84f, 0.78f), 1.0f),
          worldPosition.getX() + 0.5 + Math.cos(w) * r, worldPosition.getY() + 0.2,
          worldPosition.getZ() + 0.5 + Math.sin(w) * r, 2, 0.2, 0.05, 0.2, 0.01);
    }
    // A golden burst at the centre on top of the ring.
    level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.85f, 0.64f, 0.25f), 1.8f),
        worldPosition.getX() + 0.5, worldPosition.getY() + 0.2, worldPosition.getZ() + 0.5,
        35, 0.3, 0.15, 0.3, 0.04);
    // Sound plays before the core is removed, at its position.
    level.playSound(null, worldPosition, SoundEvents.SAND_BREAK,
        SoundSource.BLOCKS, 0.9f, 0.7f);
    // Der Kern selbst verschwindet.
    level.removeBlock(worldPosition, false);
  }

  /**
   * Shared teardown; the order matters, because the refund reads the queue and the recolouring
   * reads the radius before both are cleared below.
   */
  private void loese(Level level) {
    // Held item, rune and floating picture are handled first, while their positions and stands are
    // still known.
    gibGehaltenesZurueck(level);
    gibRuneZurueck(level);
    beendeFlug(level);
    // Must run before the queue is cleared, or the queued costs would be lost.
    gibUngenutztesLichtZurueck(level);
    // Die Kreiszeichen verblassen wieder.
    if (level instanceof ServerLevel serverLevel && radius > 0) {
      // Signs go back to colour 0 only if there was a circle size to cover.
      faerbeKreis(serverLevel, 0, radius + 1);
    }
    // Cut, blood path and sacrifice state are cleared so a new ritual starts unpaused by them.
    schnitt = 0;
    schnittBlut = 0;
    blutweg = null;
    blutGefaerbt = 0;
    opferFrist = 0;
    // Stands of the running ritual and every queued ritual are released.
    for (BlockPos p : staender) {
      if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
        s.binde(false);
      }
    }
    for (java.util.List<BlockPos> gruppe : wartendeStaender) {
      for (BlockPos p : gruppe) {
        if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
          s.binde(false);
        }
      }
    }
    warteschlange.clear();
    wartendeStaender.clear();
    // From here the core is idle; wirkort is deliberately left alone so an aftereffect can keep
    // its target.
    ritual = null;
    wirker = null;
    staender.clear();
    verzehrt = 0;
    tick = 0;
    radius = 0;
    // One sync covers all cleared fields.
    sync();
  }

  @Nullable
  private ServerPlayer wirkerSpieler(ServerLevel level) {
    // Returns null if there is no caster or the caster is not online.
    return wirker == null ? null : level.getServer().getPlayerList().getPlayer(wirker);
  }

  /**
   * Der Kern wird entfernt: laufendes Ritual und Nachwirkung enden,
   * Gehaltenes fällt heraus.
   */
  public void abgeraeumt(Level level) {
    // loese runs only if a ritual is running, since it would also refund a queue.
    if (ritual != null) {
      loese(level);
    }
    // Called again because the core may hold an item during an aftereffect, when no ritual is
    // running.
    gibGehaltenesZurueck(level);
    // An active aftereffect gets its end hook here; the circle is not dissolved, since the core is
    // already being removed.
    if (nachwirkung > 0) {
      // Die Nachwirkung erlischt.
      if (nachwirkend != null && level instanceof ServerLevel serverLevel) {
        // Only the server runs the end hook.
        nachwirkend.wirkung().erlischt(serverLevel, wirkOrt(), nachwirkend.wirkradius());
      }
      // Clearing both stops any later tick from running the aftereffect again.
      nachwirkend = null;
      nachwirkung = 0;
    }
  }

  /**
   * Client-only particles; chance and size grow with progress.
   */
  private void schimmer(Level level, BlockPos pos) {
    // Progress without partial ticks; 0 during an aftereffect since no ritual runs.
    float t = fortschritt(0f);
    // Spawn chance 0.3 + 0.4 × progress: 30% at the start, 70% at the end.
    if (level.random.nextFloat() > 0.3f + t * 0.4f) {
      return;
    }
    // Random point within 0.4 blocks of the core centre.
    double winkel = level.random.nextDouble() * Math.PI * 2;
    double weite = level.random.nextDouble() * 0.4;
    // Particle size 0.8 + progress and upward speed 0.02 + 0.03 × progress.
    level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 0.8f + t),
        pos.getX() + 0.5 + Math.cos(winkel) * weite, pos.getY() + 0.1,
        pos.getZ() + 0.5 + Math.sin(winkel) * weite, 0.0, 0.02 + t * 0.03, 0.0);
  }

  /**
   * Aftereffect and running ritual are written separately; either or neither may be present.
   */
  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // Die Nachwirkung wird mitgespeichert.
    if (nachwirkung > 0 && nachwirkend != null) {
      // Rituals are stored by name and looked up again in Ritual.alle on load.
      tag.putString("Nachwirkt", nachwirkend.name());
      tag.putInt("Nachwirkung", nachwirkung);
      tag.putInt("Radius", radius);
      if (wirkort != null) {
        tag.putLong("Wirkort", wirkort.asLong());
      }
    }
    // The rest is only written for a running ritual.
    if (ritual == null) {
      return;
    }
    tag.putString("Ritual", ritual.name());
    tag.putBoolean("Angehalten", angehalten);
    tag.putInt("Tick", tick);
    tag.putInt("Schnitt", schnitt);
    tag.putFloat("SchnittBlut", schnittBlut);
    tag.putInt("OpferFrist", opferFrist);
    tag.putInt("Verzehrt", verzehrt);
    tag.putInt("Radius", radius);
    if (!gehalten.isEmpty()) {
      tag.put("Gehalten", gehalten.save(registries));
    }
    if (!rune.isEmpty()) {
      tag.put("Rune", rune.save(registries));
    }
    if (glasVon != null && !glasBild.isEmpty()) {
      tag.putLong("GlasVon", glasVon.asLong());
      tag.put("GlasBild", glasBild.save(registries));
    }
    if (wirkort != null) {
      tag.putLong("Wirkort", wirkort.asLong());
    }
    if (wirker != null) {
      tag.putUUID("Wirker", wirker);
    }
    // Positions are packed into long tags.
    ListTag liste = new ListTag();
    for (BlockPos p : staender) {
      liste.add(LongTag.valueOf(p.asLong()));
    }
    tag.put("Staender", liste);
    // Each queued ritual is one compound holding its name and its own stand list, keeping the two
    // queues paired.
    if (!warteschlange.isEmpty()) {
      ListTag reihe = new ListTag();
      for (int i = 0; i < warteschlange.size(); i++) {
        net.minecraft.nbt.CompoundTag eintrag = new net.minecraft.nbt.CompoundTag();
        eintrag.putString("Name", warteschlange.get(i).name());
        ListTag meine = new ListTag();
        for (BlockPos p : wartendeStaender.get(i)) {
          meine.add(LongTag.valueOf(p.asLong()));
        }
        eintrag.put("Staender", meine);
        reihe.add(eintrag);
      }
      tag.put("Reihe", reihe);
    }
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // Everything is reset first so keys missing from the tag mean idle.
    ritual = null;
    nachwirkend = null;
    nachwirkung = 0;
    gehalten = net.minecraft.world.item.ItemStack.EMPTY;
    rune = net.minecraft.world.item.ItemStack.EMPTY;
    staender.clear();
    warteschlange.clear();
    wartendeStaender.clear();
    // The aftereffect is restored only if its name still resolves to a known ritual.
    if (tag.contains("Nachwirkt")) {
      String nw = tag.getString("Nachwirkt");
      nachwirkend = Ritual.alle().stream().filter(r -> r.name().equals(nw)).findFirst().orElse(null);
      if (nachwirkend != null) {
        nachwirkung = tag.getInt("Nachwirkung");
        radius = tag.getInt("Radius");
        wirkort = tag.contains("Wirkort") ? BlockPos.of(tag.getLong("Wirkort")) : null;
      }
    }
    if (!tag.contains("Ritual")) {
      return;
    }
    String name = tag.getString("Ritual");
    // An unknown running ritual name leaves the core idle and ignores the remaining keys.
    ritual = Ritual.alle().stream().filter(r -> r.name().equals(name)).findFirst().orElse(null);
    if (ritual == null) {
      return;
    }
    // Progress, pause and wait state are restored exactly, so the ritual continues where it
    // stopped.
    tick = tag.getInt("Tick");
    angehalten = tag.getBoolean("Angehalten");
    schnitt = tag.getInt("Schnitt");
    schnittBlut = tag.getFloat("SchnittBlut");
    opferFrist = tag.getInt("OpferFrist");
    verzehrt = tag.getInt("Verzehrt");
    radius = tag.getInt("Radius");
    wirker = tag.hasUUID("Wirker") ? tag.getUUID("Wirker") : null;
    wirkort = tag.contains("Wirkort") ? BlockPos.of(tag.getLong("Wirkort")) : null;
    gehalten = tag.contains("Gehalten")
        ? net.minecraft.world.item.ItemStack.parse(registries, tag.getCompound("Gehalten")).orElse(net.minecraft.world.item.ItemStack.EMPTY)
        : net.minecraft.world.item.ItemStack.EMPTY;
    rune = tag.contains("Rune")
        ? net.minecraft.world.item.ItemStack.parse(registries, tag.getCompound("Rune")).orElse(net.minecraft.world.item.ItemStack.EMPTY)
        : net.minecraft.world.item.ItemStack.EMPTY;
    glasVon = tag.contains("GlasVon") ? BlockPos.of(tag.getLong("GlasVon")) : null;
    glasBild = tag.contains("GlasBild")
        ? net.minecraft.world.item.ItemStack.parse(registries, tag.getCompound("GlasBild")).orElse(net.minecraft.world.item.ItemStack.EMPTY)
        : net.minecraft.world.item.ItemStack.EMPTY;
    // Type 4 is the NBT long tag and type 10 below is the compound tag.
    for (net.minecraft.nbt.Tag t : tag.getList("Staender", 4)) {
      staender.add(BlockPos.of(((LongTag) t).getAsLong()));
    }
    for (net.minecraft.nbt.Tag t : tag.getList("Reihe", 10)) {
      net.minecraft.nbt.CompoundTag eintrag = (net.minecraft.nbt.CompoundTag) t;
      String wartet = eintrag.getString("Name");
      Ritual r = Ritual.alle().stream().filter(x -> x.name().equals(wartet)).findFirst().orElse(null);
      // A queued ritual that no longer exists is skipped together with its stands, so both queues
      // stay aligned.
      if (r == null) {
        continue;
      }
      java.util.List<BlockPos> meine = new java.util.ArrayList<>();
      for (net.minecraft.nbt.Tag lt : eintrag.getList("Staender", 4)) {
        meine.add(BlockPos.of(((LongTag) lt).getAsLong()));
      }
      warteschlange.add(r);
      wartendeStaender.add(meine);
    }
  }

  /**
   * Gehört dieser Ständer zum laufenden Ritual oder zu einem wartenden?
   */
  public boolean brauchtStaender(BlockPos staenderOrt) {
    // An idle core needs no stands, including during an aftereffect.
    if (ritual == null) {
      return false;
    }
    if (staender.contains(staenderOrt)) {
      return true;
    }
    // Stands reserved for queued rituals also count, so they stay claimed before their ritual
    // starts.
    for (java.util.List<BlockPos> gruppe : wartendeStaender) {
      if (gruppe.contains(staenderOrt)) {
        return true;
      }
    }
    return false;
  }
}
