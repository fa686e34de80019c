/*
 * Mapping used by the targets sync instance: the related contact sits in RELATEDCONTACT and the
 * primary in SOURCECONTACT.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;
import entity.ContactContact;

import gw.entity.ILinkPropertyInfo;

@SuppressWarnings( value = "undocumented" )
class TargetRelatedContactArray implements RelatedContactArray {
  final static TargetRelatedContactArray INSTANCE = new TargetRelatedContactArray();

  private TargetRelatedContactArray() {
  }

  public ILinkPropertyInfo getRelatedContactProperty() {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  public ILinkPropertyInfo getPrimaryContactProperty() {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  /**
   * For a primary with uid B and a related contact with uid A, the key is source B and target A.
   */
  public String getSourceLinkId(final Contact primary, final Contact related) {
    return primary.getAddressBookUID();
  }

  public String getTargetLinkId(final Contact primary, final Contact related) {
    return related.getAddressBookUID();
  }
}
