/*
 * Strategy for links where the handler's contact is stored as RELATEDCONTACT, so the other party
 * is read from SOURCECONTACT and the link keys are swapped to match.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;

import gw.entity.ILinkPropertyInfo;

/**
 * The single instance is exposed through INSTANCE; the private constructor prevents others from
 * being created.
 */
class SourceRelatedContactArray implements RelatedContactArray {
  static final SourceRelatedContactArray INSTANCE = new SourceRelatedContactArray();

  @Override
  public ILinkPropertyInfo getRelatedContactProperty() {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  @Override
  public ILinkPropertyInfo getPrimaryContactProperty() {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  @Override
  public String getSourceLinkId(Contact primaryContact, Contact relatedContact) {
    return relatedContact.getAddressBookUID();
  }

  @Override
  public String getTargetLinkId(Contact primaryContact, Contact relatedContact) {
    return primaryContact.getAddressBookUID();
  }

  private SourceRelatedContactArray() {
  }
}
