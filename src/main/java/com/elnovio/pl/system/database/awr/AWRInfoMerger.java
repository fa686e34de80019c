package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;

/**
 * Carries the information captured from the GV$ tables over to the instances of the AWR cluster.
 * The AWR cluster is built from copies of the GV$ instances, so what was captured on the GV$
 * instances (session usage and the V$ I/O statistics) is set on the AWR instance with the same
 * instance ID.
 */
public class AWRInfoMerger {

  private AWRInfoMerger() {
  }

  static void mergeGV$AndAWRInstances(AWRContext context,
                                      IntervalBasedOracleCluster gv$oracleCluster,
                                      IntervalBasedOracleCluster awrOracleCluster) {
    if (gv$oracleCluster == null) {
      return;
    }
    for (OracleInstance gv$Instance : gv$oracleCluster.getAllOracleInstances()) {
      OracleInstance awrInstance = awrOracleCluster.getOracleInstance(gv$Instance.getInstanceId());
      // An instance missing from the AWR cluster has nothing to receive the GV$ information.
      if (awrInstance == null) {
        continue;
      }
      awrInstance.setOracleSessionUsage(gv$Instance.getOracleSessionUsage());
      awrInstance.setRawV$IOStatistics(gv$Instance.getRawV$IOStatistics());
      awrInstance.setV$ObjectIOStatistics(gv$Instance.getV$ObjectIOStatistics());
      awrInstance.setV$TableNameToObjectIOStatistics(gv$Instance.getV$TableNameToObjectIOStatistics());
      awrInstance.setV$TableIOStatistics(gv$Instance.getV$TableIOStatistics());
      awrInstance.setV$TableAndTableSpaceIOStatistics(gv$Instance.getV$TableAndTableSpaceIOStatistics());
    }
  }
}
