/*
 * Holds one AWR report settings object made of seventeen boolean flags and converts it to and from
 * three outside forms: a Properties map of name=true/false entries, a list of localized
 * label/value pairs for a GUI, and plain text for a console. Each flag has a parameter-name
 * constant and a default constant. The no-argument constructor builds the settings from the
 * defaults, and applyProperties then overwrites whichever flags the properties name.
 * validateAWRParams reports combinations where a dependent flag is on but the flag it relies on is
 * off. getSystemToolsPropertiesHelpMsg lists every accepted name with its default.
 */
package gw.api.database;

import com.elnovio.commons.collections.NameValuePair;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AWRReportUserSettingsFactory {
  /**
   * The one settings object every method reads. applyProperties changes it in place, and
   * getAwrReportUserSettings hands out this same reference, so a caller holding it sees later
   * property changes.
   */
  private final AWRReportUserSettings _awrReportUserSettings;
  /**
   * Each *_PARAM_NAME string is the key applyProperties accepts (compared ignoring case). It is
   * also the name written by getBooleanSettingsString and the help message, so renaming one
   * changes the accepted input as well as the printed text.
   */
  private static final String PROBE_V_DOLLAR_TABLES_PARAM_NAME = "probeVDollarTables";
  /**
   * Each *_DEFAULT constant is passed to the no-argument constructor and is also printed by
   * getSystemToolsPropertiesHelpMsg, so changing one changes both the starting state and the
   * advertised default.
   */
  private static final boolean PROBE_V$_TABLES_DEFAULT = false;
  /**
   * Names the flag set through setCapturePeakedBindVariables, which validateAWRParams accepts only
   * together with probeVDollarTables.
   */
  private static final String CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME = "capturePeekedBindVariables";
  private static final boolean CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT = false;
  private static final String SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME = "searchQueriesMultipleHistoricPlans";
  private static final boolean SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT = false;
  private static final String SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME = "searchQueriesBeginSnapOnly";
  private static final boolean SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT = false;
  private static final String SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME = "searchQueriesEndSnapOnly";
  private static final boolean SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT = false;
  private static final String INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME = "includeInstrumentationMetadata";
  private static final boolean INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT = false;
  private static final String INCLUDE_DATABASE_STATISTICS_PARAM_NAME = "includeDatabaseStatistics";
  private static final boolean INCLUDE_DATABASE_STATISTICS_DEFAULT = true;
  /**
   * validateAWRParams requires probeVDollarTables for this flag, and this flag in turn for
   * reportAllInMemorySQLMonitorExecutions, giving a two-step chain of prerequisites.
   */
  private static final String PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME = "probeInMemorySqlMonitor";
  private static final boolean PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT = false;
  private static final String PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME = "reportAllInMemorySQLMonitorExecutions";
  private static final boolean PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT = false;
  /**
   * Defaults to true and has no prerequisite in validateAWRParams, while its report-all companion
   * requires it to be on.
   */
  private static final String PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME = "probeOnDiskSqlMonitor";
  private static final boolean PROBE_ON_DISK_SQL_MONITOR_DEFAULT = true;
  private static final String PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME = "reportAllOnDiskSQLMonitorExecutions";
  private static final boolean PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT = false;
  /**
   * The only bind-variable flag that defaults to true; validateAWRParams puts no requirement on
   * it.
   */
  private static final String CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME = "capturePeakedBindVariablesFromAWR";
  private static final boolean CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT = true;

  private static final String GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME = "genCallsToAshScripts";
  private static final boolean GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT = false;

  /**
   * validateAWRParams checks none of the three concurrent-analysis flags; batch and history
   * default to true, messaging to false.
   */
  private static final String CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME = "concurrentMessagingAnalysis";
  private static final boolean CONCURRENT_MESSAGING_ANALYSIS_DEFAULT = false;
  private static final String CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME = "concurrentBatchProcessAndWorkerAnalysis";
  private static final boolean CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT = true;
  private static final String CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME = "concurrentHistoryAnalysis";
  private static final boolean CONCURRENT_HISTORY_ANALYSIS_DEFAULT = true;

  /**
   * Defaults to true and is listed last in the constructor, the GUI list, the console string and
   * the help message.
   */
  private static final String INCLUDE_NATIVE_ORACLE_AWR_REPORT_PARAM_NAME = "includeNativeOracleAWRReport";
  private static final boolean INCLUDE_NATIVE_ORACLE_AWR_REPORT_DEFAULT = true;

  /**
   * Use this as the default constructor
   */
  public AWRReportUserSettingsFactory(){
    // The settings constructor takes its flags by position, all boolean, so this argument order
    // must match its parameter order exactly. A swap still compiles but silently gives a flag the
    // wrong default. This order differs from the one used by the listing and help methods, where
    // the bind-variable default comes eleventh rather than second.
    _awrReportUserSettings = new AWRReportUserSettings(
      PROBE_V$_TABLES_DEFAULT,
      CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT,
      SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT,
      SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT,
      SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT,
      INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT,
      INCLUDE_DATABASE_STATISTICS_DEFAULT,
      PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT,
      PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT,
      PROBE_ON_DISK_SQL_MONITOR_DEFAULT,
      PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT,
      CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT,
      GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT,
      CONCURRENT_MESSAGING_ANALYSIS_DEFAULT,
      CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT,
      CONCURRENT_HISTORY_ANALYSIS_DEFAULT,
      INCLUDE_NATIVE_ORACLE_AWR_REPORT_DEFAULT
    );
  }

  /**
   * Use this if you already have an awrReportUserSettings object
   * @param awrReportUserSettings initial settings
   */
  public AWRReportUserSettingsFactory(AWRReportUserSettings awrReportUserSettings) {
    // The held settings come from the settings constructor that takes another settings object, so
    // the factory keeps the object that constructor returns rather than the argument reference
    // itself.
    _awrReportUserSettings = new AWRReportUserSettings(awrReportUserSettings);
  }

  /**
   * Returns the held object itself, not a snapshot, so changes made later through applyProperties
   * show up in it.
   */
  public AWRReportUserSettings getAwrReportUserSettings() {
    return _awrReportUserSettings;
  }

  /**
   * If, by setting some AWR flags, you have disallowed others, return warning messages
   * @return List of error/warning messages
   */
  public String[] validateAWRParams() {
    // Collects one message per broken dependency; if none is broken the result is a zero-length
    // array.
    List<String> errors = new ArrayList<String>();

    // Example: capturePeakedBindVariables true with probeVDollarTables false adds exactly this
    // message. With both true, or with capture false, nothing is added.
    if (_awrReportUserSettings.isCapturePeakedBindVariables() && !_awrReportUserSettings.isProbeVDollarTables())
      errors.add("If capturePeekedBindVariables is set, then " +
          PROBE_V_DOLLAR_TABLES_PARAM_NAME+" must also be set.");
    if (_awrReportUserSettings.isProbeInMemorySQLMonitor() && !_awrReportUserSettings.isProbeVDollarTables()) {
      errors.add("If "+PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME+" is set, then " +
          PROBE_V_DOLLAR_TABLES_PARAM_NAME+" must also be set.");
    }
    // Each rule checks only its direct prerequisite. With report-all in-memory true, probeInMemory
    // false and probeVDollarTables false, only this message appears, because the rule above needs
    // the in-memory probe flag to be on.
    if (_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions() &&
      !_awrReportUserSettings.isProbeInMemorySQLMonitor()) {
      errors.add("If "+PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME+" is set, then " +
        PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME+" must also be set.");
    }
    // Mirrors the in-memory rule, but the on-disk probe has no probeVDollarTables prerequisite.
    if (_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions() &&
      !_awrReportUserSettings.isProbeOnDiskSQLMonitor()) {
      errors.add("If "+PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME+" is set, then " +
        PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME+" must also be set.");
    }
    // The checks are independent, so several can fire at once; messages keep the order of the
    // checks above.
    return errors.toArray(new String[errors.size()]);
  }

  /**
   * There are several settable parameters.
   * @param props Expected format "param=true" or "param=false"
   */
  public void applyProperties(Properties props) {
    // Prints the whole Properties map to standard output before any flag is applied.
    System.out.println(props);

    // Entries arrive in hash-table order, not input order. Each entry is applied as soon as it is
    // read, so an invalid name partway through throws after some flags have already changed.
    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      // Keys and values are cast to String, so an entry stored with a non-String key or value
      // fails with ClassCastException.
      String property = (String) entry.getKey();
      // Boolean.parseBoolean gives true only for "true" in any case. "yes", "1", an empty value or
      // null all become false rather than failing, so a mistyped value clears the flag.
      boolean setting = Boolean.parseBoolean((String) entry.getValue());
      // Names match ignoring case, so "PROBEVDOLLARTABLES=true" sets the same flag as
      // "probeVDollarTables=true". If one name appears twice in different cases, the entry
      // iterated last wins.
      if (property.equalsIgnoreCase(PROBE_V_DOLLAR_TABLES_PARAM_NAME)) {
        _awrReportUserSettings.setProbeVDollarTables(setting);
      } else if (property.equalsIgnoreCase(SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME)) {
        _awrReportUserSettings.setSearchForQueriesWithMultiplePlans(setting);
      } else if (property.equalsIgnoreCase(SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME)) {
        _awrReportUserSettings.setSearchForQueriesOnlyInFirstSnapshot(setting);
      } else if (property.equalsIgnoreCase(SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME)) {
        _awrReportUserSettings.setSearchForQueriesOnlyInLastSnapshot(setting);
      } else if (property.equalsIgnoreCase(INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME)) {
        _awrReportUserSettings.setIncludeMetadataForInstrumentationTables(setting);
      } else if (property.equalsIgnoreCase(INCLUDE_DATABASE_STATISTICS_PARAM_NAME)) {
        _awrReportUserSettings.setIncludeDatabaseStatistics(setting);
      } else if (property.equalsIgnoreCase(PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME)) {
        _awrReportUserSettings.setProbeInMemorySQLMonitor(setting);
      } else if (property.equalsIgnoreCase(PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME)) {
        _awrReportUserSettings.setInMemorySQLMonitorIncludeAllExecutions(setting);
      } else if (property.equalsIgnoreCase(PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME)) {
        _awrReportUserSettings.setProbeOnDiskSQLMonitor(setting);
      } else if (property.equalsIgnoreCase(PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME)) {
        _awrReportUserSettings.setOnDiskSQLMonitorIncludeAllExecutions(setting);
      } else if (property.equalsIgnoreCase(CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME)) {
        _awrReportUserSettings.setCapturePeakedBindVariables(setting);
      } else if (property.equalsIgnoreCase(CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME)) {
        _awrReportUserSettings.setCapturePeakedBindVariablesFromAWR(setting);
      } else if (property.equalsIgnoreCase(GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME)) {
        _awrReportUserSettings.setGenerateCallsToASHScripts(setting);
      } else if (property.equalsIgnoreCase(CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME)) {
        _awrReportUserSettings.setConcurrentMessagingAnalysis(setting);
      } else if (property.equalsIgnoreCase(CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME)) {
        _awrReportUserSettings.setConcurrentBatchProcessAndWorkerAnalysis(setting);
      } else if (property.equalsIgnoreCase(CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME)) {
        _awrReportUserSettings.setConcurrentHistoryAnalysis(setting);
      } else if (property.equalsIgnoreCase(INCLUDE_NATIVE_ORACLE_AWR_REPORT_PARAM_NAME)) {
        _awrReportUserSettings.setIncludeNativeOracleAWRReport(setting);
      } else {
        // bad parameter
        throw new RuntimeException("Invalid parameter name " + property + "\n" +
            AWRReportUserSettingsFactory.getSystemToolsPropertiesHelpMsg());
      }
    }
  }

  /**
   * There are several settable parameters, represented by boolean flags, each of which should be represented
   * with a name=value pair.  This returns those name=value pairs in a nice format for the GUI.
   * @return list of name value pairs for a GUI
   */
  public List<NameValuePair<String, String>> getParamNameValuePairs() {
    // Builds the list in a fixed order matching getBooleanSettingsString and the help message.
    // Each name is the localized text for a display key, and each value is "true" or "false" from
    // Boolean.toString.
    List<NameValuePair<String, String>> nameValuePairs = new ArrayList<NameValuePair<String, String>>();
    // These display-key tags are separate from the *_PARAM_NAME constants, so the GUI labels need
    // not match the names applyProperties accepts.
    nameValuePairs.add(new NameValuePair(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ProbeVDollarTables"),
      Boolean.toString(_awrReportUserSettings.isProbeVDollarTables())));
    nameValuePairs.add(new NameValuePair(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.SearchForQueriesWithMultiplePlans"),
      Boolean.toString(_awrReportUserSettings.isSearchForQueriesWithMultiplePlans())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.SearchForQueriesOnlyInFirstSnapshot"),
      Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInFirstSnapshot())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.SearchForQueriesOnlyInLastSnapshot"),
      Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInLastSnapshot())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.IncludeMetadataForInstrumentationTables"),
      Boolean.toString(_awrReportUserSettings.isIncludeMetadataForInstrumentationTables())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.IncludeDatabaseStatistics"),
      Boolean.toString(_awrReportUserSettings.isIncludeDatabaseStatistics())));
    nameValuePairs.add(new NameValuePair(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ProbeInMemorySQLMonitor"),
      Boolean.toString(_awrReportUserSettings.isProbeInMemorySQLMonitor())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ProbeInMemorySQLMonitorIncludeAllExecutions"),
      Boolean.toString(_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions())));
    nameValuePairs.add(new NameValuePair(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ProbeOnDiskSQLMonitor"),
      Boolean.toString(_awrReportUserSettings.isProbeOnDiskSQLMonitor())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ProbeOnDiskSQLMonitorIncludeAllExecutions"),
      Boolean.toString(_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions())));
    nameValuePairs.add(new NameValuePair(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.CapturePeakedBindVariables"),
      Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariables())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.CapturePeakedBindVariablesFromAWR"),
      Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariablesFromAWR())));
    nameValuePairs.add(new NameValuePair(
        DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.GenerateCallsToASHScripts"),
        Boolean.toString(_awrReportUserSettings.isGenerateCallsToASHScripts())));

    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ConcurrentMessagingAnalysis"),
      Boolean.toString(_awrReportUserSettings.isConcurrentMessagingAnalysis())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ConcurrentBatchProcessAndWorkerAnalysis"),
      Boolean.toString(_awrReportUserSettings.isConcurrentBatchProcessAndWorkerAnalysis())));
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.ConcurrentHistoryAnalysis"),
      Boolean.toString(_awrReportUserSettings.isConcurrentHistoryAnalysis())));
    // A flag added to the settings appears in the GUI only if a matching pair is added here too.
    nameValuePairs.add(new NameValuePair(
      DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.IncludeNativeOracleAWRReport"),
      Boolean.toString(_awrReportUserSettings.isIncludeNativeOracleAWRReport())));

    // A fresh list is built on every call, so callers may change it without touching the settings.
    return nameValuePairs;
  }

  /**
   * There are several settable parameters, represented by boolean flags, each of which should be represented
   * with a name=value pair.  This returns those name=value pairs in a nice format for the console
   * (as a string that will print well).
   * @return string of name value pairs for a printout
   */
  public String getBooleanSettingsString() {
    // Produces one "name = value" line per flag, each ending in a newline. Example: settings with
    // only includeDatabaseStatistics on begin "probeVDollarTables = false\n" and later contain
    // "includeDatabaseStatistics = true\n". The names are the same ones applyProperties accepts.
    String currentSettingsString = PROBE_V_DOLLAR_TABLES_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isProbeVDollarTables()) + "\n";
    currentSettingsString += SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesWithMultiplePlans()) + "\n";
    currentSettingsString += SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInFirstSnapshot()) + "\n";
    currentSettingsString += SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInLastSnapshot()) + "\n";
    currentSettingsString += INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isIncludeMetadataForInstrumentationTables()) + "\n";
    currentSettingsString += INCLUDE_DATABASE_STATISTICS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isIncludeDatabaseStatistics()) + "\n";
    currentSettingsString += PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isProbeInMemorySQLMonitor()) + "\n";
    currentSettingsString += PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions()) + "\n";
    currentSettingsString += PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isProbeOnDiskSQLMonitor()) + "\n";
    currentSettingsString += PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions()) + "\n";
    currentSettingsString += CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariables()) + "\n";
    currentSettingsString += CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariablesFromAWR()) + "\n";
    currentSettingsString += GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isGenerateCallsToASHScripts()) + "\n";

    currentSettingsString += CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isConcurrentMessagingAnalysis()) + "\n";
    currentSettingsString += CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isConcurrentBatchProcessAndWorkerAnalysis()) + "\n";
    currentSettingsString += CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isConcurrentHistoryAnalysis()) + "\n";
    // The last flag also gets a trailing newline, so the result always ends with "\n".
    currentSettingsString += INCLUDE_NATIVE_ORACLE_AWR_REPORT_PARAM_NAME;
    currentSettingsString += " = " + Boolean.toString(_awrReportUserSettings.isIncludeNativeOracleAWRReport()) + "\n";
    return currentSettingsString;
  }


  /**
   * Help message listing the settable parameters and their defaults
   * @return Help message
   */
  public static String getSystemToolsPropertiesHelpMsg() {
    // Reads only the static defaults, never a settings object, so it reports what the no-argument
    // constructor starts from rather than current values. Being static, it is reachable from
    // applyProperties' error path. Example line: "probeVDollarTables (default = false)\n".
    String helpMsg = "";
    helpMsg += PROBE_V_DOLLAR_TABLES_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(PROBE_V$_TABLES_DEFAULT) + ")\n";
    helpMsg += SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT) + ")\n";
    helpMsg += SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT) + ")\n";
    helpMsg += SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT) + ")\n";
    helpMsg += INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT) + ")\n";
    helpMsg += INCLUDE_DATABASE_STATISTICS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(INCLUDE_DATABASE_STATISTICS_DEFAULT) + ")\n";
    helpMsg += PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT) + ")\n";
    helpMsg += PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT) + ")\n";
    helpMsg += PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(PROBE_ON_DISK_SQL_MONITOR_DEFAULT) + ")\n";
    helpMsg += PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT) + ")\n";
    helpMsg += CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT) + ")\n";
    helpMsg += CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT) + ")\n";
    helpMsg += GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT) + ")\n";

    // The four entries from here down follow the same order as in getBooleanSettingsString and the
    // GUI list.
    helpMsg += CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(CONCURRENT_MESSAGING_ANALYSIS_DEFAULT) + ")\n";
    helpMsg += CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT) + ")\n";
    helpMsg += CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(CONCURRENT_HISTORY_ANALYSIS_DEFAULT) + ")\n";
    helpMsg += INCLUDE_NATIVE_ORACLE_AWR_REPORT_PARAM_NAME;
    helpMsg += " (default = " + Boolean.toString(INCLUDE_NATIVE_ORACLE_AWR_REPORT_DEFAULT) + ")\n";
    return helpMsg;
  }

  /**
   * Wraps the held settings' own string form; which flag values appear depends on that class's
   * toString.
   */
  @Override
  public String toString() {
    return "AWRReportUserSettingsFactory{" +
      "_awrReportUserSettings=" + _awrReportUserSettings +
      '}';
  }

}
