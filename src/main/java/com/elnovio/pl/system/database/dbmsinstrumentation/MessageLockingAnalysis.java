/*
 * Keeps the per-table figures exactly as passed in and works out the lock-time histogram on
 * demand. Each bucket getter hands a cumulative count and the next smaller one to a single
 * subtraction helper. The open-ended last bucket subtracts the under-1000 count from the total
 * object count. The constructor neither computes nor checks anything, so the buckets are only as
 * consistent as the counts it is given.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;

/**
 * Lock times on the primary objects of messages for one table, as read by
 * {@link DBInstrumentationSupport#getConcurrentMessagingInfo}. The query counts objects whose lock
 * time is under 1, 2, 5, 10, 15, 20, 50, 100 and 1000 seconds; each of these counts includes the
 * smaller ones, so the "between" getters subtract neighbouring counts.
 */
public class MessageLockingAnalysis {
  /**
   * The total object count is also the top of the cumulative scale, since every object falls under
   * it.
   */
  private final BigDecimal _numObjects;
  private final BigDecimal _maxMessagesPerObject;
  private final BigDecimal _numMessages;
  private final BigDecimal _avgMessagesPerObject;
  /**
   * These lock times are in milliseconds, while the bucket counts below are keyed on seconds. A
   * 1500 ms lock falls under the 2-second count but not the 1-second one.
   */
  private final BigDecimal _maxLockTimeForObjectInMillis;
  private final BigDecimal _totalLockTimeInMillis;
  private final BigDecimal _avgLockTimePerObjectInMillis;
  /**
   * Cumulative: the under-2 count includes the under-1 objects. A bucket is found by subtraction
   * and is never stored.
   */
  private final BigDecimal _numObjectsUnder1Second;
  private final BigDecimal _numObjectsUnder2Seconds;
  private final BigDecimal _numObjectsUnder5Seconds;
  private final BigDecimal _numObjectsUnder10Seconds;
  private final BigDecimal _numObjectsUnder15Seconds;
  private final BigDecimal _numObjectsUnder20Seconds;
  private final BigDecimal _numObjectsUnder50Seconds;
  private final BigDecimal _numObjectsUnder100Seconds;
  private final BigDecimal _numObjectsUnder1000Seconds;

  public MessageLockingAnalysis(BigDecimal numObjects, BigDecimal maxMessagesPerObject, BigDecimal numMessages, BigDecimal avgMessagesPerObject, BigDecimal maxLockTimeForObjectInMillis, BigDecimal totalLockTimeInMillis, BigDecimal avgLockTimePerObjectInMillis, BigDecimal numObjectsUnder1Second, BigDecimal numObjectsUnder2Seconds, BigDecimal numObjectsUnder5Seconds, BigDecimal numObjectsUnder10Seconds, BigDecimal numObjectsUnder15Seconds, BigDecimal numObjectsUnder20Seconds, BigDecimal numObjectsUnder50Seconds, BigDecimal numObjectsUnder100Seconds, BigDecimal numObjectsUnder1000Seconds) {
    _numObjects = numObjects;
    _maxMessagesPerObject = maxMessagesPerObject;
    _numMessages = numMessages;
    _avgMessagesPerObject = avgMessagesPerObject;
    _maxLockTimeForObjectInMillis = maxLockTimeForObjectInMillis;
    _totalLockTimeInMillis = totalLockTimeInMillis;
    _avgLockTimePerObjectInMillis = avgLockTimePerObjectInMillis;
    _numObjectsUnder1Second = numObjectsUnder1Second;
    _numObjectsUnder2Seconds = numObjectsUnder2Seconds;
    _numObjectsUnder5Seconds = numObjectsUnder5Seconds;
    _numObjectsUnder10Seconds = numObjectsUnder10Seconds;
    _numObjectsUnder15Seconds = numObjectsUnder15Seconds;
    _numObjectsUnder20Seconds = numObjectsUnder20Seconds;
    _numObjectsUnder50Seconds = numObjectsUnder50Seconds;
    _numObjectsUnder100Seconds = numObjectsUnder100Seconds;
    _numObjectsUnder1000Seconds = numObjectsUnder1000Seconds;
  }

  public BigDecimal getNumObjects() {
    return _numObjects;
  }

  public BigDecimal getMaxMessagesPerObject() {
    return _maxMessagesPerObject;
  }

  public BigDecimal getNumMessages() {
    return _numMessages;
  }

  public BigDecimal getAvgMessagesPerObject() {
    return _avgMessagesPerObject;
  }

  public BigDecimal getMaxLockTimeForObjectInMillis() {
    return _maxLockTimeForObjectInMillis;
  }

  public BigDecimal getTotalLockTimeInMillis() {
    return _totalLockTimeInMillis;
  }

  public BigDecimal getAvgLockTimePerObjectInMillis() {
    return _avgLockTimePerObjectInMillis;
  }

  /**
   * The first bucket needs no subtraction because nothing lies below it, so the field is returned
   * as is, null included.
   */
  public BigDecimal getNumObjectsLockedUnder1Second() {
    return _numObjectsUnder1Second;
  }

  /**
   * With 40 objects under 1 second and 55 under 2 seconds, this returns 15: the objects locked for
   * at least 1 and less than 2 seconds.
   */
  public BigDecimal getNumObjectsLockedBetween1AndUnder2Seconds() {
    return difference(_numObjectsUnder2Seconds, _numObjectsUnder1Second);
  }

  public BigDecimal getNumObjectsLockedBetween2AndUnder5Seconds() {
    return difference(_numObjectsUnder5Seconds, _numObjectsUnder2Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween5AndUnder10Seconds() {
    return difference(_numObjectsUnder10Seconds, _numObjectsUnder5Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween10AndUnder15Seconds() {
    return difference(_numObjectsUnder15Seconds, _numObjectsUnder10Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween15AndUnder20Seconds() {
    return difference(_numObjectsUnder20Seconds, _numObjectsUnder15Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween20AndUnder50Seconds() {
    return difference(_numObjectsUnder50Seconds, _numObjectsUnder20Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween50AndUnder100Seconds() {
    return difference(_numObjectsUnder100Seconds, _numObjectsUnder50Seconds);
  }

  public BigDecimal getNumObjectsLockedBetween100AndUnder1000Seconds() {
    return difference(_numObjectsUnder1000Seconds, _numObjectsUnder100Seconds);
  }

  /**
   * The total is the upper bound here. With 100 objects, 97 of them under 1000 seconds, 3 objects
   * held their lock for 1000 seconds or more.
   */
  public BigDecimal getNumObjectsLocked1000SecondsOrGreater() {
    return difference(_numObjects, _numObjectsUnder1000Seconds);
  }

  /**
   * Null when either count is null (no rows were summed).
   */
  private static BigDecimal difference(BigDecimal larger, BigDecimal smaller) {
    // This guard keeps BigDecimal.subtract from throwing a NullPointerException on a missing
    // count, so callers must expect null from any bucket getter.
    if (larger == null || smaller == null) {
      return null;
    }
    // subtract keeps the larger scale of its two operands, so counts of 55 and 40.0 give 15.0.
    return larger.subtract(smaller);
  }
}
