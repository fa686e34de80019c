/*
 * Holds an unmodifiable list of polygons together with the text they were parsed from. Validity
 * fails if the polygons intersect one another through Polygon.intersects, or if any single polygon
 * is invalid. Serialization writes the MULTIPOLYGON keyword and then the polygons, comma-separated
 * inside parentheses.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.pl.util.ArgCheck;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Internal representation of a SpatialPolygon.
 */
public class MultiPolygon {
  private final List<Polygon> _polygons;

  private final String _originalWellKnownText;

  public MultiPolygon(String originalWellKnownText, Polygon... polygons) {
    this(originalWellKnownText, Arrays.asList(polygons));
    ArgCheck.nonNull(polygons, "polygons");
  }

  public MultiPolygon(String originalWellKnownText, List<Polygon> polygons) {
    ArgCheck.nonNull(polygons, "polygons");
    // Emptiness is checked only by an assert, so with assertions disabled an empty list is
    // accepted.
    assert !polygons.isEmpty();
    _originalWellKnownText = originalWellKnownText;
    // The caller's list is wrapped, not copied, so later changes to that list show through.
    _polygons = Collections.unmodifiableList(polygons);
  }

  public boolean isValid() {
    if (Polygon.intersects(_polygons))
      return false;
    for (Polygon polygon : _polygons) {
      if (!polygon.isValid())
        return false;
    }
    return true;
  }

  public List<Polygon> getPolygons() {
    return _polygons;
  }

  public String getOriginalWellKnownText() {
    return _originalWellKnownText;
  }

  void toWellKnownText(StringBuilder wkt) {
    wkt.append(SpatialPolygonWKTTransformer.MULTI_POLYGON_KEYWORD).append("(");
    boolean first = true;
    for (Polygon polygon : _polygons) {
      if (first)
        first = false;
      else
        wkt.append(", ");
      polygon.toWellKnownText(wkt);
    }
    wkt.append(")");
  }

  /**
   * Equality and hashing ignore the original text: two multipolygons are equal when their polygon
   * lists are equal in order.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MultiPolygon that = (MultiPolygon) o;
    return _polygons.equals(that._polygons);
  }

  public int hashCode() {
    return _polygons.hashCode();
  }
}
