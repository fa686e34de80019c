/*
 * Sync handler map that installs RelatedContactsSyncHandler instances for the source and target
 * related-contact properties, both built on one DefaultContactGraphFactory created per map.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;

import gw.entity.IEntityType;

class ContactPropertySyncHandlerMap extends AddressBookConvertablePropertySyncHandlerMap {

    public ContactPropertySyncHandlerMap(IEntityType intrinsicType) {
        super(intrinsicType);
        DefaultContactGraphFactory contactGraphFactory = new DefaultContactGraphFactory();
        handleProperty(Contact.SOURCERELATEDCONTACTS_PROP.get(), RelatedContactsSyncHandler.getSourcesInstance(contactGraphFactory));
        handleProperty(Contact.TARGETRELATEDCONTACTS_PROP.get(), RelatedContactsSyncHandler.getTargetsInstance(contactGraphFactory));
    }
}
