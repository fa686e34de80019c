/*
 * Builds an upgrade step that drops the named table, using drop SQL from the database's catalog
 * support.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropTableStep extends SQLStep
{
  public DropTableStep( String tablename)
  {
    super( OrderKeys.DROP_TABLE );
    setTblName( tablename );
    final String sql = getDatabase().getDBCatalogSupport().getDropTableSQL(tablename);
    setSql( sql );
  }
}
