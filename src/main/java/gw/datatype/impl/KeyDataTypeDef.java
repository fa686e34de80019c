package gw.datatype.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * The primary key of an entity's row, a 64-bit number. Handlers not given here are the data type's defaults.
 */
public class KeyDataTypeDef implements IDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new PrimaryKeyPersistenceHandler();
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }
}
