package com.norvifen.geist;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Die Würfel, aus denen ein Golem besteht, nach Stellen geordnet.
 *
 * <p>Gelesen aus den Golemmodellen; damit lässt sich bestimmen, welche Stelle ein
 * Blick trifft und wo eine Stelle in der Welt liegt.
 */
public final class Golemzonen {

  private Golemzonen() {
  }

  /** Ein einzelner Würfel des Modells, in Pixeleinheiten. */
  public record Wuerfel(Stelle stelle, AABB kasten) {
  }

  /** Gelesen wird jedes Modell nur einmal. */
  private record Modell(List<Wuerfel> wuerfel, double hoehePixel) {
  }

  private static final Map<Golemstoff, Modell> GELADEN = new HashMap<>();

  private static synchronized Modell modell(final Golemstoff stoff) {
    // Synchronized so each model is parsed at most once. If lade throws, nothing is cached and the
    // next call tries again.
    return GELADEN.computeIfAbsent(stoff, Golemzonen::lade);
  }

  /** Wie viele Pixel das Modell hoch ist. */
  public static double hoehePixel(final Golemstoff stoff) {
    return modell(stoff).hoehePixel();
  }

  /** Die Würfel eines Golems, noch in Pixeleinheiten. */
  public static List<Wuerfel> wuerfel(final Golemstoff stoff) {
    return modell(stoff).wuerfel();
  }

  /** Das Maß zwischen Modell und Welt: Blöcke je Pixel. */
  public static double blockJePixel(final Golemstoff stoff) {
    // Example: a golem 2.7 blocks tall whose model is 27 px high gives 0.1 blocks per pixel.
    return stoff.hoehe() / modell(stoff).hoehePixel();
  }

  // ============================================================
  // Treffen und zeigen
  // ============================================================

  /**
   * Worauf der Blick fällt.
   *
   * <p>Zuerst wird der über das Ziel hinaus verlängerte Blickstrahl mit den Würfeln
   * geschnitten. Trifft er keinen, gilt der Würfel, der dem Ziel am nächsten liegt.
   */
  public static Optional<Stelle> treffe(final Golemstoff stoff, final BlockPos fuss, final Direction blick, final Vec3 augen, final Vec3 ziel) {
    final Modell m = modell(stoff);
    if (m.wuerfel().isEmpty()) {
      return Optional.empty();
    }
    final Vec3 richtung = ziel.subtract(augen);
    final double weit = richtung.length();
    // Extends the ray 2 blocks past the target so cubes behind the hit point still count. Example:
    // a target 3 blocks away is scaled by 5/3, so the ray ends 5 blocks from the eyes. When eyes
    // and target almost coincide there is no direction, so the target itself is used.
    final Vec3 bis = weit < 0.0001 ? ziel : augen.add(richtung.scale((weit + 2.0) / weit));

    // Erst die genaue Antwort - wer einen Würfel trifft, ist drin.
    final Optional<Schnitt> s = schneide(stoff, fuss, blick, augen, bis);
    if (s.isPresent()) {
      return Optional.of(s.get().stelle());
    }
    // Sonst der Würfel, der dem Zielpunkt am nächsten liegt.
    Stelle beste = null;
    // Fallback: abstand gives squared distance, which is 0 inside a cube. On ties the earlier cube
    // wins.
    double nah = Double.MAX_VALUE;
    for (final Wuerfel w : m.wuerfel()) {
      final AABB welt = inDieWelt(stoff, w.kasten(), fuss, blick);
      final double d = abstand(welt, ziel);
      if (d < nah) {
        nah = d;
        beste = w.stelle();
      }
    }
    return Optional.ofNullable(beste);
  }

  /** Ein echter Treffer - Stelle und der Punkt in der Welt, an dem die Linie auftrifft. */
  public record Schnitt(Stelle stelle, Vec3 punkt) {
  }

  /**
   * Wo die Strecke von {@code augen} nach {@code bis} zuerst einen Würfel schneidet.
   *
   * <p>Jeder Würfel wird einzeln geprüft; der Treffer, der den Augen am nächsten liegt, gilt.
   */
  public static Optional<Schnitt> schneide(final Golemstoff stoff, final BlockPos fuss, final Direction blick, final Vec3 augen, final Vec3 bis) {
    Schnitt bester = null;
    double nah = Double.MAX_VALUE;
    for (final Wuerfel w : modell(stoff).wuerfel()) {
      final AABB welt = inDieWelt(stoff, w.kasten(), fuss, blick);
      final Optional<Vec3> schnitt = welt.clip(augen, bis);
      if (schnitt.isPresent()) {
        // Squared distance is enough because it is only compared.
        final double d = schnitt.get().distanceToSqr(augen);
        if (d < nah) {
          nah = d;
          bester = new Schnitt(w.stelle(), schnitt.get());
        }
      }
    }
    return Optional.ofNullable(bester);
  }

  /**
   * Wie weit der Rumpf vor die Mitte reicht, in Blöcken.
   */
  public static double brustVorn(final Golemstoff stoff) {
    final double f = blockJePixel(stoff);
    double vorn = 0.0;
    for (final Wuerfel w : modell(stoff).wuerfel()) {
      if (w.stelle() == Stelle.RUMPF) {
        // -minZ because -z is forward in the model. Starts at 0, so this is 0 when there is no
        // RUMPF cube or nothing lies in front.
        vorn = Math.max(vorn, -w.kasten().minZ * f);
      }
    }
    return vorn;
  }

  /**
   * Der Mittelpunkt des ersten Würfels einer Stelle in Blöcken, bezogen auf den Fuß.
   */
  public static Vec3 mitte(final Golemstoff stoff, final Stelle stelle) {
    final double f = blockJePixel(stoff);
    // Only the first cube of the stelle in file order counts.
    for (final Wuerfel w : modell(stoff).wuerfel()) {
      if (w.stelle() == stelle) {
        // Im Modell zeigt -z nach vorn.
        final Vec3 c = w.kasten().getCenter();
        return new Vec3(c.x * f, c.y * f, -c.z * f);
      }
    }
    // Ohne Würfel dieser Stelle: halbe Höhe über dem Fuß.
    return new Vec3(0.0, stoff.hoehe() / 2.0F, 0.0);
  }

  /**
   * Einen Pixelkasten in die Welt setzen.
   *
   * <p>Der Kasten steht auf der Mitte des Fußblocks; x läuft nach rechts vom Blick,
   * -z in Blickrichtung.
   */
  public static AABB inDieWelt(final Golemstoff stoff, final AABB px, final BlockPos fuss, final Direction blick) {
    final double f = blockJePixel(stoff);
    final Vec3 mitte = Vec3.atBottomCenterOf(fuss);
    // Right is the facing turned clockwise. Model x maps to it, and model -z maps to the facing.
    final Vec3 rechts = Vec3.atLowerCornerOf(blick.getClockWise().getNormal());
    final Vec3 vorn = Vec3.atLowerCornerOf(blick.getNormal());

    // After rotation a and b may be swapped on an axis; the AABB constructor sorts each axis into
    // min and max.
    final Vec3 a = mitte.add(rechts.scale(px.minX * f)).add(vorn.scale(-px.minZ * f)).add(0, px.minY * f, 0);
    final Vec3 b = mitte.add(rechts.scale(px.maxX * f)).add(vorn.scale(-px.maxZ * f)).add(0, px.maxY * f, 0);
    return new AABB(a, b);
  }

  private static double abstand(final AABB k, final Vec3 p) {
    // Per-axis distance outside the box, 0 inside it.
    final double dx = Math.max(Math.max(k.minX - p.x, 0), p.x - k.maxX);
    final double dy = Math.max(Math.max(k.minY - p.y, 0), p.y - k.maxY);
    final double dz = Math.max(Math.max(k.minZ - p.z, 0), p.z - k.maxZ);
    return dx * dx + dy * dy + dz * dz;
  }

  // ============================================================
  // Die Quelldatei
  // ============================================================

  @Nullable
  static Stelle stelleVon(final String name) {
    // Zuordnung nach dem Knochennamen; die erste passende Regel gilt.
    if (name.contains("leg")) {
      return Stelle.BEINE;
    }
    // First rule wins. "leg" and "arm" are substring matches; "head", "lid" and "body" must match
    // exactly.
    if (name.contains("arm")) {
      return Stelle.ARME;
    }
    if (name.equals("head") || name.equals("lid")) {
      return Stelle.KOPF;
    }
    if (name.equals("body")) {
      return Stelle.RUMPF;
    }
    return null;
  }

  private static Modell lade(final Golemstoff stoff) {
    final String pfad = "/assets/fyr/geo/entity/" + stoff.textur() + ".geo.json";
    final List<Wuerfel> liste = new ArrayList<>();
    double hoch = 0;

    try (InputStream in = Golemzonen.class.getResourceAsStream(pfad)) {
      if (in == null) {
        throw new IllegalStateException("Kein Golemmodell unter " + pfad);
      }
      final JsonObject wurzel = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      // Only the first geometry entry of the file is read.
      final JsonArray knochen = wurzel.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");

      // Ein Knochen bekommt die Stelle seines eigenen Namens oder die des nächsten Vorfahren, der eine hat.
      final Map<String, String> eltern = new HashMap<>();
      for (final var e : knochen) {
        final JsonObject b = e.getAsJsonObject();
        // Root bones map to null, which ends the ancestor walk below.
        eltern.put(b.get("name").getAsString(), b.has("parent") ? b.get("parent").getAsString() : null);
      }

      for (final var e : knochen) {
        final JsonObject b = e.getAsJsonObject();
        Stelle stelle = null;
        String n = b.get("name").getAsString();
        // Example: a bone "hand" whose parent is "right_arm" gets ARME.
        while (n != null && stelle == null) {
          stelle = stelleVon(n);
          n = eltern.get(n);
        }

        // Bones without cubes still pass their stelle on to their children through the walk.
        if (!b.has("cubes")) {
          continue;
        }
        for (final var c : b.getAsJsonArray("cubes")) {
          final JsonObject cube = c.getAsJsonObject();
          final JsonArray o = cube.getAsJsonArray("origin");
          final JsonArray g = cube.getAsJsonArray("size");
          // inflate grows the box by this amount on every side.
          final double auf = cube.has("inflate") ? cube.get("inflate").getAsDouble() : 0;

          final AABB k = new AABB(
              o.get(0).getAsDouble(), o.get(1).getAsDouble(), o.get(2).getAsDouble(),
              o.get(0).getAsDouble() + g.get(0).getAsDouble(),
              o.get(1).getAsDouble() + g.get(1).getAsDouble(),
              o.get(2).getAsDouble() + g.get(2).getAsDouble()
          ).inflate(auf);

          // Height counts every cube, including ones with no stelle, so the scale follows the
          // whole model.
          hoch = Math.max(hoch, k.maxY);
          if (stelle != null) {
            liste.add(new Wuerfel(stelle, k));
          }
        }
      }
    } catch (final IOException ex) {
      throw new IllegalStateException("Golemmodell " + pfad + " nicht lesbar", ex);
    }
    // Immutable copy, so callers of wuerfel cannot change the cached list.
    return new Modell(List.copyOf(liste), hoch);
  }

  /** Wie viele Würfel jede Stelle belegt. */
  public static Map<Stelle, Integer> zaehle(final Golemstoff stoff) {
    // Stellen with no cubes are absent from the map, not 0.
    final Map<Stelle, Integer> n = new EnumMap<>(Stelle.class);
    for (final Wuerfel w : wuerfel(stoff)) {
      n.merge(w.stelle(), 1, Integer::sum);
    }
    return n;
  }
}
