/*
 * Static helpers for archiving. One checks whether a root has a value in its archive-partition
 * field. The other two set and read a per-thread partition, which only matters when the database
 * support needs unique partition IDs.
 */
package com.elnovio.pl.domain.extract.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;

import entity.Extractable;

public class ExtractableImpl {

  /**
   * Returned by getPartition whenever the database does not need unique partition IDs.
   */
  private static final Long TAGGED = 1L;
  private static final ThreadLocal<Long> _archivePartition = new ThreadLocal<Long>();

  private ExtractableImpl() {
  }

  public static boolean isArchiveReady(Extractable root) {
    return root.getFieldValue(Extractable.ARCHIVEPARTITION_DYNPROP.get(root.getIntrinsicType())) != null;
  }

  public static void setPartition(Long partition) {
    if (DatabaseDependencies.getDatabase().getDBSupport().needsUniquePartitionIDs()) {
      _archivePartition.set(partition);
    }
  }

  /**
   * Without unique partition IDs this always returns 1 and ignores setPartition. With them,
   * setPartition must already have run on the same thread, or this throws.
   */
  public static Long getPartition() {
    if (DatabaseDependencies.getDatabase().getDBSupport().needsUniquePartitionIDs()) {
      Long partition = _archivePartition.get();
      if (partition == null) {
        throw new IllegalStateException("Archive partition is null");
      } else {
        return partition;
      }
    } else {
      return TAGGED;
    }
  }
}
