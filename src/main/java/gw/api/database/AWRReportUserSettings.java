/*
 * Holds a user's choices for an Oracle AWR report: seventeen boolean switches plus a begin and an
 * end snapshot id. Callers can start from the no-argument constructor and use setters, pass every
 * flag to the all-flags constructor, or copy another instance, and then read values back through
 * the matching is and get accessors. Apart from storing values, the class has two methods with
 * logic: getDescription, which formats the snapshot range through localized display keys, and
 * toString, which writes out every field.
 */
package gw.api.database;

import gw.api.locale.DisplayKey;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable; all current fields are
 * primitives, and any new field of a reference type would need to be serializable too.
 */
public class AWRReportUserSettings implements Serializable, GWRemotable {

    /**
     * Each flag defaults to false when the no-argument constructor is used, and nothing in this
     * class ties one flag to another, so combinations such as both the first-snapshot and
     * last-snapshot search flags being true are stored as given.
     */
    private boolean _probeVDollarTables;
    private boolean _capturePeakedBindVariables;
    private boolean _searchForQueriesWithMultiplePlans;
    private boolean _searchForQueriesOnlyInFirstSnapshot;
    private boolean _searchForQueriesOnlyInLastSnapshot;
    private boolean _includeMetadataForInstrumentationTables;
    private boolean _includeDatabaseStatistics;
    /**
     * Each probe flag and its include-all-executions companion are independent fields here;
     * turning off a probe flag does not clear its companion.
     */
    private boolean _probeInMemorySQLMonitor;
    private boolean _inMemorySQLMonitorIncludeAllExecutions;
    private boolean _probeOnDiskSQLMonitor;
    private boolean _onDiskSQLMonitorIncludeAllExecutions;
    private boolean _capturePeakedBindVariablesFromAWR;
    private boolean _generateCallsToASHScripts;
    private boolean _concurrentMessagingAnalysis;
    private boolean _concurrentBatchProcessAndWorkerAnalysis;
    private boolean _concurrentHistoryAnalysis;
    private boolean _includeNativeOracleAWRReport;

    /**
     * Snapshot ids default to 0 and are set only through setBeginSnapId and setEndSnapId; no
     * constructor takes them, and no check keeps begin at or below end.
     */
    private int _beginSnapId;
    private int _endSnapId;

    /**
     * Leaves every flag false and both snapshot ids at 0; setters fill in the rest.
     */
    public AWRReportUserSettings() {
    }

    /**
     * Parameters are positional and all boolean, so swapping two arguments still compiles; callers
     * must pass them in exactly this order. Snapshot ids are not parameters and stay 0.
     */
    public AWRReportUserSettings(boolean probeVDollarTables,
                                 boolean capturePeakedBindVariables,
                                 boolean searchForQueriesWithMultiplePlans,
                                 boolean searchForQueriesOnlyInFirstSnapshot,
                                 boolean searchForQueriesOnlyInLastSnapshot,
                                 boolean includeMetadataForInstrumentationTables,
                                 boolean includeDatabaseStatistics,
                                 boolean probeInMemorySQLMonitor,
                                 boolean inMemorySQLMonitorIncludeAllExecutions,
                                 boolean probeOnDiskSQLMonitor,
                                 boolean onDiskSQLMonitorIncludeAllExecutions,
                                 boolean capturePeakedBindVariablesFromAWR,
                                 boolean generateCallsToASHScripts,
                                 boolean concurrentMessagingAnalysis,
                                 boolean concurrentBatchProcessAndWorkerAnalysis,
                                 boolean concurrentHistoryAnalysis,
                                 boolean includeNativeOracleAWRReport) {
        // Plain field assignments with no validation; all arguments are primitives, so the new
        // object keeps no reference to anything the caller holds.
        this._probeVDollarTables = probeVDollarTables;
        this._capturePeakedBindVariables = capturePeakedBindVariables;
        this._searchForQueriesWithMultiplePlans = searchForQueriesWithMultiplePlans;
        this._searchForQueriesOnlyInFirstSnapshot = searchForQueriesOnlyInFirstSnapshot;
        this._searchForQueriesOnlyInLastSnapshot = searchForQueriesOnlyInLastSnapshot;
        this._includeMetadataForInstrumentationTables = includeMetadataForInstrumentationTables;
        this._includeDatabaseStatistics = includeDatabaseStatistics;
        this._probeInMemorySQLMonitor = probeInMemorySQLMonitor;
        this._inMemorySQLMonitorIncludeAllExecutions = inMemorySQLMonitorIncludeAllExecutions;
        this._probeOnDiskSQLMonitor = probeOnDiskSQLMonitor;
        this._onDiskSQLMonitorIncludeAllExecutions = onDiskSQLMonitorIncludeAllExecutions;
        this._capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
        this._generateCallsToASHScripts = generateCallsToASHScripts;
        this._concurrentMessagingAnalysis = concurrentMessagingAnalysis;
        this._concurrentBatchProcessAndWorkerAnalysis = concurrentBatchProcessAndWorkerAnalysis;
        this._concurrentHistoryAnalysis = concurrentHistoryAnalysis;
        this._includeNativeOracleAWRReport = includeNativeOracleAWRReport;
    }

    /**
     * Copies the seventeen flags by reading the given instance's accessors and passing them to the
     * all-flags constructor. The snapshot ids are not part of that call, so the new instance
     * starts with both at 0 and needs setBeginSnapId and setEndSnapId if a range is wanted.
     * Passing null throws NullPointerException at the first accessor call.
     */
    public AWRReportUserSettings(AWRReportUserSettings subclass) {
        // The values are read through the public, non-final is methods, so a subtype that
        // overrides any of them decides what gets copied for that flag.
        this(subclass.isProbeVDollarTables(),
                subclass.isCapturePeakedBindVariables(),
                subclass.isSearchForQueriesWithMultiplePlans(),
                subclass.isSearchForQueriesOnlyInFirstSnapshot(),
                subclass.isSearchForQueriesOnlyInLastSnapshot(),
                subclass.isIncludeMetadataForInstrumentationTables(),
                subclass.isIncludeDatabaseStatistics(),
                subclass.isProbeInMemorySQLMonitor(),
                subclass.isInMemorySQLMonitorIncludeAllExecutions(),
                subclass.isProbeOnDiskSQLMonitor(),
                subclass.isOnDiskSQLMonitorIncludeAllExecutions(),
                subclass.isCapturePeakedBindVariablesFromAWR(),
                subclass.isGenerateCallsToASHScripts(),
                subclass.isConcurrentMessagingAnalysis(),
                subclass.isConcurrentBatchProcessAndWorkerAnalysis(),
                subclass.isConcurrentHistoryAnalysis(),
                subclass.isIncludeNativeOracleAWRReport());
    }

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

    public boolean isIncludeNativeOracleAWRReport() {
        return _includeNativeOracleAWRReport;
    }

    /**
     * Returns 0 unless setBeginSnapId has been called, including on instances made by either
     * copying or all-flags constructor.
     */
    public int getBeginSnapId() {
        return _beginSnapId;
    }

    /**
     * Like the begin id, returns 0 until setEndSnapId is called; callers cannot tell an unset id
     * from a real id of 0.
     */
    public int getEndSnapId() {
        return _endSnapId;
    }

    /**
     * Builds a one-line label from two localized strings joined by a comma and a space: first the
     * report description key, then the from-to key with the begin and end snapshot ids as its two
     * arguments. For example, with begin 120 and end 125 the second lookup receives 120 and 125;
     * the final text depends on the display key resources. If the ids were never set, both
     * arguments are 0.
     */
    public String getDescription() {
        return DisplayKey.get("Java.InternalTools.InfoPages.OracleAWR.ReportDescription") + ", " + DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.FromTo.NoDateTime", _beginSnapId, _endSnapId);
    }

    /**
     * Every setter writes straight to its field with no validation and no side effects, so values
     * can be changed at any time after construction, and later reads see the latest value.
     */
    public void setProbeVDollarTables(boolean probeVDollarTables) {
        this._probeVDollarTables = probeVDollarTables;
    }

    public void setCapturePeakedBindVariables(boolean capturePeakedBindVariables) {
        this._capturePeakedBindVariables = capturePeakedBindVariables;
    }

    public void setSearchForQueriesWithMultiplePlans(boolean searchForQueriesWithMultiplePlans) {
        this._searchForQueriesWithMultiplePlans = searchForQueriesWithMultiplePlans;
    }

    public void setSearchForQueriesOnlyInFirstSnapshot(boolean searchForQueriesOnlyInFirstSnapshot) {
        this._searchForQueriesOnlyInFirstSnapshot = searchForQueriesOnlyInFirstSnapshot;
    }

    public void setSearchForQueriesOnlyInLastSnapshot(boolean searchForQueriesOnlyInLastSnapshot) {
        this._searchForQueriesOnlyInLastSnapshot = searchForQueriesOnlyInLastSnapshot;
    }

    public void setIncludeMetadataForInstrumentationTables(boolean includeMetadataForInstrumentationTables) {
        this._includeMetadataForInstrumentationTables = includeMetadataForInstrumentationTables;
    }

    public void setIncludeDatabaseStatistics(boolean includeDatabaseStatistics) {
        this._includeDatabaseStatistics = includeDatabaseStatistics;
    }

    public void setProbeInMemorySQLMonitor(boolean probeInMemorySQLMonitor) {
        this._probeInMemorySQLMonitor = probeInMemorySQLMonitor;
    }

    public void setInMemorySQLMonitorIncludeAllExecutions(boolean inMemorySQLMonitorIncludeAllExecutions) {
        this._inMemorySQLMonitorIncludeAllExecutions = inMemorySQLMonitorIncludeAllExecutions;
    }

    public void setProbeOnDiskSQLMonitor(boolean probeOnDiskSQLMonitor) {
        this._probeOnDiskSQLMonitor = probeOnDiskSQLMonitor;
    }

    public void setOnDiskSQLMonitorIncludeAllExecutions(boolean onDiskSQLMonitorIncludeAllExecutions) {
        this._onDiskSQLMonitorIncludeAllExecutions = onDiskSQLMonitorIncludeAllExecutions;
    }

    public void setCapturePeakedBindVariablesFromAWR(boolean capturePeakedBindVariablesFromAWR) {
        this._capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
    }

    public void setGenerateCallsToASHScripts(boolean generateCallsToASHScripts) {
        this._generateCallsToASHScripts = generateCallsToASHScripts;
    }

    public void setConcurrentMessagingAnalysis(boolean concurrentMessagingAnalysis) {
        this._concurrentMessagingAnalysis = concurrentMessagingAnalysis;
    }

    public void setConcurrentBatchProcessAndWorkerAnalysis(boolean concurrentBatchProcessAndWorkerAnalysis) {
        this._concurrentBatchProcessAndWorkerAnalysis = concurrentBatchProcessAndWorkerAnalysis;
    }

    public void setConcurrentHistoryAnalysis(boolean concurrentHistoryAnalysis) {
        this._concurrentHistoryAnalysis = concurrentHistoryAnalysis;
    }

    public void setIncludeNativeOracleAWRReport(boolean includeNativeOracleAWRReport) {
        this._includeNativeOracleAWRReport = includeNativeOracleAWRReport;
    }

    /**
     * Any int is accepted, including negatives and values greater than the current end id;
     * getDescription and toString print it as stored.
     */
    public void setBeginSnapId(int beginSnapId) {
        this._beginSnapId = beginSnapId;
    }

    /**
     * Stored as given with no comparison against the begin id, so an end below the begin is kept
     * unchanged.
     */
    public void setEndSnapId(int endSnapId) {
        this._endSnapId = endSnapId;
    }

    /**
     * Lists every field, including both snapshot ids, in declaration order inside braces. The
     * labels are fixed text the compiler does not link to field names, so renaming or adding a
     * field means updating this string by hand.
     */
    @Override
    public String toString() {
        return "AWRReportUserSettings{" +
                "_probeVDollarTables=" + _probeVDollarTables +
                ", _capturePeakedBindVariables=" + _capturePeakedBindVariables +
                ", _searchForQueriesWithMultiplePlans=" + _searchForQueriesWithMultiplePlans +
                ", _searchForQueriesOnlyInFirstSnapshot=" + _searchForQueriesOnlyInFirstSnapshot +
                ", _searchForQueriesOnlyInLastSnapshot=" + _searchForQueriesOnlyInLastSnapshot +
                ", _includeMetadataForInstrumentationTables=" + _includeMetadataForInstrumentationTables +
                ", _includeDatabaseStatistics=" + _includeDatabaseStatistics +
                ", _probeInMemorySQLMonitor=" + _probeInMemorySQLMonitor +
                ", _inMemorySQLMonitorIncludeAllExcecutions=" + _inMemorySQLMonitorIncludeAllExecutions +
                ", _probeOnDiskSQLMonitor=" + _probeOnDiskSQLMonitor +
                ", _onDiskSQLMonitorIncludeAllExcecutions=" + _onDiskSQLMonitorIncludeAllExecutions +
                ", _capturePeakedBindVariablesFromAWR=" + _capturePeakedBindVariablesFromAWR +
                ", _generateCallsToASHScripts=" + _generateCallsToASHScripts +
                ", _concurrentMessagingAnalysis=" + _concurrentMessagingAnalysis +
                ", _concurrentBatchProcessAndWorkerAnalysis=" + _concurrentBatchProcessAndWorkerAnalysis +
                ", _concurrentHistoryAnalysis=" + _concurrentHistoryAnalysis +
                ", _includeNativeOracleAWRReport=" + _includeNativeOracleAWRReport +
                ", _beginSnapId=" + _beginSnapId +
                ", _endSnapId=" + _endSnapId +
                '}';
    }
}
