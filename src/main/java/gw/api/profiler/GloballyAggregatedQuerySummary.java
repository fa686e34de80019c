package gw.api.profiler;

import java.util.ArrayList;
import java.util.List;

/**
 * The runs of one SQL statement across all profiled stacks, with the stack summaries it appears in,
 * and a score for how near its SQL is to a searched statement.
 */
public class GloballyAggregatedQuerySummary {
  private final AggregatedQuerySummary _summary;
  private final List<StackQuerySummary> _stackQuerySummaries = new ArrayList<StackQuerySummary>();
  private double _score;

  public GloballyAggregatedQuerySummary(AggregatedQuerySummary first) {
    _summary = new AggregatedQuerySummary(first.getQueryString());
    _summary.addAll(first);
  }

  public void mergeSummary(AggregatedQuerySummary other) {
    _summary.addAll(other);
  }

  public void addToStackQuerySummaries(StackQuerySummary stackQuerySummary) {
    if (!_stackQuerySummaries.contains(stackQuerySummary)) {
      _stackQuerySummaries.add(stackQuerySummary);
    }
  }

  public StackQuerySummary[] getStackQuerySummaries() {
    return _stackQuerySummaries.toArray(new StackQuerySummary[_stackQuerySummaries.size()]);
  }

  public String getQueryString() {
    return _summary.getQueryString();
  }

  public QuerySummary[] getQuerySummaries() {
    return _summary.getQuerySummaries();
  }

  /**
   * The distance of the SQL from a searched statement; lower is nearer.
   */
  public double getScore() {
    return _score;
  }

  public void setScore(double score) {
    _score = score;
  }
}
