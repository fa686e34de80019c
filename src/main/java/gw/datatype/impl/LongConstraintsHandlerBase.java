/*
 * Validates long property values against a range from getRange, both for user-entered text and for
 * values set on a bean, and builds SQL predicates over the BIGINT column for the consistency
 * checker and the loader. Text is parsed with NumberFormatUtil and then range-checked; bean values
 * are checked only in strict mode. Range failures come from NumberConstraintsHandlers.checkRange.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.ILongConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.gs.IGosuClassObject;

public abstract class LongConstraintsHandlerBase implements ILongConstraintsHandler {
  private long parseUserInput(IPropertyInfo property, String stringValue) {
    try {
      return NumberFormatUtil.parseLong(stringValue);
    }
    catch (Exception e) {
      // Wraps any parse failure in a PLDataTypeException with the cause, its message and the
      // NotALongInteger tag.
      throw new PLDataTypeException(e, property, stringValue, e.getMessage(),
          new DisplayKey("Java.Validation.Number.NotALongInteger").getTag());
    }    
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(final String columnName) {
    return getSqlPredicates(columnName);
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(final String columnName) {
    return getSqlPredicates(columnName);
  }

  public void validateUserInput(Object namedContext, IPropertyInfo property, String stringValue) {
    checkRange(namedContext, property, parseUserInput(property, stringValue));
  }
  /**
   * Java picks this overload when the context's static type is IGosuClassObject; it behaves the
   * same as the Object overload.
   */
  public void validateUserInput(IGosuClassObject namedContext, IPropertyInfo property, String stringValue) {
    checkRange( namedContext, property, parseUserInput(property, stringValue) );
  }

  public void validateValue(Object bean, IPropertyInfo property, Object value) {
    if (DataTypes.isStrict()) {
      // The cast to Long is unboxed into the long parameter of the private checkRange below.
      checkRange(bean, property, (Long)value);
    }
  }

  private void checkRange(final Object namedContext, final IPropertyInfo property, final long value) {
    NumberConstraintsHandlers.checkRange(getRange(namedContext, property), property, value);
  }

  private Iterable<? extends CharSequence> getSqlPredicates(final String columnName) {
    // long doesn't use a namedContext currently, so there isn't much point in passing one to getRange here
    return NumberConstraintsHandlers.getRangeSqlPredicates(getRange(null, null), GWJdbcType.BIGINT, columnName);
  }
}
