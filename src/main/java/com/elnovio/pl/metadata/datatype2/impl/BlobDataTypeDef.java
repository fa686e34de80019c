/*
 * Defines a binary large object data type that supplies only a persistence handler, mapped to a
 * JDBC BLOB column. The value, constraints and presentation getters return null, so none of those
 * handlers exists for this type.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import gw.datatype.GWJdbcType;
import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class BlobDataTypeDef implements IDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new SimplePersistenceHandler(GWJdbcType.BLOB);
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  /**
   * Adds no errors, so any property declared with this type passes validation unchanged.
   */
  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }
}
