/*
 * Holds one latch class's statistics: a count of waiting requests, a wait time and a maximum wait
 * time, all set only in the constructor and returned by getters.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;

public class OSLatchStat {

  private String _latchClass;
  /**
   * The request count is a BigDecimal while the times are Integers; each value is kept exactly as
   * passed, null included.
   */
  private BigDecimal _waitingRequestsCount;
  private Integer _waitTime;
  private Integer _maxWaitTime;

  public OSLatchStat( String latchClass,
                      BigDecimal reqCount,
                      Integer waitTime,
                      Integer maxWaitTime ) {

    _latchClass = latchClass;
    _waitingRequestsCount = reqCount;
    _waitTime = waitTime;
    _maxWaitTime = maxWaitTime;
  }

  public String getLatchClass() {
    return _latchClass;
  }

  public BigDecimal getWaitingRequestsCount() {
    return _waitingRequestsCount;
  }

  public Integer getWaitTime() {
    return _waitTime;
  }

  public Integer getMaxWaitTime() {
    return _maxWaitTime;
  }

}
