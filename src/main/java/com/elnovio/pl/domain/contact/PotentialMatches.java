package com.elnovio.pl.domain.contact;

import gw.api.contact.AddressBookMatch;

/**
 * Contact search results indicating some Contacts match search criteria but none are exact
 */
public interface PotentialMatches extends AddressBookMatch {
}
