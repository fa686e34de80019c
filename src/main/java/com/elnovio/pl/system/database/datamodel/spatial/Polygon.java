package com.elnovio.pl.system.database.datamodel.spatial;

import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A polygon: its first ring is the outer boundary, and any further rings are holes in it.
 */
public class Polygon {
  private final List<Ring> _rings;

  public Polygon(Ring... rings) {
    this(Arrays.asList(rings));
    ArgCheck.nonNull(rings, "rings");
  }

  public Polygon(List<Ring> rings) {
    ArgCheck.nonNull(rings, "rings");
    // At least one ring is required, but this is checked only when assertions are enabled.
    assert !rings.isEmpty();
    _rings = Collections.unmodifiableList(rings);
  }

  public List<Ring> getRings() {
    return _rings;
  }

  /**
   * Valid means every ring is simple, no two rings cross, and every hole lies inside the outer
   * ring.
   */
  public boolean isValid() {
    for (Ring ring : _rings) {
      if (!ring.isSimple())
        return false;
    }
    if (_rings.size() > 1) {
      if (Ring.intersects(_rings))
        return false;
      Ring outerRing = _rings.get(0);
      for (Ring hole : _rings.subList(1, _rings.size())) {
        if (!outerRing.contains(hole))
          return false;
      }
    }
    return true;
  }

  /**
   * True when the outer rings of two of the polygons cross, or one lies inside another.
   */
  public static boolean intersects(List<Polygon> polygons) {
    if (polygons.size() < 2)
      return false;
    List<Ring> outerRings = new ArrayList<Ring>(polygons.size());
    for (Polygon polygon : polygons) {
      outerRings.add(polygon._rings.get(0));
    }
    if (Ring.intersects(outerRings))
      return true;
    for (Ring ring : outerRings) {
      for (Ring other : outerRings) {
        if (ring != other && ring.containsPoint(other.getPoints().get(0)))
          return true;
      }
    }
    return false;
  }

  void toWellKnownText(StringBuilder wkt) {
    wkt.append("(");
    boolean first = true;
    for (Ring ring : _rings) {
      if (first)
        first = false;
      else
        wkt.append(", ");
      ring.toWellKnownText(wkt);
    }
    wkt.append(")");
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Polygon polygon = (Polygon) o;
    return _rings.equals(polygon._rings);
  }

  public int hashCode() {
    return _rings.hashCode();
  }
}
