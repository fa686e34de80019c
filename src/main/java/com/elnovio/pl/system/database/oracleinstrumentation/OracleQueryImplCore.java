/*
 * Keeps everything gathered about one SQL statement from AWR, ASH, the V$ tables and SQL Monitor:
 * resource usage and plans keyed by plan hash value, OtherXML documents, accessed tables, indexes
 * and materialized views, and per-action and per-wait-event sample counts. Loaders feed it through
 * the add, increment, mark and set methods, and the getters either return the live internal
 * collections or derive figures from them. ASH-based times are sample counts multiplied by the
 * context's disk filter ratio. The child-cursor reason string, the most common action and the
 * upper-case text are cached on first read, so they reflect the state at that moment.
 * getParticipatingTables parses INSERT text only after getUpperCaseQueryText has filled its cache.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

// All of the things that SQLID/planhash and queries have in common
abstract class OracleQueryImplCore implements OracleQuery {

    /**
     * The statement's identifier, fixed at construction and returned unchanged by getSQLID.
     */
    protected final String _sqlid;
    protected String _text;

    private final OracleModule _parsingModule;
    private OracleAction _parsingAction;
    private OracleAction _mostCommonAction;

    protected final OracleInstance _oracleInstance;

    /**
     * Starts as an empty aggregation instance and can be replaced through
     * setAWRAggregatedQueryResourceUsage. The getter only returns this value while no per-plan
     * usage has been added.
     */
    private AWRQueryResourceUsage _awrAggregatedQueryResourceUsage = AWRQueryResourceUsage.getNewInstanceForAggregation();
    /**
     * One usage per plan hash value; adding a second usage for the same hash replaces the first.
     */
    private final Map<BigDecimal,AWRQueryResourceUsage> _awrQueryResourceUsageByPlanHashValue = new HashMap<>();
    /**
     * Interval plans are looked up before the historic ones in getAWRQueryPlan, so for a shared
     * hash value the interval plan wins.
     */
    private final Map<BigDecimal,AWRQueryPlan> _awrQueryPlansForIntervalByPlanHashValue = new HashMap<>();
    private final Map<BigDecimal,AWRQueryPlan> _historicAWRQueryPlansByPlanHashValue = new HashMap<>();
    /**
     * Not final, because setFullRowSourcePlans can swap in another query's map instance. As a
     * TreeMap it iterates in key order, which puts plan hash value first and child number second.
     */
    protected Map<PlanHashValueChildNumberKey,VDollarTablesFullRowSourcePlan> _fullRowSourcePlans = new TreeMap<>(); // keyed by plan hash value and child number
    private final List<OtherXML> _otherXMLs = new ArrayList<>();
    /**
     * Every query type result this statement belongs to; the flagged subset is kept separately.
     */
    private final Set<AWRQueryTypeResults> _queryTypeResults = new HashSet<>();

    // kept sorted by abbreviation so we don't have to sort every time
    private final Set<AWRQueryTypeResults> _flaggedQueryTypeResults = new TreeSet<>(Comparator.comparing(AWRQueryTypeResults::getFlaggedAbbreviation));

    /**
     * These three flags only go from false to true; nothing here resets them.
     */
    private boolean _foundInASH;
    protected boolean _foundInV$Tables;
    private boolean _foundInAWR;

    /**
     * Lazily built cache for getReasonsForChildCursorsAsDisplayString; null means it has not been
     * computed yet.
     */
    private String _reasonsForChildCursorsAsDisplayString;

    /**
     * Plain tables only. addAccessedTable also writes each one to the persisted set below.
     */
    private final Set<OracleTable> _accessedTables = new HashSet<>();
    private final Set<OraclePersistedTable> _accessedPersistedTables = new HashSet<>(); // persisted tables as well as any mviews
    protected final Set<OraclePersistedIndex> _accessedIndexes = new HashSet<>();

    private final Set<OracleMViewImpl> _accessedMViews = new HashSet<>();

    protected final Set<OracleMViewIndexImpl> _accessedMViewIndexes = new HashSet<>();

    /**
     * Filled only by getUpperCaseQueryText, and read directly by getParticipatingTables.
     */
    private String _upperCaseText;

    private final List<SQLMonitorInMemoryCapturedExecution> _sqlMonitorInMemoryCapturedExecutions = new ArrayList<>();
    private final Set<SQLMonitorOnDiskCapturedExecution> _sqlMonitorOnDiskCapturedExecutions = new HashSet<>();
    /**
     * Counts keyed by plan hash, child number, line, operation and options. This class only reads
     * the map; getPlanNodeCounts hands out this same instance.
     */
    private final Map<PlanChildLineOperationOptionsKey,Integer> _planNodeCounts = new HashMap<>();
    /**
     * Sample count per action, used by getMostCommonAction.
     */
    protected final Map<OracleAction,Integer> _actionCounts = new HashMap<>();
    private final Map<ASHObjectWaitEvent,Integer> _ashObjectWaitEventCounts = new HashMap<>();
    private final List<AWRBindVariable> _awrBindVariables = new ArrayList<>();
    private final List<AWROutline> _awrOutlines = new ArrayList<>();
    private final List<AWRHistoricQueryPlanInfo> _awrHistoricQueryPlanInfos = new ArrayList<>();
    /**
     * The same plan infos as the list above, grouped by their startup time.
     */
    private final Map<Date,List<AWRHistoricQueryPlanInfo>> _awrHistoricQueryPlanInfosByStartupTime = new HashMap<>();

    /**
     * Seeded with the parsing action in the constructor, so it holds both parsing and non-parsing
     * actions.
     */
    private final Set<OracleAction> _executingActions = new HashSet<>();

    private final List<SQLIDActionASHIOWaitEvent> _ashActionIOWaitEvents = new ArrayList<>();
    private final List<SQLIDASHWaitEvent> _ashWaitEvents = new ArrayList<>(); // this is not ASHWaitEvent, it's SQLID/wait event
    private final List<SQLIDASHIOObjectNameNumBlocksWaitEvent> _ashIOObjectNameNumBlocksWaitEvents = new ArrayList<>();
    /**
     * Not final, because setSQLIDVDollarResourceUsages can replace it with another query's list.
     */
    private List<SQLIDVDollarResourceUsage> _vDollarResourceUsages = new ArrayList<>();
    private final List<FullASHWaitEvent> _fullASHWaitEvents = new ArrayList<>();  // all the wait events we pull out of ash

    /**
     * Sample count per ASH wait event. The getDBTime overloads and getASHTime scale these counts
     * by the context ratio.
     */
    protected Map<ASHWaitEvent,Integer> _waitEventCounts = new HashMap<>();
    protected int _numWaitEvents; // need to keep in sync with _waitEventCounts

    /**
     * Starts at zero so that incrementDBTime can add to it without a null check.
     */
    private BigDecimal _dbTime = BigDecimal.ZERO;

    /**
     * A TreeSet, so snapshots iterate in their natural order, and a snapshot that compares equal
     * to one already present is not added.
     */
    private final Set<AWRSnapshot> _awrSnapshots = new TreeSet<>();

    private int _numHardParses = 0;

    /**
     * The parsing action, when present, is also recorded as an executing action. With a null
     * parsing action the executing set starts empty.
     */
    public OracleQueryImplCore(final OracleInstance oracleInstance, final String text, final OracleAction parsingAction, final String sqlid, final OracleModule parsingModule) {
        _text = text;
        _parsingAction = parsingAction;
        _sqlid = sqlid;
        _parsingModule = parsingModule;
        _oracleInstance = oracleInstance;

        if (parsingAction != null) {
            _executingActions.add(_parsingAction);
        }
    }

    @Override
    public String getQueryText() {
        return _text;
    }

    @Override
    public String getSQLID() {
        return _sqlid;
    }

    @Override
    public OracleInstance getOracleInstance() {
        return _oracleInstance;
    }

    @Override
    public void addAWRQueryResourceUsage(final BigDecimal planHashValue, final AWRQueryResourceUsage awrqru) {
        _awrQueryResourceUsageByPlanHashValue.put(planHashValue, awrqru);
    }

    @Override
    public void setAWRAggregatedQueryResourceUsage(AWRQueryResourceUsage awrqru) {
        _awrAggregatedQueryResourceUsage = awrqru;
    }


    @Override
    public AWRQueryResourceUsage getAWRAggregatedQueryResourceUsage() {
        // in the case where we actually used stats from the plans, we first have to aggregate them
        if (_awrQueryResourceUsageByPlanHashValue.isEmpty()) {
            return _awrAggregatedQueryResourceUsage;
        }
        // Builds a fresh aggregate on every call and passes each per-plan usage, together with its
        // own DB time, to aggregateWith. Once any per-plan usage exists, the value stored by
        // setAWRAggregatedQueryResourceUsage is no longer returned.
        final AWRQueryResourceUsage aggregatedRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
        for (final AWRQueryResourceUsage ru : _awrQueryResourceUsageByPlanHashValue.values()) {
            aggregatedRU.aggregateWith(ru, ru.getDbTime());
        }
        return aggregatedRU;
    }

    @Override
    public Map<BigDecimal,AWRQueryResourceUsage> getAWRQueryResourceUsagesFromInterval() {
        return _awrQueryResourceUsageByPlanHashValue;
    }

    @Override
    public void addAWRQueryPlanForInterval(final AWRQueryPlan awrQueryPlan) {
        _awrQueryPlansForIntervalByPlanHashValue.put(awrQueryPlan.getPlanHashValue(), awrQueryPlan);
    }

    @Override
    public AWRQueryPlan getAWRQueryPlan(final BigDecimal planHashValue) {
        // Checks interval plans first and falls back to historic plans. It returns null when
        // neither map has the hash value.
        AWRQueryPlan plan = _awrQueryPlansForIntervalByPlanHashValue.get(planHashValue);
        if (plan != null) {
            return plan;
        }
        return _historicAWRQueryPlansByPlanHashValue.get(planHashValue);
    }

    @Override
    public Collection<AWRQueryPlan> getAWRQueryPlansFromInterval() {
        // An empty map gives the immutable empty list; otherwise the map's live values view is
        // returned.
        if (_awrQueryPlansForIntervalByPlanHashValue.size() == 0) {
            return Collections.emptyList();
        } else {
            return _awrQueryPlansForIntervalByPlanHashValue.values();
        }
    }

    @Override
    public void addHistoricAWRQueryPlanForInterval(final AWRQueryPlan awrQueryPlan) {
        _historicAWRQueryPlansByPlanHashValue.put(awrQueryPlan.getPlanHashValue(), awrQueryPlan);
    }

    @Override
    public Collection<AWRQueryPlan> getHistoricAWRQueryPlans() {
        if (_historicAWRQueryPlansByPlanHashValue.size() == 0) {
            return Collections.emptyList();
        } else {
            return _historicAWRQueryPlansByPlanHashValue.values();
        }
    }

    @Override
    public VDollarTablesFullRowSourcePlan addRowSourcePlan(final Integer childNumber, final BigDecimal planHashValue, final Date timestamp) {
        // Works as get-or-create. A repeated (plan hash, child) pair returns the existing plan,
        // and the timestamp is used only on the first call. For example, two calls with (123, 0)
        // yield one stored plan.
        final PlanHashValueChildNumberKey key = new PlanHashValueChildNumberKey(planHashValue, childNumber);
        VDollarTablesFullRowSourcePlan fullRowSourcePlan = _fullRowSourcePlans.get(key);

        if (fullRowSourcePlan == null) {
            fullRowSourcePlan = new VDollarTablesFullRowSourcePlan(childNumber, planHashValue, timestamp);
            _fullRowSourcePlans.put(key, fullRowSourcePlan);
        }
        return fullRowSourcePlan;
    }

    @Override
    public Collection<VDollarTablesFullRowSourcePlan> getFullRowSourcePlans() {
        return _fullRowSourcePlans.values();
    }

    @Override
    public void setFullRowSourcePlans(final OracleQuery oracleQuery) {
        // Shares the other query's map instance rather than copying it, so later additions through
        // either query show up in both. The argument must be an OracleQueryImplCore, otherwise the
        // cast throws ClassCastException.
        _fullRowSourcePlans = ((OracleQueryImplCore)oracleQuery).getFullRowSourcePlansInternal();
    }

    private Map<PlanHashValueChildNumberKey,VDollarTablesFullRowSourcePlan> getFullRowSourcePlansInternal() {
        return _fullRowSourcePlans;
    }

    @Override
    public OracleModule getParsingModule() {
        return _parsingModule;
    }

    @Override
    public OracleAction getParsingAction() {
        return _parsingAction;
    }

    @Override
    public List<OtherXML> getOtherXML() {
        return _otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXML(final OtherXMLType oxmlt) {
        return getOtherXMLCore(oxmlt, false);
    }

    @Override
    public List<OtherXML> getOtherXMLWithOptParamSettings(final OtherXMLType oxmlt) {
        return getOtherXMLCore(oxmlt, true);
    }

    @Override
    public void addHardParseEvent() {
        // Counted here only; nothing in this class resets it.
        _numHardParses++;
    }

    @Override
    public int getNumHardParseEvents() {
        return _numHardParses;
    }

    @Override
    public List<OtherXML> getOtherXMLWithSwapJoinInputHints(final OtherXMLType oxmlt) {
        // Each OtherXML filter starts from the immutable empty list and allocates an ArrayList
        // only on the first match. A call with no matches therefore returns a list that cannot be
        // added to.
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            // Matches documents that carry a swap-join-inputs hint and also have the requested
            // type.
            final boolean include = otherXML.hasSwapJoinInputsHint();
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXMLWithDynamicSampling(final OtherXMLType oxmlt) {
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            // A non-null dynamic sampling level is the test, so a level of zero still counts as
            // present.
            final boolean include = otherXML.getDynamicSamplingLevel() != null;
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXMLWithAdaptivePlan(final OtherXMLType oxmlt) {
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            final boolean include = otherXML.isAdaptivePlan();
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXMLWithValidSQLPlanDirectives(final OtherXMLType oxmlt) {
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            final boolean include = otherXML.hasSQLPlanDirectiveElement();
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXMLWithUsedSQLPlanDirectives(final OtherXMLType oxmlt) {
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            // Requires both a plan directive element and at least one directive reported as used.
            // Compare with getOtherXMLWithValidSQLPlanDirectives, which needs only the element.
            final boolean include = otherXML.hasSQLPlanDirectiveElement() && otherXML.getNumSQLPlanDirectivesUsed() > 0;
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    private List<OtherXML> getOtherXMLCore(final OtherXMLType oxmlt, final boolean requiresOptParmSettings) {
        // Shared by getOtherXML(type) and getOtherXMLWithOptParamSettings. The flag decides
        // whether the opt param settings must be non-empty.
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            // When settings are not required, every document of the right type is included. When
            // they are required, a document needs at least one setting.
            final boolean include = !(requiresOptParmSettings) || otherXML.getOptParamSettings().size() > 0;
            if (include && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public List<OtherXML> getOtherXMLWithMaterializedViews(final OtherXMLType oxmlt) {
        List<OtherXML> otherXMLs = Collections.emptyList();
        for (final OtherXML otherXML : _otherXMLs) {
            // Includes a document only if it lists at least one materialized view and has the
            // requested type.
            if (otherXML.getMaterializedViews().size() > 0 && (otherXML.getOtherXMLType().equals(oxmlt))) {
                if (otherXMLs.size() == 0) {
                    otherXMLs = new ArrayList<>();
                }
                otherXMLs.add(otherXML);
            }
        }
        return otherXMLs;
    }

    @Override
    public void addOtherXML(final OtherXML oXML) {
        _otherXMLs.add(oXML);
    }

    @Override
    public String getPrettyPrintedQueryText(final boolean html) {
        // Null text gives an empty string instead of calling the pretty printer.
        return _text != null ? SQLUtil.prettyPrintSQL(_text, html) : "";
    }

    @Override
    public void addQueryTypeResult(final AWRQueryTypeResults qtr) {
        // Every result goes into the full set. Only results with a non-null abbreviation go into
        // the flagged TreeSet, whose comparator compares abbreviations. Because of that
        // comparator, a second result with an abbreviation already present is not added to the
        // flagged set.
        _queryTypeResults.add(qtr);
        if (qtr.getFlaggedAbbreviation() != null) {
            _flaggedQueryTypeResults.add(qtr);
        }
    }

    @Override
    public Set<AWRQueryTypeResults> getQueryTypeResults() {
        return _queryTypeResults;
    }

    @Override
    public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev() {
        return _flaggedQueryTypeResults;
    }

    @Override
    public Collection<String> getSortedFlaggedAbbreviations() {
        // The list order follows the flagged set's abbreviation ordering.
        return _flaggedQueryTypeResults.stream().map(AWRQueryTypeResults::getFlaggedAbbreviation).collect(Collectors.toList());
    }

    @Override
    public boolean belongsToQueryTypeResult(final AWRQueryTypeResults qtr) {
        // Membership uses the results' own equals and hashCode through the HashSet.
        return _queryTypeResults.contains(qtr);
    }

    @Override
    public void markFoundInASH() {
        _foundInASH = true;
    }

    @Override
    public boolean isFoundInASH() {
        return _foundInASH;
    }

    @Override
    public void markFoundInAWR() {
        _foundInAWR = true;
    }

    @Override
    public boolean isFoundInAWR() {
        return _foundInAWR;
    }

    @Override
    public void markFoundInV$Tables() {
        _foundInV$Tables = true;
    }

    @Override
    public boolean isFoundInV$Tables() {
        return _foundInV$Tables;
    }

    @Override
    public String getReasonsForChildCursorsAsDisplayString() {
        // Computed once and cached. Row source plans added after the first call are not reflected
        // in the string.
        if (_reasonsForChildCursorsAsDisplayString != null) {
            return _reasonsForChildCursorsAsDisplayString;
        }
        // With no row source plans, the empty string is cached so the work is not repeated.
        if (_fullRowSourcePlans.size() == 0) {
            _reasonsForChildCursorsAsDisplayString = "";
            return _reasonsForChildCursorsAsDisplayString;
        }
        final Set<String> reasons = new TreeSet<>();  // need these sorted
        final StringBuilder reasonsSB = new StringBuilder();
        // Takes the union of reason names over every child cursor plan, dropping duplicates. For
        // example, plans reporting {B} and {A, B} produce "A, B".
        for (final VDollarTablesFullRowSourcePlan rsp : _fullRowSourcePlans.values()) {
            reasons.addAll(rsp.getReasonsForChildCursorsMetadata().stream().map(DBMSInstrumentationQueryResultColumnMetadata::getName).collect(Collectors.toList()));
        }
        for (final String reason : reasons) {
            if (reasonsSB.length() > 0) {
                reasonsSB.append(", ");
            }
            reasonsSB.append(reason);
        }
        _reasonsForChildCursorsAsDisplayString = reasonsSB.toString();
        return _reasonsForChildCursorsAsDisplayString;
    }

    @Override
    public void addAccessedTable(final OracleTable oracleTable) {
        // Each table is recorded in both the plain and the persisted set.
        _accessedTables.add(oracleTable);
        _accessedPersistedTables.add(oracleTable);
    }

    @Override
    public void addAccessedIndex(final OraclePersistedIndex oracleIndex) {
        _accessedIndexes.add(oracleIndex);
    }

    @Override
    public void addAccessedMViewIndex(final OracleMViewIndexImpl mViewIndex) {
        _accessedMViewIndexes.add(mViewIndex);
    }

    @Override
    public Set<OracleMViewIndexImpl> getAccessedMViewIndexes() {
        return _accessedMViewIndexes;
    }

    @Override
    public Set<OracleTable> getAccessedTables() {
        return _accessedTables;
    }

    @Override
    public Set<OraclePersistedTable> getAccessedPersistedTables() {
        return _accessedPersistedTables;
    }

    /**
     * Builds a new set on each call: the accessed tables plus the table behind every accessed
     * index. For an INSERT with no known table, the name is taken from the text after "INSERT INTO
     * " up to the next whitespace, "(" or the end of the text, e.g. "INSERT INTO T1(ID) ..." gives T1.
     */
    @Override
    public Set<OraclePersistedTable> getParticipatingTables() {

        // Parsing happens only if getUpperCaseQueryText has already filled the cache and no table
        // has been recorded yet. Once a table is added, later calls skip this branch.
        if (_upperCaseText != null && _accessedTables.size() == 0 && _upperCaseText.startsWith("INSERT INTO ")) { // only need to look at insert
            final String insertInto = "INSERT INTO ";
            int tableNameEnd = insertInto.length();
            // Scans from just after the prefix until whitespace, "(" or the end of the text. For
            // example, "INSERT INTO S.T1 SELECT ..." gives "S.T1".
            while (tableNameEnd < _upperCaseText.length() && !Character.isWhitespace(_upperCaseText.charAt(tableNameEnd))
                    && _upperCaseText.charAt(tableNameEnd) != '(') {
                tableNameEnd++;
            }
            final String tableName = _upperCaseText.substring(insertInto.length(), tableNameEnd);
            // Only a table already known to the instance is linked; an unknown name is silently
            // ignored.
            final OracleTable oracleTable = _oracleInstance.returnExistingOracleTable(tableName);
            if (oracleTable != null) {
                addAccessedTable(oracleTable);
                oracleTable.addAccessingQuery(this); // adds the query bi-directionally
            }
        }

        // The result is a new set, so changing it does not touch the accessed-table or index sets.
        final Set<OraclePersistedTable> participatingTables = new HashSet<>(_accessedTables);
        participatingTables.addAll(_accessedIndexes.stream().map(OraclePersistedIndex::getPersistedTable).collect(Collectors.toList()));

        return participatingTables;
    }

    @Override
    public Set<OraclePersistedIndex> getAccessedIndexes() {
        return _accessedIndexes;
    }

    @Override
    public void addAccessedMView(final OracleMViewImpl mView) {
        _accessedMViews.add(mView);
        // Materialized views also go into the persisted-table set, next to plain tables.
        _accessedPersistedTables.add(mView);
    }

    @Override
    public Set<OracleMViewImpl> getAccessedMViews() {
        return _accessedMViews;
    }

    @Override
    public Set<OracleMViewImpl> getParticipatingMaterializedViews() {
        // The accessed materialized views plus the view owning each accessed materialized view
        // index, collected in a new set.
        final Set<OracleMViewImpl> participatingMaterializedViews = new HashSet<>(_accessedMViews);
        participatingMaterializedViews.addAll(_accessedMViewIndexes.stream().map(OracleMViewIndexImpl::getOracleMView).collect(Collectors.toList()));

        return participatingMaterializedViews;
    }

    @Override
    public void addSQLMonitorInMemoryCapturedExecution(final SQLMonitorInMemoryCapturedExecution execution) {
        _sqlMonitorInMemoryCapturedExecutions.add(execution);
    }

    @Override
    public List<SQLMonitorInMemoryCapturedExecution> getSQLMonitorInMemoryCapturedExecutions() {
        return _sqlMonitorInMemoryCapturedExecutions;
    }

    @Override
    public void addSQLMonitorOnDiskCapturedExecution(final SQLMonitorOnDiskCapturedExecution execution) {
        _sqlMonitorOnDiskCapturedExecutions.add(execution);
    }

    @Override
    public Collection<SQLMonitorOnDiskCapturedExecution> getSQLMonitorOnDiskCapturedExecutions() {
        return _sqlMonitorOnDiskCapturedExecutions;
    }

    @Override
    public Map<PlanChildLineOperationOptionsKey,Integer> getPlanNodeCounts() {
        return _planNodeCounts;
    }

    @Override
    public int getNumberOfDistinctPlansFoundInASH() {
        return getUniquePlanHashValuesFoundInASH().size();
    }

    @Override
    public Set<String> getUniquePlanHashValuesFoundInASH() {
        // Distinct plan hash strings taken from the plan node count keys; an empty map gives an
        // empty set.
        return _planNodeCounts.keySet().stream().map(PlanLineOperationOptionsKey::getSqlPlanHash).collect(Collectors.toSet());
    }

    @Override
    public Set<BigDecimal> getUniquePlanHashValuesAsBigDecimalsFoundInASH() {
        // Keys whose plan hash has no BigDecimal form are skipped instead of adding a null.
        return _planNodeCounts.keySet().stream().filter(key -> key.getPlanHashAsBD() != null).map(PlanLineOperationOptionsKey::getPlanHashAsBD).collect(Collectors.toSet());
    }

    @Override
    public void addSnapshot(final AWRSnapshot awrSnapshot) {
        _awrSnapshots.add(awrSnapshot);
    }

    @Override
    public Set<AWRSnapshot> getAwrSnapshots() {
        return _awrSnapshots;
    }

    @Override
    public boolean multipleChildPlansFoundInASH(final String planHashValue) {
        // Collects the child numbers seen for the given plan hash and returns true as soon as a
        // second distinct one appears. For example, children 0 and 1 under hash "42" give true;
        // child 0 alone gives false.
        final Set<String> children = new HashSet<>();
        for (final PlanChildLineOperationOptionsKey key : _planNodeCounts.keySet()) {
            if (key.getSqlPlanHash().equals(planHashValue)) {
                children.add(key.getSqlChildNumber());
                if (children.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Map<PlanLineOperationOptionsKey,Integer> getPlanChildLineOperationOptionsKeysAggregatedByPlan() {
        // Sums the counts of all entries whose keys convert to equal PlanLineOperationOptionsKey
        // values. For example, two entries with counts 2 and 5 that convert to the same key yield
        // that key with 7.
        final Map<PlanLineOperationOptionsKey,Integer> map = new HashMap<>();
        for (final Map.Entry<PlanChildLineOperationOptionsKey,Integer> entry : _planNodeCounts.entrySet()) {
            final PlanChildLineOperationOptionsKey key = entry.getKey();
            final Integer count = entry.getValue();
            final PlanLineOperationOptionsKey planKey = new PlanLineOperationOptionsKey(key);
            final Integer currentCount = map.get(planKey);
            if (currentCount == null) {
                map.put(planKey, count);
            } else {
                map.put(planKey, count + currentCount);
            }
        }
        return map;
    }

    @Override
    public void incrementASHObjectWaitEventCount(final ASHObjectWaitEvent ashObjectWaitEvent) {
        // Starts a new event at 1 and increments an existing count.
        Integer cnt = _ashObjectWaitEventCounts.get(ashObjectWaitEvent);
        if (cnt == null) {
            _ashObjectWaitEventCounts.put(ashObjectWaitEvent, 1);
        } else {
            _ashObjectWaitEventCounts.put(ashObjectWaitEvent, ++cnt);
        }
    }

    @Override
    public Map<ASHObjectWaitEvent,Integer> getAshObjectWaitEventCounts() {
        return _ashObjectWaitEventCounts;
    }

    private int getNumberOfASHObjectWaitEvents() {
        // Total object wait event samples, summed over all distinct events.
        int cnt = 0;
        for (final int num : _ashObjectWaitEventCounts.values()) {
            cnt += num;
        }
        return cnt;
    }

    @Override
    public Map<OracleAction,Integer> getActionCounts() {
        return _actionCounts;
    }

    @Override
    public OracleAction getMostCommonAction() {
        // The result is cached on first computation, so later calls to incrementActionCount do not
        // change it.
        if (_mostCommonAction != null) {
            return _mostCommonAction;
        }
        // With no counts, the parsing action (possibly null) is returned and nothing is cached.
        if (_actionCounts.size() == 0) {
            return _parsingAction;
        }
        // A strictly higher count replaces the current choice. On a tie with the current maximum,
        // the parsing action is chosen if it is the tied entry. For example, {A: 3, P: 3} with P
        // as parsing action gives P in either iteration order. Ties between other actions depend
        // on HashMap iteration order.
        Integer maxCount = 0;
        for (final Map.Entry<OracleAction,Integer> entry : _actionCounts.entrySet()) {
            final OracleAction action = entry.getKey();
            final Integer count = entry.getValue();
            if (count > maxCount) {
                maxCount = count;
                _mostCommonAction = action;
            } else if (count.intValue() == maxCount.intValue() && _parsingAction != null && (action != null && action.equals(_parsingAction))) {
                // try to pick the parsingAction if it's present
                _mostCommonAction = _parsingAction;
            }
        }
        return _mostCommonAction;
    }

    @Override
    public void addAWRBindVariable(final AWRBindVariable awrBindVariable) {
        // The assertion is checked only when assertions are enabled. It expects markFoundInAWR to
        // have been called first.
        assert (_foundInAWR);
        _awrBindVariables.add(awrBindVariable);
    }

    @Override
    public List<AWRBindVariable> getAWRBindVariables() {
        return _awrBindVariables;
    }

    @Override
    public void addAWROutline(final AWROutline awrOutline) {
        assert (_foundInAWR);
        _awrOutlines.add(awrOutline);
    }

    @Override
    public List<AWROutline> getAWROutlines() {
        return _awrOutlines;
    }

    // historic query plan infos are also indexed by startup time
    @Override
    public void addAWRHistoricQueryPlanInfo(final AWRHistoricQueryPlanInfo planInfo) {
        _awrHistoricQueryPlanInfos.add(planInfo);
        // Get-or-create of the per-startup-time list, so plan infos sharing a startup time end up
        // in one list.
        List<AWRHistoricQueryPlanInfo> planInfos = _awrHistoricQueryPlanInfosByStartupTime.get(planInfo.getStartupTime());
        if (planInfos == null) {
            planInfos = new ArrayList<>();
            _awrHistoricQueryPlanInfosByStartupTime.put(planInfo.getStartupTime(), planInfos);
        }
        planInfos.add(planInfo);
    }

    @Override
    public List<AWRHistoricQueryPlanInfo> getAwrHistoricQueryPlanInfos() {
        return _awrHistoricQueryPlanInfos;
    }

    @Override
    public void addAction(final OracleAction action) {
        _executingActions.add(action);
    }

    // includes the parsing action, if there is one
    @Override
    public Set<OracleAction> getExecutingActions() {
        return _executingActions;
    }

    @Override
    public Set<OracleAction> getNonParsingActions() {
        // Copies the executing set and removes the parsing action. The parsing action is excluded
        // even if addAction added it again.
        final Set<OracleAction> nonparsingActions = new HashSet<>(_executingActions);
        if (_parsingAction != null) { // we put it in to begin with, so take it out
            nonparsingActions.remove(_parsingAction);
        }
        return nonparsingActions;
    }

    @Override
    public void addASHActionIOWaitEvent(final SQLIDActionASHIOWaitEvent ashIOWaitEvent) {
        _ashActionIOWaitEvents.add(ashIOWaitEvent);
    }

    @Override
    public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEvents() {
        return _ashActionIOWaitEvents;
    }

    @Override
    public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEventsForTable(final OraclePersistedTable oraclePersistedTable, final String objectType) {
        // Events with no table are skipped. The rest must equal both the given table and the
        // object type.
        return _ashActionIOWaitEvents.stream().filter(event -> event.getOraclePersistedTable() != null && event.getOraclePersistedTable().equals(oraclePersistedTable) && event.getObjectType().equals(objectType)).collect(Collectors.toList());
    }

    @Override
    public void addASHWaitEvent(final SQLIDASHWaitEvent waitEvent) {
        _ashWaitEvents.add(waitEvent);
    }

    @Override
    public List<SQLIDASHWaitEvent> getASHWaitEvents() {
        return _ashWaitEvents;
    }

    @Override
    public void incrementWaitEventCount(final ASHWaitEvent ashWaitEvent) {
        Integer cnt = _waitEventCounts.get(ashWaitEvent);
        if (cnt == null) {
            _waitEventCounts.put(ashWaitEvent, 1);
        } else {
            _waitEventCounts.put(ashWaitEvent, ++cnt);
        }
        // The running total is kept next to the map so getNumWaitEvents and getASHTime need not
        // sum the counts.
        _numWaitEvents++;
    }

    // all the wait events we've seen!
    @Override
    public Map<ASHWaitEvent,Integer> getWaitEventCounts() {
        return _waitEventCounts;
    }

    @Override
    public int getNumWaitEvents() {
        return _numWaitEvents;
    }

    @Override
    public BigDecimal getASHTime(final AWRContext context) {
        // Total ASH samples times the context's disk filter ratio. For example, 12 samples with a
        // ratio of 10 give 120.
        return new BigDecimal(_numWaitEvents).multiply(context.getAshDiskFilterRatio());
    }

    @Override
    public BigDecimal getASHTimeForObjects(final AWRContext context) {
        // Same scaling as getASHTime, but applied to the summed object wait event counts.
        return new BigDecimal(getNumberOfASHObjectWaitEvents()).multiply(context.getAshDiskFilterRatio());
    }

    @Override
    public void incrementActionCount(final OracleAction action) {
        // Same counting scheme as the wait event counters: a new action starts at 1.
        Integer cnt = _actionCounts.get(action);
        if (cnt == null) {
            _actionCounts.put(action, 1);
        } else {
            _actionCounts.put(action, ++cnt);
        }
    }

    @Override
    public void addASHIObjectNameNumBlocksWaitEvent(final SQLIDASHIOObjectNameNumBlocksWaitEvent waitEvent) {
        _ashIOObjectNameNumBlocksWaitEvents.add(waitEvent);
    }

    @Override
    public List<SQLIDASHIOObjectNameNumBlocksWaitEvent> getASHIObjectNameNumBlocksWaitEvents() {
        return _ashIOObjectNameNumBlocksWaitEvents;
    }

    @Override
    public void addSQLIDVDollarResourceUsage(final SQLIDVDollarResourceUsage usage) {
        _vDollarResourceUsages.add(usage);
    }

    @Override
    public List<SQLIDVDollarResourceUsage> getSQLIDVDollarResourceUsages() {
        return _vDollarResourceUsages;
    }

    @Override
    public void setSQLIDVDollarResourceUsages(final OracleQuery oracleQuery) {
        // Shares the other query's list instead of copying it.
        _vDollarResourceUsages = oracleQuery.getSQLIDVDollarResourceUsages();
    }

    @Override
    public void addFullASHWaitEvent(final FullASHWaitEvent waitEvent) {
        _fullASHWaitEvents.add(waitEvent);
    }

    @Override
    public List<FullASHWaitEvent> getFullASHWaitEvents() {
        return _fullASHWaitEvents;
    }

    @Override
    public List<String> getOtherActionNames() {
        // Fills the cached most common action first. If no action counts exist, the cache stays
        // null and the result is empty. Actions are compared by name, so any action whose name
        // matches the most common one is left out.
        getMostCommonAction();  // fill the variable
        return _executingActions.stream().filter(action -> _mostCommonAction != null && !_mostCommonAction.getName().equals(action.getName())).map(OracleAction::getName).collect(Collectors.toList());
    }

    @Override
    public String getPrecedingToken(final String token) {
        if (_text == null) {
            return null;
        }
        // Only the first occurrence of the token is considered.
        final int nextTokenIndex = _text.indexOf(token);
        if (nextTokenIndex == -1) {
            return null;
        }
        int startToken = nextTokenIndex ;
        // Walks back from the token to the nearest preceding space or the start of the text, and
        // returns the characters in between. For example, "SELECT a.id FROM t" with token ".id"
        // gives "a". A token that starts its own word gives an empty string.
        while (startToken > 0 && _text.charAt(startToken - 1) != ' ') {
            startToken--;
        }
        if (startToken == -1) {
            return null;
        }
        return _text.substring(startToken, nextTokenIndex);
    }

    @Override
    public String getFollowingToken(final String token) {
        return getFollowingTokenCore(_text, token);
    }

    @Override
    public List<String> getFollowingTokens(final String token) {
        final List<String> followingTokens = new ArrayList<>();
        String text = _text;
        if (text == null) {
            return followingTokens;
        }
        // After each match, the text is cut to start one character past the end of that token
        // occurrence, and the search repeats. Occurrences whose following word cannot be read as a
        // token add nothing.
        int index = text.indexOf(token);
        while (index != -1) {
            final String followingToken = getFollowingTokenCore(text, token);
            if (followingToken != null) {
                followingTokens.add(followingToken);
            }
            text = text.substring(index + token.length() + 1);
            index = text.indexOf(token);
        }
        return followingTokens;
    }

    // the first token after the given one becomes the key; the tokens after it, up to endDelimiter, form its list
    @Override
    public Map<String,List<String>> getFollowingTokens(final String token, final String delimiter, final String endDelimiter) {
        if (_text == null) {
            return Collections.emptyMap();
        }
        // Only the first occurrence of the token starts the parse; an absent token or null text
        // gives an immutable empty map.
        final int nextTokenIndex = _text.indexOf(token);
        if (nextTokenIndex == -1) {
            return Collections.emptyMap();
        }

        final Map<String,List<String>> tokenMap = new HashMap<>();
        final List<String> tokens = new ArrayList<>();
        // Parsing starts directly after the token, with no space skipping.
        String text = _text.substring(nextTokenIndex + token.length());

        // Each round cuts the next piece up to the delimiter. The first piece becomes the key,
        // bound to the shared list, and later pieces are appended to that list. For example, with
        // token "USING ", delimiter "," and end delimiter ")", the text "a,b,)" yields {a=[b]}.
        // The loop stops once the end delimiter is at position 0.
        while (text.indexOf(endDelimiter) > 0) {
            final int delimiterIndex = text.indexOf(delimiter);
            final String nextToken = text.substring(0, delimiterIndex);
            if (tokenMap.isEmpty()) {
                tokenMap.put(nextToken, tokens);
            } else {
                tokens.add(nextToken);
            }
            // Ends the parse when the end delimiter and the delimiter are found at the same index.
            if (text.indexOf(endDelimiter) == delimiterIndex) {
                break;
            }
            text = text.substring(delimiterIndex + 1);
        }
        return tokenMap;
    }

    private String getFollowingTokenCore(final String text, final String token) {
        if (text == null) {
            return null;
        }
        int nextTokenIndex = text.indexOf(token);
        if (nextTokenIndex == -1) {
            return null;
        }
        // The scan starts right after the token. It skips spaces, then runs to the next space, and
        // the returned string spans from the token's end to just before that space.
        nextTokenIndex += token.length();
        int endToken = nextTokenIndex + 1;
        while (text.charAt(endToken - 1) == ' ') {
            endToken++;
        }
        while (endToken < text.length() && text.charAt(endToken - 1) != ' ') {
            endToken++;
        }
        // Returns null when the word runs to the end of the text. For example, "a X b" with token
        // "X" gives null, because "b" is the last word.
        if (endToken == text.length()) {
            return null;
        }
        return text.substring(nextTokenIndex, endToken - 1);
    }

    @Override
    public String getActionName() {
        // Null when there is no parsing action.
        return _parsingAction != null ? _parsingAction.getName() : null;
    }

    @Override
    public String getUpperCaseQueryText() {
        // Null text gives an empty string and leaves the cache unset, so getParticipatingTables
        // will not parse INSERT text in that case.
        if (_text == null) {
            return "";
        }
        if (_upperCaseText == null) {
            _upperCaseText = _text.toUpperCase();
        }
        return _upperCaseText;
    }

    /**
     * Changes only the parsing action. The executing-action set and any cached most common action
     * keep their earlier values.
     */
    public void setParsingAction(final OracleAction action) {
        _parsingAction = action;
    }

    @Override
    public void setDBTime(final BigDecimal dbTime) {
        _dbTime = dbTime;
    }

    @Override
    public void incrementDBTime(final BigDecimal dbTime) {
        // Adds to the running total; setDBTime overwrites it instead.
        _dbTime = _dbTime.add(dbTime);
    }

    @Override
    public BigDecimal getDBTime() {
        return _dbTime;
    }

    @Override
    public BigDecimal getDBTime(final AWRContext context, final ASHWaitEvent waitEvent) {
        // An event that was never sampled gives zero; otherwise the result is its count times the
        // disk filter ratio.
        final Integer cnt = _waitEventCounts.get(waitEvent);
        if (cnt == null) {
            return BigDecimal.ZERO;
        }
        return context.getAshDiskFilterRatio().multiply(new BigDecimal(cnt));
    }

    @Override
    public BigDecimal getDBTime(final AWRContext context, final ASHWaitClass waitClass) {

        int cnt = 0;

        // Sums the counts of every wait event whose class equals the given one, then scales the
        // total once. For example, two matching events with 3 and 4 samples and a ratio of 10 give
        // 70.
        for (final Map.Entry<ASHWaitEvent,Integer> entry : _waitEventCounts.entrySet()) {
            final ASHWaitEvent waitEvent = entry.getKey();
            if (waitEvent.getWaitClass().equals(waitClass)) {
                cnt += entry.getValue();
            }
        }

        return context.getAshDiskFilterRatio().multiply(new BigDecimal(cnt));
    }

    /**
     * Key for the row source plan TreeMap, ordered by plan hash value first and child number
     * second. Neither part may be null, since compareTo, hashCode and equals all dereference both.
     */
    private static class PlanHashValueChildNumberKey implements Comparable {

        private BigDecimal _planHashValue;
        private Integer _childNumber;

        private PlanHashValueChildNumberKey(final BigDecimal planHashValue, final Integer childNumber) {
            _planHashValue = planHashValue;
            _childNumber = childNumber;
        }

        public BigDecimal getPlanHashValue() {
            return _planHashValue;
        }

        public Integer getChildNumber() {
            return _childNumber;
        }

        @Override
        public int compareTo(final Object o) {
            final PlanHashValueChildNumberKey other = (PlanHashValueChildNumberKey)o;
            // TreeMap lookups go through this method, and BigDecimal.compareTo ignores scale, so 1
            // and 1.0 as plan hash values reach the same entry.
            int retval = _planHashValue.compareTo(other.getPlanHashValue());
            if (retval == 0) {
                retval = _childNumber.compareTo(other.getChildNumber());
            }

            return retval;
        }

        @Override
        public int hashCode() {
            // Adds the two hash codes together, so equal keys always produce equal hashes.
            return _planHashValue.hashCode() + _childNumber.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            final PlanHashValueChildNumberKey other = (PlanHashValueChildNumberKey) obj;
            return _planHashValue.equals(other.getPlanHashValue()) && _childNumber.equals(other.getChildNumber());
        }
    }
}
