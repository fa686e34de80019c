/*
 * Declares the execution-order contract shared by loader objects, with TYPE naming
 * entity.OrdereddLoaderObject.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.EntityName;

/**
 * Superclass for any loader objects that must execute in a particular order.
 */
@EntityName(name="entity.OrdereddLoaderObject")
public interface OrdereddLoaderObjectStubI extends Bean
{
  public static final EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.OrdereddLoaderObject> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.OrdereddLoaderObject>("entity.OrdereddLoaderObject");

  /**
   * Unlike the TYPE-bound _PROP constants, this descriptor holds only a property name. It is bound
   * to a concrete entity type when get is called with one, as OrdereddLoaderObjectStub does with
   * its owner's type.
   */
  public static final com.elnovio.commons.metadata.types.ColumnDynPropertyInfo EXECUTIONORDER_DYNPROP =
      new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ExecutionOrder");

  public java.lang.Integer getExecutionOrder();

  public void setExecutionOrder( java.lang.Integer value );
}
