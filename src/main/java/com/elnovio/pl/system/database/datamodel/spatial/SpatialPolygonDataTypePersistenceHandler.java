/*
 * Maps spatial polygon values to the polygon JDBC type, sizes each value by its well-known text,
 * and records whether the column gets a spatial index.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import com.elnovio.pl.system.cache2.SizeOfUtil;

import gw.api.database.spatial.SpatialPolygon;
import gw.datatype.GWJdbcType;
import gw.datatype.impl.DataTypePersistenceHandlerBase;

public class SpatialPolygonDataTypePersistenceHandler extends DataTypePersistenceHandlerBase implements ISpatialPersistenceHandler {
  private final boolean _createSpatialIndex;

  public SpatialPolygonDataTypePersistenceHandler(Boolean createSpatialIndex) {
    // As with the point handler, null counts as true and only an explicit false turns the index
    // off.
    this._createSpatialIndex = createSpatialIndex == null || createSpatialIndex;
  }

  @Override
  public GWJdbcType getJdbcType() {
    return GWJdbcType.SPATIAL_POLYGON;
  }

  @Override
  public int getSize(Object beanValue) {
    SpatialPolygon spatialPolygon = (SpatialPolygon) beanValue;
    // Size of the WellKnownText representation
    return SizeOfUtil.sizeOf(spatialPolygon.getWellKnownText());
  }

  @Override
  public boolean createSpatialIndex() {
    return _createSpatialIndex;
  }
}
