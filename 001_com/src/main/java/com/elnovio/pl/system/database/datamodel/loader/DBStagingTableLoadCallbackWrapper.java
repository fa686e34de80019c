/*
 * Pairs a staging table and its load operation with a raw list of load callback wrappers.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

import java.util.List;

public class DBStagingTableLoadCallbackWrapper extends DBStagingTableItemWrapper {

  private List _lcWrappers;

  public DBStagingTableLoadCallbackWrapper(DBStagingTable stagingTable, LoadOperation op, List lcWrappers) {
    super(stagingTable, op);
    _lcWrappers = lcWrappers;
  }

  /**
   * Returns the lcWrappers list given to the constructor, as the same reference.
   */
  public List getICWrappers() {
    return _lcWrappers;
  }
}
