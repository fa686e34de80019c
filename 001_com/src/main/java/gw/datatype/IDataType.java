package gw.datatype;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Map;

/**
 * A named db.xml data type with its parameters. Its persistence, constraint and presentation
 * details are reached through the as...DataType views.
 */
public interface IDataType {

  String getName();

  Map<String, String> getParameters();

  /**
   * The type of the values this data type holds.
   */
  IType getValueType();

  /**
   * Converts a string to a value of this data type for the given property; null gives null.
   */
  Object parseValue(IPropertyInfo property, String strValue);

  IPersistentDataType asPersistentDataType();

  IConstrainedDataType asConstrainedDataType();

  IPresentableDataType asPresentableDataType();
}
