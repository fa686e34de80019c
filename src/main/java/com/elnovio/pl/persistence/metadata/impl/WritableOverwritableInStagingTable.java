/*
 * Read and write access to a flag for overwriting in the staging table.
 */
package com.elnovio.pl.persistence.metadata.impl;

public interface WritableOverwritableInStagingTable {
  boolean overwrittenInStagingTable();

  void setOverwrittenInStagingTable(boolean b);
}
