package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * The session counts of an instance as GV$LICENSE reports them.
 */
public class OracleSessionUsage {

  private final Integer _sessionsMax;
  private final Integer _sessionsWarning;
  private final Integer _sessionsCurrent;
  private final Integer _sessionsHighwater;

  public OracleSessionUsage(Integer sessionsMax, Integer sessionsWarning, Integer sessionsCurrent, Integer sessionsHighwater) {
    _sessionsMax = sessionsMax;
    _sessionsWarning = sessionsWarning;
    _sessionsCurrent = sessionsCurrent;
    _sessionsHighwater = sessionsHighwater;
  }

  public Integer getSessionsMax() {
    return _sessionsMax;
  }

  public Integer getSessionsWarning() {
    return _sessionsWarning;
  }

  public Integer getSessionsCurrent() {
    return _sessionsCurrent;
  }

  /**
   * @return the most sessions the instance had at once since it started
   */
  public Integer getSessionsHighwater() {
    return _sessionsHighwater;
  }
}
