/*
 * Rejects dates later than the system clock's current time, both for user-entered dates and for
 * values set on a bean, and supplies one SQL predicate that selects rows dated after the
 * database's current timestamp for the consistency checker and the loader.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collections;
import java.util.Date;

public class PastDateTimeConstraintsHandler extends DateConstraintsHandlerBase {

  public void validateUserDate(Object bean, IPropertyInfo property, Date date) {
    checkInPast(property, date);
  }

  public void validateValue(Object bean, IPropertyInfo property, Object value) {
    // Unlike the number handlers, this check runs whether or not strict mode is on.
    checkInPast(property, (Date)value);
  }

  private void checkInPast(final IPropertyInfo property, final Date value) {
    // A date equal to the current time passes; only strictly later dates fail.
    if (value.after(PLDependencies.getSystemClock().getDateTime())) {
      throw new PLDataTypeException(property, value, DisplayKey.get("Java.Validation.Field.FieldFutureDateException.Reason"),
          new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Date.FutureDate").getTag());
    }
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(final String columnName) {
    return getSqlPredicates(columnName);
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(final String columnName) {
    return getSqlPredicates(columnName);
  }

  private Iterable<? extends String> getSqlPredicates(final String columnName) {
    // Uses the database's current timestamp expression, not the system clock read by checkInPast.
    return Collections.singletonList(columnName + " > " + DatabaseDependencies.getDatabase().getDBSupport().getCurrentTimestampExpressionSQL());
  }
}
