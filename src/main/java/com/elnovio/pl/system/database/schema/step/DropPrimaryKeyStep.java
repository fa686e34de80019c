/*
 * Upgrade step that drops a table's primary key, using catalog-support SQL generated from the
 * table name alone.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropPrimaryKeyStep extends SQLStep 
{
  public DropPrimaryKeyStep( String tablename ) 
  {
    super( OrderKeys.DROP_PRIMARY_KEY );
    setTblName( tablename );
    setSql( this.getDBCatalogSupport().getDropPrimaryKeySQL( tablename ) );
  }
}
