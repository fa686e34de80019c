/*
 * Upgrade step that runs supplied delete SQL against a table, with the SQL also used as object
 * name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DeleteRowsStep extends SQLStep 
{
  public DeleteRowsStep( String tablename, String sql ) 
  {
    super( OrderKeys.DELETE_ROWS );
    setTblName( tablename );
    setObjName( sql );
    setSql( sql );
  }      
}
