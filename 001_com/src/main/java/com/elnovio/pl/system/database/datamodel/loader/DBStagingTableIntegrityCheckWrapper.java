/*
 * Pairs a staging table and its load operation with a raw list of further wrappers for the
 * integrity check step.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.staging.LoadOperation;

import java.util.List;

/**
 * Wrapper for the DBStagingTable#doIntegrityCheck step.
 */
public class DBStagingTableIntegrityCheckWrapper extends DBStagingTableItemWrapper {
  private List _icWrappers;

  public DBStagingTableIntegrityCheckWrapper(DBStagingTable stagingTable, LoadOperation op, List icWrappers) {
    super(stagingTable, op);
    _icWrappers = icWrappers;
  }

  /**
   * Returns the same list reference passed to the constructor, neither copied nor checked.
   */
  public List getICWrappers() {
    return _icWrappers;
  }
}
