package com.norvifen.geist;

import com.norvifen.FyrMod;
import com.norvifen.entity.GolemEntity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Welchem Stoff ein Golem entstiegen ist. Das entscheidet zugleich, welches Wesen
 * daraus wird und welches Modell unter
 *
 * {@code assets/fyr/geo/entity/<textur>.geo.json}
 *
 * zu ihm gehört.
 */
public enum Golemstoff implements StringRepresentable {
  /** Aus Heuballen. */
  STROH("stroh", "strohgolem", () -> FyrMod.STROHGOLEM.get()) {
    // None of the constants here look at stelle; only the item decides.
    @Override
    public boolean passt(final Stelle stelle, final ItemStack stack) {
      return stack.is(Items.HAY_BLOCK);
    }
  },

  /** Aus Lehm oder Ziegeln. */
  LEHM("lehm", "lehmgolem", () -> FyrMod.LEHMGOLEM.get()) {
    @Override
    public boolean passt(final Stelle stelle, final ItemStack stack) {
      // Clay and bricks both give LEHM.
      return stack.is(Items.CLAY) || stack.is(Items.BRICKS);
    }
  },

  /** Aus Truhen. */
  KISTE("kiste", "kistengolem", () -> FyrMod.KISTENGOLEM.get()) {
    @Override
    public boolean passt(final Stelle stelle, final ItemStack stack) {
      return stack.is(Items.CHEST);
    }
  },

  /** Aus Bruchstein oder Stein; ein großer Golem. */
  STEIN("stein", "erzmampfer", () -> FyrMod.ERZMAMPFER.get(), true) {
    @Override
    public boolean passt(final Stelle stelle, final ItemStack stack) {
      return stack.is(Items.COBBLESTONE) || stack.is(Items.STONE);
    }
  },

  /** Aus Eisenblöcken; ein großer Golem. */
  EISEN("eisen", "beschuetzer", () -> FyrMod.BESCHUETZER.get(), true) {
    @Override
    public boolean passt(final Stelle stelle, final ItemStack stack) {
      return stack.is(Items.IRON_BLOCK);
    }
  };

  private final String name;
  private final String textur;
  /** Wird erst bei Bedarf aufgelöst. */
  private final Supplier<EntityType<? extends GolemEntity>> wesen;
  /** Ob der Golem aus zwei Blöcken übereinander gebaut wird. */
  private final boolean gross;

  /**
   * Small golem: gross defaults to false.
   */
  Golemstoff(
      final String name,
      final String textur,
      Supplier<EntityType<? extends GolemEntity>> wesen) {
    this(name, textur, wesen, false);
  }

  Golemstoff(
      final String name,
      final String textur,
      Supplier<EntityType<? extends GolemEntity>> wesen,
      final boolean gross) {
    this.name = name;
    this.textur = textur;
    // Only the supplier is stored; the entity type is fetched each time wesen() is called.
    this.wesen = wesen;
    this.gross = gross;
  }

  /** Passt dieser Stoff in diese Stelle? */
  public abstract boolean passt(Stelle stelle, ItemStack stack);

  /** Ob der Golem aus zwei Blöcken übereinander gebaut wird. */
  public boolean gross() {
    return gross;
  }

  /**
   * Wie hoch ein fertiger Golem aus diesem Stoff wird.
   */
  public float hoehe() {
    // Taken from the registered entity type, so changing that type's size also changes
    // blockJePixel.
    return wesen().getHeight();
  }

  /** Was für ein Wesen diesem Stoff entsteigt. */
  public EntityType<? extends GolemEntity> wesen() {
    return wesen.get();
  }

  /** Dateiname des Golemmodells unter {@code geo/entity/}. */
  public String textur() {
    return textur;
  }

  @Override
  public String getSerializedName() {
    return name;
  }

  /** Erkennt den Stoff an einem Gegenstand für eine Stelle. */
  @Nullable
  public static Golemstoff erkenne(final Stelle stelle, final ItemStack stack) {
    // Returns the first constant in declaration order whose passt accepts the stack, or null if
    // none does.
    for (final Golemstoff stoff : values()) {
      if (stoff.passt(stelle, stack)) {
        return stoff;
      }
    }
    return null;
  }

  @Nullable
  public static Golemstoff ausNamen(final String name) {
    // Matches only the exact serialized name; an unknown name gives null.
    for (final Golemstoff s : values()) {
      if (s.name.equals(name)) {
        return s;
      }
    }
    return null;
  }
}
