package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Counts each ASH sample row of this listener's instance against the session's client identifier.
 */
public class AggregatedASHEventListenerByClientID extends ASHEventListenerBase {

  public AggregatedASHEventListenerByClientID(OracleInstance oracleInstance) {
    super(oracleInstance);
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances, or with no instance value, are ignored entirely.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      _oracleInstance.incrementIdentifierCount(row[_clientIDIndex]);
    }
  }

  @Override
  public void close() {
  }
}
