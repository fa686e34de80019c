package com.elnovio.pl.system.database.datamodel.spatial;

import gw.datatype.handler.IDataTypePersistenceHandler;

/**
 * Persistence handler for spatial columns that also decides whether a spatial index is built.
 */
public interface ISpatialPersistenceHandler extends IDataTypePersistenceHandler {
  /**
   * @return true to create the spatial index on the field column
   */
  boolean createSpatialIndex();
}
