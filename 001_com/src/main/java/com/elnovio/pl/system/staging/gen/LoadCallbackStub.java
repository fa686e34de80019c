/*
 * Abstract base for the LoadCallback entity proxy, built in the same way as the callback-result
 * stub. ExecutionOrder, StartTime and EndTime are forwarded to delegates that are created on first
 * use, while every other field goes through the superclass field methods, keyed by property caches
 * such as CALLBACKRESULTS_PROP. Beyond its plain columns, it manages the CallbackResults array of
 * LoadCallbackResult children and two links, one to a LoadCommand and one to a LoadOperation.
 */
package com.elnovio.pl.system.staging.gen;

public abstract class LoadCallbackStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy
    implements com.elnovio.pl.system.staging.gen.LoadCallbackStubI
{
  /**
   * Null until the first time-field access; after that it holds the one TimedLoaderObjectImpl that
   * serves this proxy.
   */
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;
  private com.elnovio.pl.system.staging.OrdereddLoaderObject _ordereddLoaderObject;

  /* Delegates */
  public com.elnovio.pl.system.staging.TimedLoaderObject getTimedLoaderObjectDelegate() {
    //Auto-generated method
    if ( _timedLoaderObject == null ) {
      // Created on first use with this proxy passed in; every later getter and setter call for
      // StartTime or EndTime reuses this instance.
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
      // Same lazy pattern for ExecutionOrder. This cached instance is independent of the time
      // delegate, so the two are created separately.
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
  public com.elnovio.pl.system.staging.LoadCallbackResult[] getCallbackResults(){
    //Auto-generated method
    return (com.elnovio.pl.system.staging.LoadCallbackResult[]) (com.elnovio.pl.system.staging.LoadCallbackResult[]) getFieldValue(CALLBACKRESULTS_PROP.get());
  }

  /**
   * Appends the child to the CallbackResults array with addArrayElement; getCallbackResults reads
   * the same property and casts it to a LoadCallbackResult array.
   */
  @Override
  public void addToCallbackResults(com.elnovio.pl.system.staging.LoadCallbackResult value){
    //Auto-generated method
    addArrayElement(CALLBACKRESULTS_PROP.get(), value);
  }

  /**
   * Overload that takes a Key: it first resolves the key to a bean through the current bundle's
   * loadBean, then removes that bean just as the bean overload below does. The key must therefore
   * be loadable in this proxy's bundle.
   */
  @Override
  public void removeFromCallbackResults(com.elnovio.commons.entity.Key value){
    //Auto-generated method
    removeArrayElement(CALLBACKRESULTS_PROP.get(), getBundle().loadBean(value));
  }

  /**
   * Removes the given child bean directly from the CallbackResults array, with no lookup step.
   */
  @Override
  public void removeFromCallbackResults(com.elnovio.pl.system.staging.LoadCallbackResult value){
    //Auto-generated method
    removeArrayElement(CALLBACKRESULTS_PROP.get(), value);
  }

  @Override
  public java.lang.String getDescription(){
    //Auto-generated method
    return (java.lang.String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  @Override
  public void setDescription(java.lang.String value){
    //Auto-generated method
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  /**
   * ExecutionTime holds a LoaderCallbackTimeType typelist value, stored as an ordinary column
   * through the codegen field methods and cast on read.
   */
  @Override
  public com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType getExecutionTime(){
    //Auto-generated method
    return (com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType) getFieldValueForCodegen(EXECUTIONTIME_PROP.get());
  }

  @Override
  public void setExecutionTime(com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType value){
    //Auto-generated method
    setFieldValueForCodegen(EXECUTIONTIME_PROP.get(), value);
  }

  /**
   * Key-only read of the LoadCommand link. getLoadCommand reads the same property with the true
   * flag and casts the result to the entity.
   */
  @Override
  public com.elnovio.commons.entity.Key getLoadCommandID(){
    //Auto-generated method
    return (com.elnovio.commons.entity.Key) getFieldValue(LOADCOMMAND_PROP.get());
  }
  @Override
  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand(){
    //Auto-generated method
    return (com.elnovio.pl.system.staging.LoadCommand) getFieldValue(LOADCOMMAND_PROP.get(), true);
  }
  /**
   * Sets the LoadCommand link through setFieldValue with true, just like the LoadOperation and
   * callback-result links.
   */
  @Override
  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value) {
    //Auto-generated method
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }

  /**
   * The LoadOperation link follows the same key, entity and setter pattern as LoadCommand, but
   * uses its own LOADOPERATION_PROP, so the two links are stored separately.
   */
  @Override
  public com.elnovio.commons.entity.Key getLoadOperationID(){
    //Auto-generated method
    return (com.elnovio.commons.entity.Key) getFieldValue(LOADOPERATION_PROP.get());
  }
  @Override
  public com.elnovio.pl.system.staging.LoadOperation getLoadOperation(){
    //Auto-generated method
    return (com.elnovio.pl.system.staging.LoadOperation) getFieldValue(LOADOPERATION_PROP.get(), true);
  }
  @Override
  public void setLoadOperation( com.elnovio.pl.system.staging.LoadOperation value) {
    //Auto-generated method
    setFieldValue(LOADOPERATION_PROP.get(), value, true);
  }

  /**
   * Name and Description are plain String columns, read by casting the codegen field value and
   * written through setFieldValueForCodegen.
   */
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

}
