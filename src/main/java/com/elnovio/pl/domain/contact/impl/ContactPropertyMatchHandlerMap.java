/*
 * Chooses how each contact property is matched. The primary address uses one
 * PrimaryAddressMatchHandler held for the map's lifetime. Both related-contact collections and the
 * address geocode status and spatial point get the shared NoOpMatchHandler, and every other
 * property falls through to the parent map.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.beanmatcher.NoOpMatchHandler;

import entity.Address;
import entity.Contact;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

class ContactPropertyMatchHandlerMap extends AddressBookConvertablePropertyMatchHandlerMap {
    private PrimaryAddressMatchHandler _primaryAddressMatchHandler = new PrimaryAddressMatchHandler();

    public ContactPropertyMatchHandlerMap() {
    }

    public MatchHandler getMatchHandler(Bean bean, IEntityPropertyInfo property) {
        MatchHandler matchHandler;
        
        // Property checks use equals on the property info and run in order, so the first branch
        // that matches decides the handler.
        if (Contact.PRIMARYADDRESS_PROP.get().equals(property)) {
            matchHandler = _primaryAddressMatchHandler;
        } else if (Contact.TARGETRELATEDCONTACTS_PROP.get().equals(property)
                   || Contact.SOURCERELATEDCONTACTS_PROP.get().equals(property)
                   || Address.GEOCODESTATUS_PROP.get().equals(property)
                   || Address.SPATIALPOINT_PROP.get().equals(property)
                   ) {
            matchHandler = NoOpMatchHandler.INSTANCE;
        } else {
            matchHandler = super.getMatchHandler(bean, property);  
        }
        
        return matchHandler;
    }
}
