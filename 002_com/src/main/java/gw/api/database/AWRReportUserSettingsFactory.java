/*
 * Holds one mutable set of boolean options for an AWR database report and converts them to and
 * from text. A factory starts from the hard-coded defaults or from an existing settings object.
 * applyProperties then overwrites individual flags from a Properties map whose keys are the
 * parameter-name constants, matched without regard to case. validateAWRParams checks the
 * dependencies between flags as a separate step, because applying properties does not check them.
 * The name constants and the held settings object drive three text views: localized label/value
 * pairs, a name = value listing of current values, and a static help text listing defaults.
 */
package gw.api.database;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AWRReportUserSettingsFactory {

  /**
   * Each NAME constant is the property key that applyProperties recognizes and that the two text
   * methods print. Each DEFAULT constant is what the no-argument constructor passes and what the
   * help text reports. Renaming a key changes what users must type in their properties. Changing a
   * default changes both the starting settings and the help output together.
   */
  private static final String PROBE_V_DOLLAR_TABLES_PARAM_NAME = "probeVDollarTables";
  private static final boolean PROBE_V$_TABLES_DEFAULT = false;

  private static final String CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME = "capturePeekedBindVariables";
  private static final boolean CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT = false;

  private static final String SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME = "searchQueriesMultipleHistoricPlans";
  private static final boolean SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT = false;

  private static final String SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME = "searchQueriesBeginSnapOnly";
  private static final boolean SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT = true;

  private static final String SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME = "searchQueriesEndSnapOnly";
  private static final boolean SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT = true;

  private static final String INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME = "includeInstrumentationMetadata";
  private static final boolean INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT = false;

  private static final String USE_EXPERIMENTAL_RAW_DATA_OUTPUT_PARAM_NAME = "outputRawData";
  private static final boolean USE_EXPERIMENTAL_RAW_DATA_OUTPUT_DEFAULT = false;

  private static final String INCLUDE_DATABASE_STATISTICS_PARAM_NAME = "includeDatabaseStatistics";
  private static final boolean INCLUDE_DATABASE_STATISTICS_DEFAULT = true;

  private static final String PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME = "probeInMemorySqlMonitor";
  private static final boolean PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT = false;

  private static final String PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME = "reportAllInMemorySQLMonitorExecutions";
  private static final boolean PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT = false;

  private static final String PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME = "probeOnDiskSqlMonitor";
  private static final boolean PROBE_ON_DISK_SQL_MONITOR_DEFAULT = true;

  private static final String PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME = "reportAllOnDiskSQLMonitorExecutions";
  private static final boolean PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT = false;

  private static final String CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME = "capturePeakedBindVariablesFromAWR";
  private static final boolean CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT = false;

  private static final String GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME = "genCallsToAshScripts";
  private static final boolean GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT = false;

  private static final String CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME = "concurrentMessagingAnalysis";
  private static final boolean CONCURRENT_MESSAGING_ANALYSIS_DEFAULT = true;

  private static final String CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME = "concurrentBatchProcessAndWorkerAnalysis";
  private static final boolean CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT = true;

  private static final String CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME = "concurrentHistoryAnalysis";
  private static final boolean CONCURRENT_HISTORY_ANALYSIS_DEFAULT = true;

  /**
   * The one settings object that every method reads and that applyProperties writes in place. The
   * getter hands out this same reference, so changes made through it show up in later validation
   * and text output.
   */
  private final AWRReportUserSettings _awrReportUserSettings;

  /**
   * Passes all 17 defaults by position. Every argument is a boolean, so this order must match the
   * settings constructor's parameter order exactly. A swapped pair still compiles and silently
   * exchanges two defaults. With these values validateAWRParams returns an empty array, because
   * each flag that a rule requires to have a partner (the two bind-variable and in-memory flags
   * and both report-all flags) defaults to false.
   */
  public AWRReportUserSettingsFactory() {
    _awrReportUserSettings =
        new AWRReportUserSettings(PROBE_V$_TABLES_DEFAULT, CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT,
            SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT,
            SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT, SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT,
            INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT, USE_EXPERIMENTAL_RAW_DATA_OUTPUT_DEFAULT,
            INCLUDE_DATABASE_STATISTICS_DEFAULT, PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT,
            PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT, PROBE_ON_DISK_SQL_MONITOR_DEFAULT,
            PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT,
            CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT, GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT,
            CONCURRENT_MESSAGING_ANALYSIS_DEFAULT, CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT,
            CONCURRENT_HISTORY_ANALYSIS_DEFAULT);
  }

  /**
   * Starts from the values of the given settings object rather than the defaults, using the
   * settings constructor that takes another settings object; the held field is the object that
   * constructor builds.
   */
  public AWRReportUserSettingsFactory(AWRReportUserSettings awrReportUserSettings) {
    this._awrReportUserSettings = new AWRReportUserSettings(awrReportUserSettings);
  }

  /**
   * Returns the live held object, so callers may change flags directly as well as through
   * applyProperties.
   */
  public AWRReportUserSettings getAwrReportUserSettings() {
    return _awrReportUserSettings;
  }

  /**
   * Collects one message per broken dependency and returns them as an array, which is empty when
   * every rule holds. It never throws, so callers must check the length themselves. Example:
   * capturePeekedBindVariables=true with probeVDollarTables=false yields one message. Also setting
   * reportAllInMemorySQLMonitorExecutions=true without probeInMemorySqlMonitor adds a second
   * message, giving length 2.
   */
  public String[] validateAWRParams() {

    List<String> errors = new ArrayList<String>();

    // Messages name the property keys themselves, the same text applyProperties accepts, rather
    // than localized labels.
    if (_awrReportUserSettings.isCapturePeakedBindVariables() && !_awrReportUserSettings.isProbeVDollarTables()) {
      errors.add("If " + CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME + " is set, then " + PROBE_V_DOLLAR_TABLES_PARAM_NAME + " must also be set.");
    }

    if (_awrReportUserSettings.isProbeInMemorySQLMonitor() && !_awrReportUserSettings.isProbeVDollarTables()) {
      errors.add("If " + PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME + " is set, then " + PROBE_V_DOLLAR_TABLES_PARAM_NAME + " must also be set.");
    }

    // Each report-all flag is checked only against its own probe flag. The in-memory pair is also
    // tied to probeVDollarTables through the rule above. The on-disk pair has no such rule, so
    // on-disk monitoring passes with probeVDollarTables off, as in the defaults.
    if (_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions() && !_awrReportUserSettings.isProbeInMemorySQLMonitor()) {
      errors.add("If " + PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME + " is set, then " + PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME + " must also be set.");
    }

    if (_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions() && !_awrReportUserSettings.isProbeOnDiskSQLMonitor()) {
      errors.add("If " + PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME + " is set, then " + PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME + " must also be set.");
    }

    return errors.toArray(new String[errors.size()]);
  }

  /**
   * Loops through all the parameters in the properties argument and sets the _awrReportUserSettings object
   * to match the parameter true/false values in the properties.
   */
  public void applyProperties(Properties props) {

    // Prints the whole incoming Properties to standard output before any flag is touched.
    System.out.println(props);
    // Entries come in the hash order of Properties, not the order of any source text. An empty
    // Properties leaves every flag unchanged. Properties keys are case-sensitive, so
    // "probeVDollarTables" and "PROBEVDOLLARTABLES" can both be present. Both match the same
    // branch, and whichever is visited later wins.
    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      // Both casts assume String keys and values. A non-String entry put straight into the
      // Properties throws ClassCastException here. Boolean.parseBoolean returns true only for
      // "true" in any case: "TRUE" gives true, while "yes", "1" or an empty value give false, not
      // an error.
      String property = (String) entry.getKey();
      boolean setting = Boolean.parseBoolean((String) entry.getValue());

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
      } else if (property.equalsIgnoreCase(USE_EXPERIMENTAL_RAW_DATA_OUTPUT_PARAM_NAME)) {
        _awrReportUserSettings.setUseExperimentalRawDataOutput(setting);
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
      } else {
        // An unrecognized key throws and stops the loop. Flags set by entries visited earlier stay
        // changed, and later entries are not applied. The message appends the help text, which
        // lists every valid key with its default.
        throw new RuntimeException("Invalid parameter name " + property + "\n" + getSystemToolsPropertiesHelpMsg());
      }
    }
  }

  /**
   * Returns a list of the parameter names and parameter values including the user entered values as a
   * List of NameValuePair objects.
   */
  public List<NameValuePair<String, String>> getParamNameValuePairs() {

    // Builds 17 pairs in a fixed order. Each label is localized through its display key at call
    // time, and each value is "true" or "false". The order differs slightly from the two text
    // methods below: raw data output comes before instrumentation metadata here.
    List<NameValuePair<String, String>> nameValuePairs = new ArrayList<NameValuePair<String, String>>();

    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ProbeVDollarTables.localize(), Boolean.toString(
        _awrReportUserSettings.isProbeVDollarTables())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_SearchForQueriesWithMultiplePlans.localize(), Boolean.toString(
        _awrReportUserSettings.isSearchForQueriesWithMultiplePlans())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_SearchForQueriesOnlyInFirstSnapshot.localize(), Boolean.toString(
        _awrReportUserSettings.isSearchForQueriesOnlyInFirstSnapshot())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_SearchForQueriesOnlyInLastSnapshot.localize(), Boolean.toString(
        _awrReportUserSettings.isSearchForQueriesOnlyInLastSnapshot())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ExperimentalRawDataOutput.localize(), Boolean.toString(
        _awrReportUserSettings.isUseExperimentalRawDataOutput())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_IncludeMetadataForInstrumentationTables.localize(), Boolean.toString(
        _awrReportUserSettings.isIncludeMetadataForInstrumentationTables())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_IncludeDatabaseStatistics.localize(), Boolean.toString(
        _awrReportUserSettings.isIncludeDatabaseStatistics())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ProbeInMemorySQLMonitor.localize(), Boolean.toString(
        _awrReportUserSettings.isProbeInMemorySQLMonitor())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ProbeInMemorySQLMonitorIncludeAllExecutions.localize(), Boolean
        .toString(_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ProbeOnDiskSQLMonitor.localize(), Boolean.toString(
        _awrReportUserSettings.isProbeOnDiskSQLMonitor())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ProbeOnDiskSQLMonitorIncludeAllExecutions.localize(), Boolean
        .toString(_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_CapturePeakedBindVariables.localize(), Boolean.toString(
        _awrReportUserSettings.isCapturePeakedBindVariables())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_CapturePeakedBindVariablesFromAWR.localize(), Boolean.toString(
        _awrReportUserSettings.isCapturePeakedBindVariablesFromAWR())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_GenerateCallsToASHScripts.localize(), Boolean.toString(
        _awrReportUserSettings.isGenerateCallsToASHScripts())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ConcurrentMessagingAnalysis.localize(), Boolean.toString(
        _awrReportUserSettings.isConcurrentMessagingAnalysis())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ConcurrentBatchProcessAndWorkerAnalysis.localize(), Boolean
        .toString(_awrReportUserSettings.isConcurrentBatchProcessAndWorkerAnalysis())));
    nameValuePairs.add(new NameValuePair(PLDisplayKeys.Web_InternalTools_InfoPages_OracleAWR_ConcurrentHistoryAnalysis.localize(), Boolean.toString(
        _awrReportUserSettings.isConcurrentHistoryAnalysis())));

    return nameValuePairs;
  }

  /**
   * Builds one "name = value" line per flag, 17 lines, each ending in "\n", using the same keys
   * applyProperties accepts. With the defaults the first line reads "probeVDollarTables = false".
   * The key = value form is one Properties.load parses, and each value is "true" or "false", which
   * parseBoolean maps back to the same flag.
   */
  public String getBooleanSettingsString() {

    // Each pair of statements below appends a key, then " = " with the current value and a
    // newline; adding a flag means adding a pair here in the same form.
    String currentSettingsString = PROBE_V_DOLLAR_TABLES_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isProbeVDollarTables()) + "\n";
    currentSettingsString = currentSettingsString + SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesWithMultiplePlans()) + "\n";
    currentSettingsString = currentSettingsString + SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInFirstSnapshot()) + "\n";
    currentSettingsString = currentSettingsString + SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isSearchForQueriesOnlyInLastSnapshot()) + "\n";
    currentSettingsString = currentSettingsString + INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isIncludeMetadataForInstrumentationTables()) + "\n";
    currentSettingsString = currentSettingsString + USE_EXPERIMENTAL_RAW_DATA_OUTPUT_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isUseExperimentalRawDataOutput()) + "\n";

    currentSettingsString = currentSettingsString + INCLUDE_DATABASE_STATISTICS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isIncludeDatabaseStatistics()) + "\n";
    currentSettingsString = currentSettingsString + PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isProbeInMemorySQLMonitor()) + "\n";
    currentSettingsString = currentSettingsString + PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions()) + "\n";
    currentSettingsString = currentSettingsString + PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isProbeOnDiskSQLMonitor()) + "\n";
    currentSettingsString = currentSettingsString + PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions()) + "\n";

    currentSettingsString = currentSettingsString + CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariables()) + "\n";

    currentSettingsString = currentSettingsString + CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isCapturePeakedBindVariablesFromAWR()) + "\n";

    currentSettingsString = currentSettingsString + GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isGenerateCallsToASHScripts()) + "\n";


    currentSettingsString = currentSettingsString + CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isConcurrentMessagingAnalysis()) + "\n";

    currentSettingsString = currentSettingsString + CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isConcurrentBatchProcessAndWorkerAnalysis()) + "\n";


    currentSettingsString = currentSettingsString + CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME;
    currentSettingsString = currentSettingsString +
        " = " + Boolean.toString(_awrReportUserSettings.isConcurrentHistoryAnalysis()) + "\n";

    return currentSettingsString;
  }

  /**
   * Static, so it lists the default constants and never the values held by any instance. Each line
   * reads like "searchQueriesBeginSnapOnly (default = true)". applyProperties embeds this text in
   * its error for unknown keys. To keep that error useful, every key accepted there needs a line
   * here.
   */
  public static String getSystemToolsPropertiesHelpMsg() {

    String helpMsg = "";
    helpMsg = helpMsg + PROBE_V_DOLLAR_TABLES_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(PROBE_V$_TABLES_DEFAULT) + ")\n";
    helpMsg = helpMsg + SEARCH_QUERIES_MULTIPLE_HISTORIC_PLANS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_WITH_MULTIPLE_PLANS_DEFAULT) + ")\n";
    helpMsg = helpMsg + SEARCH_QUERIES_BEGIN_SNAP_ONLY_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_ONLY_IN_FIRST_SNAPSHOT_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + SEARCH_QUERIES_END_SNAP_ONLY_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(SEARCH_FOR_QUERIES_ONLY_IN_LAST_SNAPSHOT_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + INCLUDE_INSTRUMENTATION_METADATA_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(INCLUDE_METADATA_FOR_INSTRUMENTATION_TABLES_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + USE_EXPERIMENTAL_RAW_DATA_OUTPUT_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(USE_EXPERIMENTAL_RAW_DATA_OUTPUT_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + INCLUDE_DATABASE_STATISTICS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(INCLUDE_DATABASE_STATISTICS_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + PROBE_IN_MEMORY_SQL_MONITOR_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(PROBE_IN_MEMORY_SQL_MONITOR_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(PROBE_IN_MEMORY_SQL_MONITOR_REPORT_ALL_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + PROBE_ON_DISK_SQL_MONITOR_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(PROBE_ON_DISK_SQL_MONITOR_DEFAULT) +
        ")\n";
    helpMsg = helpMsg + PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(PROBE_ON_DISK_SQL_MONITOR_REPORT_ALL_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + CAPTURE_PEEKED_BIND_VARIABLES_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(CAPTURE_PEAKED_BIND_VARIABLES_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(CAPTURE_PEAKED_BIND_VARIABLES_FROM_AWR_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + GEN_CALLS_TO_ASH_SCRIPTS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(GENERATE_CALLS_TO_ASH_SCRIPTS_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + CONCURRENT_MESSAGING_ANALYSIS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(CONCURRENT_MESSAGING_ANALYSIS_DEFAULT) +
        ")\n";

    helpMsg = helpMsg + CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(CONCURRENT_BATCH_PROCESS_AND_WORKER_ANALYSIS_DEFAULT) +
        ")\n";


    helpMsg = helpMsg + CONCURRENT_HISTORY_ANALYSIS_PARAM_NAME;
    helpMsg = helpMsg + " (default = " + Boolean.toString(CONCURRENT_HISTORY_ANALYSIS_DEFAULT) +
        ")\n";

    return helpMsg;
  }

  /**
   * The content comes from the held settings object's own toString.
   */
  @Override
  public String toString() {
    return "AWRReportUserSettingsFactory{" +
        "_awrReportUserSettings=" + _awrReportUserSettings +
        '}';
  }
}
