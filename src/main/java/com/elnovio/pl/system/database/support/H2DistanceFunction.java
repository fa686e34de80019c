package com.elnovio.pl.system.database.support;

import com.elnovio.pl.domain.geodata.util.GeodataUtils;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;

/**
 * H2 has no spatial functions, so {@link H2DdlSupport} registers this one as ST_DISTANCE. Spatial
 * points are stored in H2 as Well-Known Text.
 */
public class H2DistanceFunction {

  private H2DistanceFunction() {
  }

  /**
   * The great circle distance in millimeters between the stored point and the given latitude and
   * longitude, or null when the stored point is null.
   */
  public static Long Distance(String pointWellKnownText, BigDecimal latitude, BigDecimal longitude) {
    if (pointWellKnownText == null || latitude == null || longitude == null) {
      return null;
    }
    SpatialPoint point = SpatialPoint.parse(pointWellKnownText);
    return GeodataUtils.getGCDistanceInMillimeters(point.getLatitude(), latitude, point.getLongitude(), longitude);
  }
}
