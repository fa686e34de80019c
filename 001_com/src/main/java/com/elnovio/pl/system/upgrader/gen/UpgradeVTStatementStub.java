/*
 * Implements UpgradeVTStatementStubI on top of AbstractKeyableBeanProxy. Timing accessors pass
 * through to a lazily built TimedUpgraderObjectImpl that holds this bean. The column accessors for
 * row count, description, query, statement type and table name read and write through
 * getFieldValueForCodegen and setFieldValueForCodegen and cast to their declared types. The
 * UpgradeVersionTrigger link is read as a Key or as the object and is set only as an object.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import typekey.SQLStatementType;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

public abstract class UpgradeVTStatementStub extends AbstractKeyableBeanProxy implements UpgradeVTStatementStubI {
  /**
   * Null until the first timing call, then reused for the life of this object.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  /**
   * Builds the delegate once with this bean, so start, end and duration all go through the same
   * instance.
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
   * Integer wrapper, so null is returned when no count has been stored.
   */
  public Integer getAffectedRowCount() {
    return (Integer) getFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get());
  }

  public void setAffectedRowCount(Integer value) {
    setFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get(), value);
  }

  public String getDescription() {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public String getQuery() {
    return (String) getFieldValueForCodegen(QUERY_PROP.get());
  }

  public void setQuery(String value) {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }

  /**
   * The value is cast to the SQLStatementType typekey; its handle is a TypekeyPropertyInfoCache,
   * not a column handle.
   */
  public SQLStatementType getStatementType() {
    return (SQLStatementType) getFieldValueForCodegen(STATEMENTTYPE_PROP.get());
  }

  public void setStatementType(SQLStatementType value) {
    setFieldValueForCodegen(STATEMENTTYPE_PROP.get(), value);
  }

  public String getTableName() {
    return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public void setTableName(String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  /**
   * Without the true flag the link is returned as its stored Key.
   */
  public Key getUpgradeVersionTriggerID() {
    return (Key) getFieldValue(UPGRADEVERSIONTRIGGER_PROP.get());
  }

  public UpgradeVersionTrigger getUpgradeVersionTrigger() {
    return (UpgradeVersionTrigger) getFieldValue(UPGRADEVERSIONTRIGGER_PROP.get(),true);
  }

  /**
   * The true flag matches the one used in getUpgradeVersionTrigger; no key-based setter is offered
   * here.
   */
  public void setUpgradeVersionTrigger(UpgradeVersionTrigger value) {
    setFieldValue(UPGRADEVERSIONTRIGGER_PROP.get(), value, true);
  }

}
