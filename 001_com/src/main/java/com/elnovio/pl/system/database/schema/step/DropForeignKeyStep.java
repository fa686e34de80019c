/*
 * Builds an upgrade step that drops a foreign key constraint by name from a table, with SQL the
 * catalog support generates from both names.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

public class DropForeignKeyStep extends SQLStep
{
  public DropForeignKeyStep( String tablename, String fkConstraintName )
  {
    super( OrderKeys.DROP_FOREIGN_KEY );
    setTblName( tablename );
    setObjName( fkConstraintName );
    setSql( this.getDBCatalogSupport().getDropForeignKeyByFKNameSQL(
     tablename, fkConstraintName ) );
  }
}
