/*
 * Implements the custom statement entity's accessors. Its own columns and its UpgradePhase link go
 * through the bean proxy's field-value methods. Timing fields are forwarded to a
 * TimedUpgraderObjectImpl built around this bean. That delegate is created on the first timing
 * access and reused for every later one.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

@SuppressWarnings("all")
public abstract class UpgradeCustomStatementStub extends AbstractKeyableBeanProxy implements UpgradeCustomStatementStubI {

  /**
   * Stays null until getTimedUpgraderObjectDelegate first runs, and after that holds the single
   * delegate for this stub instance.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  public TimedUpgraderObject getTimedUpgraderObjectDelegate() {
    if (_timedUpgraderObject == null) {
      _timedUpgraderObject = new TimedUpgraderObjectImpl(this);
    }
    return _timedUpgraderObject;
  }

    /**
     * Each timing accessor below goes through getTimedUpgraderObjectDelegate rather than the
     * field, so the delegate always exists before any read or write.
     */
    public Date getEndTime() {
      return getTimedUpgraderObjectDelegate().getEndTime();
    }

    public Integer getExecDuration() {
      return getTimedUpgraderObjectDelegate().getExecDuration();
    }

    public Date getStartTime() {
      return getTimedUpgraderObjectDelegate().getStartTime();
    }

    public void setEndTime(Date value) {
      getTimedUpgraderObjectDelegate().setEndTime(value);
    }

    public void setExecDuration(Integer value) {
      getTimedUpgraderObjectDelegate().setExecDuration(value);
    }

    public void setStartTime(Date value) {
      getTimedUpgraderObjectDelegate().setStartTime(value);
    }

  public Integer getAffectedRowCount() {
    return (Integer)getFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get());
  }

  public void setAffectedRowCount(Integer value) {
    setFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get(), value);
  }

  public String getDescription() {
    return (String)getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public String getQuery() {
    return (String)getFieldValueForCodegen(QUERY_PROP.get());
  }

  public void setQuery(String value) {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }

  /**
   * Returns the raw link key without loading the phase. getUpgradePhase passes true to obtain the
   * UpgradePhase bean itself.
   */
  public Key getUpgradePhaseID() {
    return (Key)getFieldValue(UPGRADEPHASE_PROP.get());
  }

  public UpgradePhase getUpgradePhase() {
    return (UpgradePhase)getFieldValue(UPGRADEPHASE_PROP.get(), true);
  }

  public void setUpgradePhase(UpgradePhase value) {
    setFieldValue(UPGRADEPHASE_PROP.get(), value, true);
  }

}
