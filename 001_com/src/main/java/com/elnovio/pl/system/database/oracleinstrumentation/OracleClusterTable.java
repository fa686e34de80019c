package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

/**
 * Table name seen across the cluster, ordered by name, holding one table per instance.
 */
public interface OracleClusterTable
    extends Nameable, Comparable {
  public void addInstanceTable(OracleTable oracleTable);
}
