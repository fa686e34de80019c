/*
 * Removes the temporary copy of one table during a schema upgrade. The constructor keeps the table
 * and reads its name. isDDLNecessary reports whether the temporary table exists, and
 * getDDLStatements builds a single drop statement for it through the database's catalog support.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

public class DropTempTableVersionTrigger extends AbstractDDLVersionTrigger {
  public DropTempTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
    // The name is read once and used only for the description. The temporary table name is instead
    // fetched from the table each time it is needed.
    _tableName = _table.getName();
  }

  public String getDescription() {
    return "Drop temp table for " + _tableName;
  }

  protected boolean isDDLNecessary(Upgrader upgrader) {
    String tempTableName =_table.getTempTableName();
    // When no temporary table is present there is nothing to drop, so this returns false.
    return tableExists(tempTableName);
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
    String tempTableName =_table.getTempTableName();
    // The single statement is tagged as a drop-table statement against the temporary table name,
    // with a readable label for instrumentation.
    return new WrappedSQLStatement[] {new WrappedSQLStatement(dbCatalogSupport.getDropTableSQL(tempTableName),
                                                              "Drop temporary table " + tempTableName,
                                                              SQLStatementType.TC_DROPTABLE,
                                                              tempTableName)};
  }

  private AbstractDBTable _table;
  private String _tableName;

}
