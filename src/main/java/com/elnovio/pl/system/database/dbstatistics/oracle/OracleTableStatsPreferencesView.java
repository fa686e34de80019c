/*
 * Reads each preference from the OracleTableStatsPreferences row instead of returning null, while
 * the table name and action come from the superclass. Because that action calls
 * getIncrementalUpdateThresholdPercent, which this class overrides, an unlocked table whose stored
 * threshold is 0 reports force.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import java.util.StringJoiner;

/**
 * Actual view of a table that has stats preferences set, as read from USER_TAB_STAT_PREFS.
 */
class OracleTableStatsPreferencesView extends OracleTableStatsNoPreferencesView {

  private final OracleTableStatsPreferences _preferences;

  OracleTableStatsPreferencesView(OracleTableStatsPreferences preferences, boolean locked, boolean hasStatistics) {
    super(preferences.getTableName(), locked, hasStatistics);
    _preferences = preferences;
  }

  @Override
  public Boolean isNoInvalidate() {
    return _preferences.isNoInvalidate();
  }

  @Override
  public Boolean isCascade() {
    return _preferences.isCascade();
  }

  @Override
  public Integer getIncrementalUpdateThresholdPercent() {
    return _preferences.getIncrementalUpdateThresholdPercent();
  }

  @Override
  public Integer getSamplingPercentage() {
    return _preferences.getSamplingPercentage();
  }

  @Override
  public Integer getDegree() {
    return _preferences.getDegree();
  }

  @Override
  public String getMethodOpt() {
    // METHOD_OPT is read by its column label as a String rather than through a typed getter.
    return _preferences.getColumnValue(String.class, OracleTableStatsPreferences.ParameterName.METHOD_OPT.toString());
  }

  /**
   * The preferences not named in ParameterName, as "NAME=value" pairs separated by ", ".
   */
  @Override
  public String getOtherParameters() {
    // With no unknown labels the joiner gives an empty string, not the null the config view
    // returns.
    StringJoiner others = new StringJoiner(", ");
    for (String label : _preferences.getColumnLabels()) {
      // Labels are compared ignoring case, so the table name column and every ParameterName are
      // skipped. Labels METHOD_OPT and X give "X=" plus X's value, and a null value prints as
      // "null".
      if (!label.equalsIgnoreCase(OracleTableStatsPreferences.TABLE_NAME_COLUMN_LABEL) && !isKnownParameter(label)) {
        others.add(label + "=" + _preferences.getColumnValue(Object.class, label));
      }
    }
    return others.toString();
  }

  /**
   * A linear scan over the enum's values, comparing each toString ignoring case.
   */
  private static boolean isKnownParameter(String label) {
    for (OracleTableStatsPreferences.ParameterName parameterName : OracleTableStatsPreferences.ParameterName.values()) {
      if (parameterName.toString().equalsIgnoreCase(label)) {
        return true;
      }
    }
    return false;
  }
}
