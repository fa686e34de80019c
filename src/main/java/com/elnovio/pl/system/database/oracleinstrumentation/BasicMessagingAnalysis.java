/*
 * Summary of messages for one destination: how many there are, the ranges of creation and send
 * times, the minimum, maximum and average of a date difference and of payload length, and how many
 * messages are awaiting send, in flight or complete. All fields are final, set once in the
 * constructor and only read through getters, so the class derives nothing itself.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class BasicMessagingAnalysis {
  /**
   * Numeric id of the destination, kept together with its name.
   */
  private final int _destinationID;
  private final String _destinationName;
  private final BigDecimal _count;
  private final Date _minCreationTime;
  private final Date _maxCreationTime;
  private final Date _minSendTime;
  private final Date _maxSendTime;
  /**
   * Minimum, maximum and average of a date difference in seconds, stored exactly as supplied; this
   * class computes none of them.
   */
  private final BigDecimal _minDateDiffInSeconds;
  private final BigDecimal _maxDateDiffInSeconds;
  private final BigDecimal _avgDateDiffInSeconds;
  private final BigDecimal _minPayloadLength;
  private final BigDecimal _maxPayloadLength;
  private final BigDecimal _avgPayloadLength;
  /**
   * Counts of messages in each state, stored as given and not checked against the total count.
   */
  private final BigDecimal _numAwaitingSend;
  private final BigDecimal _numInFlight;
  private final BigDecimal _numComplete;

  /**
   * Takes every value precomputed; no argument is checked for null or range, and only the id is a
   * primitive.
   */
  public BasicMessagingAnalysis(final int destinationID, final String destinationName, final BigDecimal count, final Date minCreationTime, final Date maxCreationTime, final Date minSendTime, final Date maxSendTime, final BigDecimal minDateDiffInSeconds, final BigDecimal maxDateDiffInSeconds, final BigDecimal avgDateDiffInSeconds, final BigDecimal minPayloadLength, final BigDecimal maxPayloadLength, final BigDecimal avgPayloadLength, final BigDecimal numAwaitingSend, final BigDecimal numInFlight, final BigDecimal numComplete) {
    _destinationID = destinationID;
    _destinationName = destinationName;
    _count = count;
    _minCreationTime = minCreationTime;
    _maxCreationTime = maxCreationTime;
    _minSendTime = minSendTime;
    _maxSendTime = maxSendTime;
    _minDateDiffInSeconds = minDateDiffInSeconds;
    _maxDateDiffInSeconds = maxDateDiffInSeconds;
    _avgDateDiffInSeconds = avgDateDiffInSeconds;
    _minPayloadLength = minPayloadLength;
    _maxPayloadLength = maxPayloadLength;
    _avgPayloadLength = avgPayloadLength;
    _numAwaitingSend = numAwaitingSend;
    _numInFlight = numInFlight;
    _numComplete = numComplete;
  }

  public int getDestinationID() {
    return _destinationID;
  }

  public String getDestinationName() {
    return _destinationName;
  }

  public BigDecimal getCount() {
    return _count;
  }

  public Date getMinCreationTime() {
    return _minCreationTime;
  }

  public Date getMaxCreationTime() {
    return _maxCreationTime;
  }

  public Date getMinSendTime() {
    return _minSendTime;
  }

  public Date getMaxSendTime() {
    return _maxSendTime;
  }

  public BigDecimal getMinDateDiffInSeconds() {
    return _minDateDiffInSeconds;
  }

  public BigDecimal getMaxDateDiffInSeconds() {
    return _maxDateDiffInSeconds;
  }

  public BigDecimal getAvgDateDiffInSeconds() {
    return _avgDateDiffInSeconds;
  }

  public BigDecimal getMinPayloadLength() {
    return _minPayloadLength;
  }

  public BigDecimal getMaxPayloadLength() {
    return _maxPayloadLength;
  }

  public BigDecimal getAvgPayloadLength() {
    return _avgPayloadLength;
  }

  public BigDecimal getNumAwaitingSend() {
    return _numAwaitingSend;
  }

  public BigDecimal getNumInFlight() {
    return _numInFlight;
  }

  public BigDecimal getNumComplete() {
    return _numComplete;
  }
}
