/*
 * Upgrade step carrying supplied SQL that drops a stored procedure, recording the procedure name
 * and the given table name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropStoredProcedureStep extends SQLStep
{
  public DropStoredProcedureStep( String tablename, String name, String sql )
  {
    super( OrderKeys.DROP_STORED_PROCEDURE );
    setTblName( tablename );
    setObjName( name );
    setSql( sql );
  }
}
