/*
 * Abstract base for the LoadCallbackResult entity proxy. The AffectedRowCount, Name and SQLText
 * columns and the LoadCallback link are read and written through the superclass field-value
 * methods, keyed by the property caches declared in LoadCallbackResultStubI. StartTime, EndTime
 * and ExecutionOrder are not handled here; they are forwarded to two delegate objects that are
 * built on first use and then kept for the life of the proxy.
 */
package com.elnovio.pl.system.staging.gen;

public abstract class LoadCallbackResultStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy
    implements com.elnovio.pl.system.staging.gen.LoadCallbackResultStubI
{
  /**
   * Cached delegate for the time fields; it stays null until getTimedLoaderObjectDelegate first
   * runs.
   */
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;
  /**
   * Cached delegate for ExecutionOrder, kept separate from the time delegate and also filled on
   * first use.
   */
  private com.elnovio.pl.system.staging.OrdereddLoaderObject _ordereddLoaderObject;

  /* Delegates */
  public com.elnovio.pl.system.staging.TimedLoaderObject getTimedLoaderObjectDelegate() {
    //Auto-generated method
    if ( _timedLoaderObject == null ) {
      // Built once with this proxy passed in; later calls return the same instance, so all four
      // time getters and setters share one delegate.
      _timedLoaderObject = (com.elnovio.pl.system.staging.TimedLoaderObject) new com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl(this);
    }
    return _timedLoaderObject;
  }
  @Override
  public java.util.Date getEndTime() {
    //Auto-generated method
    return getTimedLoaderObjectDelegate().getEndTime();
  }
  @Override
  public java.util.Date getStartTime() {
    //Auto-generated method
    return getTimedLoaderObjectDelegate().getStartTime();
  }
  @Override
  public void setEndTime(java.util.Date value) {
    //Auto-generated method
    getTimedLoaderObjectDelegate().setEndTime(value);
  }
  @Override
  public void setStartTime(java.util.Date value) {
    //Auto-generated method
    getTimedLoaderObjectDelegate().setStartTime(value);
  }
  public com.elnovio.pl.system.staging.OrdereddLoaderObject getOrdereddLoaderObjectDelegate() {
    //Auto-generated method
    if ( _ordereddLoaderObject == null ) {
      // Same lazy pattern as the time delegate: the first access to ExecutionOrder creates it, and
      // later accesses reuse it.
      _ordereddLoaderObject = (com.elnovio.pl.system.staging.OrdereddLoaderObject) new com.elnovio.pl.system.staging.impl.OrdereddLoaderObjectImpl(this);
    }
    return _ordereddLoaderObject;
  }
  @Override
  public java.lang.Integer getExecutionOrder() {
    //Auto-generated method
    return getOrdereddLoaderObjectDelegate().getExecutionOrder();
  }
  @Override
  public void setExecutionOrder(java.lang.Integer value) {
    //Auto-generated method
    getOrdereddLoaderObjectDelegate().setExecutionOrder(value);
  }

  /* FK Methods */
  @Override
  public java.lang.Integer getAffectedRowCount(){
    //Auto-generated method
    return (java.lang.Integer) getFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get());
  }

  /**
   * Plain columns use setFieldValueForCodegen, whereas the link setter below uses setFieldValue
   * with a true flag.
   */
  @Override
  public void setAffectedRowCount(java.lang.Integer value){
    //Auto-generated method
    setFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get(), value);
  }

  /**
   * Reads the same LOADCALLBACK_PROP as getLoadCallback. The one-argument getFieldValue result is
   * cast to a Key, while the call that passes true is cast to the LoadCallback entity.
   */
  @Override
  public com.elnovio.commons.entity.Key getLoadCallbackID(){
    //Auto-generated method
    return (com.elnovio.commons.entity.Key) getFieldValue(LOADCALLBACK_PROP.get());
  }
  @Override
  public com.elnovio.pl.system.staging.LoadCallback getLoadCallback(){
    //Auto-generated method
    return (com.elnovio.pl.system.staging.LoadCallback) getFieldValue(LOADCALLBACK_PROP.get(), true);
  }
  /**
   * Writes the link through LOADCALLBACK_PROP, so the value returned by both getLoadCallbackID and
   * getLoadCallback changes.
   */
  @Override
  public void setLoadCallback( com.elnovio.pl.system.staging.LoadCallback value) {
    //Auto-generated method
    setFieldValue(LOADCALLBACK_PROP.get(), value, true);
  }

  @Override
  public java.lang.String getName(){
    //Auto-generated method
    return (java.lang.String) getFieldValueForCodegen(NAME_PROP.get());
  }

  @Override
  public void setName(java.lang.String value){
    //Auto-generated method
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  /**
   * The SQLText and Name getters cast the stored field value straight to String, so the column
   * must hold a String or null.
   */
  @Override
  public java.lang.String getSQLText(){
    //Auto-generated method
    return (java.lang.String) getFieldValueForCodegen(SQLTEXT_PROP.get());
  }

  @Override
  public void setSQLText(java.lang.String value){
    //Auto-generated method
    setFieldValueForCodegen(SQLTEXT_PROP.get(), value);
  }

}
