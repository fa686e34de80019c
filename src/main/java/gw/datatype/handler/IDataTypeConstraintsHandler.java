package gw.datatype.handler;

import gw.lang.reflect.IPropertyInfo;

/**
 * Checks values of a data type. Subinterfaces add length, range, scale and currency limits.
 */
public interface IDataTypeConstraintsHandler {

  /**
   * Checks the raw text a user typed; throws a DataTypeException when it does not fit.
   */
  void validateUserInput(Object ctx, IPropertyInfo property, String strValue);

  /**
   * Checks a value already converted to the property's type; throws a DataTypeException when it
   * does not fit.
   */
  void validateValue(Object ctx, IPropertyInfo property, Object value);

  /**
   * SQL predicates on the column that hold for valid values, used by the consistency checker.
   */
  Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName);

  /**
   * SQL predicates on the column that hold for valid values, used by the loader's integrity checks.
   */
  Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName);
}
