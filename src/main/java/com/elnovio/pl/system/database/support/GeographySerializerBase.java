package com.elnovio.pl.system.database.support;

import gw.api.database.spatial.SpatialPolygon;

/**
 * Shared base of the database specific geography serializers, which turn {@link SpatialPolygon}
 * and point values into the database's own geography form and back.
 */
public abstract class GeographySerializerBase {

  protected GeographySerializerBase() {
  }

  /**
   * Whether the database considers the polygon valid. The result is computed once per polygon, see
   * {@link SpatialPolygon#isValid()}.
   */
  protected static boolean validate(SpatialPolygon spatialPolygon) {
    return spatialPolygon.isValid();
  }
}
