/*
 * Persists spatial point values under the spatial-point JDBC type and reports a fixed size of 40
 * for every value, whatever the bean value holds.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.impl.DataTypePersistenceHandlerBase;

public class SpatialPointDataTypePersistenceHandler extends DataTypePersistenceHandlerBase implements IDataTypePersistenceHandler {

  @Override
  public GWJdbcType getJdbcType() {
    return GWJdbcType.SPATIAL_POINT;
  }

  public int getSize(Object beanValue) {
    return 40;
  }
}
