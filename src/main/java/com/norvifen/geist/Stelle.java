package com.norvifen.geist;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Eine Stelle an einem Golem, an die Stoff angesetzt werden kann.
 *
 * Jede Stelle will eine bestimmte Menge - Arme und Beine je {@code 2},
 * der Rumpf {@code 3}, der Kopf {@code 1}.
 */
public enum Stelle implements StringRepresentable {
  BEINE("beine", 2),
  RUMPF("rumpf", 3),
  ARME("arme", 2),
  KOPF("kopf", 1);

  private final String name;
  private final int bedarf;

  Stelle(final String name, final int bedarf) {
    this.name = name;
    this.bedarf = bedarf;
  }

  /** Wie viele Einheiten die Stelle braucht. */
  public int bedarf() {
    return bedarf;
  }

  /** Was diese Stelle an Stoff kostet; die Größe des Golems ändert daran nichts. */
  public int bedarf(final boolean gross) {
    return bedarf;
  }

  @Override
  public String getSerializedName() {
    return name;
  }

  /** Wie die Stelle heißt, wenn jemand auf sie zeigt. */
  public Component anzeige() {
    return Component.translatable("fyr.stelle." + name);
  }

  /**
   * Welche Stelle der Blick gerade trifft.
   * <p>
   * Ist der Stoff bekannt, entscheiden die Würfel seines Modells; sonst die
   * getroffene Fläche.
   */
  public static Stelle vonBlick(@Nullable final Golemstoff stoff, final Vec3 augen, final BlockHitResult treffer, final BlockPos fuss, final boolean gross, final boolean oben, final Direction blick) {
    if (stoff != null) {
      // Empty only when the model has no cubes; then the hit face decides.
      final Optional<Stelle> am = Golemzonen.treffe(stoff, fuss, blick, augen, treffer.getLocation());
      if (am.isPresent()) {
        return am.get();
      }
    }
    return vonTreffer(treffer, treffer.getBlockPos(), gross, oben, blick);
  }

  /**
   * Welche Stelle ein Klick auf einen Block meint, nach getroffener Fläche und
   * Höhe des Treffpunkts im Block.
   */
  public static Stelle vonTreffer(final BlockHitResult treffer, final BlockPos pos, final boolean gross, final boolean oben, final Direction blick) {
    // Höhe des Treffpunkts über dem Boden von pos.
    final double hoehe = treffer.getLocation().y - pos.getY();
    final Direction seite = treffer.getDirection();

    // Seitlich heißt: die Fläche liegt quer zur Blickrichtung.
    final boolean seitlich = seite.getAxis() == blick.getClockWise().getAxis();

    if (gross) {
      // Unterer Block: Beine; oberer Block: Kopf, Arme oder Rumpf.
      if (!oben) {
        return Stelle.BEINE;
      }
      // Large golem, upper block: the top face or the upper half gives KOPF. Below that, side
      // faces give ARME and the rest RUMPF.
      return seite == Direction.UP || hoehe > 0.5 ? Stelle.KOPF : (seitlich ? Stelle.ARME : Stelle.RUMPF);
    }
    // Small golem: one block split into thirds. The top face or upper third gives KOPF, the bottom
    // face or lower third gives BEINE. The middle gives ARME on side faces and RUMPF otherwise.
    return seite == Direction.UP || hoehe > 2 / 3.0 ? Stelle.KOPF
        : seite == Direction.DOWN || hoehe < 1 / 3.0 ? Stelle.BEINE
        : seitlich ? Stelle.ARME : Stelle.RUMPF;
  }

  public static Stelle ausNamen(final String name) {
    for (final Stelle s : values()) {
      if (s.name.equals(name)) {
        return s;
      }
    }
    // An unknown name gives BEINE, never null.
    return BEINE;
  }
}
