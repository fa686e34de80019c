/*
 * Aspect that stores an execution order for an owning bean. The constructor hands the owner to
 * AspectBase, and each accessor resolves EXECUTIONORDER_DYNPROP against the owner's entity type
 * before reading or writing. Because the descriptor is resolved per call, one stub class serves
 * any owner type, such as LoadStep, that has an ExecutionOrder property.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.staging.OrdereddLoaderObject;

import gw.entity.IEntityType;

/**
 * Superclass for any loader objects that must execute in a particular order.
 */
public abstract class OrdereddLoaderObjectStub extends AspectBase implements com.elnovio.pl.system.staging.gen.OrdereddLoaderObjectStubI
{
  /**
   * The cast means an owner that is not a BeanProxy fails here with ClassCastException.
   */
  protected OrdereddLoaderObjectStub( com.elnovio.pl.system.staging.OrdereddLoaderObject owner )
  {
    super(((BeanProxy)owner));
  }
  
  public IEntityType getEntityIntrinsicType()
  {
    return com.elnovio.pl.system.staging.gen.OrdereddLoaderObjectStubI.TYPE.get();
  }
  
  public OrdereddLoaderObject getOwner()
  {
    return (com.elnovio.pl.system.staging.OrdereddLoaderObject)super.getOwner();
  }
  
  public java.lang.Integer getExecutionOrder()
  {
    return (java.lang.Integer)getFieldValueForCodegen( EXECUTIONORDER_DYNPROP.get(getOwner().getEntityIntrinsicType()) );
  }
  
  public void setExecutionOrder( java.lang.Integer value )
  {
    setFieldValueForCodegen(EXECUTIONORDER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
}
