/*
 * Drops every index the database catalog reports for one table, one catalog-supplied drop
 * statement per index. When at least one drop is produced, it also registers the table with the
 * upgrader context for a statistics update.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

public class DropAllIndexesVersionTrigger extends AbstractDDLVersionTrigger {
  private AbstractDBTable _table;


  public DropAllIndexesVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
    _table = table;
  }

  public String getDescription() {
    return "Drop all indexes for "+_table.getName();
  }

  protected boolean isDDLNecessary(Upgrader upgrader) {
    return true;
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    // Index names come from the live catalog, not from the data model.
    String[] indexNames = getDatabase().getDBCatalogSupport().getNamesOfAllExistingIndexes(_table.getName());
    WrappedSQLStatement [] sqls = new WrappedSQLStatement[indexNames.length];
    
    for( int ctr=0; ctr < sqls.length; ctr++ ) {
      String indexName = indexNames[ctr];
      sqls[ctr] = new WrappedSQLStatement(getDatabase().getDBCatalogSupport().getDropIndexSQL(_table.getName(),indexName),"Drop index "+indexName+" on "+ _table.getName(),SQLStatementType.TC_DROPINDEX,_table.getName());
    }

    // A table with no indexes gets no drops and is not registered for statistics.
    if (sqls.length > 0) {
      upgrader.getUpgraderContext().addAbstractTableForUpdateStatistics(_table);
    }

    return sqls;
  }


}
