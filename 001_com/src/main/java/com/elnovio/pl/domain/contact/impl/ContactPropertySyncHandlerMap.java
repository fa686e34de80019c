package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;

import gw.entity.IEntityType;

/**
 * Set of {@link PropertySyncHandler}s to determine how to copy
 * properties for the Contact and its subtypes.
 */

class ContactPropertySyncHandlerMap extends AddressBookConvertablePropertySyncHandlerMap
{
  public ContactPropertySyncHandlerMap(IEntityType intrinsicType)
  {
    super(intrinsicType);
    // Both related-contact directions get their own sync handlers, registered after the base
    // constructor runs.
    handleProperty(Contact.SOURCERELATEDCONTACTS_PROP.get(), RelatedContactsSyncHandler.getSourcesInstance());
    handleProperty(Contact.TARGETRELATEDCONTACTS_PROP.get(), RelatedContactsSyncHandler.getTargetsInstance());
  }
}
