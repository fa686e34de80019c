/*
 * Combines per-instance table statistics into cluster-wide figures for a single named table. One
 * OracleTable is kept per instance, and each numeric getter sums that statistic over all stored
 * instance tables. Tables are ordered by name.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * For a table analyzed across multiple instances of a cluster.
 */
class OracleClusterTableImpl
 extends OracleSafeFileNameableImpl
 implements OracleClusterTable {

  /**
   * At most one table per instance; adding another table for the same instance replaces the
   * earlier one.
   */
  private Map<OracleInstance, OracleTable> _tablesByInstance;

  public OracleClusterTableImpl(String name) {
    super(name);
    _tablesByInstance = new HashMap<OracleInstance, OracleTable>();
  }

  @Override
  public int compareTo(Object obj) {
    // The argument must be an OracleClusterTable, or the cast throws ClassCastException; the order
    // is plain string order of names.
    String otherName = ((OracleClusterTable) obj).getName();
    return getName().compareTo(otherName);
  }

  @Override
  public void addInstanceTable(OracleTable oracleTable) {
    _tablesByInstance.put(oracleTable.getOracleInstance(), oracleTable);
  }

  @Override
  public BigDecimal getNumberOfBeansLoaded() {
    // Starts from zero, so with no instance tables the result is zero; for example instance counts
    // of 3 and 5 give 8.
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfBeansLoaded());
    return sum;
  }

  @Override
  public BigDecimal getTotalNumberOfKeysLoadedDirectlyOrThroughArrays() {
    // Adds the per-instance values returned by getTotalNumberOfKeysLoadedDirectlyOrThroughArrays;
    // the remaining getters sum their own statistic the same way.
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getTotalNumberOfKeysLoadedDirectlyOrThroughArrays());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfKeysLoadedDirectly() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfKeysLoadedDirectly());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfArrayKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfArrayKeysLoaded());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfArrayMPKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfArrayMPKeysLoaded());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfViewBeanKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfViewBeanKeysLoaded());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfRowsInserted() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfRowsInserted());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfRowsUpdated() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfRowsUpdated());
    return sum;
  }

  @Override
  public BigDecimal getNumberOfRowsDeleted() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleTable oracleTable : _tablesByInstance.values())
      sum = sum.add(oracleTable.getNumberOfRowsDeleted());
    return sum;
  }

  @Override
  public OraclePersistedTable getInstanceTable(OracleInstance instance) {
    // Returns null for an instance that has no table added.
    return _tablesByInstance.get(instance);
  }
}
