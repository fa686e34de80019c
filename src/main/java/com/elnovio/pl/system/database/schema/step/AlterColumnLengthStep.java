/*
 * Upgrade step carrying supplied SQL that changes a column's length. It takes the table from the
 * column itself and records both names for reporting.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class AlterColumnLengthStep extends UpdateDatabaseStatisticsAfterStep
{
  public AlterColumnLengthStep( final SourceColumn dbcolumn, String sql )
  {
    super( OrderKeys.ALTER_COLUMN_LENGTH, dbcolumn.getTable() );
    setTblName( dbcolumn.getTable().getName() );
    setColName( dbcolumn.getName() );
    setSql( sql );
  }
}
