package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * What every captured query plan has, wherever it was read from (AWR or the V$ tables): its plan
 * hash value, the time it was captured and the plan's OTHER_XML, if any.
 */
public abstract class OracleQueryPlanBase {
  private final BigDecimal _planHashValue;
  private final Date _timestamp;
  private OtherXML _otherXML;

  protected OracleQueryPlanBase(BigDecimal planHashValue, Date timestamp) {
    _planHashValue = planHashValue;
    _timestamp = timestamp;
  }

  public BigDecimal getPlanHashValue() {
    return _planHashValue;
  }

  public Date getTimestamp() {
    return _timestamp;
  }

  /**
   * Null when the plan carries no OTHER_XML.
   */
  public OtherXML getOtherXML() {
    return _otherXML;
  }

  public void setOtherXML(OtherXML otherXML) {
    _otherXML = otherXML;
  }
}
