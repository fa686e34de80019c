/*
 * Holds the options for one report run: seventeen independent boolean flags plus a begin and end
 * snapshot id. An instance is filled by the seventeen-argument constructor, by the copy
 * constructor, or by the no-argument constructor followed by setters, and is read back through
 * matching getters. The snapshot ids are set only through their setters. toString renders every
 * field.
 */
package gw.api.database;

import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure; adding, removing or
 * renaming fields or methods can stop previously serialized instances from being read back.
 */
public class AWRReportUserSettings implements Serializable, GWRemotable {

  /**
   * These seventeen flags are independent: nothing here ties a probe flag to its
   * include-all-executions flag, or stops the first-snapshot and last-snapshot search flags from
   * both being true.
   */
  private boolean _probeVDollarTables;
  private boolean _capturePeakedBindVariables;
  private boolean _searchForQueriesWithMultiplePlans;
  private boolean _searchForQueriesOnlyInFirstSnapshot;
  private boolean _searchForQueriesOnlyInLastSnapshot;
  private boolean _includeMetadataForInstrumentationTables;
  private boolean _useExperimentalRawDataOutput;
  private boolean _includeDatabaseStatistics;
  private boolean _probeInMemorySQLMonitor;
  private boolean _inMemorySQLMonitorIncludeAllExecutions;
  private boolean _probeOnDiskSQLMonitor;
  private boolean _onDiskSQLMonitorIncludeAllExecutions;
  private boolean _capturePeakedBindVariablesFromAWR;
  private boolean _generateCallsToASHScripts;
  private boolean _concurrentMessagingAnalysis;
  private boolean _concurrentBatchProcessAndWorkerAnalysis;
  private boolean _concurrentHistoryAnalysis;

  // snapshot id range of the report
  private int _beginSnapId;
  /**
   * Both snapshot ids default to 0, no constructor sets them, and nothing checks that the begin id
   * is not above the end id.
   */
  private int _endSnapId;


  /**
   * Leaves every flag false and both snapshot ids 0 until setters are called.
   */
  public AWRReportUserSettings() {

  }

  /**
   * Parameters follow field declaration order. Since all seventeen are boolean, swapping two
   * arguments still compiles and silently sets the wrong options, so callers must keep this order
   * exactly.
   */
  public AWRReportUserSettings(boolean probeVDollarTables,
                               boolean capturePeakedBindVariables,
                               boolean searchForQueriesWithMultiplePlans,
                               boolean searchForQueriesOnlyInFirstSnapshot,
                               boolean searchForQueriesOnlyInLastSnapshot,
                               boolean includeMetadataForInstrumentationTables,
                               boolean useExperimentalRawDataOutput,
                               boolean includeDatabaseStatistics,
                               boolean probeInMemorySQLMonitor,
                               boolean inMemorySQLMonitorIncludeAllExecutions,
                               boolean probeOnDiskSQLMonitor,
                               boolean onDiskSQLMonitorIncludeAllExecutions,
                               boolean capturePeakedBindVariablesFromAWR,
                               boolean generateCallsToASHScripts,
                               boolean concurrentMessagingAnalysis,
                               boolean concurrentBatchProcessAndWorkerAnalysis,
                               boolean concurrentHistoryAnalysis) {
    // Each parameter is stored unchanged; the snapshot ids are not among them and keep their
    // default of 0.
    _probeVDollarTables = probeVDollarTables;
    _capturePeakedBindVariables = capturePeakedBindVariables;
    _searchForQueriesWithMultiplePlans = searchForQueriesWithMultiplePlans;
    _searchForQueriesOnlyInFirstSnapshot = searchForQueriesOnlyInFirstSnapshot;
    _searchForQueriesOnlyInLastSnapshot = searchForQueriesOnlyInLastSnapshot;
    _includeMetadataForInstrumentationTables = includeMetadataForInstrumentationTables;
    _useExperimentalRawDataOutput = useExperimentalRawDataOutput;
    _includeDatabaseStatistics = includeDatabaseStatistics;
    _probeInMemorySQLMonitor = probeInMemorySQLMonitor;
    _inMemorySQLMonitorIncludeAllExecutions = inMemorySQLMonitorIncludeAllExecutions;
    _probeOnDiskSQLMonitor = probeOnDiskSQLMonitor;
    _onDiskSQLMonitorIncludeAllExecutions = onDiskSQLMonitorIncludeAllExecutions;
    _capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
    _generateCallsToASHScripts = generateCallsToASHScripts;
    _concurrentMessagingAnalysis = concurrentMessagingAnalysis;
    _concurrentBatchProcessAndWorkerAnalysis = concurrentBatchProcessAndWorkerAnalysis;
    _concurrentHistoryAnalysis = concurrentHistoryAnalysis;
  }

  /**
   * Copies all seventeen flags through the source's getters but not the snapshot ids, so the copy
   * starts with both at 0 until setBeginSnapId and setEndSnapId are called. A new flag must be
   * added to this getter list as well as to the constructor.
   */
  public AWRReportUserSettings(final AWRReportUserSettings subclass) {
    // Argument order here must match the seventeen-argument constructor's parameter order; a
    // mismatch compiles without error.
    this(subclass.isProbeVDollarTables(),
         subclass.isCapturePeakedBindVariables(),
         subclass.isSearchForQueriesWithMultiplePlans(),
         subclass.isSearchForQueriesOnlyInFirstSnapshot(),
         subclass.isSearchForQueriesOnlyInLastSnapshot(),
         subclass.isIncludeMetadataForInstrumentationTables(),
         subclass.isUseExperimentalRawDataOutput(),
         subclass.isIncludeDatabaseStatistics(),
         subclass.isProbeInMemorySQLMonitor(),
         subclass.isInMemorySQLMonitorIncludeAllExecutions(),
         subclass.isProbeOnDiskSQLMonitor(),
         subclass.isOnDiskSQLMonitorIncludeAllExecutions(),
         subclass.isCapturePeakedBindVariablesFromAWR(),
         subclass.isGenerateCallsToASHScripts(),
         subclass.isConcurrentMessagingAnalysis(),
         subclass.isConcurrentBatchProcessAndWorkerAnalysis(),
         subclass.isConcurrentHistoryAnalysis());
  }

  /**
   * Getters return the stored value as is; an unset flag reads false.
   */
  public boolean isProbeVDollarTables() {
    return _probeVDollarTables;
  }

  public boolean isCapturePeakedBindVariables() {
    return _capturePeakedBindVariables;
  }

  public boolean isSearchForQueriesWithMultiplePlans() {
    return _searchForQueriesWithMultiplePlans;
  }

  public boolean isSearchForQueriesOnlyInFirstSnapshot() {
    return _searchForQueriesOnlyInFirstSnapshot;
  }

  public boolean isSearchForQueriesOnlyInLastSnapshot() {
    return _searchForQueriesOnlyInLastSnapshot;
  }

  public boolean isIncludeMetadataForInstrumentationTables() {
    return _includeMetadataForInstrumentationTables;
  }

  public boolean isUseExperimentalRawDataOutput() {
    return _useExperimentalRawDataOutput;
  }

  public boolean isIncludeDatabaseStatistics() {
    return _includeDatabaseStatistics;
  }

  public boolean isProbeInMemorySQLMonitor() {
    return _probeInMemorySQLMonitor;
  }

  public boolean isInMemorySQLMonitorIncludeAllExecutions() {
    return _inMemorySQLMonitorIncludeAllExecutions;
  }

  public boolean isProbeOnDiskSQLMonitor() {
    return _probeOnDiskSQLMonitor;
  }

  public boolean isOnDiskSQLMonitorIncludeAllExecutions() {
    return _onDiskSQLMonitorIncludeAllExecutions;
  }

  public boolean isCapturePeakedBindVariablesFromAWR() {
    return _capturePeakedBindVariablesFromAWR;
  }

  public boolean isGenerateCallsToASHScripts() {
    return _generateCallsToASHScripts;
  }

  public boolean isConcurrentMessagingAnalysis() {
    return _concurrentMessagingAnalysis;
  }

  public boolean isConcurrentBatchProcessAndWorkerAnalysis() {
    return _concurrentBatchProcessAndWorkerAnalysis;
  }

  public boolean isConcurrentHistoryAnalysis() {
    return _concurrentHistoryAnalysis;
  }

  /**
   * Returns 0 until setBeginSnapId is called, including on instances made by the copy constructor.
   */
  public int getBeginSnapId() {
    return _beginSnapId;
  }

  /**
   * Like the begin id, reads 0 on any instance whose setter was never called.
   */
  public int getEndSnapId() {
    return _endSnapId;
  }

  /**
   * Setters only assign; none adjusts another flag, so enabling
   * inMemorySQLMonitorIncludeAllExecutions leaves probeInMemorySQLMonitor as it was.
   */
  public void setProbeVDollarTables(boolean probeVDollarTables ) {
    _probeVDollarTables = probeVDollarTables;
  }

  public void setCapturePeakedBindVariables( boolean capturePeakedBindVariables ) {
    _capturePeakedBindVariables = capturePeakedBindVariables;
  }

  public void setSearchForQueriesWithMultiplePlans( boolean searchForQueriesWithMultiplePlans ) {
    _searchForQueriesWithMultiplePlans = searchForQueriesWithMultiplePlans;
  }

  /**
   * Setting this does not clear the last-snapshot flag, so both can end up true together.
   */
  public void setSearchForQueriesOnlyInFirstSnapshot( boolean searchForQueriesOnlyInFirstSnapshot ) {
    _searchForQueriesOnlyInFirstSnapshot = searchForQueriesOnlyInFirstSnapshot;
  }

  public void setSearchForQueriesOnlyInLastSnapshot( boolean searchForQueriesOnlyInLastSnapshot ) {
    _searchForQueriesOnlyInLastSnapshot = searchForQueriesOnlyInLastSnapshot;
  }

  public void setIncludeMetadataForInstrumentationTables( boolean includeMetadataForInstrumentationTables ) {
    _includeMetadataForInstrumentationTables = includeMetadataForInstrumentationTables;
  }

  public void setUseExperimentalRawDataOutput( boolean useExperimentalRawDataOutput ) {
    _useExperimentalRawDataOutput = useExperimentalRawDataOutput;
  }

  public void setIncludeDatabaseStatistics( boolean includeDatabaseStatistics ) {
    _includeDatabaseStatistics = includeDatabaseStatistics;
  }

  public void setProbeInMemorySQLMonitor( boolean probeInMemorySQLMonitor ) {
    _probeInMemorySQLMonitor = probeInMemorySQLMonitor;
  }

  public void setInMemorySQLMonitorIncludeAllExecutions( boolean inMemorySQLMonitorIncludeAllExecutions ) {
    _inMemorySQLMonitorIncludeAllExecutions = inMemorySQLMonitorIncludeAllExecutions;
  }

  public void setProbeOnDiskSQLMonitor( boolean probeOnDiskSQLMonitor ) {
    _probeOnDiskSQLMonitor = probeOnDiskSQLMonitor;
  }

  public void setOnDiskSQLMonitorIncludeAllExecutions( boolean onDiskSQLMonitorIncludeAllExecutions ) {
    _onDiskSQLMonitorIncludeAllExecutions = onDiskSQLMonitorIncludeAllExecutions;
  }

  /**
   * Independent of capturePeakedBindVariables; each has its own field and setter.
   */
  public void setCapturePeakedBindVariablesFromAWR( boolean capturePeakedBindVariablesFromAWR ) {
    _capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
  }

  public void setGenerateCallsToASHScripts( boolean generateCallsToASHScripts ) {
    _generateCallsToASHScripts = generateCallsToASHScripts;
  }

  /**
   * The three concurrent analysis flags are set separately; turning on one leaves the other two
   * unchanged.
   */
  public void setConcurrentMessagingAnalysis( boolean concurrentMessagingAnalysis ) {
    _concurrentMessagingAnalysis = concurrentMessagingAnalysis;
  }

  public void setConcurrentBatchProcessAndWorkerAnalysis( boolean concurrentBatchProcessAndWorkerAnalysis ) {
    _concurrentBatchProcessAndWorkerAnalysis = concurrentBatchProcessAndWorkerAnalysis;
  }

  public void setConcurrentHistoryAnalysis( boolean concurrentHistoryAnalysis ) {
    _concurrentHistoryAnalysis = concurrentHistoryAnalysis;
  }

  /**
   * Accepts any int, including negatives or a value above the end id; no range check is made.
   */
  public void setBeginSnapId( int beginSnapId ) {
    _beginSnapId = beginSnapId;
  }

  /**
   * Accepts any int; setting it does not change the begin id.
   */
  public void setEndSnapId( int endSnapId ) {
    _endSnapId = endSnapId;
  }

  @Override
  public String toString() {
    // Lists all seventeen flags and both snapshot ids, each labelled with its field name; a new
    // field appears here only if it is added by hand.
    return "AWRReportUserSettings{"
        + "_probeVDollarTables=" + _probeVDollarTables
        + ", _capturePeakedBindVariables=" + _capturePeakedBindVariables
        + ", _searchForQueriesWithMultiplePlans=" + _searchForQueriesWithMultiplePlans
        + ", _searchForQueriesOnlyInFirstSnapshot=" + _searchForQueriesOnlyInFirstSnapshot
        + ", _searchForQueriesOnlyInLastSnapshot=" + _searchForQueriesOnlyInLastSnapshot
        + ", _includeMetadataForInstrumentationTables=" + _includeMetadataForInstrumentationTables
        + ", _useExperimentalRawDataOutput=" + _useExperimentalRawDataOutput
        + ", _includeDatabaseStatistics=" + _includeDatabaseStatistics
        + ", _probeInMemorySQLMonitor=" + _probeInMemorySQLMonitor
        + ", _inMemorySQLMonitorIncludeAllExcecutions=" + _inMemorySQLMonitorIncludeAllExecutions
        + ", _probeOnDiskSQLMonitor=" + _probeOnDiskSQLMonitor
        + ", _onDiskSQLMonitorIncludeAllExcecutions=" + _onDiskSQLMonitorIncludeAllExecutions
        + ", _capturePeakedBindVariablesFromAWR=" + _capturePeakedBindVariablesFromAWR
        + ", _generateCallsToASHScripts=" + _generateCallsToASHScripts
        + ", _concurrentMessagingAnalysis=" + _concurrentMessagingAnalysis
        + ", _concurrentBatchProcessAndWorkerAnalysis=" + _concurrentBatchProcessAndWorkerAnalysis
        + ", _concurrentHistoryAnalysis=" + _concurrentHistoryAnalysis
        + ", _beginSnapId=" + _beginSnapId
        + ", _endSnapId=" + _endSnapId
        + '}';
  }
}
