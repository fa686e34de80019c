/*
 * Base class for the validatable aspect. It wraps a Validatable owner, which the constructor casts
 * to BeanProxy, reports "entity.Validatable" as its type, and declares no field accessors.
 */
package com.elnovio.pl.system.entity.gen;

import gw.entity.IEntityType;

public abstract class ValidatableStub extends com.elnovio.pl.system.entity.aspect.AspectBase implements ValidatableStubI {
  protected ValidatableStub(com.elnovio.pl.system.entity.Validatable theBean) {
    super((com.elnovio.pl.system.entity.proxy.BeanProxy)theBean);
  }

  public IEntityType getEntityIntrinsicType() {
    return TYPE.get();
  }

  public com.elnovio.pl.system.entity.Validatable getOwner() {
    return (com.elnovio.pl.system.entity.Validatable)super.getOwner();
  }
}
