/*
 * Holds a column precision and scale set through setters, and passes them to a new
 * DecimalPersistenceHandler on each getPersistenceHandler call.
 */
package gw.datatype.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * A decimal number of the given precision and scale. Handlers not given here are the data type's
 * defaults.
 */
public class DecimalDataTypeDef implements IDataTypeDef {
  /**
   * Both stay 0 until their setter is called.
   */
  private int _precision;
  private int _scale;

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    // The setters must run first; the handler gets the int values as they are now, so later setter
    // calls leave a handler already built unchanged.
    return new DecimalPersistenceHandler(_precision, _scale);
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }

  public void setPrecision(int precision) {
    _precision = precision;
  }

  public void setScale(int scale) {
    _scale = scale;
  }
}
