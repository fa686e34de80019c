package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.elnovio.pl.system.database.SQLUtil;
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
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Everything gathered about one SQL ID in one instance: its text, token sets, plans, accessed
 * objects, wait events and DB time. Equality and hashing use only the SQL ID, so it must be
 * non-null.
 */
public class OracleQueryImpl implements OracleQuery {
	
	private String _sqlid;
	
	private String _text;
	
	private OracleModule _parsingModule;
	private OracleAction _parsingAction;
	private Set<OracleAction> _executingActions = new HashSet<OracleAction>();
	
	private List<RowSourcePlan> _rowSourcePlans = new ArrayList<RowSourcePlan>();
	private Map<RowSourcePlanType, RowSourcePlan> _rowSourcePlansByType = new HashMap<RowSourcePlanType, RowSourcePlan>();
	private List<OtherXML> _otherXMLs = new ArrayList<OtherXML>();
	private List<OracleResourceUsage> _resourceUsages = new ArrayList<OracleResourceUsage>();
	
	private List<AWRBindVariable> _awrBindVariables = new ArrayList<AWRBindVariable>();

	private List<AWROutline> _awrOutlines = new ArrayList<AWROutline>();
	
	private List<SQLIDActionASHWaitEvent> _ashActionWaitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
	private Map<ASHWaitEvent, List<SQLIDActionASHWaitEvent>> _ashActionWaitEventsByEvent = new HashMap<ASHWaitEvent, List<SQLIDActionASHWaitEvent>>();
	private Map<ASHWaitClass, List<SQLIDActionASHWaitEvent>> _ashActionWaitEventsByWaitClass = new HashMap<ASHWaitClass, List<SQLIDActionASHWaitEvent>>();
	
	private List<SQLIDActionASHIOWaitEvent> _ashActionIOWaitEvents = new ArrayList<SQLIDActionASHIOWaitEvent>();
	
	private Set<OracleTable> _accessedTables = new HashSet<OracleTable>();
	private Set<OraclePersistedTable> _accessedPersistedTables = new HashSet<OraclePersistedTable>();
	private Set<OracleIndex> _accessedIndexes = new HashSet<OracleIndex>();
	
	private Set<OracleMViewImpl> _accessedMViews = new HashSet<OracleMViewImpl>();
	private Set<OracleMViewIndexImpl> _accessedMViewIndexes = new HashSet<OracleMViewIndexImpl>();
	
	private Set<AWRQueryTypeResults> _queryTypeResults = new HashSet<AWRQueryTypeResults>();
	/**
	 * Ordered and deduplicated by flagged abbreviation. Two results with the same abbreviation
	 * count as one, and only the first is kept. The comparator cannot take a null abbreviation,
	 * hence the check in addQueryTypeResult.
	 */
	private Set<AWRQueryTypeResults> _flaggedQueryTypeResults = new TreeSet<AWRQueryTypeResults>(new Comparator() {
		public int compare(Object arg0, Object arg1) {
			AWRQueryTypeResults qtr1 = (AWRQueryTypeResults) arg0;
			AWRQueryTypeResults qtr2 = (AWRQueryTypeResults) arg1;
			return qtr1.getFlaggedAbbreviation().compareTo(qtr2.getFlaggedAbbreviation());
		}
	});
	private boolean _foundInASH;
	private boolean _foundInV$Tables;
	private boolean _foundInAWR;
	
	private BigDecimal _nonActionDBTime = BigDecimal.ZERO;
	private BigDecimal _dbTime = BigDecimal.ZERO;
	
	private List<SQLIDASHWaitEvent> _ashWaitEvents = new ArrayList<SQLIDASHWaitEvent>();
	
	private List<SQLIDASHIOObjectNameNumBlocksWaitEvent> _ashIOObjectNameNumBlocksWaitEvents = new ArrayList<SQLIDASHIOObjectNameNumBlocksWaitEvent>();
	
	private List<SQLIDVDollarResourceUsage> _vDollarResourceUsages = new ArrayList<SQLIDVDollarResourceUsage>();
	
	private List<FullASHWaitEvent> _fullASHWaitEvents = new ArrayList<FullASHWaitEvent>();
	
	private AWRQueryResourceUsage _awrQueryResourceUsage;
	
	private String _upperCaseText;
	
	private Map<OracleAction, ASHResourceUsage> _ashResourceUsageByAction = new HashMap<OracleAction, ASHResourceUsage>();
	
	private Map<BigDecimal, AWRQueryPlan> _awrQueryPlansForIntervalByPlanHashValue = new HashMap<BigDecimal, AWRQueryPlan>();
	private Map<BigDecimal, AWRQueryPlan> _historicAWRQueryPlansByPlanHashValue = new HashMap<BigDecimal, AWRQueryPlan>();
	
	private Multiset<String> _fullTokenSet = HashMultiset.create();
	private Multiset<String> _filteredINListTokenSet = HashMultiset.create();
	
	/**
	 * Sorted by plan hash value, then child number. This puts the lowest pair first for
	 * getFirstFullRowSourcePlan. Lookups go through compareTo only, so hash values that differ
	 * only in scale match the same key.
	 */
	private Map<PlanHashValueChildNumberKey, VDollarTablesFullRowSourcePlan> _fullRowSourcePlans = new TreeMap<PlanHashValueChildNumberKey, VDollarTablesFullRowSourcePlan>();
	
	private BigDecimal _forceMatchingSignature;
	
	private OracleInstance _oracleInstance = null;
	
	private List<AWRHistoricQueryPlanInfo> _awrHistoricQueryPlanInfos = new ArrayList<AWRHistoricQueryPlanInfo>();
	private Map<Date, List<AWRHistoricQueryPlanInfo>> _awrHistoricQueryPlanInfosByStartupTime = new HashMap<Date, List<AWRHistoricQueryPlanInfo>>();
	
	private String _reasonsForChildCursorsAsDisplayString;
	
	private ASHQueryExecutionHistogram _ashHistogram;
	
	private List<ASHQueryExecutionSampleSummary> _ashQueryExecutionSampleSummaries = new ArrayList<ASHQueryExecutionSampleSummary>();
	
	/**
	 * Tokenizing happens before the parsing module and action are stored. The token groups receive
	 * this query while those fields are still null. A non-null parsing action also counts as an
	 * executing action.
	 */
	public OracleQueryImpl(OracleInstance oracleInstance, String sqlid, String text, OracleModule parsingModule, OracleAction parsingAction) {
		_oracleInstance = oracleInstance;
		_sqlid = sqlid;
		_text = text;
		tokenizeText();
		_parsingModule = parsingModule;
		_parsingAction = parsingAction;
		if (parsingAction != null) {
			_executingActions.add(_parsingAction);
			parsingAction.addParsedQuery(this);
		}
	}
	
	public OracleInstance getOracleInstance() {
		return _oracleInstance;
	}
	
	/*
	 * We get 2 token sets:
	 * The full one is the set of tokens in the whole thing.
	 * The filtered INList one takes the full one and filters out any INList ":XXXX" tokens. We then want to look for tokens like ":D4523523" that have an arbitrary number after the colon and signify a bind variable just like a straight up ":XXXXX" would. 
	 */
	
	private void tokenizeText() {
		// Tokenizing runs only with an instance and non-blank text. Otherwise both multisets stay
		// empty and the query joins neither token group.
		if (_oracleInstance != null) {
			if (_text != null) {
				if (_text.trim().length() > 0) {
					StringTokenizer tokenizer = new StringTokenizer(_text);
					while (tokenizer.hasMoreTokens()) {
						_fullTokenSet.add(tokenizer.nextToken());
					}
					// Registers only after the full multiset is filled, and before the filtered
					// one is built. The filtered group registration comes after its set is
					// complete.
					_oracleInstance.addQueryToFullTokenizedQueryGroup(this);
					tokenizer = new StringTokenizer(_text);
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// StringTokenizer splits only on whitespace, so parentheses and commas are
						// turned into spaces here. That lets a bind such as ":1" in "(:1,:2)" end
						// at a space.
						token = token.replace('(',' ');
						token = token.replace(')',' ');
						token = token.replace(',',' ');
						int colonIndex;
						// Each colon starts a bind name that runs to the next space, and that name
						// is dropped. Only the text before the colon and the text after the last
						// bind are kept. For "IN(:1,:2)", separators become spaces, giving "IN :1
						// :2 ". "IN" is added, ":1" is skipped, then ":2" has no space after it,
						// so the token becomes "" and nothing more is added.
						while ((colonIndex = token.indexOf(':')) > -1) {
							String prefix = token.substring(0, colonIndex).trim();
							if (prefix.length() > 0) {
								_filteredINListTokenSet.add(prefix); // Peel off the token part
							}
							token = token.substring(colonIndex);
							int endTokenIndex = token.indexOf(' ');
							if (endTokenIndex > -1) {
								token = token.substring(endTokenIndex);
								token = token.trim();
								if (token.length() == 0) break;
							} else {
								token = "";
								break;
							}
						}
						if (token.length() > 0) {
							_filteredINListTokenSet.add(token); // This part, if not "", is part of the actual SQL
						}
					}
					_oracleInstance.addQueryToFilteredINListTokenizedQueryGroup(this);
				}
			}
		}
	}
	
	public String getQueryText() {
		return _text;
	}
	
	public String getSQLID() {
		return _sqlid;
	}
	
	public String getActionName() {
		return _parsingAction != null ? _parsingAction.getName() : null;
	}
	
	/**
	 * Null text gives "". Otherwise the upper-cased copy is computed once and reused.
	 */
	public String getUpperCaseQueryText() {
		if (_text == null) return "";
		if (_upperCaseText == null) {
			_upperCaseText = _text.toUpperCase();
		}
		return _upperCaseText;
	}
	
	public Multiset<String> getFullTokenSet() {
		return _fullTokenSet;
	}
	
	private static Set<String> PARENS = new HashSet<String>();
	
	static {
		PARENS.add("(");
		PARENS.add(")");
	}
	
	public Multiset<String> getFilteredINListTokenSet() {
		return _filteredINListTokenSet;
	}
	
	/**
	 * Get-or-create per (plan hash value, child number). The timestamp is used only when the entry
	 * is first created; later calls return the existing plan unchanged.
	 */
	public VDollarTablesFullRowSourcePlan addRowSourcePlan(Integer childNumber, BigDecimal planHashValue, Date timestamp) {
		PlanHashValueChildNumberKey key = new PlanHashValueChildNumberKey(planHashValue, childNumber);
		VDollarTablesFullRowSourcePlan fullRowSourcePlan = _fullRowSourcePlans.get(key);
		if (fullRowSourcePlan == null) {
			fullRowSourcePlan = new VDollarTablesFullRowSourcePlan(childNumber, planHashValue, timestamp);
			_fullRowSourcePlans.put(key, fullRowSourcePlan);		
		}
		return fullRowSourcePlan;
	}
	
	public Collection<VDollarTablesFullRowSourcePlan> getFullRowSourcePlans() {
		return _fullRowSourcePlans.values();
	}
	
	/**
	 * Takes the other query's map itself, not a copy. Later plans added through either query show
	 * up in both. The argument must be an OracleQueryImpl.
	 */
	public void setFullRowSourcePlans(OracleQuery oracleQuery) {
		_fullRowSourcePlans = ((OracleQueryImpl) oracleQuery).getFullRowSourcePlansInternal();
	}
	
	protected Map<PlanHashValueChildNumberKey, VDollarTablesFullRowSourcePlan> getFullRowSourcePlansInternal() {
		return _fullRowSourcePlans;
	}
	
	public VDollarTablesFullRowSourcePlan getFirstFullRowSourcePlan() {
		if (_fullRowSourcePlans.size() == 0) return null;
		return _fullRowSourcePlans.values().iterator().next();
	}
	
	public void setForceMatchingSignature(BigDecimal forceMatchingSignature) {
		// Set at most once. Later calls, null and zero are ignored, and only a stored signature
		// joins the instance's force-matching group. This path needs a non-null instance.
		if (_forceMatchingSignature == null) { 
			if (forceMatchingSignature != null) {
				if (!forceMatchingSignature.equals(BigDecimal.ZERO)) {
					_forceMatchingSignature = forceMatchingSignature;
					if (_forceMatchingSignature != null) {
						if (!_forceMatchingSignature.equals(BigDecimal.ZERO)) { 
							_oracleInstance.addQueryToForceMatchingSignatureGroup(this);
						}
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery#getForceMatchingSignature()
	 */
	public BigDecimal getForceMatchingSignature() {
		return _forceMatchingSignature;
	}
	
	public void addAWRHistoricQueryPlanInfo(AWRHistoricQueryPlanInfo planInfo) {
		_awrHistoricQueryPlanInfos.add(planInfo);
		List<AWRHistoricQueryPlanInfo> planInfos = _awrHistoricQueryPlanInfosByStartupTime.get(planInfo.getStartupTime());
		if (planInfos == null) {
			planInfos = new ArrayList<AWRHistoricQueryPlanInfo>();
			_awrHistoricQueryPlanInfosByStartupTime.put(planInfo.getStartupTime(), planInfos);
		}
		planInfos.add(planInfo);
	}
	
	public List<AWRHistoricQueryPlanInfo> getAwrHistoricQueryPlanInfos() {
		return _awrHistoricQueryPlanInfos;
	}
	
	public void addQueryTypeResult(AWRQueryTypeResults qtr) {
		_queryTypeResults.add(qtr);
		if (qtr.getFlaggedAbbreviation() != null) {
			_flaggedQueryTypeResults.add(qtr);
		}
	}
	
	public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev() {
		return _flaggedQueryTypeResults;
	}
	
	public Collection<String> getSortedFlaggedAbbreviations() {
		List<String> abbrevs = new ArrayList<String>();
		for (AWRQueryTypeResults qtr : _flaggedQueryTypeResults) {
			abbrevs.add(qtr.getFlaggedAbbreviation());
		}
		return abbrevs;
	}
	
	/**
	 * Cached after the first call, including "" when no plans exist yet, so plans added afterwards
	 * do not change the result.
	 */
	public String getReasonsForChildCursorsAsDisplayString() {
		if (_reasonsForChildCursorsAsDisplayString != null) return _reasonsForChildCursorsAsDisplayString;
		if (_fullRowSourcePlans.size() == 0) { 
			_reasonsForChildCursorsAsDisplayString = "";
			return _reasonsForChildCursorsAsDisplayString;
		}
		// The TreeSet dedupes and sorts names across all plans, giving e.g. "A, B" for A, B, A.
		Set<String> reasons = new TreeSet<String>();
		StringBuilder reasonsSB = new StringBuilder();
		for (VDollarTablesFullRowSourcePlan rsp : _fullRowSourcePlans.values()) {
			for (DBMSInstrumentationQueryResultColumnMetadata metadata : rsp.getReasonsForChildCursorsMetadata()) {
				reasons.add(metadata.getName());
			}
		}
		for (String reason : reasons) {
			if (reasonsSB.length() > 0) {
				reasonsSB.append(", ");
			}
			reasonsSB.append(reason);
		}
		_reasonsForChildCursorsAsDisplayString = reasonsSB.toString();
		return _reasonsForChildCursorsAsDisplayString;
	}
	
	public boolean belongsToQueryTypeResult(AWRQueryTypeResults qtr) {
		return _queryTypeResults.contains(qtr);
	}
	
	public OracleModule getParsingModule() {
		return _parsingModule;
	}
	
	public OracleAction getParsingAction() {
		return _parsingAction;
	}
	
	public void addAction(OracleAction action) {
		_executingActions.add(action);
	}
	
	public Set<OracleAction> getExecutingActions() {
		return _executingActions;
	}
	
	/**
	 * Returns a fresh copy, so changing it does not touch the executing actions.
	 */
	public Set<OracleAction> getNonParsingActions() {
		Set<OracleAction> nonparsingActions = new HashSet<OracleAction>();
		nonparsingActions.addAll(_executingActions);
		if (_parsingAction != null) {
			nonparsingActions.remove(_parsingAction);
		}
		return nonparsingActions;
	}
	
	public void addRowSourcePlan(RowSourcePlan rowSourcePlan) {
		_rowSourcePlans.add(rowSourcePlan);
		// The list keeps every plan; the map keeps only the last plan added per type.
		_rowSourcePlansByType.put(rowSourcePlan.getPlanType(), rowSourcePlan);
	}
	
	public List<RowSourcePlan> getRowSourcePlans() {
		return _rowSourcePlans;
	}
	
	public RowSourcePlan getRowSourcePlan(RowSourcePlanType rspt) {
		return _rowSourcePlansByType.get(rspt);
	}
	
	public List<OtherXML> getOtherXML() {
		return _otherXMLs;
	}
	
	public List<OtherXML> getOtherXML(OtherXMLType oxmlt) {
	  return getOtherXMLCore(oxmlt, false);
	}
	
	public List<OtherXML> getOtherXMLWithOptParamSettings(OtherXMLType oxmlt) {
	  return getOtherXMLCore(oxmlt, true);
	}
	
	private List<OtherXML> getOtherXMLCore(OtherXMLType oxmlt, boolean requiresOptParmSettings) {
	  // When nothing matches, the shared immutable empty list is returned, so callers must not add
	  // to it. A real list is created only on the first match.
	  List<OtherXML> otherXMLs = Collections.emptyList();
	  for (OtherXML otherXML : _otherXMLs) {
	    // Without the option flag every entry is considered; with it, only entries carrying
	    // opt-param settings.
	    boolean include = requiresOptParmSettings ? otherXML.getOptParamSettings().size() > 0 : true;
	    if (include) {
  			if (otherXML.getOtherXMLType().equals(oxmlt)) {
  				if (otherXMLs.size() == 0) { 
  					otherXMLs = new ArrayList<OtherXML>();
  				}
  				otherXMLs.add(otherXML);
  			}
	    }
		}
		return otherXMLs;
	}
	
	public List<OtherXML> getOtherXMLWithMaterializedViews(OtherXMLType oxmlt) {
		List<OtherXML> otherXMLs = Collections.emptyList();
		for (OtherXML otherXML : _otherXMLs) {
			if (otherXML.getMaterializedViews().size() > 0) {
				if (otherXML.getOtherXMLType().equals(oxmlt)) {
					if (otherXMLs.size() == 0) { 
						otherXMLs = new ArrayList<OtherXML>();
					}
					otherXMLs.add(otherXML);
				}
			}
		}
		return otherXMLs;
	}
	
	public void addOtherXML(OtherXML oXML) {
		_otherXMLs.add(oXML);
	}
	
	public String getPrettyPrintedQueryText(boolean html) {
		return _text != null ? SQLUtil.prettyPrintSQL(_text, html) : "";
	}
	
	public List<OracleResourceUsage> getResourceUsage() {
		return _resourceUsages;
	}
	
	public void setQueryText(String queryText) {
		_text = queryText;
		tokenizeText();
	}
	
	public void markFoundInASH() {
		_foundInASH = true;
	}
	
	public boolean isFoundInASH() {
		return _foundInASH;
	}
	
	public void markFoundInAWR() {
		_foundInAWR = true;
	}
	
	public boolean isFoundInAWR() {
		return _foundInAWR;
	}
	
	public void markFoundInV$Tables() {
		_foundInV$Tables = true;
	}
	
	public boolean isFoundInV$Tables() {
		return _foundInV$Tables;
	}
	
	/**
	 * False unless the query was marked as found in the V$ tables, even if full plans were added.
	 */
	public boolean hasFullRowSourcePlanFromV$Tables() {
	  if (!_foundInV$Tables) { 
	    return false;
	  } else {
	    return _fullRowSourcePlans.size() > 0 ? true : false;
	  }
	}
	
	public void addAWRBindVariable(AWRBindVariable awrBindVariable) {
		// markFoundInAWR must come first; this is checked only when assertions are enabled.
		assert _foundInAWR;
		_awrBindVariables.add(awrBindVariable);
	}
	
	public List<AWRBindVariable> getAWRBindVariables() {
		return _awrBindVariables;
	}
	
	public void addAWROutline(AWROutline awrOutline) {
		assert _foundInAWR;
		_awrOutlines.add(awrOutline);
	}
	
	public List<AWROutline> getAWROutlines() {
		return _awrOutlines;
	}
	
	/**
	 * Tables also go into the persisted set, which together with addAccessedMView makes it the
	 * union of tables and materialized views.
	 */
	public void addAccessedTable(OracleTable oracleTable) {
		_accessedTables.add(oracleTable);
		_accessedPersistedTables.add(oracleTable);
	}
	
	public void addAccessedIndex(OracleIndex oracleIndex) {
		_accessedIndexes.add(oracleIndex);
	}
	
	public void addAccessedMViewIndex(OracleMViewIndexImpl mViewIndex) {
		_accessedMViewIndexes.add(mViewIndex);
	}
	
	public Set<OracleMViewIndexImpl> getAccessedMViewIndexes() {
		return _accessedMViewIndexes;
	}
	
	public Set<OracleTable> getAccessedTables() {
		return _accessedTables;
	}
	
	public Set<OraclePersistedTable> getAccessedPersistedTables() {
		return _accessedPersistedTables;
	}
	
	// Find all tables involved in the query: accessed tables and the tables that own the accessed indexes!
	public Set<OracleTable> getParticipatingTables() {
		Set<OracleTable> participatingTables = new HashSet<OracleTable>(_accessedTables);
		for (OracleIndex oracleIndex : _accessedIndexes) {
			participatingTables.add(oracleIndex.getTable());
		}
		return participatingTables;
	}
	
	public Set<OracleIndex> getAccessedIndexes() {
		return _accessedIndexes;
	}
	
	public void addAccessedMView(OracleMViewImpl mView) {
		_accessedMViews.add(mView);
		_accessedPersistedTables.add(mView);
	}
	
	public Set<OracleMViewImpl> getAccessedMViews() {
		return _accessedMViews;
	}
	
	// Find all participatingMaterializedViews involved in the query: accessed MViews and the MViews that own the accessed indexes!
	public Set<OracleMViewImpl> getParticipatingMaterializedViews() {
		Set<OracleMViewImpl> participatingMaterializedViews = new HashSet<OracleMViewImpl>(_accessedMViews);
		for (OracleMViewIndexImpl mViewIndex : _accessedMViewIndexes) {
			participatingMaterializedViews.add(mViewIndex.getOracleMView());
		}
		return participatingMaterializedViews;
	}
	
	public void setNonActionDBTime(BigDecimal dbTime) {
		_nonActionDBTime = dbTime;
	}
	
	public BigDecimal getNonActionDBTime () {
		return _nonActionDBTime;
	}
	
	public void setDBTime(BigDecimal dbTime) {
		_dbTime = dbTime;
	}
	
	/**
	 * Adds to whatever setDBTime last stored, starting from zero. The argument must be non-null.
	 */
	public void incrementDBTime(BigDecimal dbTime) {
		_dbTime = _dbTime.add(dbTime);
	}
	
	public BigDecimal getDBTime() {
		return _dbTime;
	}
	
	public void addASHActionWaitEvent(SQLIDActionASHWaitEvent ashWaitEvent) {
		_ashActionWaitEvents.add(ashWaitEvent);
		List<SQLIDActionASHWaitEvent> waitEvents = _ashActionWaitEventsByEvent.get(ashWaitEvent.getEvent());
		if (waitEvents == null) {
			waitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
			_ashActionWaitEventsByEvent.put(ashWaitEvent.getEvent(), waitEvents);
		}
		waitEvents.add(ashWaitEvent);
		// Each event is indexed both by event and by wait class, so the per-event and per-class
		// sums each cover every added event.
		waitEvents = _ashActionWaitEventsByWaitClass.get(ashWaitEvent.getWaitClass());
		if (waitEvents == null) {
			waitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
			_ashActionWaitEventsByWaitClass.put(ashWaitEvent.getWaitClass(), waitEvents);
		}
		waitEvents.add(ashWaitEvent);
	}
	
	public List<SQLIDActionASHWaitEvent> getASHActionWaitEvents() {
		return _ashActionWaitEvents;
	}
	
	/**
	 * Sums DB time of all action wait events for this event; zero when none were added.
	 */
	public BigDecimal getDBTime(ASHWaitEvent waitEvent) {
		BigDecimal dbTime = BigDecimal.ZERO;
		List<SQLIDActionASHWaitEvent> waitEvents = _ashActionWaitEventsByEvent.get(waitEvent);
		if (waitEvents != null) {
			for (SQLIDActionASHWaitEvent element : waitEvents) {
				dbTime = dbTime.add(element.getDbTime());
			}
		}
		return dbTime;
	}
	
	public BigDecimal getDBTime(ASHWaitClass waitClass) {
		BigDecimal dbTime = BigDecimal.ZERO;
		List<SQLIDActionASHWaitEvent> waitEvents = _ashActionWaitEventsByWaitClass.get(waitClass);
		if (waitEvents != null) {
			for (SQLIDActionASHWaitEvent element : waitEvents) {
				dbTime = dbTime.add(element.getDbTime());
			}
		}
		return dbTime;
	}
	
	public void addASHActionIOWaitEvent(SQLIDActionASHIOWaitEvent ashIOWaitEvent) {
		_ashActionIOWaitEvents.add(ashIOWaitEvent);
	}
	
	public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEvents() {
		return _ashActionIOWaitEvents;
	}
	
	public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEventsForTable(OraclePersistedTable oraclePersistedTable, String objectType) {
		List<SQLIDActionASHIOWaitEvent> results = new ArrayList<SQLIDActionASHIOWaitEvent>();
		for (SQLIDActionASHIOWaitEvent event : _ashActionIOWaitEvents) {
			if (event.getOraclePersistedTable() != null) {
				if (event.getOraclePersistedTable().equals(oraclePersistedTable)) {
					if (event.getObjectType().equals(objectType)) {
						results.add(event);
					}
				}
			}
		}
		return results;
	}
	
	public void addASHWaitEvent(SQLIDASHWaitEvent waitEvent) {
		_ashWaitEvents.add(waitEvent);
	}
	
	public List<SQLIDASHWaitEvent> getASHWaitEvents() {
		return _ashWaitEvents;
	}
	
	public void addASHIObjectNameNumBlocksWaitEvent(SQLIDASHIOObjectNameNumBlocksWaitEvent waitEvent) {
		_ashIOObjectNameNumBlocksWaitEvents.add(waitEvent);
	}
	
	public List<SQLIDASHIOObjectNameNumBlocksWaitEvent> getASHIObjectNameNumBlocksWaitEvents() {
		return _ashIOObjectNameNumBlocksWaitEvents;
	}
	
	public void addSQLIDVDollarResourceUsage(SQLIDVDollarResourceUsage usage) {
		_vDollarResourceUsages.add(usage);
	}
	
	public List<SQLIDVDollarResourceUsage> getSQLIDVDollarResourceUsages() {
		return _vDollarResourceUsages;
	}
	
	/**
	 * Shares the other query's list rather than copying it.
	 */
	public void setSQLIDVDollarResourceUsages(OracleQuery oracleQuery) {
		_vDollarResourceUsages = oracleQuery.getSQLIDVDollarResourceUsages();
	}
	
	public void addFullASHWaitEvent(FullASHWaitEvent waitEvent) {
		_fullASHWaitEvents.add(waitEvent);
	}
	
	public List<FullASHWaitEvent> getFullASHWaitEvents() {
		return _fullASHWaitEvents;
	}
	
	/**
	 * Compares by name, not identity. With no parsing action the result is empty, unlike
	 * getNonParsingActions, which then returns every executing action.
	 */
	public List<String> getNonParsingActionNames() {
		List<String> nonParsingActionNames = new ArrayList<String>();
		for (OracleAction action : _executingActions) {
			if (_parsingAction != null) {
				if (!_parsingAction.getName().equals(action.getName())) {
					nonParsingActionNames.add(action.getName());
				}
			}
		}
		return nonParsingActionNames;
	}
	
	public void setAWRQueryResourceUsage(AWRQueryResourceUsage awrqru) {
		_awrQueryResourceUsage = awrqru;
	}
	
	public AWRQueryResourceUsage getAwrQueryResourceUsage() {
		return _awrQueryResourceUsage;
	}
	
	public String getParsingActionName() {
		return _parsingAction != null ? _parsingAction.getName() : null;
	}
	
	/**
	 * The table is matched against both index owners and materialized-view owners.
	 */
	public Set<OraclePersistedIndex> getAccessedIndexes(OraclePersistedTable table) {
		Set<OraclePersistedIndex> accessedIndexes = new HashSet<OraclePersistedIndex>();
		for (OracleIndex oracleIndex : _accessedIndexes) {
			if (oracleIndex.getTable().equals(table)) {
				accessedIndexes.add(oracleIndex);
			}
		}
		for (OracleMViewIndexImpl mViewIndex : _accessedMViewIndexes) {
			if (mViewIndex.getOracleMView().equals(table)) {
				accessedIndexes.add(mViewIndex);
			}
		}
		return accessedIndexes;
	}
	
	public void addASHResourceUsageForAction(ASHResourceUsage ashResourceUsage) {
		// One usage per action; a later usage for the same action replaces the earlier one.
		_ashResourceUsageByAction.put(ashResourceUsage.getAction(), ashResourceUsage);
	}
	
	public Collection<ASHResourceUsage> getASHResourceUsagesForActions() {
		return _ashResourceUsageByAction.values();
	}
	
	public void addAWRQueryPlanForInterval(AWRQueryPlan awrQueryPlan) {
		_awrQueryPlansForIntervalByPlanHashValue.put(awrQueryPlan.getPlanHashValue(), awrQueryPlan);
	}
	
	/**
	 * A plan from the interval wins over a historic plan with the same hash value.
	 */
	public AWRQueryPlan getAWRQueryPlan(BigDecimal planHashValue) {
		AWRQueryPlan plan = _awrQueryPlansForIntervalByPlanHashValue.get(planHashValue);
		if (plan != null) return plan;
		return _historicAWRQueryPlansByPlanHashValue.get(planHashValue);
	}
	
	public Collection<AWRQueryPlan> getAWRQueryPlansFromInterval() {
		// The empty case gives an immutable list; otherwise this is a live view of the map's
		// values.
		if (_awrQueryPlansForIntervalByPlanHashValue.size() == 0) return Collections.emptyList();
		return _awrQueryPlansForIntervalByPlanHashValue.values();
	}
	
	public int getTotalNumberOfPlansFoundInAWR() {
		// Assumes the plan stored under PEEKED_BINDS_AWR is an AWRPeekedBindRowSourcePlan. Returns
		// 0 when there is none.
		AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan)_rowSourcePlansByType.get(RowSourcePlanType.PEEKED_BINDS_AWR);
		if (rsp == null) return 0;
		return rsp.getNumberOfFoundPlans();
	}
	
	public void addHistoricAWRQueryPlanForInterval(AWRQueryPlan awrQueryPlan) {
		_historicAWRQueryPlansByPlanHashValue.put(awrQueryPlan.getPlanHashValue(), awrQueryPlan);
	}
	
	public Collection<AWRQueryPlan> getHistoricAWRQueryPlans() {
		if (_historicAWRQueryPlansByPlanHashValue.size() == 0) return Collections.emptyList();
		return _historicAWRQueryPlansByPlanHashValue.values();
	}
	
	public void setParsingAction(OracleAction action) {
		_parsingAction = action;
	}
	
	/**
	 * Returns the characters between the start of the space-delimited word and the first
	 * occurrence of the token. For text "select a.id from t" and token "id", this is "a.". Only
	 * spaces count as word breaks, and only the first occurrence is used, even inside a longer
	 * word.
	 */
	public String getPrecedingToken(String token) {
		if (_text == null) return null;
		int startToken;
		int nextTokenIndex = _text.indexOf(token);
		if (nextTokenIndex == -1) {
			return null;
		} else {
			startToken = nextTokenIndex;
		}
		while (startToken > 0 && (_text.charAt(startToken-1) != ' '))  {
			startToken--;
		}
		if (startToken == -1) {
			return null;
		}
		return _text.substring(startToken, nextTokenIndex);
	}
	
	public ASHQueryExecutionHistogram getAshHistogram() {
		return _ashHistogram;
	}

	public void setAshHistogram(ASHQueryExecutionHistogram ashHistogram) {
		_ashHistogram = ashHistogram;
	}
	
	public void addAshQueryExecutionSampleSummary(ASHQueryExecutionSampleSummary summary) {
		_ashQueryExecutionSampleSummaries.add(summary);
	}
	
	public List<ASHQueryExecutionSampleSummary> getAshQueryExecutionSampleSummaries() {
		return _ashQueryExecutionSampleSummaries;
	}
	
	public int hashCode() {
		return _sqlid.hashCode();
	}

	/**
	 * The argument is asserted to be an OracleQuery, and matching is by SQL ID alone.
	 */
	public boolean equals(Object obj) {
		assert obj instanceof OracleQuery;
		String sqlid = ((OracleQuery)obj).getSQLID();
		return _sqlid.equals(sqlid);
	} 
	
	/**
	 * Both fields must be non-null: compareTo, hashCode and equals dereference them without
	 * checks.
	 */
	private class PlanHashValueChildNumberKey implements Comparable {
		
		private BigDecimal _planHashValue;
		private Integer _childNumber;
		
		private PlanHashValueChildNumberKey(BigDecimal planHashValue, Integer childNumber) {
			_planHashValue = planHashValue;
			_childNumber =  childNumber;
		}
		
		public BigDecimal getPlanHashValue() {
			return _planHashValue;
		}
		
		public Integer getChildNumber() {
			return _childNumber;
		}
		
		public int compareTo(Object o) {
			PlanHashValueChildNumberKey other = (PlanHashValueChildNumberKey) o;
			int retval = _planHashValue.compareTo(other.getPlanHashValue());
			if (retval == 0) {
				retval = _childNumber.compareTo(other.getChildNumber());
			}
			return retval;
		}
		
		public int hashCode() {
			return _planHashValue.hashCode() + _childNumber.hashCode();
		}

		public boolean equals(Object obj) {
			PlanHashValueChildNumberKey other = (PlanHashValueChildNumberKey) obj;
			return _planHashValue.equals(other.getPlanHashValue()) && _childNumber.equals(other.getChildNumber());
		}
	}
	
}
