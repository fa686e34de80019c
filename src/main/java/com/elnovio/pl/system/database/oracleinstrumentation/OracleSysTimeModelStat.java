package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One row of gv$sys_time_model for an instance: the statistic name and its value in seconds,
 * whether it is the "DB time" or the "CPU time" statistic, and its share of DB time in percent.
 */
public class OracleSysTimeModelStat {
  private final String _statName;
  private final BigDecimal _value;
  private boolean _dbTime;
  private boolean _cpuTime;
  private BigDecimal _percentOfDBTime;

  public OracleSysTimeModelStat(String statName, BigDecimal value) {
    _statName = statName;
    _value = value;
  }

  public void setDbTime(boolean dbTime) {
    _dbTime = dbTime;
  }

  public void setCpuTime(boolean cpuTime) {
    _cpuTime = cpuTime;
  }

  /**
   * Sets the value as a percentage of the given DB time, e.g. 2.5 of 10 gives 25.00. The percentage
   * stays null when the DB time or the value is unknown, or the DB time is zero.
   */
  public void setPercentOfDBTime(BigDecimal dbTime) {
    if (dbTime == null || _value == null || dbTime.signum() == 0) {
      _percentOfDBTime = null;
    } else {
      _percentOfDBTime = _value.multiply(new BigDecimal(100)).divide(dbTime, 2, RoundingMode.HALF_EVEN);
    }
  }
}
