package com.norvifen.geist;

import com.norvifen.FyrMod;
import com.norvifen.item.KristallglasItem;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Was ein Werk an sich hat: welchen Geist es braucht - und ob es ihn
 * schon hält.
 *
 * <p>Der Geist wird in den eigenen Daten des Gegenstands gespeichert; ein leerer
 * Eimer wird beim Beseelen zum Quelleimer und beim Lösen wieder zum Eimer.
 */
public final class Werk {

  private static final String GEIST = "Werkgeist";

  private Werk() {
  }

  /** Welchen Geist ein Werk braucht, oder nichts. */
  @Nullable
  public static Geistart verlangt(final ItemStack stack) {
    if (stack.is(FyrMod.BESEN.get())) {
      return Geistart.WINDLING;
    }
    // Leerer Eimer und Quelleimer verlangen beide eine Nixe.
    if (stack.is(Items.BUCKET)) {
      // Empty buckets and QUELLEIMER both return NIXE, so either counts as a work.
      return Geistart.NIXE;
    }
    if (stack.is(FyrMod.QUELLEIMER.get())) {
      return Geistart.NIXE;
    }
    if (stack.is(FyrMod.GOLEMKERN.get())) {
      return Geistart.ANIMAGEIST;
    }
    return null;
  }

  public static boolean istWerk(final ItemStack stack) {
    return verlangt(stack) != null;
  }

  /** Hält dieses Werk schon etwas? Ein Quelleimer gilt immer als beseelt. */
  public static boolean beseelt(final ItemStack stack) {
    // A QUELLEIMER counts as ensouled even without stored data.
    return stack.is(FyrMod.QUELLEIMER.get()) || geist(stack) != null;
  }

  /** Welchen Geist dieses Werk hält. */
  @Nullable
  public static Geistart geist(final ItemStack stack) {
    final CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
    if (daten == null) {
      return null;
    }
    // Reads from a copy; the stack's data is not changed.
    final CompoundTag tag = daten.copyTag();
    return Geistart.ausNamen(tag.getString(GEIST));
  }

  /** Führt den Geist ins Werk. */
  public static void beseele(final ItemStack stack, final Geistart art) {
    final CustomData alt = stack.get(DataComponents.CUSTOM_DATA);
    // Other custom data on the stack is kept; only the GEIST key is set.
    final CompoundTag tag = alt == null ? new CompoundTag() : alt.copyTag();
    tag.putString(GEIST, art.getSerializedName());
    // The tag is a copy, so it has to be written back as a new component.
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  /** Nimmt den Geist aus dem Werk; bleiben keine Daten übrig, fallen sie ganz weg. */
  public static void loese(final ItemStack stack) {
    final CustomData alt = stack.get(DataComponents.CUSTOM_DATA);
    if (alt == null) {
      return;
    }
    final CompoundTag tag = alt.copyTag();
    tag.remove(GEIST);
    if (tag.isEmpty()) {
      // When nothing is left, the component is removed instead of leaving empty custom data on the
      // stack.
      stack.remove(DataComponents.CUSTOM_DATA);
    } else {
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
  }

  /**
   * Was das Beseelen gerade verhindert - als Übersetzungsschlüssel.
   * {@code null} heißt: man darf.
   */
  @Nullable
  public static String hindernis(final ItemStack werk, final ItemStack glas) {
    // Checks run in this order and the first failure is reported. A QUELLEIMER is therefore always
    // refused as schon_beseelt.
    final Geistart will = verlangt(werk);
    if (will == null) {
      return "fyr.beseelung.kein_werk";
    }
    if (beseelt(werk)) {
      return "fyr.beseelung.schon_beseelt";
    }
    final Geistart hat = KristallglasItem.geist(glas);
    if (hat == null) {
      return "fyr.beseelung.kein_geist";
    }
    if (hat != will) {
      return "fyr.beseelung.falscher_geist";
    }
    return null;
  }

  /** Das Werk, in das der Geist gefahren ist. */
  public static ItemStack beseeltZu(final ItemStack werk, final Geistart art) {
    // Ein leerer Eimer wird zum Quelleimer.
    if (werk.is(Items.BUCKET)) {
      // The result is a fresh single QUELLEIMER. The count and data of the bucket stack are not
      // carried over.
      final ItemStack eimer = new ItemStack(FyrMod.QUELLEIMER.get());
      beseele(eimer, art);
      return eimer;
    }
    // Works on a copy; the passed stack stays unchanged.
    final ItemStack kopie = werk.copy();
    beseele(kopie, art);
    return kopie;
  }

  /** Das Werk, nachdem der Geist es verlassen hat. */
  public static ItemStack geloestZu(final ItemStack werk) {
    if (werk.is(FyrMod.QUELLEIMER.get())) {
      // Ein Quelleimer wird wieder zum leeren Eimer.
      return new ItemStack(Items.BUCKET);
    }
    final ItemStack kopie = werk.copy();
    loese(kopie);
    return kopie;
  }
}
