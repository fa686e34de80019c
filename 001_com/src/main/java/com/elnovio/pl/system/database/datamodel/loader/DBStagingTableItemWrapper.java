/*
 * Package-private base for the per-table wrappers: it holds a staging table and the load operation
 * that tracks work on it, both fixed at construction.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

class DBStagingTableItemWrapper {
  private DBStagingTable _stagingTable;
  private LoadOperation _loadOperation;

  /**
   * Protected, so only subclasses create instances; neither argument is checked for null.
   */
  protected DBStagingTableItemWrapper(DBStagingTable stagingTable, LoadOperation loadOperation) {
    _stagingTable = stagingTable;
    _loadOperation = loadOperation;
  }

  public LoadOperation getLoadOperation() {
    return _loadOperation;
  }

  public DBStagingTable getStagingTable() {
    return _stagingTable;
  }
}
