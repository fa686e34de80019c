/*
 * Upgrade step carrying supplied SQL that alters an index, recording the table name and the index
 * description as object name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class AlterIndexStep extends SQLStep
{
  public AlterIndexStep( final AbstractTable dbtable, String indexDesc, String sql ) 
  {
    super( OrderKeys.ALTER_INDEX );
    setTblName( dbtable.getName() );
    setObjName( indexDesc );
    setSql( sql );
  }
}
