/*
 * Strategy for links where the handler's contact is stored as SOURCECONTACT, so the other party is
 * read from RELATEDCONTACT.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;

import gw.entity.ILinkPropertyInfo;

/**
 * The single instance is exposed through INSTANCE; the private constructor prevents others from
 * being created.
 */
class TargetRelatedContactArray implements RelatedContactArray {
  static final TargetRelatedContactArray INSTANCE = new TargetRelatedContactArray();

  @Override
  public ILinkPropertyInfo getRelatedContactProperty() {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  @Override
  public ILinkPropertyInfo getPrimaryContactProperty() {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  @Override
  public String getSourceLinkId(Contact primaryContact, Contact relatedContact) {
    return primaryContact.getAddressBookUID();
  }

  @Override
  public String getTargetLinkId(Contact primaryContact, Contact relatedContact) {
    return relatedContact.getAddressBookUID();
  }

  private TargetRelatedContactArray() {
  }
}
