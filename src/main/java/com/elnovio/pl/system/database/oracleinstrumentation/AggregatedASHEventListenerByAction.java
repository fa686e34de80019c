package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Records, on each ASH sample of this listener's instance, the actions of our module its sessions
 * ran, and marks those actions as found in ASH.
 */
public class AggregatedASHEventListenerByAction extends ASHEventListenerBase {

  public AggregatedASHEventListenerByAction(OracleInstance oracleInstance) {
    super(oracleInstance);
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances, or with no instance value, are ignored entirely.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      String module = row[_moduleIndex];
      String action = row[_actionIndex];
      if (action != null && module != null && module.equals(_ourModuleName)) {
        OracleAction oracleAction = _oracleInstance.addActionForOurModule(action);
        oracleAction.markFoundInASH();
        ASHSampleTimeAndID ashSample = getASHSample(row);
        ashSample.addAction(oracleAction);
        oracleAction.addASHEvent(action, row[_sqlidIndex] == null, ashSample.getSampleTime());
      } else if (action == null) {
        _oracleInstance.incrementNumNullActionEvents();
      }
    }
  }

  @Override
  public void close() {
  }
}
