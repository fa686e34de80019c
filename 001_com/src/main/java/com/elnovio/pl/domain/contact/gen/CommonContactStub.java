/*
 * Aspect base that ties CommonContact behaviour to an owning bean and reports the CommonContact
 * entity type.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class CommonContactStub extends AspectBase implements CommonContactStubI {

  /**
   * The owner is cast to BeanProxy for AspectBase, so any other owner type throws
   * ClassCastException.
   */
  protected CommonContactStub( CommonContact owner ) {
    super((BeanProxy)owner);
  }

  public IEntityType getEntityIntrinsicType() {
    return CommonContactStubI.TYPE.get();
  }

  public CommonContact getOwner() {
    return (CommonContact)super.getOwner();
  }
}
