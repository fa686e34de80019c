/*
 * Mapping used by the sources sync instance: the related contact sits in SOURCECONTACT and the
 * primary in RELATEDCONTACT.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;
import entity.ContactContact;

import gw.entity.ILinkPropertyInfo;

@SuppressWarnings( value = "undocumented" )
class SourceRelatedContactArray implements RelatedContactArray {
  final static SourceRelatedContactArray INSTANCE = new SourceRelatedContactArray();

  private SourceRelatedContactArray() {
  }

  public ILinkPropertyInfo getRelatedContactProperty() {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  public ILinkPropertyInfo getPrimaryContactProperty() {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  /**
   * For a related contact with uid A and a primary with uid B, the key is source A and target B.
   */
  public String getSourceLinkId(final Contact primary, final Contact related) {
    return related.getAddressBookUID();
  }

  public String getTargetLinkId(final Contact primary, final Contact related) {
    return primary.getAddressBookUID();
  }
}
