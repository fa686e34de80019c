/*
 * Upgrade step carrying supplied SQL that creates a table; the recorded name comes from the
 * tableName argument, not the table object.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class CreateTableStep extends UpdateDatabaseStatisticsAfterStep
{
  public CreateTableStep( final AbstractTable dbtable, String tableName, String sql )
  {
    super( OrderKeys.CREATE_TABLE, dbtable );
    setTblName( tableName );
    setSql( sql );
  }
}
