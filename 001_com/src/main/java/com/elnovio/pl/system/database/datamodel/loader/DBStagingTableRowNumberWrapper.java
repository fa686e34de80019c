/*
 * Pairs a staging table with the load operation for its row-number step, adding nothing to the
 * base wrapper's two fields.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

public class DBStagingTableRowNumberWrapper extends DBStagingTableItemWrapper {

  public DBStagingTableRowNumberWrapper(DBStagingTable stagingTable, LoadOperation operation) {
    super(stagingTable, operation);
  }

}
