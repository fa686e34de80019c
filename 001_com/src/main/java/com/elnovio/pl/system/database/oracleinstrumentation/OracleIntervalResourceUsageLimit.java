/*
 * Holds one resource's usage figures for an interval tied to a snapshot ID. Each metric comes as a
 * begin and end pair. All values are set once through the constructor and read back through
 * getters, and no setters exist.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

public class OracleIntervalResourceUsageLimit {
  private String _resourceName = null;
  /**
   * Unlike its neighbours it has no explicit null initializer, but as an object reference it
   * starts null anyway, and the constructor overwrites every field regardless.
   */
  private Integer _snapID;
  /**
   * Begin and end pairs let a reader work out the change across the interval, e.g. begin 40 and
   * end 55 is a rise of 15; no such difference is computed in this class.
   */
  private Integer _beginCurrentUtilization = null;
  private Integer _endCurrentUtilization = null;
  private Integer _beginMaxUtilization = null;
  private Integer _endMaxUtilization = null;
  private Integer _beginInitialAllocation = null;
  private Integer _endInitialAllocation = null;
  private Integer _beginLimitValue = null;
  private Integer _endLimitValue = null;

  /**
   * Arguments arrive in the same begin/end order as the fields and are stored unchecked, so any of
   * them may be null and callers must test before unboxing.
   */
  public OracleIntervalResourceUsageLimit(String resourceName,
                                          Integer snapID,
                                          Integer beginCurrentUtilization,
                                          Integer endCurrentUtilization,
                                          Integer beginMaxUtilization,
                                          Integer endMaxUtilization,
                                          Integer beginInitialAllocation,
                                          Integer endInitialAllocation,
                                          Integer beginLimitValue,
                                          Integer endLimitValue) {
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

  public Integer getBeginInitialAllocation() {
    return _beginInitialAllocation;
  }

  public Integer getEndInitialAllocation() {
    return _endInitialAllocation;
  }

  public Integer getBeginLimitValue() {
    return _beginLimitValue;
  }

  public Integer getEndLimitValue() {
    return _endLimitValue;
  }

  /**
   * The snapshot ID is the second constructor argument, though its getter is listed last.
   */
  public Integer getSnapID() {
    return _snapID;
  }
}
