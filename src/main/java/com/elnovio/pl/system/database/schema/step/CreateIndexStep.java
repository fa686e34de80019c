/*
 * Upgrade step carrying supplied SQL that creates an index on a table. The table goes to the
 * statistics-updating base and the index description becomes the object name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class CreateIndexStep extends UpdateDatabaseStatisticsAfterStep 
{
  public CreateIndexStep( final AbstractTable dbtable, String indexDesc, String sql ) 
  {
    super( OrderKeys.CREATE_INDEX, dbtable );
    setTblName( dbtable.getName() );
    setObjName( indexDesc );
    setSql( sql );
  }
}
