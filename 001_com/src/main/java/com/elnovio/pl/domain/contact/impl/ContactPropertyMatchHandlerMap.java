/*
 * Chooses the match handler for each Contact property when beans are compared. The primary address
 * gets a dedicated handler, related-contact links and geocoding fields get the no-op handler, and
 * every other property falls back to the superclass map.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.beanmatcher.NoOpMatchHandler;

import gw.entity.IEntityPropertyInfo;

/**
 * Set of {@link MatchHandler}s to determine how to match properties for the Contact and its
 * subtypes.
 */

class ContactPropertyMatchHandlerMap extends AddressBookConvertablePropertyMatchHandlerMap
{
  /**
   * Built once in the constructor and returned for every primary address lookup on this map.
   */
  private PrimaryAddressMatchHandler _primaryAddressMatchHandler;

  public ContactPropertyMatchHandlerMap()
  {
    _primaryAddressMatchHandler = new PrimaryAddressMatchHandler();
  }

  @Override
  public MatchHandler getMatchHandler(Bean bean, IEntityPropertyInfo property)
  {
    MatchHandler matchHandler;
    if (Contact.PRIMARYADDRESS_PROP.get().equals(property))
    {
      matchHandler = _primaryAddressMatchHandler;
    }
    else
    if (Contact.TARGETRELATEDCONTACTS_PROP.get().equals(property)
        || Contact.SOURCERELATEDCONTACTS_PROP.get().equals(property)
        || AddressBase.GEOCODESTATUS_PROP.get().equals(property)
        || AddressBase.LONGITUDE_PROP.get().equals(property)
        || AddressBase.LATITUDE_PROP.get().equals(property))
    {
      // The shared no-op instance covers both related-contact arrays and the geocode status,
      // latitude and longitude.
      matchHandler = NoOpMatchHandler.INSTANCE;
    }
    else
    {
      matchHandler = super.getMatchHandler(bean, property);
    }
    return matchHandler;
  }
}
