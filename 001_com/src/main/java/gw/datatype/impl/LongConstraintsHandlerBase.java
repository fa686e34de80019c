/*
 * Checks long values against the range a subclass supplies: for typed text, for values set in
 * code, and as SQL predicates on a BIGINT column. Typed text is parsed and always range-checked.
 * Values set in code are checked only in strict mode.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.datatype.DataTypes;
import gw.datatype.JdbcType;
import gw.datatype.handler.ILongConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

public abstract class LongConstraintsHandlerBase implements ILongConstraintsHandler {

  private long parseUserInput(IPropertyInfo pi, String strValue) {
    try {
      return NumberFormatUtil.parseLong(strValue);
    } catch (Exception e) {
      // Any parse failure is rethrown as a not-a-long data type error that holds the original
      // text.
      throw new PLDataTypeException(e, pi, strValue, e.getMessage(), PLDisplayKeys.Java_Validation_Number_NotALongInteger.getTag());
    }
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName) {
    return getSqlPredicates(columnName);
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName) {
    return getSqlPredicates(columnName);
  }

  public void validateUserInput(Object ctx, IPropertyInfo pi, String strValue) {
    checkRange(ctx, pi, parseUserInput(pi, strValue));
  }

  public void validateValue(Object ctx, IPropertyInfo pi, Object value) {
    // Outside strict mode, values set in code are not checked at all.
    if (DataTypes.isStrict()) {
      checkRange(ctx, pi, (Long) value);
    }
  }

  private void checkRange(Object ctx, IPropertyInfo pi, long value) {
    NumberConstraintsHandlers.checkRange(getRange(ctx, pi), pi, value);
  }

  private Iterable<? extends CharSequence> getSqlPredicates(String columnName) {
    // Uses the range with null context and property, so that range must not depend on them.
    return NumberConstraintsHandlers.getRangeSqlPredicates(getRange(null, null), JdbcType.BIGINT, columnName);
  }
}
