/*
 * Aspect base that ties CommonContactContact behaviour to an owning bean and reports the
 * CommonContactContact entity type.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class CommonContactContactStub extends AspectBase implements CommonContactContactStubI {

  /**
   * AspectBase takes a BeanProxy, so the owner must also be one, or the cast throws
   * ClassCastException.
   */
  protected CommonContactContactStub( CommonContactContact owner ) {
    super((BeanProxy)owner);
  }

  public IEntityType getEntityIntrinsicType() {
    return CommonContactContactStubI.TYPE.get();
  }

  public CommonContactContact getOwner() {
    return (CommonContactContact)super.getOwner();
  }
}
