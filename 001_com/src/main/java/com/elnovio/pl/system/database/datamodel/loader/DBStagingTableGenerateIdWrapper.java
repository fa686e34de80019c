/*
 * Pairs a staging table with the load operation for its ID generation; DataModelGenerateIdWrapper
 * creates and replays one per staging table.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

public class DBStagingTableGenerateIdWrapper extends DBStagingTableItemWrapper {

  public DBStagingTableGenerateIdWrapper(DBStagingTable stagingTable, LoadOperation operation) {
    super(stagingTable, operation);
  }

}
