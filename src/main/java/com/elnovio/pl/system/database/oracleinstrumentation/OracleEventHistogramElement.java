package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * One bucket of a wait event histogram: the wait time upper bound in milliseconds and the number
 * of waits in the bucket.
 */
public class OracleEventHistogramElement {

  private final BigDecimal _waitTimeMillis;
  private final BigDecimal _waitCount;

  public OracleEventHistogramElement(BigDecimal waitTimeMillis, BigDecimal waitCount) {
    _waitTimeMillis = waitTimeMillis;
    _waitCount = waitCount;
  }

  public BigDecimal getWaitTimeMillis() {
    return _waitTimeMillis;
  }

  public BigDecimal getWaitCount() {
    return _waitCount;
  }
}
