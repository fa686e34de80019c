/*
 * Aspect base that ties CommonContactAddress behaviour to an owning bean and reports the
 * CommonContactAddress entity type.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class CommonContactAddressStub extends AspectBase implements CommonContactAddressStubI {

  /**
   * AspectBase takes a BeanProxy, so the owner must also be one, or the cast throws
   * ClassCastException.
   */
  protected CommonContactAddressStub( CommonContactAddress owner ) {
    super((BeanProxy)owner);
  }

  public IEntityType getEntityIntrinsicType() {
    return CommonContactAddressStubI.TYPE.get();
  }

  public CommonContactAddress getOwner() {
    return (CommonContactAddress)super.getOwner();
  }
}
