/*
 * Stores a query string and a table name, plus links to the LoadCommand and LoadOperation they
 * belong to. All of these go through the AbstractKeyableBeanProxy field methods, using descriptors
 * from LoadUpdateStatisticsSelectStubI. As in LoadStepStub, start and end times and the execution
 * order are handed to a TimedLoaderObjectImpl and an OrdereddLoaderObjectImpl. Each is created
 * lazily and receives this object as its owner. The load command link can be written either by Key
 * or by object, while the load operation link has only the object setter.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;

public abstract class LoadUpdateStatisticsSelectStub extends AbstractKeyableBeanProxy implements LoadUpdateStatisticsSelectStubI
{
  public LoadUpdateStatisticsSelectStub()
  {
  }
  
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;
  
  /**
   * Builds the time delegate on the first call and reuses it afterwards, so the getters and
   * setters below share one TimedLoaderObjectImpl per instance.
   */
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
  
  /**
   * Writes only the key of the command link, using the one-argument setFieldValue rather than the
   * true-flagged call in setLoadCommand.
   */
  public void setLoadCommandID( Key value )
  {
    setFieldValue(LOADCOMMAND_PROP.get(), value);
  }
  
  public LoadCommand getLoadCommand()
  {
    return (LoadCommand)getFieldValue(LOADCOMMAND_PROP.get(), true);
  }
  
  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value )
  {
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }
  
  /**
   * Reads the stored key of the operation link, the same field that getLoadOperation returns as a
   * LoadOperation.
   */
  public Key getLoadOperationID()
  {
    return (Key)getFieldValue(LOADOPERATION_PROP.get());
  }
  
  public LoadOperation getLoadOperation()
  {
    return (LoadOperation)getFieldValue(LOADOPERATION_PROP.get(), true);
  }
  
  public void setLoadOperation( com.elnovio.pl.system.staging.LoadOperation value )
  {
    setFieldValue(LOADOPERATION_PROP.get(), value, true);
  }
  
  public java.lang.String getQuery()
  {
    return (java.lang.String)getFieldValueForCodegen( QUERY_PROP.get() );
  }
  
  public void setQuery( java.lang.String value )
  {
    setFieldValueForCodegen(QUERY_PROP.get(), value);
  }
  
  public java.lang.String getTableName()
  {
    return (java.lang.String)getFieldValueForCodegen( TABLENAME_PROP.get() );
  }
  
  public void setTableName( java.lang.String value )
  {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }
}
