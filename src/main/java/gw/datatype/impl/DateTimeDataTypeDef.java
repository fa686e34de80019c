/*
 * Names the handlers of the date-time data type; each getter that returns a handler builds a new
 * instance on every call.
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
 * A point in time, stored as a timestamp. Handlers not given here are the data type's defaults.
 */
public class DateTimeDataTypeDef implements IDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  /**
   * The handler accepts any parsed date with its time of day and adds no database predicates.
   */
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new DateTimeConstraintsHandler();
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new DatePersistenceHandler();
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  /**
   * The body is empty, so no errors are added for any property.
   */
  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }
}
