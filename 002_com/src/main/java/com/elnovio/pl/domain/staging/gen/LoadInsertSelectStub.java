/*
 * Backs the load-insert-select entity's typed accessors with the generic field storage of a
 * keyable bean proxy: each stored property is read or written by handing its *_PROP reference to
 * the proxy and casting the result. Query uses the codegen variants of the field methods, while
 * the counts and links use the plain ones. Start time, end time and execution order are not stored
 * here; those calls are forwarded to delegate objects looked up by entity interface.
 */
package com.elnovio.pl.domain.staging.gen;

import com.elnovio.pl.domain.staging.impl.OrdereddLoaderObjectInternal;
import com.elnovio.pl.domain.staging.impl.TimedLoaderObjectInternal;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import gw.pl.persistence.core.Key;
import entity.LoadCommand;
import entity.LoadOperation;
import entity.OrdereddLoaderObject;
import entity.TimedLoaderObject;

import java.util.Date;

public abstract class LoadInsertSelectStub
  extends AbstractKeyableBeanProxy
  implements LoadInsertSelectInternalStubI
{
  public String getQuery() {
    return (String) getFieldValueForCodegen(QUERY_PROP.get());
  }

  public void setQuery(String value) {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }

  public Long getAffectedRowCount() {
    return (Long) getFieldValue(AFFECTEDROWCOUNT_PROP.get());
  }

  public void setAffectedRowCount(Long value) {
    setFieldValue(AFFECTEDROWCOUNT_PROP.get(), value);
  }

  public Long getFKEnablingDuration() {
    return (Long) getFieldValue(FKENABLINGDURATION_PROP.get());
  }

  public void setFKEnablingDuration(Long value) {
    setFieldValue(FKENABLINGDURATION_PROP.get(), value);
  }

  public LoadOperation getLoadOperation() {
    return (LoadOperation) getFieldValue(LOADOPERATION_PROP.get());
  }

  public void setLoadOperation(LoadOperation value) {
    setFieldValue(LOADOPERATION_PROP.get(), value);
  }

  /**
   * Reads the raw value under the same property as getLoadOperation, so it yields the stored Key
   * rather than the linked LoadOperation; setLoadOperationID below writes a Key through the same
   * setFieldValue call as the entity setter.
   */
  public Key getLoadOperationID() {
    return (Key) getRawFieldValue(LOADOPERATION_PROP.get());
  }

  public void setLoadOperationID(Key value) {
    setFieldValue(LOADOPERATION_PROP.get(), value);
  }

  public LoadCommand getLoadCommand() {
    return (LoadCommand) getFieldValue(LOADCOMMAND_PROP.get());
  }

  public void setLoadCommand(LoadCommand value) {
    setFieldValue(LOADCOMMAND_PROP.get(), value);
  }

  public Key getLoadCommandID() {
    return (Key) getRawFieldValue(LOADCOMMAND_PROP.get());
  }

  public void setLoadCommandID(Key value) {
    setFieldValue(LOADCOMMAND_PROP.get(), value);
  }

  /**
   * The delegate is looked up by the public TimedLoaderObject interface but cast to its internal
   * type, so whatever is returned for that interface must implement TimedLoaderObjectInternal or
   * the cast throws.
   */
  public Date getStartTime() {
    return ((TimedLoaderObjectInternal) getEntityDelegate(TimedLoaderObject.class)).getStartTime();
  }

  public void setStartTime(Date value) {
    ((TimedLoaderObjectInternal) getEntityDelegate(TimedLoaderObject.class)).setStartTime(value);
  }

  public Date getEndTime() {
    return ((TimedLoaderObjectInternal) getEntityDelegate(TimedLoaderObject.class)).getEndTime();
  }

  public void setEndTime(Date value) {
    ((TimedLoaderObjectInternal) getEntityDelegate(TimedLoaderObject.class)).setEndTime(value);
  }

  public Integer getExecutionOrder() {
    return ((OrdereddLoaderObjectInternal) getEntityDelegate(OrdereddLoaderObject.class)).getExecutionOrder();
  }

  public void setExecutionOrder(Integer value) {
    ((OrdereddLoaderObjectInternal) getEntityDelegate(OrdereddLoaderObject.class)).setExecutionOrder(value);
  }
}
