package com.elnovio.pl.system.database.support;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonAccessor;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;

import gw.api.database.spatial.SpatialPolygon;
import gw.util.concurrent.LockingLazyVar;

/**
 * Validates a polygon against the database's own spatial rules the first time the result is
 * asked for, and keeps the result: validity first, then the database's reason when invalid.
 */
public class SpatialPolygonValidator extends LockingLazyVar<Pair<Boolean, String>> {

  private final SpatialPolygon _polygon;

  public SpatialPolygonValidator(SpatialPolygon polygon) {
    _polygon = polygon;
  }

  @Override
  protected Pair<Boolean, String> init() {
    String wellKnownText = _polygon.getWellKnownText();
    if (wellKnownText == null) {
      // A polygon read from a stream has no text of its own, so its parsed shape is written out.
      wellKnownText = SpatialPolygonWKTTransformer.toWellKnownText(SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon(_polygon));
    }
    return DatabaseDependencies.getDatabase().getDBSupport().validateSpatialGeometry(wellKnownText);
  }
}
