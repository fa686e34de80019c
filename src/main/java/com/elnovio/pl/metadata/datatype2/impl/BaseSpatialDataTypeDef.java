/*
 * Base class for spatial data type definitions. It returns null for the value, constraints and
 * presentation handlers, and it holds a create-spatial-index flag that the point and polygon
 * subclasses pass to their persistence handlers.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;

public abstract class BaseSpatialDataTypeDef extends FieldValidatorBasedDataTypeDef {

  @Override
  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  public Boolean isCreateSpatialIndex() {
    return _createSpatialIndex;
  }

  public void setCreateSpatialIndex(final Boolean createSpatialIndex) {
    _createSpatialIndex = createSpatialIndex;
  }

  /**
   * This is a boxed Boolean, so it stays null until the setter runs, and the getter hands it back
   * as is.
   */
  private Boolean _createSpatialIndex;
}
