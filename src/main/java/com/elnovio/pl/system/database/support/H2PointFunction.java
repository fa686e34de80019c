package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;

/**
 * H2 has no spatial functions, so {@link H2DdlSupport} registers this one as ST_POINT. Spatial
 * points are stored in H2 as Well-Known Text.
 */
public class H2PointFunction {

  private H2PointFunction() {
  }

  /**
   * The Well-Known Text of the point at the given longitude and latitude, or null when either is
   * null.
   */
  public static String Point(BigDecimal longitude, BigDecimal latitude) {
    if (longitude == null || latitude == null) {
      return null;
    }
    return new SpatialPoint(longitude, latitude).getWellKnownText();
  }
}
