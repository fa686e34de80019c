/*
 * Asks the address book plugin gateway for potential matches of one contact. When
 * RestrictContactPotentialMatchToPermittedItems is on, execute first builds a security filter from
 * the contact's type and the current user. It writes that filter's excluded contact subtypes into
 * the given search spec, so the caller's spec is changed in place before the gateway call.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ContactSubtypeSecurityFilter;

import gw.api.system.PLConfigParameters;

class AddressBookPotentialMatchQuery implements AddressBookAdapterQuery {

  private final Contact _contact;

  AddressBookPotentialMatchQuery( Contact contact )  {
    _contact = contact;
  }

  public ContactSearchResult execute( AddressBookRemotableSearchResultSpec searchResultSpec ) {

    if (PLConfigParameters.RestrictContactPotentialMatchToPermittedItems.getValue()) {
      ContactSubtypeSecurityFilter securityFilter = new ContactSubtypeSecurityFilter( _contact.getEntityIntrinsicType(),
              PLDependencies.getCommonDependencies().getCurrentUser() );
      searchResultSpec.setContactSubtypeFilter( securityFilter.getExcludedContactSubtypes() );
    }

    return AddressBookPluginGateway.findPotentialMatches( _contact, searchResultSpec );
  }

  public SubtypeKey getContactSubtype() {
    return _contact.getSubtype();
  }
}
