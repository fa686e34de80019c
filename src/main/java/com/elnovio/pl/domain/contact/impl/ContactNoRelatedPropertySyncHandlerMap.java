/*
 * A property sync handler map that marks both the source and target related-contact properties as
 * skipped and otherwise keeps the inherited handling.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;

import gw.entity.IEntityType;

class ContactNoRelatedPropertySyncHandlerMap extends AddressBookConvertablePropertySyncHandlerMap {

    public ContactNoRelatedPropertySyncHandlerMap(IEntityType intrinsicType) {
        super(intrinsicType);
        skipProperty(Contact.SOURCERELATEDCONTACTS_PROP.get());
        skipProperty(Contact.TARGETRELATEDCONTACTS_PROP.get());
    }
}
