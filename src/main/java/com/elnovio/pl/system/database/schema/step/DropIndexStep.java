/*
 * Upgrade step carrying supplied drop-index SQL. It records the table and index names plus a
 * display string built from the indexed column names.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropIndexStep extends SQLStep 
{
  public DropIndexStep( String tablename, String indexname, String[] columnsindexed, String sql ) 
  {
    super( OrderKeys.DROP_INDEX );
    setTblName( tablename );
    setObjName( indexname );
    setColName( getDisplayStringForKeyColumnNames( columnsindexed ) );
    setSql( sql );
  }
}
