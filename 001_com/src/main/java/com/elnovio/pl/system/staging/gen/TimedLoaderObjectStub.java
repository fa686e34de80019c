/*
 * Aspect that stores start and end times for an owning bean, built like OrdereddLoaderObjectStub.
 * The owner is passed to AspectBase as a BeanProxy, and each accessor resolves ENDTIME_DYNPROP or
 * STARTTIME_DYNPROP against the owner's entity type on every call.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.staging.TimedLoaderObject;

import gw.entity.IEntityType;

/**
 * Superclass for loader objects that track their start and end time.
 */
public abstract class TimedLoaderObjectStub extends AspectBase implements com.elnovio.pl.system.staging.gen.TimedLoaderObjectStubI
{
  protected TimedLoaderObjectStub( com.elnovio.pl.system.staging.TimedLoaderObject owner )
  {
    super(((BeanProxy)owner));
  }
  
  /**
   * Returns the aspect's own type from TYPE, while the accessors below use the owner's type to
   * find their fields.
   */
  public IEntityType getEntityIntrinsicType()
  {
    return com.elnovio.pl.system.staging.gen.TimedLoaderObjectStubI.TYPE.get();
  }
  
  public TimedLoaderObject getOwner()
  {
    return (com.elnovio.pl.system.staging.TimedLoaderObject)super.getOwner();
  }
  
  public java.util.Date getEndTime()
  {
    return (java.util.Date)getFieldValueForCodegen( ENDTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()) );
  }
  
  public void setEndTime( java.util.Date value )
  {
    setFieldValueForCodegen(ENDTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
  
  public java.util.Date getStartTime()
  {
    return (java.util.Date)getFieldValueForCodegen( STARTTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()) );
  }
  
  public void setStartTime( java.util.Date value )
  {
    setFieldValueForCodegen(STARTTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
}
