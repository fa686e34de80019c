/*
 * Backs the LoadOperation entity, which holds row and error counts, the lowest and highest ID, a
 * table name, and a link to its load step. It also holds four child collections of callbacks,
 * insert-selects, integrity checks and update-statistics selects. As in LoadIntegrityCheckStub,
 * timing and execution order are forwarded to helper objects built lazily from this entity. Scalar
 * columns go through getFieldValueForCodegen and setFieldValueForCodegen, and the link goes
 * through getFieldValue and setFieldValue. Each collection is read as a whole array and changed
 * one element at a time through addArrayElement and removeArrayElement.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.OrdereddLoaderObject;
import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.staging.impl.OrdereddLoaderObjectImpl;
import com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl;

import java.util.Date;

public abstract class LoadOperationStub extends AbstractKeyableBeanProxy implements LoadOperationStubI {

  /**
   * Built on the first call with this entity as its owner and kept in _timedLoaderObject, so every
   * time accessor works on the same helper.
   */
  public TimedLoaderObject getTimedLoaderObjectDelegate() {
    if (_timedLoaderObject == null) {
      _timedLoaderObject = new TimedLoaderObjectImpl(this);
    }
    return _timedLoaderObject;
  }

  public Date getEndTime() {
    return getTimedLoaderObjectDelegate().getEndTime();
  }

  public Date getStartTime() {
    return getTimedLoaderObjectDelegate().getStartTime();
  }

  public void setEndTime(Date value) {
    getTimedLoaderObjectDelegate().setEndTime(value);
  }

  public void setStartTime(Date value) {
    getTimedLoaderObjectDelegate().setStartTime(value);
  }

  private TimedLoaderObject _timedLoaderObject;

  /**
   * Follows the same lazy pattern for the ordered-loader helper that keeps ExecutionOrder.
   */
  public OrdereddLoaderObject getOrdereddLoaderObjectDelegate() {
    if (_ordereddLoaderObject == null) {
      _ordereddLoaderObject = new OrdereddLoaderObjectImpl(this);
    }
    return _ordereddLoaderObject;
  }

  public Integer getExecutionOrder() {
    return getOrdereddLoaderObjectDelegate().getExecutionOrder();
  }

  public void setExecutionOrder(Integer value) {
    getOrdereddLoaderObjectDelegate().setExecutionOrder(value);
  }

  private OrdereddLoaderObject _ordereddLoaderObject;

  public Integer getAffectedRowCount() {
    return (java.lang.Integer) getFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get());
  }

  public void setAffectedRowCount(Integer value) {
    setFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get(), value);
  }

  /**
   * Returns the array stored under the Callbacks property, cast to LoadCallback[]. Membership
   * changes go through addToCallbacks and removeFromCallbacks.
   */
  public LoadCallback[] getCallbacks() {
    return (LoadCallback[]) (LoadCallback[]) getFieldValue(CALLBACKS_PROP.get());
  }

  public void addToCallbacks(LoadCallback element) {
    addArrayElement(CALLBACKS_PROP.get(), element);
  }

  /**
   * Resolves the key to a bean through the current bundle with loadBean and then removes that
   * bean, so the key must be one the bundle can load. The overload that takes the element skips
   * this lookup.
   */
  public void removeFromCallbacks(Key elementID) {
    removeArrayElement(CALLBACKS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromCallbacks(LoadCallback element) {
    removeArrayElement(CALLBACKS_PROP.get(), element);
  }

  public Integer getErrorCount() {
    return (java.lang.Integer) getFieldValueForCodegen(ERRORCOUNT_PROP.get());
  }

  public void setErrorCount(Integer value) {
    setFieldValueForCodegen(ERRORCOUNT_PROP.get(), value);
  }

  /**
   * HighestID and LowestID are independent Integer columns, and nothing here checks that the
   * lowest does not exceed the highest.
   */
  public Integer getHighestID() {
    return (java.lang.Integer) getFieldValueForCodegen(HIGHESTID_PROP.get());
  }

  public void setHighestID(Integer value) {
    setFieldValueForCodegen(HIGHESTID_PROP.get(), value);
  }

  public LoadInsertSelect[] getInsertSelects() {
    return (LoadInsertSelect[]) (LoadInsertSelect[]) getFieldValue(INSERTSELECTS_PROP.get());
  }

  public void addToInsertSelects(LoadInsertSelect element) {
    addArrayElement(INSERTSELECTS_PROP.get(), element);
  }

  public void removeFromInsertSelects(Key elementID) {
    removeArrayElement(INSERTSELECTS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromInsertSelects(LoadInsertSelect element) {
    removeArrayElement(INSERTSELECTS_PROP.get(), element);
  }

  public LoadIntegrityCheck[] getIntegrityChecks() {
    return (LoadIntegrityCheck[]) (LoadIntegrityCheck[]) getFieldValue(INTEGRITYCHECKS_PROP.get());
  }

  public void addToIntegrityChecks(LoadIntegrityCheck element) {
    addArrayElement(INTEGRITYCHECKS_PROP.get(), element);
  }

  public void removeFromIntegrityChecks(Key elementID) {
    removeArrayElement(INTEGRITYCHECKS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromIntegrityChecks(LoadIntegrityCheck element) {
    removeArrayElement(INTEGRITYCHECKS_PROP.get(), element);
  }

  /**
   * Without the flag the LoadStep link is returned as its Key; getLoadStep passes true to get the
   * LoadStep entity.
   */
  public Key getLoadStepID() {
    return (Key) getFieldValue(LOADSTEP_PROP.get());
  }

  public com.elnovio.pl.system.staging.LoadStep getLoadStep() {
    return (com.elnovio.pl.system.staging.LoadStep) getFieldValue(LOADSTEP_PROP.get(), true);
  }

  public void setLoadStep(com.elnovio.pl.system.staging.LoadStep value) {
    setFieldValue(LOADSTEP_PROP.get(), value, true);
  }

  public Integer getLowestID() {
    return (java.lang.Integer) getFieldValueForCodegen(LOWESTID_PROP.get());
  }

  public void setLowestID(Integer value) {
    setFieldValueForCodegen(LOWESTID_PROP.get(), value);
  }

  public String getTableName() {
    return (java.lang.String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public void setTableName(String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  /**
   * The four collections share one pattern: a getter for the full array, one add method, and two
   * remove methods, one by element and one by key that first loads the element from the bundle.
   */
  public LoadUpdateStatisticsSelect[] getUpdateStatisticsSelects() {
    return (LoadUpdateStatisticsSelect[]) (LoadUpdateStatisticsSelect[]) getFieldValue(UPDATESTATISTICSSELECTS_PROP.get());
  }

  public void addToUpdateStatisticsSelects(LoadUpdateStatisticsSelect element) {
    addArrayElement(UPDATESTATISTICSSELECTS_PROP.get(), element);
  }

  public void removeFromUpdateStatisticsSelects(Key elementID) {
    removeArrayElement(UPDATESTATISTICSSELECTS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromUpdateStatisticsSelects(LoadUpdateStatisticsSelect element) {
    removeArrayElement(UPDATESTATISTICSSELECTS_PROP.get(), element);
  }
}
