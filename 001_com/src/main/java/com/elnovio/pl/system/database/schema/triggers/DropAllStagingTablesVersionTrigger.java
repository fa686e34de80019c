/*
 * Drops each staging table that the data model declares and that currently exists in the database,
 * one DROP statement per table. The statement text comes from getDropTableStatement, and the
 * result follows the order of the data model's staging table list.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

public class DropAllStagingTablesVersionTrigger extends AbstractDDLVersionTrigger {
  public DropAllStagingTablesVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public String getDescription() {
    return "Drop all staging tables";
  }

  /**
   * Always true; the statement list may still be empty if no staging table exists.
   */
  protected boolean isDDLNecessary(Upgrader upgrader) {
    return true;
  }

  protected WrappedSQLStatement[] getDDLStatements(Upgrader upgrader) {
    List sqlList = new ArrayList();
    List<DBStagingTable> stagingTables = getDatabase().getDataModel().getDBStagingTables();

    for (int index = 0; index < stagingTables.size(); index++) {
      DBStagingTable stagingTable = stagingTables.get(index);
      // Declared tables absent from the database are skipped, so a database with no staging tables
      // yields an empty array.
      if (tableExists(stagingTable.getName())) {
        WrappedSQLStatement sql = new WrappedSQLStatement(getDropTableStatement(upgrader, stagingTable),
                "Drop table " + stagingTable.getName(),
                SQLStatementType.TC_DROPTABLE,
                stagingTable.getName());
        sqlList.add(sql);
      }
    }

    return (WrappedSQLStatement[]) sqlList.toArray(new WrappedSQLStatement[sqlList.size()]);
  }

}
