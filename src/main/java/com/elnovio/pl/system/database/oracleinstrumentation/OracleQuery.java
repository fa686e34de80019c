/*
 * Defines the model for one SQL statement's collected diagnostics: its text and tokens, parsing
 * module and actions, row source plans and other-XML plan details, AWR plans, bind variables,
 * outlines and resource usage, ASH samples and wait events, SQL monitor captures, and the tables,
 * indexes and materialized views it touches. The add, set, mark and increment methods fill the
 * model, and the getters read it back. OracleQueryGroup reads getAWRAggregatedQueryResourceUsage
 * and getDBTime from each member to build a group total.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.Multiset;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import com.elnovio.pl.system.database.awr.AWRContext;
import java.util.Map;

/**
 * Query model that gathers plans, ASH/AWR data, wait events and accessed objects for one SQL
 * statement.
 */
public interface OracleQuery extends OracleQueryStub {
  public String getUpperCaseQueryText();

  public OracleModule getParsingModule();

  public OracleAction getParsingAction();

  public void addAction(OracleAction action);

  public Set<OracleAction> getExecutingActions();

  public Set<OracleAction> getNonParsingActions();

  public List<RowSourcePlan> getRowSourcePlans();

  /**
   * Returns one plan chosen by its RowSourcePlanType, whereas getRowSourcePlans returns the whole
   * list that addRowSourcePlan(RowSourcePlan) adds to.
   */
  public RowSourcePlan getRowSourcePlan(RowSourcePlanType rowSourcePlanType);

  public List<OracleResourceUsage> getResourceUsage();

  void addRowSourcePlan(RowSourcePlan rowSourcePlan);

  public List<OtherXML> getOtherXML();

  /**
   * This getOtherXMLWith… variant and the others further down each take an OtherXMLType and return
   * a List, so callers filter both by plan type and by the property named in the method.
   */
  public List<OtherXML> getOtherXMLWithOptParamSettings(OtherXMLType planType);

  public List<OtherXML> getOtherXMLWithMaterializedViews(OtherXMLType planType);

  public List<OtherXML> getOtherXML(OtherXMLType planType);

  public void addOtherXML(OtherXML otherXML);

  public String getPrettyPrintedQueryText(boolean allowReformatting);

  public void addAWRBindVariable(AWRBindVariable bv);

  public List<AWRBindVariable> getAWRBindVariables();

  public void addAWROutline(AWROutline awrOutline);

  public List<AWROutline> getAWROutlines();

  /**
   * Each markFoundIn… call pairs with an isFoundIn… check recording which source reported the
   * query.
   */
  public void markFoundInASH();

  public boolean isFoundInASH();

  public void markFoundInAWR();

  public boolean isFoundInAWR();

  public void markFoundInV$Tables();

  public boolean isFoundInV$Tables();

  public boolean hasFullRowSourcePlanFromV$Tables();

  public void addAccessedTable(OracleTable oracleTable);

  public void addAccessedMViewIndex(OracleMViewIndexImpl index);

  public Set<OracleTable> getAccessedTables();

  public Set<OraclePersistedTable> getAccessedPersistedTables();

  public void addAccessedMView(OracleMViewImpl mView);

  public Set<OracleMViewImpl> getAccessedMViews();

  public Set<OraclePersistedTable> getParticipatingTables();

  public Set<OraclePersistedIndex> getAccessedIndexes();

  public Set<OracleMViewIndexImpl> getAccessedMViewIndexes();

  public void setDBTime(BigDecimal dbTime);

  /**
   * Adds to the current DB time, whereas setDBTime replaces it.
   */
  public void incrementDBTime(BigDecimal timeFoundInQuery);

  /**
   * OracleQueryGroup passes this value together with the AWR aggregated usage when it sums a
   * group, so it is read for every member that has such usage. The overloads taking an AWRContext
   * with a wait event or a wait class return a separate BigDecimal for that context.
   */
  public BigDecimal getDBTime();

  public void addASHActionIOWaitEvent(SQLIDActionASHIOWaitEvent sqlidActionASHIOWaitEvent);

  public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEvents();

  /**
   * OraclePersistedTableImpl calls this with "TABLE" and reads size() on the result, so it must
   * return a list, possibly empty, rather than null.
   */
  public List<SQLIDActionASHIOWaitEvent> getASHActionIOWaitEventsForTable(OraclePersistedTable table, String objectType);

  void addASHWaitEvent(SQLIDASHWaitEvent sqlidASHWaitEvent);

  public List<SQLIDASHWaitEvent> getASHWaitEvents();

  void addASHIObjectNameNumBlocksWaitEvent(SQLIDASHIOObjectNameNumBlocksWaitEvent sqlidASHIOWaitEvent);

  public List<SQLIDASHIOObjectNameNumBlocksWaitEvent> getASHIObjectNameNumBlocksWaitEvents();

  public void addSQLIDVDollarResourceUsage(SQLIDVDollarResourceUsage rU);

  public List<SQLIDVDollarResourceUsage> getSQLIDVDollarResourceUsages();

  /**
   * Takes another OracleQuery as its source instead of a list of usages; setFullRowSourcePlans has
   * the same shape.
   */
  public void setSQLIDVDollarResourceUsages(OracleQuery awrSQL);

  public void addFullASHWaitEvent(FullASHWaitEvent fullASHWaitEvent);

  public List<FullASHWaitEvent> getFullASHWaitEvents();

  /**
   * Returns the indexes of the given table that this query accessed.
   */
  public Set<OraclePersistedIndex> getAccessedIndexes(OraclePersistedTable accessedTable);

  public void addAWRQueryPlanForInterval(AWRQueryPlan queryPlan);

  /**
   * Plans are looked up by a BigDecimal plan hash value, the same key type used by
   * addAWRQueryResourceUsage and returned as the key set of getAWRQueryResourceUsagesFromInterval.
   */
  public AWRQueryPlan getAWRQueryPlan(BigDecimal planHashValue);

  public Collection<AWRQueryPlan> getAWRQueryPlansFromInterval();

  public int getTotalNumberOfPlansFoundInAWR();

  public void addHistoricAWRQueryPlanForInterval(AWRQueryPlan queryPlan);

  public Collection<AWRQueryPlan> getHistoricAWRQueryPlans();

  Multiset<String> getFullTokenSet();

  Multiset<String> getFilteredINListTokenSet();

  /**
   * This overload builds the plan from its parts and returns it, so the caller can keep filling
   * the returned object. Its plan hash value is an Integer, not the BigDecimal used by the AWR
   * plan methods.
   */
  public VDollarTablesFullRowSourcePlan addRowSourcePlan(Integer planHashValue, BigDecimal operationType, Date timestamp);

  public Collection<VDollarTablesFullRowSourcePlan> getFullRowSourcePlans();

  public void setFullRowSourcePlans(OracleQuery query);

  public VDollarTablesFullRowSourcePlan getFirstFullRowSourcePlan();

  public void setForceMatchingSignature(BigDecimal forceMatchingSignature);

  public BigDecimal getForceMatchingSignature();

  public void addAWRHistoricQueryPlanInfo(AWRHistoricQueryPlanInfo awrHistoricQueryPlanInfo);

  public List<AWRHistoricQueryPlanInfo> getAwrHistoricQueryPlanInfos();

  public void addQueryTypeResult(AWRQueryTypeResults queryTypes);

  public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev();
  /**
   * Takes an AWRQueryTypeResults, the same type that addQueryTypeResult records and
   * getQueryTypeResults returns as a Set.
   */
  public boolean belongsToQueryTypeResult(AWRQueryTypeResults results);

  public OracleInstance getOracleInstance();

  public Collection<String> getSortedFlaggedAbbreviations();

  public String getReasonsForChildCursorsAsDisplayString();

  public String getPrecedingToken(String className);

  public Set<OracleMViewImpl> getParticipatingMaterializedViews();

  public ASHQueryExecutionHistogram getAshHistogram();
  public void setAshHistogram(ASHQueryExecutionHistogram ashHistogram);

  public void addAshQueryExecutionSampleSummary(ASHQueryExecutionSampleSummary ashQueryExecutionSampleSummary);

  public List<ASHQueryExecutionSampleSummary> getAshQueryExecutionSampleSummaries();

  void addAWRQueryResourceUsage(BigDecimal planHashValue, AWRQueryResourceUsage awrqru);

  void setAWRAggregatedQueryResourceUsage(AWRQueryResourceUsage awrqru);

  /**
   * OracleQueryGroup treats a null result here as no AWR usage and leaves that query out of the
   * group total.
   */
  AWRQueryResourceUsage getAWRAggregatedQueryResourceUsage();

  Map<BigDecimal,AWRQueryResourceUsage> getAWRQueryResourceUsagesFromInterval();

  void addHardParseEvent();

  int getNumHardParseEvents();

  List<OtherXML> getOtherXMLWithSwapJoinInputHints(OtherXMLType oxmlt);

  List<OtherXML> getOtherXMLWithDynamicSampling(OtherXMLType oxmlt);

  List<OtherXML> getOtherXMLWithAdaptivePlan(OtherXMLType oxmlt);

  List<OtherXML> getOtherXMLWithValidSQLPlanDirectives(OtherXMLType oxmlt);

  List<OtherXML> getOtherXMLWithUsedSQLPlanDirectives(OtherXMLType oxmlt);

  Set<AWRQueryTypeResults> getQueryTypeResults();

  void addAccessedIndex(OraclePersistedIndex oracleIndex);

  void addSQLMonitorInMemoryCapturedExecution(SQLMonitorInMemoryCapturedExecution execution);

  List<SQLMonitorInMemoryCapturedExecution> getSQLMonitorInMemoryCapturedExecutions();

  void addSQLMonitorOnDiskCapturedExecution(SQLMonitorOnDiskCapturedExecution execution);

  Collection<SQLMonitorOnDiskCapturedExecution> getSQLMonitorOnDiskCapturedExecutions();

  Map<PlanChildLineOperationOptionsKey,Integer> getPlanNodeCounts();

  int getNumberOfDistinctPlansFoundInASH();

  /**
   * ASH plan hash values come back as Strings here and as BigDecimals from the next method;
   * multipleChildPlansFoundInASH takes the String form.
   */
  Set<String> getUniquePlanHashValuesFoundInASH();

  Set<BigDecimal> getUniquePlanHashValuesAsBigDecimalsFoundInASH();

  void addSnapshot(AWRSnapshot awrSnapshot);

  Set<AWRSnapshot> getAwrSnapshots();

  boolean multipleChildPlansFoundInASH(String planHashValue);

  Map<PlanLineOperationOptionsKey,Integer> getPlanChildLineOperationOptionsKeysAggregatedByPlan();

  void incrementASHObjectWaitEventCount(ASHObjectWaitEvent ashObjectWaitEvent);

  Map<ASHObjectWaitEvent,Integer> getAshObjectWaitEventCounts();

  Map<OracleAction,Integer> getActionCounts();

  OracleAction getMostCommonAction();

  void incrementWaitEventCount(ASHWaitEvent ashWaitEvent);

  Map<ASHWaitEvent,Integer> getWaitEventCounts();

  int getNumWaitEvents();

  /**
   * Both ASH time getters take an AWRContext, so their result depends on the context passed and
   * not only on the query's own recorded samples.
   */
  BigDecimal getASHTime(AWRContext context);

  BigDecimal getASHTimeForObjects(AWRContext context);

  void incrementActionCount(OracleAction action);

  List<String> getOtherActionNames();

  String getFollowingToken(String token);

  List<String> getFollowingTokens(String token);

  Map<String,List<String>> getFollowingTokens(String token, String delimiter, String endDelimiter);

  /**
   * The two overloads narrow DB time within an AWRContext, one to a single ASHWaitEvent and one to
   * a whole ASHWaitClass.
   */
  BigDecimal getDBTime(AWRContext context, ASHWaitEvent waitEvent);

  BigDecimal getDBTime(AWRContext context, ASHWaitClass waitClass);

  String getSelectComment();

  /**
   * Each bean or array load flag here is a plain boolean with its own setter, so a query can have
   * several of them set at once.
   */
  boolean isBeanQuery();

  void setBeanQuery(boolean beanQuery);

  boolean isArrayLoadQuery();

  void setArrayLoadQuery(boolean arrayLoadQuery);

  boolean isArrayMPLoadQuery();

  void setArrayMPLoadQuery(boolean arrayMPLoadQuery);

  boolean isEffDatedArrayLoadQuery();

  void setEffDatedArrayLoadQuery(boolean arrayLoadQuery);

  boolean isViewBeanQuery();

  void setViewBeanQuery(boolean viewBeanQuery);

  void setQueryText(String queryText);

  BigDecimal getRawMaxSampledTime();

  int getNumSampledExecutions();

  boolean isAggregatedQuery();
}
