/*
 * Describes a single-instance, non-RAC cluster analyzed over a time window, holding the begin and
 * end times given at construction and returning them as stored.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Date;

public class NonRACTimeBasedOracleClusterImpl
    extends NonRACOracleClusterImpl
    implements TimeBasedOracleCluster {

  private final Date _beginTime;
  private final Date _endTime;


  public NonRACTimeBasedOracleClusterImpl(Date beginTime, Date endTime) {
    _beginTime = beginTime;
    _endTime = endTime;
  }

  public Date getBeginTime() {
    return _beginTime;
  }

  public Date getEndTime() {
    return _endTime;
  }
}
