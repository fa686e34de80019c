package com.elnovio.pl.system.database.dbstatistics.oracle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One column entry of a METHOD_OPT preference in the form written by
 * OracleTableStatsPreferencesManager.generateMethodOpt: "FOR COLUMNS col1 SIZE n1, col2 SIZE n2".
 */
final class OracleColumnStatsPreferences {

  private static final Pattern METHOD_OPT = Pattern.compile("\\s*FOR\\s+COLUMNS\\b(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern COLUMN_OPTION = Pattern.compile("\\s*(\\S+)\\s+SIZE\\s+(\\d+)\\s*", Pattern.CASE_INSENSITIVE);

  private final String _columnName;
  private final int _numBuckets;

  private OracleColumnStatsPreferences(String columnName, int numBuckets) {
    _columnName = columnName;
    _numBuckets = numBuckets;
  }

  public String getColumnName() {
    return _columnName;
  }

  public int getNumBuckets() {
    return _numBuckets;
  }

  static void appendColumnOptions(StringBuilder methodOpt, String columnName, OracleColumnStatisticsConfig columnConfig) {
    methodOpt.append(columnName).append(" SIZE ").append(columnConfig.getNumBuckets());
  }

  /**
   * The column entries of methodOpt. Entries not of the form "column SIZE n" are skipped; a null
   * or otherwise shaped METHOD_OPT gives an empty list.
   */
  static List<OracleColumnStatsPreferences> parseMethodOpt(String methodOpt) {
    List<OracleColumnStatsPreferences> columns = new ArrayList<OracleColumnStatsPreferences>();
    for (String option : getColumnOptions(methodOpt)) {
      Matcher matcher = COLUMN_OPTION.matcher(option);
      if (matcher.matches()) {
        columns.add(new OracleColumnStatsPreferences(matcher.group(1), Integer.parseInt(matcher.group(2))));
      }
    }
    return columns;
  }

  /**
   * True when methodOpt has the form the platform sets: "FOR COLUMNS" followed by zero or more
   * "column SIZE n" entries separated by commas.
   */
  static boolean doesMethodOptMatchElnovioSetting(String methodOpt) {
    if (methodOpt == null || !METHOD_OPT.matcher(methodOpt).matches()) {
      return false;
    }
    for (String option : getColumnOptions(methodOpt)) {
      if (!COLUMN_OPTION.matcher(option).matches()) {
        return false;
      }
    }
    return true;
  }

  private static List<String> getColumnOptions(String methodOpt) {
    List<String> options = new ArrayList<String>();
    Matcher matcher = methodOpt == null ? null : METHOD_OPT.matcher(methodOpt);
    if (matcher != null && matcher.matches() && !matcher.group(1).trim().isEmpty()) {
      for (String option : matcher.group(1).split(",")) {
        options.add(option);
      }
    }
    return options;
  }
}
