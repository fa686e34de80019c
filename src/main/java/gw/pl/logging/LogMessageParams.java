package gw.pl.logging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values added to a log message, kept in the order they were put and written as
 * {name=value, ...}.
 */
public final class LogMessageParams {
  private final Map<String, Object> _params = new LinkedHashMap<String, Object>();

  private LogMessageParams() {
  }

  public static LogMessageParams create() {
    return new LogMessageParams();
  }

  /**
   * Sets the named value, replacing an earlier one of the same name.
   */
  public LogMessageParams put(String name, Object value) {
    _params.put(name, value);
    return this;
  }

  /**
   * Sets the value named "elapsedTime".
   */
  public LogMessageParams put(ElapsedTime elapsedTime) {
    return put("elapsedTime", elapsedTime);
  }

  public Map<String, Object> asMap() {
    return Collections.unmodifiableMap(_params);
  }

  @Override
  public String toString() {
    return _params.toString();
  }
}
