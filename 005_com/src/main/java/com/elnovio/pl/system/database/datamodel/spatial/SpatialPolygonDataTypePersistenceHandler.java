/*
 * Persists spatial polygon values under the spatial-polygon JDBC type, and sizes each value by its
 * well-known text.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import com.elnovio.pl.system.cache2.SizeOfUtil;

import gw.api.database.spatial.SpatialPolygon;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.impl.DataTypePersistenceHandlerBase;

public class SpatialPolygonDataTypePersistenceHandler extends DataTypePersistenceHandlerBase implements IDataTypePersistenceHandler {

  @Override
  public GWJdbcType getJdbcType() {
    return GWJdbcType.SPATIAL_POLYGON;
  }

  public int getSize(Object beanValue) {
    // The cast is unchecked, so a bean value of another type throws ClassCastException and null
    // throws NullPointerException.
    return SizeOfUtil.sizeOf(((SpatialPolygon) beanValue).getWellKnownText());
  }
}
