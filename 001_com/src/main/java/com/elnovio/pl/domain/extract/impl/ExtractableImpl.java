package com.elnovio.pl.domain.extract.impl;

import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.gen.ExtractableStub;
import com.elnovio.pl.system.database.DatabaseDependencies;

public class ExtractableImpl extends ExtractableStub implements Extractable {

  /**
   * Tag used for every graph when the database is not SQL Server.
   */
  private static final Integer TAGGED = 1;
  /**
   * Set per thread, and only on SQL Server. getPartition must run on the same thread as
   * setPartition.
   */
  private static final ThreadLocal<Integer> _archivePartition = new ThreadLocal<Integer>();

  public ExtractableImpl(Extractable owner) {
    super(owner);
  }

  /**
   * @param root can be any extractable bean, all in the root entity hierarchy
   */
  public static boolean isArchiveReady(Extractable root) {
    return root.getFieldValue(ARCHIVEPARTITION_DYNPROP.get(root.getEntityIntrinsicType())) != null;
  }

  public static void setPartition(Integer partition) {
    if (DatabaseDependencies.getDatabase().getDBType().isSQLServer()) {
      _archivePartition.set(partition);
    }
  }

  /**
   * @return integer to use to tag a graph.  This is the partition key value for SQL server,
   * and a constant for non-sql-server dbs
   */
  public static Integer getPartition() {
    if (DatabaseDependencies.getDatabase().getDBType().isSQLServer()) {
      final Integer partition = _archivePartition.get();
      if (partition == null) {
        // Reached when setPartition was not called on this thread first.
        throw new IllegalStateException("Archive partition is null");
      }
      return partition;
    }
    return TAGGED;
  }
}
