/*
 * Groups the per-instance tables of one name into a single cluster-wide table, with ordering by
 * that name.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.HashMap;
import java.util.Map;

public class OracleClusterTableImpl
    extends OracleSafeFileNameableImpl
    implements OracleClusterTable {
  private Map<OracleInstance, OracleTable> _tablesByInstance = new HashMap<OracleInstance, OracleTable>();

  public OracleClusterTableImpl(String name) {
    super(name);
  }

  /**
   * The cast throws ClassCastException if the argument is not an OracleClusterTable.
   */
  public int compareTo(Object obj) {
    String otherName = ((OracleClusterTable) obj).getName();
    return getName().compareTo(otherName);
  }

  /**
   * Holds one table per instance; adding a second table for the same instance replaces the first.
   */
  public void addInstanceTable(OracleTable oracleTable) {
    _tablesByInstance.put(oracleTable.getOracleInstance(), oracleTable);
  }
}
