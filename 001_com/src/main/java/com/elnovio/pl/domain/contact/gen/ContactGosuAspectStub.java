/*
 * Base for Contact aspects. It hands its owning proxy to AspectBase and returns it, cast to
 * ContactImpl, through getContact.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

public abstract class ContactGosuAspectStub
  extends AspectBase
  implements ContactGosuAspectStubI
{
  protected ContactGosuAspectStub(BeanProxy owner){
    super(owner);
  }
  /**
   * The cast throws ClassCastException if the owner passed to the constructor is not a
   * ContactImpl.
   */
  protected com.elnovio.pl.domain.contact.impl.ContactImpl getContact(){
    return (com.elnovio.pl.domain.contact.impl.ContactImpl)getOwner();
  }
}
