/*
 * Collects what is known about one SQL ID in one instance. The constructor tokenizes the text into
 * two multisets and, when an instance and non-blank text are present, registers the query with
 * that instance's token groups. Callers then feed in plans, ASH wait events, resource usage and a
 * force-matching signature; these are kept in lists plus keyed maps. The DB-time getters sum over
 * the keyed maps. Equality and hashing rest only on the SQL ID.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Everything gathered about one SQL ID in one instance: its text, token sets, plans, accessed
 * objects, wait events and DB time. Equality and hashing use only the SQL ID, so it must be
 * non-null. What it shares with aggregated queries lives in OracleQueryImplCore.
 */
public class OracleQueryImpl extends OracleQueryImplCore {
	
	private List<RowSourcePlan> _rowSourcePlans = new ArrayList<RowSourcePlan>();
	/**
	 * Holds only the most recently added plan of each type, while the list above keeps every plan
	 * added.
	 */
	private Map<RowSourcePlanType, RowSourcePlan> _rowSourcePlansByType = new HashMap<RowSourcePlanType, RowSourcePlan>();
	private List<OracleResourceUsage> _resourceUsages = new ArrayList<OracleResourceUsage>();
	
	/**
	 * Every whitespace-separated token of the text, counted with multiplicity.
	 */
	private Multiset<String> _fullTokenSet = HashMultiset.create();
	/**
	 * Tokens with bind-variable runs starting at a colon removed, so queries that differ only in
	 * bind names or IN-list length produce the same multiset.
	 */
	private Multiset<String> _filteredINListTokenSet = HashMultiset.create();
	
	/**
	 * Stays null until a non-null, non-zero signature is set; after that it is never replaced.
	 */
	private BigDecimal _forceMatchingSignature;
	
	private AWRQueryResourceUsage _awrQueryResourceUsage;
	
	private ASHQueryExecutionHistogram _ashHistogram;
	
	private List<ASHQueryExecutionSampleSummary> _ashQueryExecutionSampleSummaries = new ArrayList<ASHQueryExecutionSampleSummary>();

	private List<SQLIDActionASHWaitEvent> _ashActionWaitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
	private Map<ASHWaitEvent, List<SQLIDActionASHWaitEvent>> _ashActionWaitEventsByEvent = new HashMap<ASHWaitEvent, List<SQLIDActionASHWaitEvent>>();
	private Map<ASHWaitClass, List<SQLIDActionASHWaitEvent>> _ashActionWaitEventsByWaitClass = new HashMap<ASHWaitClass, List<SQLIDActionASHWaitEvent>>();

	/**
	 * Starts at zero so callers can add to it without a null check.
	 */
	private BigDecimal _nonActionDBTime = BigDecimal.ZERO;

	/**
	 * Keyed by action, so a second usage for the same action replaces the first.
	 */
	private Map<OracleAction, ASHResourceUsage> _ashResourceUsageByAction = new HashMap<OracleAction, ASHResourceUsage>();

	private boolean _beanQuery;
	private boolean _arrayLoadQuery;
	private boolean _arrayMPLoadQuery;
	private boolean _effDatedArrayLoadQuery;
	private boolean _viewBeanQuery;
	
	/**
	 * Tokenizing happens before the parsing action registers the query. A non-null parsing action
	 * also counts as an executing action.
	 */
	public OracleQueryImpl(OracleInstance oracleInstance, String sqlid, String text, OracleModule parsingModule, OracleAction parsingAction) {
		// The superclass must set _oracleInstance and _text before tokenizing, because
		// tokenizeText reads both.
		super(oracleInstance, text, parsingAction, sqlid, parsingModule);
		tokenizeText();
		if (parsingAction != null) {
			// Runs after tokenizing, so the query the action receives already has its token sets
			// filled.
			parsingAction.addParsedQuery(this);
		}
	}
	
	/*
	 * We get 2 token sets:
	 * The full one is the set of tokens in the whole thing.
	 * The filtered INList one takes the full one and filters out any INList ":XXXX" tokens. We then want to look for tokens like ":D4523523" that have an arbitrary number after the colon and signify a bind variable just like a straight up ":XXXXX" would. 
	 */
	
	private void tokenizeText() {
		if (_oracleInstance != null) {
			if (_text != null) {
				if (_text.trim().length() > 0) {
					StringTokenizer tokenizer = new StringTokenizer(_text);
					while (tokenizer.hasMoreTokens()) {
						_fullTokenSet.add(tokenizer.nextToken());
					}
					// The instance is handed the query only after the full set is complete.
					_oracleInstance.addQueryToFullTokenizedQueryGroup(this);
					tokenizer = new StringTokenizer(_text);
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// Parentheses and commas become spaces so that binds inside lists split
						// apart. For "IN(:1,:2)" the token becomes "IN :1 :2 ", the prefix "IN" is
						// kept, ":1" and ":2" are skipped, and only "IN" is added.
						token = token.replace('(',' ');
						token = token.replace(')',' ');
						token = token.replace(',',' ');
						int colonIndex;
						// Each pass keeps the text before the colon and then drops everything from
						// the colon up to the next space. A bind at the end of a token leaves
						// nothing behind.
						while ((colonIndex = token.indexOf(':')) > -1) {
							String prefix = token.substring(0, colonIndex).trim();
							if (prefix.length() > 0) {
								_filteredINListTokenSet.add(prefix); // Peel off the token part
							}
							// The token now starts at the colon, so the bind name runs until the
							// first space.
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
						// Holds any text left after the last bind, such as a column name that
						// follows it in the same original token.
						if (token.length() > 0) {
							_filteredINListTokenSet.add(token); // This part, if not "", is part of the actual SQL
						}
					}
					_oracleInstance.addQueryToFilteredINListTokenizedQueryGroup(this);
				}
			}
		}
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
	
	public VDollarTablesFullRowSourcePlan getFirstFullRowSourcePlan() {
		if (_fullRowSourcePlans.size() == 0) return null;
		// Returns whichever plan the map's iteration yields first; null when the map is empty.
		return _fullRowSourcePlans.values().iterator().next();
	}
	
	public void setForceMatchingSignature(BigDecimal forceMatchingSignature) {
		// Only the first non-null value that is not zero is accepted, and the query joins the
		// instance's signature group once. BigDecimal.equals also compares scale, so only a zero
		// of scale 0 is turned away.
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
	
	public void addRowSourcePlan(RowSourcePlan rowSourcePlan) {
		_rowSourcePlans.add(rowSourcePlan);
		// A second plan of the same type overwrites the map entry but stays in the list.
		_rowSourcePlansByType.put(rowSourcePlan.getPlanType(), rowSourcePlan);
	}
	
	public List<RowSourcePlan> getRowSourcePlans() {
		return _rowSourcePlans;
	}
	
	public RowSourcePlan getRowSourcePlan(RowSourcePlanType rspt) {
		return _rowSourcePlansByType.get(rspt);
	}
	
	public List<OracleResourceUsage> getResourceUsage() {
		return _resourceUsages;
	}
	
	public void setQueryText(String queryText) {
		_text = queryText;
		// Tokenizes the new text and registers the query again with the instance.
		tokenizeText();
	}
	
	public boolean hasFullRowSourcePlanFromV$Tables() {
	  // True only when the query was found in the V$ tables and at least one full plan is present.
	  if (!_foundInV$Tables) { 
	    return false;
	  } else {
	    return _fullRowSourcePlans.size() > 0 ? true : false;
	  }
	}
	
	public void setNonActionDBTime(BigDecimal dbTime) {
		_nonActionDBTime = dbTime;
	}
	
	public BigDecimal getNonActionDBTime () {
		return _nonActionDBTime;
	}
	
	public void addASHActionWaitEvent(SQLIDActionASHWaitEvent ashWaitEvent) {
		// The same event object is stored in three places: the flat list, the per-event index and
		// the per-wait-class index. The getDBTime overloads depend on both indexes.
		_ashActionWaitEvents.add(ashWaitEvent);
		List<SQLIDActionASHWaitEvent> waitEvents = _ashActionWaitEventsByEvent.get(ashWaitEvent.getEvent());
		if (waitEvents == null) {
			waitEvents = new ArrayList<SQLIDActionASHWaitEvent>();
			_ashActionWaitEventsByEvent.put(ashWaitEvent.getEvent(), waitEvents);
		}
		waitEvents.add(ashWaitEvent);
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
	 * Sums the DB time of every stored event matching the key; zero when none match. For example,
	 * entries of 1.5 and 2 give 3.5.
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
	
	/**
	 * Does the same sum as the per-event overload, but over the wait-class index.
	 */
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
	
	public List<String> getNonParsingActionNames() {
		List<String> nonParsingActionNames = new ArrayList<String>();
		OracleAction parsingAction = getParsingAction();
		// With no parsing action the result is always empty. Names are compared, not objects, and
		// repeated names are kept.
		for (OracleAction action : getExecutingActions()) {
			if (parsingAction != null) {
				if (!parsingAction.getName().equals(action.getName())) {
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
		return getParsingAction() != null ? getParsingAction().getName() : null;
	}
	
	public void addASHResourceUsageForAction(ASHResourceUsage ashResourceUsage) {
		_ashResourceUsageByAction.put(ashResourceUsage.getAction(), ashResourceUsage);
	}
	
	public Collection<ASHResourceUsage> getASHResourceUsagesForActions() {
		return _ashResourceUsageByAction.values();
	}
	
	public Set<OraclePersistedIndex> getAccessedIndexes(OraclePersistedTable table) {
		Set<OraclePersistedIndex> accessedIndexes = new HashSet<OraclePersistedIndex>();
		// Collects persisted indexes whose table equals the argument, and materialized-view
		// indexes whose view equals it.
		for (OraclePersistedIndex oracleIndex : _accessedIndexes) {
			if (oracleIndex.getPersistedTable().equals(table)) {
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
	
	public int getTotalNumberOfPlansFoundInAWR() {
		// The cast expects the plan stored under PEEKED_BINDS_AWR to be an
		// AWRPeekedBindRowSourcePlan; any other class there throws ClassCastException.
		AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan)_rowSourcePlansByType.get(RowSourcePlanType.PEEKED_BINDS_AWR);
		if (rsp == null) return 0;
		return rsp.getNumberOfFoundPlans();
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
		// Agrees with equals, since both use only the SQL ID.
		return _sqlid.hashCode();
	}
	
	public boolean equals(Object obj) {
		// The assert is checked only when assertions are enabled; otherwise a non-OracleQuery
		// argument fails at the cast.
		assert obj instanceof OracleQuery;
		String sqlid = ((OracleQuery)obj).getSQLID();
		return _sqlid.equals(sqlid);
	} 
	
	/**
	 * The text inside the first comment block of the query, trimmed, or null when there is none.
	 */
	public String getSelectComment() {
		if (_text == null) return null;
		int start = _text.indexOf("/*");
		int end = start < 0 ? -1 : _text.indexOf("*/", start + 2);
		return end < 0 ? null : _text.substring(start + 2, end).trim();
	}
	
	public boolean isBeanQuery() {
		return _beanQuery;
	}
	
	public void setBeanQuery(boolean beanQuery) {
		_beanQuery = beanQuery;
	}
	
	public boolean isArrayLoadQuery() {
		return _arrayLoadQuery;
	}
	
	public void setArrayLoadQuery(boolean arrayLoadQuery) {
		_arrayLoadQuery = arrayLoadQuery;
	}
	
	public boolean isArrayMPLoadQuery() {
		return _arrayMPLoadQuery;
	}
	
	public void setArrayMPLoadQuery(boolean arrayMPLoadQuery) {
		_arrayMPLoadQuery = arrayMPLoadQuery;
	}
	
	public boolean isEffDatedArrayLoadQuery() {
		return _effDatedArrayLoadQuery;
	}
	
	public void setEffDatedArrayLoadQuery(boolean effDatedArrayLoadQuery) {
		_effDatedArrayLoadQuery = effDatedArrayLoadQuery;
	}
	
	public boolean isViewBeanQuery() {
		return _viewBeanQuery;
	}
	
	public void setViewBeanQuery(boolean viewBeanQuery) {
		_viewBeanQuery = viewBeanQuery;
	}
	
	/**
	 * The longest sampled execution, in seconds, from the ASH histogram; zero without one.
	 */
	public BigDecimal getRawMaxSampledTime() {
		// Falls back to zero when there is no histogram or it has no maximum.
		return _ashHistogram != null && _ashHistogram.getRawMax() != null ? _ashHistogram.getRawMax() : BigDecimal.ZERO;
	}
	
	/**
	 * The number of sampled executions in the ASH histogram; zero without one.
	 */
	public int getNumSampledExecutions() {
		// Unboxes the histogram count, falling back to zero when either the histogram or its count
		// is null.
		return _ashHistogram != null && _ashHistogram.getCount() != null ? _ashHistogram.getCount() : 0;
	}
	
	public boolean isAggregatedQuery() {
		// One SQL ID from one instance is never an aggregate.
		return false;
	}
}
