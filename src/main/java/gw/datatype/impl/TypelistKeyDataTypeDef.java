package gw.datatype.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * The key of a typelist table's row, stored as an integer. Value, constraints and presentation are
 * left to the data type's defaults.
 */
public class TypelistKeyDataTypeDef implements IDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return null;
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return null;
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new TypelistKeyPersistenceHandler();
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return null;
  }

  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
  }
}
