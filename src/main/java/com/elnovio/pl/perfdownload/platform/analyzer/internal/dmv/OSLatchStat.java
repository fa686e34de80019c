/*
 * Read-only record of one latch class's statistics: a latch class name with its waiting request
 * count, total wait time and maximum wait time. Instances come only from the nested instantiator,
 * which reads them from a RowData.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

public class OSLatchStat {

  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  private OSLatchStat(String latchClass, Long reqCount, Long waitTime, Long maxWaitTime ) {
    // The private constructor means only the nested instantiator can build instances. Every field
    // is a boxed value taken as given, with no checks.
    _latchClass =latchClass;
    _waitingRequestsCount = reqCount;
    _waitTime = waitTime;
    _maxWaitTime = maxWaitTime;
  }

  //----------------------------------------------------------------------------


  //----------------------------------------------------------------------------
  // Implementation
  //----------------------------------------------------------------------------

  public String getLatchClass() {
    return _latchClass;
  }

  public Long getWaitingRequestsCount() {
    return _waitingRequestsCount;
  }

  public Long getWaitTime() {
    return _waitTime;
  }

  public Long getMaxWaitTime() {
    return _maxWaitTime;
  }



  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------

  private String _latchClass;
  private Long _waitingRequestsCount;
  private Long _waitTime;
  private Long _maxWaitTime;

  //----------------------------------------------------------------------------

  static final class OSLatchStatInstantiator implements SnapshotData.Instantiator<OSLatchStat> {
    /**
     * Factory used through SnapshotData.Instantiator, producing one object per row.
     */
    @Override
    public  OSLatchStat reiffy(RowData row) {
      // The arguments are passed in constructor order: latch_class, waiting_requests_count,
      // wait_time_ms, max_wait_time_ms. Swapping two of the Long columns would compile but mix up
      // the values.
      return new OSLatchStat(row.getColumnValue( String.class, "latch_class" ),
          row.getColumnValue( Long.class, "waiting_requests_count" ),
          row.getColumnValue( Long.class, "wait_time_ms" ),
          row.getColumnValue( Long.class, "max_wait_time_ms" ));
    }
  }

}
