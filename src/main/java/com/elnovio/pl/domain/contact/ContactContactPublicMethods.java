/*
 * Domain entity interface for a contact-to-contact link, published to Gosu. Each accessor takes
 * one contact as its viewpoint and answers for the other end of the link: the opposite contact,
 * the relationship type from that contact, or the type of the other common contact.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CommonContact;
import entity.Contact;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

import typekey.ContactBidiRel;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ContactContactPublicMethods {
  public void setOtherContact(Contact selfContact,Contact targetContact);
  public Contact getOtherContact(Contact contact);
  public void setBidiRel(Contact contact, ContactBidiRel addressBookRelType);
  public ContactBidiRel getBidiRel(Contact thisContact);
  public IType getOtherCommonContactType(CommonContact thisCommonContact);
}
