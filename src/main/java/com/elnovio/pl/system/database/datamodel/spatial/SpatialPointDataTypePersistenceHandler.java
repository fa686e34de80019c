/*
 * Maps spatial point values to the point JDBC type with a fixed size, and records whether the
 * column gets a spatial index.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.datatype.GWJdbcType;
import gw.datatype.impl.DataTypePersistenceHandlerBase;

public class SpatialPointDataTypePersistenceHandler extends DataTypePersistenceHandlerBase implements ISpatialPersistenceHandler {
  private final boolean _createSpatialIndex;

  public SpatialPointDataTypePersistenceHandler(Boolean createSpatialIndex) {
    // Null counts as true, so the index is created unless false is passed.
    this._createSpatialIndex = createSpatialIndex == null || createSpatialIndex;
  }

  @Override
  public GWJdbcType getJdbcType() {
    return GWJdbcType.SPATIAL_POINT;
  }

  @Override
  public int getSize(Object beanValue) {
    return 40;
  }

  @Override
  public boolean createSpatialIndex() {
    return _createSpatialIndex;
  }
}
