package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One plan a query had in an earlier AWR snapshot: the plan hash value and optimizer cost, with
 * the snapshot it was seen in.
 */
public class AWRHistoricQueryPlanInfo {

  private final BigDecimal _planHashValue;
  private final Integer _snapID;
  private final BigDecimal _optimizerCost;
  private final Date _startupTime;
  private final Date _beginIntervalTime;
  private final Date _endIntervalTime;

  public AWRHistoricQueryPlanInfo(BigDecimal planHashValue, Integer snapID, BigDecimal optimizerCost, Date startupTime, Date beginIntervalTime, Date endIntervalTime) {
    _planHashValue = planHashValue;
    _snapID = snapID;
    _optimizerCost = optimizerCost;
    _startupTime = startupTime;
    _beginIntervalTime = beginIntervalTime;
    _endIntervalTime = endIntervalTime;
  }

  public BigDecimal getPlanHashValue() {
    return _planHashValue;
  }

  public Integer getSnapID() {
    return _snapID;
  }

  public BigDecimal getOptimizerCost() {
    return _optimizerCost;
  }

  /**
   * @return the startup time of the instance the snapshot belongs to
   */
  public Date getStartupTime() {
    return _startupTime;
  }

  public Date getBeginIntervalTime() {
    return _beginIntervalTime;
  }

  public Date getEndIntervalTime() {
    return _endIntervalTime;
  }
}
