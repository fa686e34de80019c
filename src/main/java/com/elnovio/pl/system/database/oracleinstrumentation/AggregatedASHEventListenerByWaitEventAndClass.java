package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Counts each ASH sample row for this listener's instance against its wait event and wait class,
 * and records the event on the row's sample, so each sample knows how many sessions were active
 * in it and what they waited on.
 */
public class AggregatedASHEventListenerByWaitEventAndClass extends ASHEventListenerBase {

  public AggregatedASHEventListenerByWaitEventAndClass(OracleInstance oracleInstance) {
    super(oracleInstance);
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances, or with no instance value, are ignored entirely.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      ASHSampleTimeAndID ashSample = getASHSample(row);
      String waitEvent = row[_waitEventIndex];
      // A sample without a wait event is time spent on (or waiting for) CPU
      if (waitEvent == null) {
        waitEvent = CPU_AND_WAIT_FOR_CPU;
      }
      ASHWaitEvent ashWaitEvent = _oracleInstance.getASHWaitEventAndMarkAsFound(waitEvent);
      ASHWaitClass ashWaitClass = ashWaitEvent.getWaitClass();
      ashWaitEvent.incrementCount();
      ashWaitClass.incrementCount();
      if (row[_sqlidIndex] == null) {
        ashWaitEvent.incrementNullSQLIDCount();
        ashWaitClass.incrementNullSQLIDCount();
      }
      ashWaitEvent.updateFirstAndLastSampleTimes(ashSample.getSampleTime());
      ashWaitClass.updateFirstAndLastSampleTimes(ashSample.getSampleTime());
      ashSample.addWaitEvent(ashWaitEvent);
    }
  }

  @Override
  public void close() {
  }
}
