/*
 * Immutable record of one resource's utilization over a snapshot interval. It keeps the current
 * and peak counts at the start and end of the interval as Integers, while the initial allocation
 * and limit are kept as the strings supplied. It has no logic beyond its getters.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

public class OracleIntervalResourceUsageLimit {
  private final String _resourceName;
  private final Integer _snapID;
  private final Integer _beginCurrentUtilization;
  private final Integer _endCurrentUtilization;
  private final Integer _beginMaxUtilization;
  private final Integer _endMaxUtilization;
  /**
   * Allocations and limits are stored as text, so any numeric comparison against the Integer
   * utilization values has to parse them first.
   */
  private final String _beginInitialAllocation;
  private final String _endInitialAllocation;
  private final String _beginLimitValue;
  private final String _endLimitValue;

  /**
   * Begin and end values come in pairs of the same type. Swapping a pair still compiles and
   * silently inverts the interval.
   */
  public OracleIntervalResourceUsageLimit(String resourceName, Integer snapID, Integer beginCurrentUtilization, Integer endCurrentUtilization, Integer beginMaxUtilization, Integer endMaxUtilization, String beginInitialAllocation, String endInitialAllocation, String beginLimitValue, String endLimitValue) {
    _resourceName = resourceName;
    _snapID = snapID;
    _beginCurrentUtilization = beginCurrentUtilization;
    _endCurrentUtilization = endCurrentUtilization;
    _beginMaxUtilization = beginMaxUtilization;
    _endMaxUtilization = endMaxUtilization;
    _beginInitialAllocation = beginInitialAllocation;
    _endInitialAllocation = endInitialAllocation;
    _beginLimitValue = beginLimitValue;
    _endLimitValue = endLimitValue;
  }


  public String getResourceName() {
    return _resourceName;
  }

  public Integer getBeginCurrentUtilization() {
    return _beginCurrentUtilization;
  }

  public Integer getEndCurrentUtilization() {
    return _endCurrentUtilization;
  }

  public Integer getBeginMaxUtilization() {
    return _beginMaxUtilization;
  }

  public Integer getEndMaxUtilization() {
    return _endMaxUtilization;
  }

  public String getBeginInitialAllocation() {
    return _beginInitialAllocation;
  }

  public String getEndInitialAllocation() {
    return _endInitialAllocation;
  }

  public String getBeginLimitValue() {
    return _beginLimitValue;
  }

  public String getEndLimitValue() {
    return _endLimitValue;
  }

  public Integer getSnapID() {
    return _snapID;
  }
}
