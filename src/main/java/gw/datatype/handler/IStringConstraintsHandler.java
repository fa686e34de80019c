package gw.datatype.handler;

import gw.lang.reflect.IPropertyInfo;

public interface IStringConstraintsHandler extends IDataTypeConstraintsHandler {

  /**
   * Maximum length of the string, or null if there is none.
   */
  Integer getLength(Object ctx, IPropertyInfo property);
}
