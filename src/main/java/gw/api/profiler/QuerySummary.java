package gw.api.profiler;

/**
 * One database query run while profiling: its SQL and how long it took.
 */
public class QuerySummary {
  private final String _queryString;
  private final int _time;

  public QuerySummary(String queryString, int time) {
    _queryString = queryString;
    _time = time;
  }

  public String getQueryString() {
    return _queryString;
  }

  /**
   * Milliseconds the query took.
   */
  public int getTime() {
    return _time;
  }
}
