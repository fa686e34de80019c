package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Counts each ASH sample row of this listener's instance against the session's module, machine and
 * program.
 */
public class AggregatedASHEventListenerByInstanceID extends ASHEventListenerBase {

  public AggregatedASHEventListenerByInstanceID(OracleInstance oracleInstance) {
    super(oracleInstance);
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances, or with no instance value, are ignored entirely.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      _oracleInstance.incrementASHEventCounts(row[_moduleIndex], row[_machineIndex], row[_programIndex]);
    }
  }

  @Override
  public void close() {
  }
}
