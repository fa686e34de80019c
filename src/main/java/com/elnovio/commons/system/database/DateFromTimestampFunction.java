/*
 * Builds a date-only SQL expression from a timestamp property. It takes the SQL template from the
 * current database's support object, with ${1} as the argument placeholder.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * A SQL function to extract a date from a timestamp value
 */
public class DateFromTimestampFunction extends ExpressionBasedSQLFunctionImpl
{
  public DateFromTimestampFunction( IEntityPropertyInfo mainPropertyBeanPath )
  {
    super("DATEFFROMTIMESTAMP", getDateFromTimestampSQL(), mainPropertyBeanPath);
  }

  private static String getDateFromTimestampSQL() {
    // Resolved when each instance is constructed, so the current database must already be
    // available then.
    return DatabaseDependencies.getDatabase().getDBSupport().getDateFromTimestampSQL("${1}");
  }

  @Override
  public IDataType getDataTypeForColumn() {
    return PLDataTypes.dateonly();
  }
    
  @Override
  public String wrapInFunctionName(String fragment)
  {
    // Returns the fragment unchanged, so no AVG-style function name is wrapped around the
    // template-built expression.
    return fragment;
  }
}
