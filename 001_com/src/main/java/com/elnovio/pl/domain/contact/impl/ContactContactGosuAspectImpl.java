/*
 * Exposes a contact-to-contact link to Gosu in terms of Contact by forwarding each call to the
 * underlying link's common-contact methods. The primary contact argument tells the link which end
 * belongs to the caller, so the other end and the relationship are read or set relative to it.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContactGosuAspect;
import com.elnovio.pl.domain.contact.gen.ContactContactGosuAspectStub;
import typekey.ContactBidiRel;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.lang.reflect.IType;

public class ContactContactGosuAspectImpl extends ContactContactGosuAspectStub implements ContactContactGosuAspect
{
  /* ***************************************************
   *
   *     Constructors
   *
   * ***************************************************/

  public ContactContactGosuAspectImpl(BeanProxy proxy)
  {
    super(proxy);
  }

  /* ***************************************************
   *
   *     Extension Methods
   *
   * ***************************************************/

  @Override
  public void setOtherContact(Contact primaryContact, Contact otherContact)
  {
    getContactContact().setOtherCommonContact(primaryContact, otherContact);
  }

  @Override
  public Contact getOtherContact(Contact primaryContact)
  {
    // The cast assumes the other end of this link is a Contact.
    return (Contact)getContactContact().getOtherCommonContact(primaryContact);
  }

  @Override
  public void setBidiRel(Contact primaryContact, ContactBidiRel contactBidiRel)
  {
    getContactContact().setCommonBidiRel(primaryContact, contactBidiRel);
  }

  @Override
  public ContactBidiRel getBidiRel(Contact primaryContact)
  {
    return getContactContact().getCommonBidiRel(primaryContact);
  }

  @Override
  public IType getOtherCommonContactType(CommonContact context)
  {
    IType type = getContactContact().getOtherCommonContactType(context);
    // Falls back to the Contact type when the link reports no type for the other end.
    return type != null ? type : Contact.TYPE.get();
  }

} // ContactContactGosuAspectImpl
