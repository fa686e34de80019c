/*
 * Combines the per-instance records of one SQL ID into a single cluster-wide query. Each
 * addInstanceQuery call ORs the instance's found flags into this object and sums its DB time. It
 * also merges the instance's AWR resource usage into a running aggregate and pushes the same usage
 * onto that query's instance. The text from the first instance that supplies one is kept.
 * Query-type results are kept both as a plain membership set and as a set of flagged results
 * ordered by abbreviation.
 */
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

public class OracleClusterQueryImpl
    implements OracleClusterQuery {
  private String _sqlid;
  private RACIntervalBasedOracleCluster _racCluster;
  private String _queryText;

  private List<OracleQuery> _instanceQueries = new ArrayList<OracleQuery>();
  /**
   * Starts as an empty aggregation instance, so aggregateWith can be called even before any query
   * is added.
   */
  private AWRQueryResourceUsage _aggregatedAWRResourceUsage = AWRQueryResourceUsage.getNewInstanceForAggregation();
  private BigDecimal _aggregatedDBTime = BigDecimal.ZERO;

  private boolean _isFoundInAWR;
  private boolean _isFoundInASH;
  private boolean _isFoundInVDollarTables;

  private String _upperCaseText;

  private Set<AWRQueryTypeResults> _queryTypeResults = new HashSet<AWRQueryTypeResults>();
  /**
   * Two results with equal abbreviations compare as the same element, so only the first one added
   * is kept.
   */
  private Set<AWRQueryTypeResults> _flaggedQueryTypeResults = new TreeSet<AWRQueryTypeResults>(new Comparator() {
    public int compare(Object o1, Object o2) {
      AWRQueryTypeResults qtr1 = (AWRQueryTypeResults)o1;
      AWRQueryTypeResults qtr2 = (AWRQueryTypeResults)o2;

      return qtr1.getFlaggedAbbreviation().compareTo(qtr2.getFlaggedAbbreviation());
    }
  });

  public OracleClusterQueryImpl(String sqlid, RACIntervalBasedOracleCluster racCluster) {
    _sqlid = sqlid;
    _racCluster = racCluster;
  }

  public String getSQLID() {
    return _sqlid;
  }

  public RACIntervalBasedOracleCluster getCluster() {
    return _racCluster;
  }

  public void addInstanceQuery(OracleQuery oracleQuery) {
    _instanceQueries.add(oracleQuery);
    // The flags only ever go from false to true: one instance seen in a source marks the whole
    // cluster query as found there.
    _isFoundInAWR |= oracleQuery.isFoundInAWR();
    _isFoundInASH |= oracleQuery.isFoundInASH();
    _isFoundInVDollarTables |= oracleQuery.isFoundInV$Tables();
    // Text is taken from the first query that supplies non-null text; later texts are ignored even
    // if they differ.
    if (_queryText == null) {
      _queryText = oracleQuery.getQueryText();
    }
    _aggregatedDBTime = _aggregatedDBTime.add(oracleQuery.getDBTime());

    AWRQueryResourceUsage instanceResourceUsage = oracleQuery.getAwrQueryResourceUsage();
    // A query without AWR usage contributes an empty usage object, but its DB time is still passed
    // as the second argument.
    _aggregatedAWRResourceUsage.aggregateWith(
        instanceResourceUsage != null ?
            instanceResourceUsage :
            AWRQueryResourceUsage.getNewInstanceForAggregation(), oracleQuery.getDBTime());

    // Now add the instance resource usage to the instance.
    OracleInstance oracleInstance = oracleQuery.getOracleInstance();
    // The same usage and DB time are also credited to the query's own instance, so per-instance
    // totals grow alongside the cluster aggregate.
    oracleInstance.addInstanceResourceUsage(
        instanceResourceUsage != null ?
            instanceResourceUsage :
            AWRQueryResourceUsage.getNewInstanceForAggregation(), oracleQuery.getDBTime());
  }

  public boolean isFoundInAWR() {
    return _isFoundInAWR;
  }

  public boolean isFoundInASH() {
    return _isFoundInASH;
  }

  public boolean isFoundInVDollarTables() {
    return _isFoundInVDollarTables;
  }

  public AWRQueryResourceUsage getAggregatedAWRResourceUsage() {
    return _aggregatedAWRResourceUsage;
  }

  public BigDecimal getAggregatedDBTime() {
    return _aggregatedDBTime;
  }

  public List<OracleQuery> getInstanceQueries() {
    return _instanceQueries;
  }

  public String getQueryText() {
    return _queryText;
  }

  public String getPrettyPrintedQueryText(boolean html) {
    return _queryText != null ? SQLUtil.prettyPrintSQL(_queryText, html) : "";
  }

  public void addQueryTypeResult(AWRQueryTypeResults qtr) {
    _queryTypeResults.add(qtr);

    // Only results with a non-null abbreviation go into the ordered set; a null abbreviation would
    // fail in the comparator.
    if (qtr.getFlaggedAbbreviation() != null) {
      _flaggedQueryTypeResults.add(qtr);
    }
  }

  public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev() {
    return _flaggedQueryTypeResults;
  }

  public boolean belongsToQueryTypeResult(AWRQueryTypeResults qtr) {
    return _queryTypeResults.contains(qtr);
  }

  /**
   * The first instance query found in AWR sets the baseline plan count and plan hash values. A
   * later query differs if its count differs or any of its hashes is missing from the baseline.
   * For example, baseline {A, B} against {A, C} differs, and fewer than two AWR queries always
   * gives false.
   */
  public boolean awrQueryPlansDifferBetweenInstances() {
    boolean differ = false;
    boolean found = false;
    int numQueryPlans = 0;
    Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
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
      } else {
        if (numQueryPlans != queryPlans.size()) {
          differ = true;
          break;
        }
        for (AWRQueryPlan queryPlan : queryPlans) {
          if (!planHashValues.contains(queryPlan.getPlanHashValue())) {
            differ = true;
            // This break leaves only the inner loop; the outer loop goes on, but differ stays
            // true.
            break;
          }
        }
      }
    }

    return differ;
  }

  public String getUpperCaseQueryText() {
    if (_queryText == null) {
      return "";
    } else {
    // The upper-case text is computed once and cached; _queryText is only set from null by
    // addInstanceQuery, so the cache stays in step.
    if (_upperCaseText == null) {
      _upperCaseText = _queryText.toUpperCase();
    }
    return _upperCaseText;
    }
  }
}
