package com.elnovio.pl.domain.contact;

import entity.AddressBookConvertable;
import entity.Contact;

import gw.api.contact.AddressBookMatch;

/**
 * API to automatically match up entities with definitive external identifiers.
 * @deprecated not applicable to {@link AddressBookMatch} use that interface instead
 */
@Deprecated
public interface DefinitiveMatch extends  AddressBookMatch {

  /**
   * @return true if the match permits automatic linking (i.e. no user intervention required)
   */
  public boolean isAutoLinkable();

  /**
   * Performs the linking.
   * @see AddressBookMatch#linkToAddressBookConvertable
   */
  public void link();

  /**
   * Performs the linking.
   * @param addressBookConvertable the contact or user contact to be linked.
   * @see AddressBookMatch#linkToAddressBookConvertable
   */
  public void linkToAddressBookConvertable(AddressBookConvertable addressBookConvertable);

  /**
   * @return the matching contact
   * @see AddressBookMatch#getMatchingContact
   */
  public Contact getMatchingContact();

}
