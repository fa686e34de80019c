/*
 * Pairs one staging table with the load operation that records its clear-overwritten work;
 * DataModelClearOverwrittenWrapper builds one per staging table.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

/**
 * Wrapper for the DBStagingTable#clearOverwritten step.
 */
public class DBStagingTableClearOverwrittenWrapper extends DBStagingTableItemWrapper {

  public DBStagingTableClearOverwrittenWrapper(DBStagingTable stagingTable, LoadOperation operation) {
    super(stagingTable, operation);
  }

}
