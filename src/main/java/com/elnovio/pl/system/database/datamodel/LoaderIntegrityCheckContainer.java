/*
 * Declares the contract for per-table load bookkeeping: source and staging row and block counts,
 * the bounds of newly assigned IDs, SQL integrity checks attached to the table, and a generic
 * object slot.
 */
package com.elnovio.pl.system.database.datamodel;

import java.util.List;

/**
 * Per-table load state. LoaderContextElement implements it and also rescales index block estimates
 * when the staging block count is set.
 */
public interface LoaderIntegrityCheckContainer {
  long getNumRowsInSourceTable();
  void setNumRowsInSourceTable(final long numRowsInSourceTable);
  long getNumRowsInStagingTable();
  void setNumRowsInStagingTable(final long numRowsInStagingTable);
  /**
   * Block counts are int, while row counts are long.
   */
  void setNumBlocksInStagingTable(final int numBlocksInStagingTable);
  /**
   * Adds to the staging row count, while the setter above replaces it.
   */
  void increaseNumRowsInStagingTable(final long additionalRowsInStagingTable);
  LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext();
  long getFirstNewID();
  void setFirstNewID(final long firstNewID);
  long getLastNewID();
  void setLastNewID(final long lastNewID);
  IDRange getNewIDRange();
  DBStagingTable getStagingTable();
  int getNumBlocksInSourceTable();
  int getNumBlocksInStagingTable();
  /**
   * Returns a raw List, so callers cast elements themselves.
   */
  List getLoaderIntegrityCheckContainerIndexes();
  void addLoaderIntegrityCheck(final LoaderSQLIntegrityCheck loaderIntegrityCheck);
  List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks();
  /**
   * The slot is typed Object, so the interface fixes no content type.
   */
  void storeObject(final Object object);
  Object getStoredObject();
}
