/*
 * Base for a ContactContact aspect. It keeps its owning bean through AspectBase and returns that
 * owner typed as ContactContactImpl.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.impl.ContactContactImpl;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

public abstract class ContactContactGosuAspectStub extends AspectBase implements ContactContactGosuAspectStubI
{
  /**
   * The owner is handed to AspectBase, which stores it for getOwner.
   */
  protected ContactContactGosuAspectStub( BeanProxy owner )
  {
    super(owner);
  }

  /**
   * Casts the owner; any other owner type throws ClassCastException.
   */
  protected ContactContactImpl getContactContact()
  {
    return (ContactContactImpl)getOwner();
  }
}
