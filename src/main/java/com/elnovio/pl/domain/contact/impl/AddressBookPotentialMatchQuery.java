/*
 * Wraps one contact as a potential-match query for the address book plugin. When
 * RestrictContactPotentialMatchToPermittedItems is on, execute first sets the excluded contact
 * subtypes for the current user on the given spec. It then hands the contact and spec to the
 * gateway.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ContactSubtypeSecurityFilter;

import entity.Contact;
import entity.ContactSearchResult;

import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;

class AddressBookPotentialMatchQuery implements AddressBookAdapterQuery {
  private final Contact _contact;

  AddressBookPotentialMatchQuery(Contact contact) {
    _contact = contact;
  }

  @Override
  public ContactSearchResult execute(AddressBookRemotableSearchResultSpec searchResultSpec) {
    // The filter is written into the caller's spec object itself, so it is also present on that
    // spec after this call returns.
    if (PLConfigParameters.RestrictContactPotentialMatchToPermittedItems.getValue()) {
      //set up the excluded contact subtypes -- restricted to find contacts that can be viewed by this user
      searchResultSpec.setContactSubtypeFilter(new ContactSubtypeSecurityFilter(
              Contact.TYPE.get(), PLDependencies.getCommonDependencies().getCurrentUser()).getExcludedContactSubtypes());
    }
    return AddressBookPluginGateway.findPotentialMatches(_contact, searchResultSpec);
  }

  @Override
  public TypeKey getContactSubtype() {
    // AddressBookRemoteQueryExecutor puts this subtype into the
    // TooLooseContactSearchCriteriaException it throws.
    return _contact.getSubtype();
  }
}
