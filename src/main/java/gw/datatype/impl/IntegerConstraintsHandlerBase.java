/*
 * Validates int property values against a range from getRange, both for text typed by a user and
 * for values set on a bean, and builds SQL predicates over the INTEGER column for the consistency
 * checker and the loader. User text is parsed first, then range-checked; bean values are
 * range-checked only in strict mode. Every range failure is raised by
 * NumberConstraintsHandlers.checkRange.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.IIntegerConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

public abstract class IntegerConstraintsHandlerBase implements IIntegerConstraintsHandler {
  private int parseUserInput(IPropertyInfo property, String stringValue) {
    try {
      return NumberFormatUtil.parseInt(stringValue);
    }
    catch (Exception e) {
      // Any parse failure, whatever its type, is rethrown as a PLDataTypeException that carries
      // the original exception, its message and the NotAnInteger tag.
      throw new PLDataTypeException(e, property, stringValue, e.getMessage(),
          new DisplayKey("Java.Validation.Number.NotAnInteger").getTag());
    }    
  }

  public void validateUserInput(Object namedContext, IPropertyInfo property, String stringValue) {
    checkRange(namedContext, property, parseUserInput(property, stringValue));
  }

  public void validateValue(Object bean, IPropertyInfo property, Object value) {
    if (DataTypes.isStrict()) {
      checkRange(bean, property, (Integer)value);
    }
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName) {
    // Consistency checking and loader validation share one predicate, so both flag the same rows.
    return getSqlPredicates(columnName);
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName) {
    return getSqlPredicates(columnName);
  }

  private void checkRange(final Object namedContext, final IPropertyInfo property, final int value) {
    NumberConstraintsHandlers.checkRange(getRange(namedContext, property), property, value);
  }

  private Iterable<? extends CharSequence> getSqlPredicates(final String columnName) {
    // integer doesn't use a namedContext currently, so there isn't much point in passing one to getRange here
    return NumberConstraintsHandlers.getRangeSqlPredicates(getRange(null, null), GWJdbcType.INTEGER, columnName);
  }
}
