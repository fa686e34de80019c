package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The values for _minimumNumberOfSessions, _maximumNumberOfSessions, and _averageNumberOfSessions are all calculated
 * as a weighted value based on the number of Active Session History samples listed in each element of
 * _allSamples; each sample has an associated number of wait events. In this calculation we weight each sample
 * time equally, meaning that if there are different separations of time between the samples, we do not instead
 * weight the samples based on the time between them.
 */
public class ASHBusyInterval {
  /**
   * Always the first element of _allSamples, so the list is never empty and the average never
   * divides by zero.
   */
  private final ASHSampleTimeAndID _startSample;
  private final List<ASHSampleTimeAndID> _allSamples;
  /**
   * Stays null until addSampleTime is called, so a one-sample interval has no end sample.
   */
  private ASHSampleTimeAndID _endSample;

  private boolean _calculatedAggregates;

  private BigDecimal _minimumNumberOfSessions;
  private BigDecimal _maximumNumberOfSessions;
  private BigDecimal _averageNumberOfSessions;

  public ASHBusyInterval(ASHSampleTimeAndID startSample) {
    _allSamples = new ArrayList<>();
    _calculatedAggregates = false;
    _startSample = startSample;
    _allSamples.add(startSample);
  }

  public BigDecimal getMinimumNumberOfSessions() {
    calculateAggregates();
    return _minimumNumberOfSessions;
  }

  public BigDecimal getMaximumNumberOfSessions() {
    calculateAggregates();
    return _maximumNumberOfSessions;
  }

  public BigDecimal getAverageNumberOfSessions() {
    calculateAggregates();
    return _averageNumberOfSessions;
  }

  private void calculateAggregates() {
    // Aggregates are computed once; samples added after the first getter call do not change the
    // cached values.
    if (_calculatedAggregates) {
      return;
    }
    int totalNumberOfSessions = 0;
    int minimumNumberOfSessions = _startSample.getNumWaitEvents();
    int maximumNumberOfSessions = _startSample.getNumWaitEvents();
    for (ASHSampleTimeAndID sample : _allSamples) {
      if (minimumNumberOfSessions > sample.getNumWaitEvents()) {
        minimumNumberOfSessions = sample.getNumWaitEvents();
      }
      if (maximumNumberOfSessions < sample.getNumWaitEvents()) {
        maximumNumberOfSessions = sample.getNumWaitEvents();
      }
      totalNumberOfSessions = totalNumberOfSessions + sample.getNumWaitEvents();
    }
    // Scale 2, HALF_UP: samples with 3, 4 and 4 wait events give 11 / 3 = 3.67.
    _averageNumberOfSessions = new BigDecimal(totalNumberOfSessions).divide(new BigDecimal(_allSamples.size()), 2,
        RoundingMode.HALF_UP);
    _minimumNumberOfSessions = new BigDecimal(minimumNumberOfSessions);
    _maximumNumberOfSessions = new BigDecimal(maximumNumberOfSessions);
    _calculatedAggregates = true;
  }

  public void addSampleTime(ASHSampleTimeAndID ashSample) {
    _allSamples.add(ashSample);
    _endSample = ashSample;
  }

  public ASHSampleTimeAndID getStartSample() {
    return _startSample;
  }

  public ASHSampleTimeAndID getEndSample() {
    return _endSample;
  }

  public List<ASHSampleTimeAndID> getAllSamples() {
    return _allSamples;
  }
}
