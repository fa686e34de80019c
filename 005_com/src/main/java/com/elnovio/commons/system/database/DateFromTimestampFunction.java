/*
 * Turns a timestamp column into a date-only value. It uses SQL supplied by the current database
 * support as a whole expression rather than as a function call.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * Calculates the date from the timestamp which it takes as an input
 */
public class DateFromTimestampFunction extends ExpressionBasedSQLFunctionImpl
{
  public DateFromTimestampFunction(IEntityPropertyInfo timestamp)
  {
    super("DATEFFROMTIMESTAMP", getDateFromTimestampSQL(), timestamp);
  }

  private static String getDateFromTimestampSQL()
  {
    // The "${1}" argument stays in the returned SQL as a placeholder.
    String sql = DatabaseDependencies.getDatabase().getDBSupport().getDateFromTimestampSQL("${1}");
    // Need to escape single quotes on Postgres
    if (DBType.getCurrentType().isPostgreSQL()) {
      // On PostgreSQL each single quote is doubled, so 'x' becomes ''x''. SQL that already holds a
      // doubled quote is rejected rather than escaped twice.
      if (sql.contains("''")) {
        throw new IllegalStateException("Did not expected DateFromTimestamp SQL to contain two single-quotes");
      }
      sql = sql.replaceAll("'","''");
    }
    return sql;
  }

  @Override
  public IDataType getDataTypeForColumn() {
    return PLDataTypes.dateonly();
  }

  @Override
  public String wrapInFunctionName( final String value )
  {
    return value;
  }
}
