/*
 * Implements UpgradeVersionTriggerStubI on top of AbstractKeyableBeanProxy. Timing accessors pass
 * through to a lazily created TimedUpgraderObjectImpl that holds this bean. The Applicable and
 * PostUpgrade flags, the name and the description are plain columns. The trigger links to its
 * UpgradePhase and owns an array of UpgradeVTStatement elements, which can be read, added to, or
 * removed from by element or by key.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

public abstract class UpgradeVersionTriggerStub extends AbstractKeyableBeanProxy implements UpgradeVersionTriggerStubI {
  /**
   * Null until a timing accessor first runs, then reused for the life of this object.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  /**
   * Creates the delegate once with this bean, so all six timing accessors share the same instance.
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

  /**
   * Boolean wrapper, so callers must allow for null as well as true or false.
   */
  public Boolean isApplicable() {
    return (Boolean) getFieldValueForCodegen(APPLICABLE_PROP.get());
  }

  public void setApplicable(Boolean value) {
    setFieldValueForCodegen(APPLICABLE_PROP.get(), value);
  }

  public String getDescription() {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  public Boolean isPostUpgrade() {
    return (Boolean) getFieldValueForCodegen(POSTUPGRADE_PROP.get());
  }

  public void setPostUpgrade(Boolean value) {
    setFieldValueForCodegen(POSTUPGRADE_PROP.get(), value);
  }

  public Key getUpgradePhaseID() {
    return (Key) getFieldValue(UPGRADEPHASE_PROP.get());
  }

  public UpgradePhase getUpgradePhase() {
    return (UpgradePhase) getFieldValue(UPGRADEPHASE_PROP.get(),true);
  }

  public void setUpgradePhase(UpgradePhase value) {
    setFieldValue(UPGRADEPHASE_PROP.get(), value, true);
  }

  /**
   * Read through getFieldValue without a flag and cast to an UpgradeVTStatement array; the second
   * cast has no extra effect.
   */
  public UpgradeVTStatement[] getUpgradeVTStatements() {
    return (UpgradeVTStatement[]) ((UpgradeVTStatement[]) getFieldValue(UPGRADEVTSTATEMENTS_PROP.get()));
  }

  /**
   * Adds through addArrayElement on the UPGRADEVTSTATEMENTS handle rather than by changing an
   * array obtained from the getter.
   */
  public void addToUpgradeVTStatements(UpgradeVTStatement element) {
    addArrayElement(UPGRADEVTSTATEMENTS_PROP.get(), element);
  }

  /**
   * Loads the bean for elementID through the current bundle, then removes it the same way as the
   * overload that takes an element.
   */
  public void removeFromUpgradeVTStatements(Key elementID) {
    removeArrayElement(UPGRADEVTSTATEMENTS_PROP.get(), getBundle().<UpgradeVTStatement>loadBean(elementID));
  }

  /**
   * Removes the given element through removeArrayElement on the same handle that
   * addToUpgradeVTStatements uses.
   */
  public void removeFromUpgradeVTStatements(UpgradeVTStatement element) {
    removeArrayElement(UPGRADEVTSTATEMENTS_PROP.get(), element);
  }

}
