/*
 * Implements the LoadStep entity on top of AbstractKeyableBeanProxy. Its own fields are the load
 * command link, the parent step link, the step type and the Operations array, and they are read
 * and written through the proxy's field methods using the descriptors from LoadStepStubI. Start
 * and end times and the execution order are forwarded to two helper objects, a
 * TimedLoaderObjectImpl and an OrdereddLoaderObjectImpl. Each helper is created on first use with
 * this step as its owner and is then kept for the life of the instance. A step can point at
 * another LoadStep as its parent.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import typekey.LoadStepType;

/**
 * An individual step within a load.
 */
public abstract class LoadStepStub extends AbstractKeyableBeanProxy implements LoadStepStubI
{
  public LoadStepStub()
  {
  }
  
  /**
   * Stays null until getTimedLoaderObjectDelegate first runs. The four time accessors reach it
   * only through that method, never through this field directly.
   */
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;
  
  public com.elnovio.pl.system.staging.TimedLoaderObject getTimedLoaderObjectDelegate()
  {
    if( _timedLoaderObject == null )
    {
      _timedLoaderObject = new com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl(
          this);
    }
    return _timedLoaderObject;
  }
  
  public java.util.Date getEndTime()
  {
    return this.getTimedLoaderObjectDelegate().getEndTime();
  }
  
  public java.util.Date getStartTime()
  {
    return this.getTimedLoaderObjectDelegate().getStartTime();
  }
  
  public void setEndTime( java.util.Date value )
  {
    this.getTimedLoaderObjectDelegate().setEndTime(value);
  }
  
  public void setStartTime( java.util.Date value )
  {
    this.getTimedLoaderObjectDelegate().setStartTime(value);
  }
  
  private com.elnovio.pl.system.staging.OrdereddLoaderObject _ordereddLoaderObject;
  
  public com.elnovio.pl.system.staging.OrdereddLoaderObject getOrdereddLoaderObjectDelegate()
  {
    if( _ordereddLoaderObject == null )
    {
      _ordereddLoaderObject = new com.elnovio.pl.system.staging.impl.OrdereddLoaderObjectImpl(
          this);
    }
    return _ordereddLoaderObject;
  }
  
  public java.lang.Integer getExecutionOrder()
  {
    return this.getOrdereddLoaderObjectDelegate().getExecutionOrder();
  }
  
  public void setExecutionOrder( java.lang.Integer value )
  {
    this.getOrdereddLoaderObjectDelegate().setExecutionOrder(value);
  }
  
  public Key getLoadCommandID()
  {
    return (Key)getFieldValue(LOADCOMMAND_PROP.get());
  }
  
  public LoadCommand getLoadCommand()
  {
    return (LoadCommand)getFieldValue(LOADCOMMAND_PROP.get(), true);
  }
  
  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value )
  {
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }
  
  public LoadOperation[] getOperations()
  {
    return (com.elnovio.pl.system.staging.LoadOperation[])getFieldValue(OPERATIONS_PROP.get());
  }
  
  public void addToOperations( com.elnovio.pl.system.staging.LoadOperation element )
  {
    addArrayElement( OPERATIONS_PROP.get(), element );
  }
  
  /**
   * Loads the operation bean for the given key through this bean's bundle, then removes it in the
   * same way as the overload that takes the object.
   */
  public void removeFromOperations( Key elementID )
  {
    removeArrayElement( OPERATIONS_PROP.get(), this.getBundle().loadBean(elementID));
  }
  
  public void removeFromOperations( com.elnovio.pl.system.staging.LoadOperation element )
  {
    removeArrayElement( OPERATIONS_PROP.get(), element );
  }
  
  public Key getParentStepID()
  {
    return (Key)getFieldValue(PARENTSTEP_PROP.get());
  }
  
  /**
   * Sets the parent link by key alone, unlike setParentStep, which passes the LoadStep object with
   * the true flag.
   */
  public void setParentStepID( Key value )
  {
    setFieldValue(PARENTSTEP_PROP.get(), value);
  }
  
  public LoadStep getParentStep()
  {
    return (LoadStep)getFieldValue(PARENTSTEP_PROP.get(), true);
  }
  
  public void setParentStep( com.elnovio.pl.system.staging.LoadStep value )
  {
    setFieldValue(PARENTSTEP_PROP.get(), value, true);
  }
  
  public LoadStepType getStepType()
  {
    return (LoadStepType)getFieldValueForCodegen( STEPTYPE_PROP.get() );
  }
  
  public void setStepType( LoadStepType value )
  {
    setFieldValueForCodegen(STEPTYPE_PROP.get(), value);
  }
}
