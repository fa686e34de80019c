package gw.datatype.impl;

import gw.lang.reflect.IPropertyInfo;

import java.util.Collections;

/**
 * Constraints of a date and time property: any text that parses as a date is accepted, time of
 * day included, and stored values are not checked further.
 */
public class DateTimeConstraintsHandler extends DateConstraintsHandlerBase
{
  @Override
  protected void validateUserDate( Object ctx, IPropertyInfo property, java.util.Date dateValue )
  {
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    return Collections.emptyList();
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates( String columnName )
  {
    return Collections.emptyList();
  }
}
