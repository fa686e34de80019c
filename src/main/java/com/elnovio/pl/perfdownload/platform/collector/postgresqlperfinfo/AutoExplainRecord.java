/*
 * Holds one auto-explain entry handed to the consumer of readAutoExplainPlans: a log time, a
 * duration in milliseconds, an execution JSON string and a parameters string, all final and set
 * once.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class AutoExplainRecord {
  private final Timestamp _logTime;
  private final BigDecimal _durationMs;
  private final String _execJson;
  private final String _parameters;

  /**
   * No argument is checked, so any field may be null and its getter then returns null.
   */
  public AutoExplainRecord(Timestamp logTime, BigDecimal durationMs, String execJson, String parameters) {
    _logTime = logTime;
    _durationMs = durationMs;
    _execJson = execJson;
    _parameters = parameters;
  }

  public Timestamp getLogTime() {
    return _logTime;
  }

  public BigDecimal getDurationMs() {
    return _durationMs;
  }

  public String getExecJson() {
    return _execJson;
  }

  public String getParameters() {
    return _parameters;
  }
}
