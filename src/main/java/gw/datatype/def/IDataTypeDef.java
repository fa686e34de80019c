package gw.datatype.def;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * Definition of a data type: its parameters are set as properties, and it supplies the handlers.
 * Any handler may be null, in which case the default one is used.
 */
public interface IDataTypeDef {

  IDataTypeValueHandler getValueHandler();

  IDataTypeConstraintsHandler getConstraintsHandler();

  IDataTypePersistenceHandler getPersistenceHandler();

  IDataTypePresentationHandler getPresentationHandler();

  /**
   * Reports through errors whatever is wrong with this definition's parameters for the property.
   */
  void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors);
}
