package gw.api.profiler;

import gw.util.fingerprint.FP64;

import java.util.ArrayList;
import java.util.List;

/**
 * The runs of one SQL statement in one or more profiler stacks, identified by a fingerprint of the
 * SQL.
 */
public class AggregatedQuerySummary {
  private final String _queryString;
  private final FP64 _queryFP;
  private final List<QuerySummary> _querySummaries = new ArrayList<QuerySummary>();

  public AggregatedQuerySummary(String queryString) {
    _queryString = queryString;
    _queryFP = new FP64(queryString);
  }

  public String getQueryString() {
    return _queryString;
  }

  public FP64 getQueryFP() {
    return _queryFP;
  }

  public QuerySummary[] getQuerySummaries() {
    return _querySummaries.toArray(new QuerySummary[_querySummaries.size()]);
  }

  void add(QuerySummary querySummary) {
    _querySummaries.add(querySummary);
  }

  void addAll(AggregatedQuerySummary other) {
    _querySummaries.addAll(other._querySummaries);
  }
}
