package gw.datatype;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Map;

/**
 * A named db.xml data type with its parameters. Its persistence, constraint and presentation
 * details are reached through the as...DataType views.
 *
 * @param <T> the type of the values
 * @param <P> the kind of property the values belong to
 */
public interface IDataType<T, P extends IPropertyInfo> {

  String getName();

  Map<String, String> getParameters();

  /**
   * The type of the values this data type holds.
   */
  IType getValueType();

  /**
   * Converts a string to a value of this data type for the given property; null gives null.
   */
  T parseValue(P property, String strValue);

  IPersistentDataType asPersistentDataType();

  IConstrainedDataType asConstrainedDataType();

  IPresentableDataType asPresentableDataType();
}
