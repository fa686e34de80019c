/*
 * Turns each row of an Active Session History result set into aggregated counts for this
 * instance's queries, wait events, wait classes, actions, snapshots and tables. Rows from other
 * instances are dropped. A null SQL ID is counted on the sample, and any other row is recorded on
 * the sample whatever its module. Only rows whose module is ours go on to register an OracleQuery
 * and its waits, actions and objects. Everything is accumulated as rows arrive, so close has
 * nothing to flush.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoBuilder;

import java.math.BigDecimal;

public class AggregatedASHEventListenerBySQLID extends ASHEventListenerBase {
  /**
   * Used only to map a sampled object ID to its type and name, and an index name to its table.
   */
  private AWRContext _context;

  public AggregatedASHEventListenerBySQLID(AWRContext context, OracleInstance oracleInstance) {
    super(oracleInstance);
    _context = context;
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances are not even counted on an ASH sample.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      // Fetched before the SQL ID check so that rows without a SQL ID still reach the sample.
      ASHSampleTimeAndID ashSample = getASHSample(row);
      String sqlid = row[_sqlidIndex];
      if (sqlid == null) {
        ashSample.addNullSQLID();
      } else {
        String module = row[_moduleIndex];
        if (module != null && module.equals(_ourModuleName)) {
          // The returned query is marked as seen in ASH and attached to the sample before any
          // per-row counting.
          OracleQuery oracleQuery = _oracleInstance.addQuery(sqlid, null, _oracleInstance.getOurModule(), null);
          oracleQuery.markFoundInASH();
          ashSample.addQuery(oracleQuery);
          String waitEvent = row[_waitEventIndex];
          if (waitEvent == null) {
            // A sample without a wait event is time spent on (or waiting for) CPU
            waitEvent = "CPU + Wait for CPU";
            // The hard-parse flag is only consulted for CPU samples, because this check sits
            // inside the null-wait-event branch.
            String inHardParse = row[_inHardParseIndex];
            if (inHardParse != null && inHardParse.equals("Y")) {
              oracleQuery.addHardParseEvent();
            }
          }
          // The synthetic CPU label is resolved like any real event name, so CPU gets its own
          // ASHWaitEvent and wait class entry.
          ASHWaitEvent ashWaitEvent = _oracleInstance.getASHWaitEventAndMarkAsFound(waitEvent);
          oracleQuery.incrementWaitEventCount(ashWaitEvent);
          ashWaitEvent.addQuery(oracleQuery);
          ashWaitEvent.getWaitClass().addQuery(oracleQuery);
          String action = row[_actionIndex];
          if (action != null) {
            OracleAction oracleAction = _oracleInstance.addActionForOurModule(action);
            oracleQuery.addAction(oracleAction);
            oracleAction.incrementQueryASHEventCount(oracleQuery);
            oracleQuery.incrementActionCount(oracleAction);
            // Each action row needs a numeric snap ID that is present in getSnapshotsByID. Only
            // rows with an action add one to that snapshot's count for the query.
            int snapID = Integer.parseInt(row[_snapIDIndex]);
            _oracleInstance.getSnapshotsByID().get(snapID).addQueryCount(oracleQuery, BigDecimal.ONE);
          } else {
            // A null action is still counted, so the query's action counts cover every one of its
            // samples.
            oracleQuery.incrementActionCount(null);
          }
          String currentObjString = row[_currentObjIndex];
          // CPU samples are skipped because no object is being waited on. The test relies on the
          // exact label assigned above.
          if (currentObjString != null && !waitEvent.equals("CPU + Wait for CPU")) {
            BigDecimal currentObj = new BigDecimal(currentObjString);
            ObjectTypeAndName objectTypeAndName = _context.getObjectTypeAndName(currentObj);
            if (objectTypeAndName != null) {
              String objectType = objectTypeAndName.getObjectType();
              String objectName = objectTypeAndName.getObjectName();
              String tableName = null;
              OraclePersistedTable oraclePersistedTable = null;
              if (objectType.equals("TABLE")) {
                tableName = objectName;
              } else if (objectType.equals("TABLE PARTITION")) {
                // Partition names must contain the separator: the table name is the text before
                // it, and indexOf returning -1 would make substring throw.
                int i = objectName.indexOf(AWRInfoBuilder.PARTITION_SEPARATOR);
                tableName = objectName.substring(0, i);
              } else if (objectType.equals("INDEX") || objectType.equals("INDEX PARTITION")) {
                // Yields null when the index is not in the context map, and then no table is
                // charged.
                tableName = _context.getIndexNameToTableNameMap().get(objectName);
              } else if (objectType.equals("LOB")) {
                tableName = objectName;
              }
              // Object types not handled above leave tableName null, but the object wait is still
              // recorded on the query below.
              if (tableName != null) {
                // Tables are looked up first, then materialized views, and only an existing object
                // gets the per-table wait count.
                oraclePersistedTable = _oracleInstance.returnExistingOracleTable(tableName);
                if (oraclePersistedTable == null) {
                  oraclePersistedTable = _oracleInstance.returnExistingOracleMViewImpl(tableName);
                }
                if (oraclePersistedTable != null) {
                  ASHQueryWaitEvent ashQueryWaitEvent = new ASHQueryWaitEvent(oracleQuery, ashWaitEvent, objectName, objectType);
                  oraclePersistedTable.incrementASHQueryWaitEventCount(ashQueryWaitEvent);
                }
              }
              // oraclePersistedTable may be null here when the object could not be tied to a known
              // table or view.
              ASHObjectWaitEvent ashObjectWaitEvent = new ASHObjectWaitEvent(ashWaitEvent, objectName, objectType, oraclePersistedTable);
              oracleQuery.incrementASHObjectWaitEventCount(ashObjectWaitEvent);
            }
          }
        }
      }
    }
  }

  @Override
  public void close() {
  }
}
