package com.elnovio.pl.domain.extract.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;

import entity.Extractable;

public class ExtractableImpl {
  private static final long TAGGED = 1;
  private static final ThreadLocal<Long> _archivePartition = new ThreadLocal<Long>();

  private ExtractableImpl() {
  }

  public static boolean isArchiveReady(Extractable root) {
    return root.getFieldValue(Extractable.ARCHIVEPARTITION_DYNPROP.get(root.getIntrinsicType())) != null;
  }

  /**
   * Sets the archive partition for the current thread, if the database needs unique partition ids.
   *
   * @param partition the archive partition
   */
  public static void setPartition(Long partition) {
    // The value stays on this thread until it is set again.
    if (DatabaseDependencies.getDatabase().getDBSupport().needsUniquePartitionIDs()) {
      _archivePartition.set(partition);
    }
  }

  /**
   * Get the archive partition to set when tagging an entity in the database as needing to be
   * archived.
   *
   * @return
   *          the current thread's archive partition or TAGGED (1)
   */
  public static long getPartition() {
    // When unique partition IDs are needed, setPartition must first run on this thread, or this
    // throws. Otherwise the constant 1 is returned and any set value is ignored.
    if (DatabaseDependencies.getDatabase().getDBSupport().needsUniquePartitionIDs()) {
      Long partition = _archivePartition.get();
      if (partition == null) {
        throw new IllegalStateException("Archive partition is null");
      }
      return partition;
    }
    else {
      return TAGGED;
    }
  }
}
