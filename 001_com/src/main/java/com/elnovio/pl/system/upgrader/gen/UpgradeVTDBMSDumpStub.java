/*
 * Implements UpgradeVTDBMSDumpStubI on top of AbstractKeyableBeanProxy. The six timing accessors
 * pass straight through to one TimedUpgraderObjectImpl that is built lazily from this bean.
 * Contents is read and written as a plain column, and the UpgradeVersionTrigger link can be set
 * either by key or by object.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

public abstract class UpgradeVTDBMSDumpStub extends AbstractKeyableBeanProxy implements UpgradeVTDBMSDumpStubI {
  /**
   * Stays null until the first timing accessor runs, and is then reused for the life of this
   * object.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  /**
   * Creates the delegate on first call and passes it this bean; later calls return the same
   * instance, so every timing getter and setter works with one delegate.
   */
  public TimedUpgraderObject getTimedUpgraderObjectDelegate() {
    if (_timedUpgraderObject == null) {
      _timedUpgraderObject = new TimedUpgraderObjectImpl(this);
    }
    return _timedUpgraderObject;
  }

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

  public String getContents() {
    return (String) getFieldValueForCodegen(CONTENTS_PROP.get());
  }

  public void setContents(String value) {
    setFieldValueForCodegen(CONTENTS_PROP.get(), value);
  }

  /**
   * Without the true flag the link is read as its Key, not as the resolved trigger.
   */
  public Key getUpgradeVersionTriggerID() {
    return (Key) getFieldValue(UPGRADEVERSIONTRIGGER_PROP.get());
  }

  /**
   * Lets a caller point at a trigger by key alone, without the object in hand.
   */
  public void setUpgradeVersionTriggerID(Key value) {
    setFieldValue(UPGRADEVERSIONTRIGGER_PROP.get(), value);
  }

  public UpgradeVersionTrigger getUpgradeVersionTrigger() {
    return (UpgradeVersionTrigger) getFieldValue(UPGRADEVERSIONTRIGGER_PROP.get(),true);
  }

  public void setUpgradeVersionTrigger(UpgradeVersionTrigger value) {
    setFieldValue(UPGRADEVERSIONTRIGGER_PROP.get(), value, true);
  }

}
