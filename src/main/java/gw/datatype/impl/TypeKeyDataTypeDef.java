package gw.datatype.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * A typekey of an entity, stored as the integer key of its typelist row. Value, constraints and
 * presentation are left to the data type's defaults.
 */
public class TypeKeyDataTypeDef implements IDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new TypeKeyPersistenceHandler();
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }
}
