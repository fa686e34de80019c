/*
 * Backs the LoadIntegrityCheck entity with accessors that map each property onto stored fields
 * through the property caches declared in LoadIntegrityCheckStubI. Start time, end time and
 * execution order are not read from those caches here; they are passed to two helper objects built
 * lazily from this entity. The description, query and type key go through getFieldValueForCodegen
 * and setFieldValueForCodegen. The two links, to a load command and a load operation, go through
 * getFieldValue and setFieldValue.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.OrdereddLoaderObject;
import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.staging.impl.OrdereddLoaderObjectImpl;
import com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl;

import java.util.Date;

public abstract class LoadIntegrityCheckStub extends AbstractKeyableBeanProxy implements LoadIntegrityCheckStubI {

  /**
   * Creates the timed-loader helper on the first call, handing it this entity, and returns that
   * same instance on every later call, so all four time accessors below share one helper.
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
   * Follows the same lazy pattern for the ordered-loader helper, which keeps ExecutionOrder for
   * this entity.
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

  public String getDescription() {
    return (java.lang.String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }


  /**
   * Reads the LoadCommand link without the extra flag and casts the result to Key, giving the
   * linked row's ID; getLoadCommand reads the same property with true and casts to the LoadCommand
   * entity itself.
   */
  public Key getLoadCommandID() {
    return (Key) getFieldValue(LOADCOMMAND_PROP.get());
  }

  public LoadCommand getLoadCommand() {
    return (LoadCommand) getFieldValue(LOADCOMMAND_PROP.get(), true);
  }

  public void setLoadCommand(LoadCommand value) {
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }

  public typekey.LoadErrorType getLoadIntegrityCheckType() {
    return (typekey.LoadErrorType) getFieldValueForCodegen(LOADINTEGRITYCHECKTYPE_PROP.get());
  }

  public void setLoadIntegrityCheckType(typekey.LoadErrorType value) {
    setFieldValueForCodegen(LOADINTEGRITYCHECKTYPE_PROP.get(), value);
  }

  /**
   * The LoadOperation link works the same way: the one-argument read is cast to Key, and
   * getLoadOperation and setLoadOperation pass true and work with the LoadOperation entity.
   */
  public Key getLoadOperationID() {
    return (Key) getFieldValue(LOADOPERATION_PROP.get());
  }

  public LoadOperation getLoadOperation() {
    return (LoadOperation) getFieldValue(LOADOPERATION_PROP.get(), true);
  }

  public void setLoadOperation(LoadOperation value) {
    setFieldValue(LOADOPERATION_PROP.get(), value, true);
  }

  public String getQuery() {
    return (java.lang.String) getFieldValueForCodegen(QUERY_PROP.get());
  }

  public void setQuery(String value) {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }
}
