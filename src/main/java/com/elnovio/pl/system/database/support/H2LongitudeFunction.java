package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;

/**
 * H2 has no spatial functions, so {@link H2DdlSupport} registers this one as ST_LONGITUDE. Spatial
 * points are stored in H2 as Well-Known Text.
 */
public class H2LongitudeFunction {

  private H2LongitudeFunction() {
  }

  public static BigDecimal Longitude(String pointWellKnownText) {
    return pointWellKnownText == null ? null : SpatialPoint.parse(pointWellKnownText).getLongitude();
  }
}
