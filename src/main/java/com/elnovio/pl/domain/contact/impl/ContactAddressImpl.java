/*
 * Proxy behavior for a ContactAddress entity: it exposes the entity's Address field through the
 * generic common-address getter and setter.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Address;
import entity.ContactAddress;

public class ContactAddressImpl extends AbstractVersionableBeanProxy implements CommonContactAddressImplCallback {
  public ContactAddressImpl( ContactAddress owner ) {
    super( owner );
  }

  /**
   * Narrows the inherited owner; the cast holds because the constructor only accepts a
   * ContactAddress.
   */
  protected ContactAddress getOwner() {
    return (ContactAddress)super.getOwner();
  }

  public void setCommonAddress( Address address ) {
    getOwner().setAddress( address );
  }

  public Address getCommonAddress() {
    return getOwner().getAddress();
  }
}
