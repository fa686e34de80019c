/*
 * Constraints for date-only fields. User input must have no time of day. Values set in code are
 * not checked here. SQL predicates flag rows whose column differs from its date-only form.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.IPropertyInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DateOnlyConstraintsHandler extends DateConstraintsHandlerBase
{
  @Override
  public void validateUserDate( Object ctx, IPropertyInfo property, java.util.Date dateValue )
  {
    checkHasNoTimeComponent(property, dateValue);
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    // don't check
  }


  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    // The consistency checker and the loader validation use the same predicate.
    return getSqlPredicates( columnName );
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates( String columnName )
  {
    return getSqlPredicates(columnName);
  }

  private void checkHasNoTimeComponent( IPropertyInfo property, java.util.Date dateValue )
  {
    // Calendar.getInstance uses the JVM default time zone, so midnight is judged in that zone.
    Calendar cal = Calendar.getInstance();
    cal.setTime(dateValue);
    // Any non-zero part fails, so even 00:00:00.001 is rejected.
    if (cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0 || cal.get(Calendar.SECOND) != 0 ||
        cal.get(Calendar.MILLISECOND) != 0) {
      throw new PLDataTypeException( property,
                                     dateValue,
                                     null,
                                     new DisplayKey("Java.Validation.Date.DateOnly").getTag());
    }
  }

  private
  Iterable<? extends String> getSqlPredicates( String columnName )
  {
    // A single predicate comparing the column with the database's date-from-timestamp expression;
    // a row matches when its value has a time part.
    return Collections.singletonList(columnName +
        " <> " + DatabaseDependencies.getDatabase().getDBSupport().getDateFromTimestampSQL( columnName ));
  }
}
