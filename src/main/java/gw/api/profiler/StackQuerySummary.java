package gw.api.profiler;

import com.elnovio.commons.profiler.ProfilerConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The database queries of the profiler stacks of one name, grouped by SQL. A query is a frame with
 * the SQL property.
 */
public class StackQuerySummary {
  private final String _stackName;
  private final Map<String, AggregatedQuerySummary> _queriesBySql = new LinkedHashMap<String, AggregatedQuerySummary>();

  public StackQuerySummary(String stackName) {
    _stackName = stackName;
  }

  public String getStackName() {
    return _stackName;
  }

  /**
   * Records the frame if it ran a query.
   */
  public void processFrame(ProfilerFrame frame) {
    if (frame.hasProperty(ProfilerConstants.SQL_PROPERTY)) {
      String sql = frame.getPropertyValue(ProfilerConstants.SQL_PROPERTY);
      getOrCreate(sql).add(new QuerySummary(sql, frame.getElapsedTime()));
    }
  }

  /**
   * Adds the queries of another summary, of a stack with the same name.
   */
  public void mergeSummary(StackQuerySummary other) {
    for (AggregatedQuerySummary aqs : other._queriesBySql.values()) {
      getOrCreate(aqs.getQueryString()).addAll(aqs);
    }
  }

  public AggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return _queriesBySql.values().toArray(new AggregatedQuerySummary[_queriesBySql.size()]);
  }

  private AggregatedQuerySummary getOrCreate(String sql) {
    AggregatedQuerySummary aqs = _queriesBySql.get(sql);
    if (aqs == null) {
      aqs = new AggregatedQuerySummary(sql);
      _queriesBySql.put(sql, aqs);
    }
    return aqs;
  }
}
