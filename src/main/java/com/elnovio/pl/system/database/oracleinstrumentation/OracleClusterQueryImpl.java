package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation of an OracleClusterQuery&mdash;a query tied to a cluster [not instance].
 */
class OracleClusterQueryImpl implements OracleClusterQuery {
  
  private final AWRQueryResourceUsage _aggregatedAWRResourceUsage;
  private final List<OracleQuery> _instanceQueries;
  private BigDecimal _aggregatedDBTime;
  private boolean _isFoundInAWR;
  private boolean _isFoundInASH;
  private boolean _isFoundInVDollarTables;
  private String _queryText;
  private final String _sqlid;
  private final RACIntervalBasedOracleCluster _racCluster;
  private String _upperCaseText;
  private String _reasonsForChildCursorsAsDisplayString;
  private final Set<AWRQueryTypeResults> _queryTypeResults;
  private final Set<AWRQueryTypeResults> _flaggedQueryTypeResults;

  /**
   * Create the instance for a specific SQL id and cluster.
   * 
   * @param sqlid
   * @param racCluster
   */
  public OracleClusterQueryImpl(String sqlid, RACIntervalBasedOracleCluster racCluster) {
    _aggregatedAWRResourceUsage = AWRQueryResourceUsage.getNewInstanceForAggregation();
    _aggregatedDBTime = BigDecimal.ZERO;
    _instanceQueries = new ArrayList<OracleQuery>();
    _queryTypeResults = new HashSet<AWRQueryTypeResults>();
    // Elements are ordered and deduplicated by flagged abbreviation. Two results with the same
    // abbreviation keep only the first, and a null abbreviation cannot be compared.
    _flaggedQueryTypeResults = new TreeSet<AWRQueryTypeResults>(Comparator.comparing(AWRQueryTypeResults::getFlaggedAbbreviation));

    _sqlid = sqlid;
    _racCluster = racCluster;
  }

  @Override
  public String getSQLID() {
    return _sqlid;
  }

  @Override
  public RACIntervalBasedOracleCluster getCluster() {
    return _racCluster;
  }

  @Override
  public void addInstanceQuery(OracleQuery oracleQuery) {

    // If the first query has null text, _queryText stays null and the next added query is tried.
    // Once text is found, earlier queries with null text are back-filled.
    if (_queryText == null) {
      // Use query text from first instance SQL statement (If we have more than one we don't care)
      _queryText = oracleQuery.getQueryText();

      // Fill in previous query text
      for (OracleQuery instanceQuery : _instanceQueries)
        if (instanceQuery.getQueryText() == null)
          instanceQuery.setQueryText(_queryText);
    }

    _instanceQueries.add(oracleQuery);

    // These flags only accumulate. Once any instance query reports true, the flag stays true.
    _isFoundInAWR |= oracleQuery.isFoundInAWR();
    _isFoundInASH |= oracleQuery.isFoundInASH();
    _isFoundInVDollarTables |= oracleQuery.isFoundInV$Tables();

    // If query is given for an instance it must have DB Time
    _aggregatedDBTime = _aggregatedDBTime.add(oracleQuery.getDBTime());

    // A null usage is replaced by a fresh aggregation instance. This way the query's DB time still
    // reaches both the cluster and the instance totals.
    AWRQueryResourceUsage instanceResourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
    _aggregatedAWRResourceUsage.aggregateWith(
        instanceResourceUsage != null ? instanceResourceUsage : AWRQueryResourceUsage.getNewInstanceForAggregation(),
        oracleQuery.getDBTime());

    OracleInstance oracleInstance = oracleQuery.getOracleInstance();
    // Adding the same query twice counts its DB time and usage twice, in both the cluster and the
    // instance totals.
    oracleInstance.addInstanceResourceUsage(
        instanceResourceUsage != null ? instanceResourceUsage : AWRQueryResourceUsage.getNewInstanceForAggregation(),
        oracleQuery.getDBTime());
  }

  @Override
  public boolean isFoundInAWR() {
    return _isFoundInAWR;
  }

  @Override
  public boolean isFoundInASH() {
    return _isFoundInASH;
  }

  @Override
  public boolean isFoundInVDollarTables() {
    return _isFoundInVDollarTables;
  }

  @Override
  public AWRQueryResourceUsage getAggregatedAWRResourceUsage() {
    return _aggregatedAWRResourceUsage;
  }

  @Override
  public BigDecimal getAggregatedDBTime() {
    return _aggregatedDBTime;
  }
  
  @Override
  public List<OracleQuery> getInstanceQueries() {
    return _instanceQueries;
  }

  @Override
  public String getQueryText() {
    return _queryText;
  }

  /**
   * Sets the query text.
   *
   * @param queryText
   */
  @Override
  public void setQueryText(String queryText) {
    // Unlike addInstanceQuery, this overwrites the text of every instance query, not only the ones
    // with null text.
    _queryText = queryText;
    _upperCaseText = null;
    // Make instance queries consistent
    for (OracleQuery oracleQuery : _instanceQueries)
      oracleQuery.setQueryText(_queryText);
  }

  /**
   * Return the executed query as a pretty-formatted string.
   *
   * @param html escape for compatibility with a web page
   */
  @Override
  public String getPrettyPrintedQueryText(boolean html) {
    // Returns an empty string when no text has been set.
    return _queryText != null ? SQLUtil.prettyPrintSQL(_queryText, html) : "";
  }
  
  @Override
  public String getReasonsForChildCursorsAsDisplayString() {
    // Built once and cached, even when it is empty. Queries added after the first call are not
    // reflected. For example, reasons "A", none and "B, C" give "A, B, C".
    if (_reasonsForChildCursorsAsDisplayString == null) {
      StringBuilder sb = new StringBuilder();
      
      for (OracleQuery oracleQuery : _instanceQueries) {
        String reasons = oracleQuery.getReasonsForChildCursorsAsDisplayString();
        
        if (reasons != null && reasons.length() > 0) {
          if (sb.length() > 0)
            sb.append(", ");
          
          sb.append(reasons);
        }
      }
      
      _reasonsForChildCursorsAsDisplayString = sb.toString();
    }
    
    return _reasonsForChildCursorsAsDisplayString;
  }

  /**
   * Add a query type result of interest to the query.
   * @param qtr
   */
  @Override
  public void addQueryTypeResult(AWRQueryTypeResults qtr) {
    _queryTypeResults.add(qtr);
    // The null check is required because the TreeSet comparator cannot order a null abbreviation.
    if(qtr.getFlaggedAbbreviation() != null){ //for query result not flagged, we don't need them ordered in the collection
      _flaggedQueryTypeResults.add(qtr);
    }
  }
  
  /**
   * Return the flagged query type results, ordered by their abbreviation.
   */
  @Override
  public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev() {
    return _flaggedQueryTypeResults;
  }
  
  @Override
  public boolean belongsToQueryTypeResult(AWRQueryTypeResults qtr) {
    return _queryTypeResults.contains(qtr);
  }

  @Override
  public List<SQLMonitorInMemoryCapturedExecution> getInMemorySQLMonitorCapturedExecutions() {
    // Executions are concatenated in the order the instance queries were added.
    List<SQLMonitorInMemoryCapturedExecution> list = new ArrayList<SQLMonitorInMemoryCapturedExecution>();
    for (OracleQuery oracleQuery : _instanceQueries)
      list.addAll(oracleQuery.getSQLMonitorInMemoryCapturedExecutions());
    return list;
  }

  @Override
  public List<SQLMonitorOnDiskCapturedExecution> getOnDiskSQLMonitorCapturedExecutions() {
    List<SQLMonitorOnDiskCapturedExecution> list = new ArrayList<SQLMonitorOnDiskCapturedExecution>();
    for (OracleQuery oracleQuery : _instanceQueries)
      list.addAll(oracleQuery.getSQLMonitorOnDiskCapturedExecutions());
    return list;
  }
  
  @Override
  public boolean awrQueryPlansDifferBetweenInstances() {
    // Each instance found in AWR is compared against the first such instance. Plan counts must
    // match, and every plan hash must be in the first instance's set. With fewer than two such
    // instances the result is false. For example, hashes {1,2} and then {2,1} do not differ, but
    // {1,2} and then {1,3} do.
    boolean differ = false;
    
    boolean found = false;
    int numQueryPlans = 0;
    Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
    
    // Check whether the number of query plans or their hash values differ across instances.
    
    for (OracleQuery oracleQuery : _instanceQueries) {
      if (!oracleQuery.isFoundInAWR()) {
        continue;
      }
      
      Collection<AWRQueryPlan> queryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      
      if (!found) {
        found = true;
        numQueryPlans = queryPlans.size();
        
        for (AWRQueryPlan queryPlan : queryPlans) {
          planHashValues.add(queryPlan.getPlanHashValue());
        }
      } else { // Check against plan hash values from first instance
        if (numQueryPlans != queryPlans.size()) {
          differ = true;
          break;
        }

        for (AWRQueryPlan queryPlan : queryPlans) {
          if (!planHashValues.contains(queryPlan.getPlanHashValue())) {
            differ = true;
            break;
          }
        }
      }
    }
    
    return differ;
  }
  
  @Override
  public String getUpperCaseQueryText() {
    // An empty result is returned and not cached, so text set later is still picked up.
    if (_queryText == null) {
      return "";
    }

    if (_upperCaseText == null) {
      // Cached from the current text until the text is replaced.
      _upperCaseText = _queryText.toUpperCase();
    }

    return _upperCaseText;
  }

}
