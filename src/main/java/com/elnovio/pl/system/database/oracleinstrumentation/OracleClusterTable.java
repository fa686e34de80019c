/*
 * Combines the same-named table from each instance, exposing per-table counts of loaded beans and
 * keys and of inserted, updated and deleted rows.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;
import java.math.BigDecimal;

/**
 * Table name seen across the cluster, ordered by name, holding one table per instance.
 */
public interface OracleClusterTable
    extends Nameable, Comparable {
  public void addInstanceTable(OracleTable oracleTable);

  BigDecimal getNumberOfBeansLoaded();

  BigDecimal getTotalNumberOfKeysLoadedDirectlyOrThroughArrays();

  BigDecimal getNumberOfKeysLoadedDirectly();

  BigDecimal getNumberOfArrayKeysLoaded();

  BigDecimal getNumberOfArrayMPKeysLoaded();

  BigDecimal getNumberOfViewBeanKeysLoaded();

  BigDecimal getNumberOfRowsInserted();

  BigDecimal getNumberOfRowsUpdated();

  BigDecimal getNumberOfRowsDeleted();

  /**
   * Returns an OraclePersistedTable, which is a different type from the OracleTable accepted by
   * addInstanceTable.
   */
  OraclePersistedTable getInstanceTable(OracleInstance instance);
}
