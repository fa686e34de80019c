/*
 * Generated base for the address-book-linkable aspect. It binds to its owner and reports its own
 * entity type but declares no properties of its own.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class AddressBookLinkableStub extends AspectBase implements AddressBookLinkableStubI {

  protected AddressBookLinkableStub(final AddressBookLinkable owner) {
    // The owner must be a BeanProxy, or this cast throws.
    super((BeanProxy) owner);
  }

  public IEntityType getEntityIntrinsicType() {
    return AddressBookLinkableStubI.TYPE.get();
  }

  public AddressBookLinkable getOwner() {
    return (AddressBookLinkable) super.getOwner();
  }

}
