package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.datamodel.spatial.MultiPolygon;
import com.elnovio.pl.system.database.datamodel.spatial.Polygon;
import com.elnovio.pl.system.database.datamodel.spatial.Ring;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;

import gw.api.database.spatial.SpatialPoint;

import java.util.List;

/**
 * H2 has no spatial functions, so {@link H2DdlSupport} registers this one as ST_WITHIN_POLYGON.
 * Spatial values are stored in H2 as Well-Known Text.
 */
public class H2PointInPolyFunction {

  private H2PointInPolyFunction() {
  }

  /**
   * Whether the point lies inside the polygon. The SQL passes the point and the polygon in either
   * order (a bound point with a polygon column, or a point column with a bound polygon), so the
   * point is recognized by its Well-Known Text. Null when either value is null.
   */
  public static Boolean PointInPoly(String first, String second) {
    if (first == null || second == null) {
      return null;
    }
    boolean firstIsPoint = first.trim().toUpperCase().startsWith("POINT");
    SpatialPoint point = SpatialPoint.parse(firstIsPoint ? first : second);
    MultiPolygon multiPolygon = SpatialPolygonWKTTransformer.fromWellKnownText(firstIsPoint ? second : first);
    for (Polygon polygon : multiPolygon.getPolygons()) {
      if (contains(polygon, point)) {
        return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }

  /**
   * The first ring is the outer boundary; a point inside any further ring lies in a hole.
   */
  private static boolean contains(Polygon polygon, SpatialPoint point) {
    List<Ring> rings = polygon.getRings();
    if (rings.isEmpty() || !rings.get(0).containsPoint(point)) {
      return false;
    }
    for (int i = 1; i < rings.size(); i++) {
      if (rings.get(i).containsPoint(point)) {
        return false;
      }
    }
    return true;
  }
}
