/*
 * Spatial point data type definition. Each call builds a new point persistence handler from the
 * inherited create-spatial-index flag, which may be null.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.system.database.datamodel.spatial.SpatialPointDataTypePersistenceHandler;

import gw.datatype.handler.IDataTypePersistenceHandler;

public class SpatialPointDataTypeDef extends BaseSpatialDataTypeDef {
  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new SpatialPointDataTypePersistenceHandler(isCreateSpatialIndex());
  }
}
