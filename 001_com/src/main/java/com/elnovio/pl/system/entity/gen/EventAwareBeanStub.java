/*
 * Base class for the event-aware aspect. It wraps an EventAwareBean owner, which must also be a
 * BeanProxy, reports "entity.EventAware" as its type, and declares no fields of its own.
 */
package com.elnovio.pl.system.entity.gen;

import gw.entity.IEntityType;

public abstract class EventAwareBeanStub extends com.elnovio.pl.system.entity.aspect.AspectBase implements EventAwareBeanStubI {
  protected EventAwareBeanStub(com.elnovio.pl.system.entity.EventAwareBean theBean) {
    super((com.elnovio.pl.system.entity.proxy.BeanProxy)theBean);
  }

  public IEntityType getEntityIntrinsicType() {
    return TYPE.get();
  }

  public com.elnovio.pl.system.entity.EventAwareBean getOwner() {
    return (com.elnovio.pl.system.entity.EventAwareBean)super.getOwner();
  }
}
