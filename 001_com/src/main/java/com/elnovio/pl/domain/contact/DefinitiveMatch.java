package com.elnovio.pl.domain.contact;

import gw.api.contact.AddressBookMatch;

/**
 * A contact match in which it is definitive that the given contact matches
 * the search criteria (this is usually via a 1-1 "linked" relationship
 * between two contacts, i.e one in the system and one in an external source).
 */
public interface DefinitiveMatch extends AddressBookMatch {

    /**
     * if autolinking is done immediately upon selection of the match.
     */
    public boolean isAutoLinkable();

    /**
     * Links this external source to the system Contact.
     */
    public void link();

    /**
     * Links the given {@link AddressBookConvertable} to the matching {@link Contact}
     * within that {@link AddressBookConvertable} (note: there is no persistence done; the client has to persist/finish this themselves).
     * @param addressBookConvertable
     */
    public void linkToAddressBookConvertable(AddressBookConvertable addressBookConvertable);

    /**
     * Gets the offered matching contact.
     */
    public Contact getMatchingContact();

}
