package com.elnovio.pl.metadata.datatype2;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collections;

/**
 * Used when a data type definition supplies no constraints handler: every value is accepted and
 * the database checks add no predicates.
 */
class DefaultConstraintsHandler implements IDataTypeConstraintsHandler
{
  public static final DefaultConstraintsHandler INSTANCE = new DefaultConstraintsHandler();

  private DefaultConstraintsHandler()
  {
  }

  @Override
  public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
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
