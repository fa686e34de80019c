package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

public class DBStagingTableUpdateStatisticsWrapper extends DBStagingTableItemWrapper {

  /**
   * Pairs one staging table with its statistics-update load operation.
   */
  public DBStagingTableUpdateStatisticsWrapper(DBStagingTable stagingTable, LoadOperation operation) {
    super(stagingTable, operation);
  }

}
