/*
 * Presents several OracleQuery objects that share one SQL ID as a single top-level query. The
 * constructor folds the members' statistics into this object once: query type results, found-in
 * flags, DB time, wait event, action and object wait counts, and I/O wait events. Later changes to
 * the members are not reflected, except in the two AWR plan methods, which read the members on
 * every call. Row source plans, token sets, histograms, execution summaries and the query-kind
 * flags have no aggregated form. Their getters return null, false or an empty set, and their
 * setters do nothing.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.Multiset;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AggregatedOracleQueryImpl extends OracleQueryImplCore {
  /**
   * The caller's collection is kept by reference for the plan methods and getMemberQueries.
   */
  private final Collection<OracleQuery> _queries;
  private final BigDecimal _rawMaxExecutionTime;
  private final int _numSampledExecutions;

  /**
   * Create a top-level query which is an aggregation of the given queries
   * sharing one SQLID.
   */
  public AggregatedOracleQueryImpl(OracleInstance oracleInstance,
                                   Collection<OracleQuery> queries,
                                   String sqlid,
                                   String text,
                                   OracleModule parsingModule,
                                   OracleAction parsingAction) {
    super(
            oracleInstance,
            text,
            parsingAction,
            sqlid,
            parsingModule);
    _queries = queries;
    // Starts at zero, so every member must return a non-null raw maximum or compareTo throws.
    BigDecimal rawMaxExecutionTime = BigDecimal.ZERO;
    int numSampledExecutions = 0;
    for (OracleQuery oracleQuery : _queries) {
      for (AWRQueryTypeResults qtr : oracleQuery.getQueryTypeResults()) {
        addQueryTypeResult(qtr);
      }
      // Each found-in flag is set on the aggregate if any member has it.
      if (oracleQuery.isFoundInASH()) {
        markFoundInASH();
      }

      if (oracleQuery.isFoundInAWR()) {
        markFoundInAWR();
      }
      if (oracleQuery.isFoundInV$Tables()) {
        markFoundInV$Tables();
      }
      incrementDBTime(oracleQuery.getDBTime());
      BigDecimal rawMax = oracleQuery.getRawMaxSampledTime();
      // This is a maximum, not a sum. Members with 2.5 and 4.0 give 4.0, while sampled execution
      // counts of 3 and 5 are summed to 8.
      if (rawMax.compareTo(rawMaxExecutionTime) > 0) {
        rawMaxExecutionTime = rawMax;
      }
      numSampledExecutions += oracleQuery.getNumSampledExecutions();
      for (ASHWaitEvent ashWaitEvent : oracleQuery.getWaitEventCounts().keySet()) {
        int count = oracleQuery.getWaitEventCounts().get(ashWaitEvent);
        incrementWaitEventCount(ashWaitEvent, count);
      }
      for (OracleAction action : oracleQuery.getActionCounts().keySet()) {
        int count = oracleQuery.getActionCounts().get(action);
        incrementActionCount(action, count);
      }
      for (SQLIDActionASHIOWaitEvent event : oracleQuery.getASHActionIOWaitEvents()) {
        addASHActionIOWaitEvent(event);
      }

      // The public incrementer adds one per call, so a count of 3 is replayed as three calls.
      for (ASHObjectWaitEvent ashObjectWaitEvent : oracleQuery.getAshObjectWaitEventCounts().keySet()) {
        int count = oracleQuery.getAshObjectWaitEventCounts().get(ashObjectWaitEvent);
        for (int i = 0; i < count; i++) {
          incrementASHObjectWaitEventCount(ashObjectWaitEvent);
        }
      }
    }

    _rawMaxExecutionTime = rawMaxExecutionTime;
    _numSampledExecutions = numSampledExecutions;
  }

  /**
   * Adds a whole count at once and keeps _numWaitEvents equal to the sum of the map's values.
   */
  private void incrementWaitEventCount(ASHWaitEvent ashWaitEvent, int count) {
    Integer cnt = _waitEventCounts.get(ashWaitEvent);
    if (cnt == null) {
      _waitEventCounts.put(ashWaitEvent, count);
    } else {
      _waitEventCounts.put(ashWaitEvent, cnt + count);
    }
    _numWaitEvents += count;
  }

  /**
   * Unlike the wait-event version, this keeps no running total.
   */
  private void incrementActionCount(OracleAction action, int count) {
    Integer cnt = _actionCounts.get(action);
    if (cnt == null) {
      _actionCounts.put(action, count);
    } else {
      _actionCounts.put(action, cnt + count);
    }
  }

  /**
   * Ignored because the aggregate keeps no per-execution summaries; the matching getter returns
   * null.
   */
  @Override
  public void addAshQueryExecutionSampleSummary(ASHQueryExecutionSampleSummary summary) {
  }

  /**
   * Returns null rather than an empty list, as do the other plan and token getters below.
   */
  @Override
  public List<RowSourcePlan> getRowSourcePlans() {
    return null;
  }

  @Override
  public RowSourcePlan getRowSourcePlan(RowSourcePlanType rspt) {
    return null;
  }

  @Override
  public List<OracleResourceUsage> getResourceUsage() {
    return null;
  }

  @Override
  public void addRowSourcePlan(RowSourcePlan rowSourcePlan) {
  }

  @Override
  public boolean hasFullRowSourcePlanFromV$Tables() {
    return false;
  }

  @Override
  public Set<OraclePersistedIndex> getAccessedIndexes(OraclePersistedTable table) {
    return Collections.emptySet();
  }

  /**
   * Counts distinct plan hash values across all members. A null hash counts as one value here,
   * whereas getAWRQueryPlansFromInterval skips it.
   */
  @Override
  public int getTotalNumberOfPlansFoundInAWR() {
    Set<BigDecimal> planHashValues = new HashSet<>();
    for (OracleQuery query : _queries) {
      for (AWRQueryPlan awrQueryPlan : query.getAWRQueryPlansFromInterval()) {
        planHashValues.add(awrQueryPlan.getPlanHashValue());
      }
    }
    return planHashValues.size();
  }

  /**
   * De-duplicates by hash value rather than by plan equality, keeping the first plan met for each
   * hash in member order. The returned HashSet does not keep that order.
   */
  @Override
  public Collection<AWRQueryPlan> getAWRQueryPlansFromInterval() {
    Set<AWRQueryPlan> plans = new HashSet<>();
    Set<BigDecimal> planHashValues = new HashSet<>();
    for (OracleQuery query : _queries) {
      for (AWRQueryPlan awrQueryPlan : query.getAWRQueryPlansFromInterval()) {
        BigDecimal planHashValue = awrQueryPlan.getPlanHashValue();
        if (planHashValue == null) {
          continue;
        }
        if (!planHashValues.contains(planHashValue)) {
          planHashValues.add(planHashValue);
          plans.add(awrQueryPlan);
        }
      }
    }
    return plans;
  }

  @Override
  public Multiset<String> getFullTokenSet() {
    return null;
  }

  @Override
  public Multiset<String> getFilteredINListTokenSet() {
    return null;
  }

  @Override
  public VDollarTablesFullRowSourcePlan getFirstFullRowSourcePlan() {
    return null;
  }

  @Override
  public void setForceMatchingSignature(BigDecimal forceMatchingSignature) {
  }

  @Override
  public BigDecimal getForceMatchingSignature() {
    return null;
  }

  @Override
  public String getSelectComment() {
    return null;
  }

  /**
   * With a null histogram, the per-SQL-ID listener collects no concurrent rows and writes no
   * concurrent-events file.
   */
  @Override
  public ASHQueryExecutionHistogram getAshHistogram() {
    return null;
  }

  @Override
  public void setAshHistogram(ASHQueryExecutionHistogram ashHistogram) {
  }

  @Override
  public List<ASHQueryExecutionSampleSummary> getAshQueryExecutionSampleSummaries() {
    return null;
  }

  @Override
  public boolean isBeanQuery() {
    return false;
  }

  @Override
  public void setBeanQuery(boolean beanQuery) {
  }

  @Override
  public boolean isArrayLoadQuery() {
    return false;
  }

  @Override
  public void setArrayLoadQuery(boolean arrayLoadQuery) {
  }

  @Override
  public boolean isArrayMPLoadQuery() {
    return false;
  }

  @Override
  public void setArrayMPLoadQuery(boolean arrayMPLoadQuery) {
  }

  @Override
  public boolean isEffDatedArrayLoadQuery() {
    return false;
  }

  @Override
  public void setEffDatedArrayLoadQuery(boolean arrayLoadQuery) {
  }

  @Override
  public boolean isViewBeanQuery() {
    return false;
  }

  @Override
  public void setViewBeanQuery(boolean viewBeanQuery) {
  }

  @Override
  public void setQueryText(String queryText) {
  }

  @Override
  public BigDecimal getRawMaxSampledTime() {
    return _rawMaxExecutionTime;
  }

  @Override
  public int getNumSampledExecutions() {
    return _numSampledExecutions;
  }

  /**
   * Lets callers tell aggregates apart and reach the members through getMemberQueries.
   */
  @Override
  public boolean isAggregatedQuery() {
    return true;
  }

  public Collection<OracleQuery> getMemberQueries() {
    return _queries;
  }
}
