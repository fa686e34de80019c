package gw.datatype.handler;

import gw.lang.reflect.IPropertyInfo;

/**
 * Turns the string form of a value into a value of the data type.
 */
public interface IDataTypeValueHandler {

  Object parseValue(IPropertyInfo property, String strValue);
}
